/*
 * Stores the app's persistent settings: purchase state and date, unlocked categories, chosen
 * language, launch counter and review-prompt state. Every reader and writer goes through
 * getPreferences, so all keys share one private SharedPreferences file whose name is the store
 * prefix followed by a string resource. Each writer calls commit, so the value is written to
 * storage before the method returns. resetPreferences acts as a first-run guard: it wipes the file
 * once, or whenever forced, and then marks the featured categories as unlocked.
 */
package com.calnedor.gameforkids;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import locale.Category;
import locale.Language;

/**
 * Application preferences and properties.
 */
public class AppPreferences {

	/**
	 * Fixed at build time, so one build only ever reads and writes the file for this store's
	 * prefix.
	 */
	private final static Store store = Store.GOOGLE_PLAY;

	public enum Store {
		GOOGLE_PLAY("google"),
		AMAZON("amazon");

		public final String prefix;

		Store(String prefix) {
			this.prefix = prefix;
		}
	}

	/**
	 * A stored value of 0 or a missing key both return the current time, so a caller cannot tell
	 * "no purchase date" from "purchased now".
	 */
	public static Date getPurchaseDate (Context context) {
		long purchaseDate = getPreferences(context).getLong("purchaseDate", 0L);
		return purchaseDate > 0L ? new Date(purchaseDate) : new Date();
	}

	/**
	 * Does not read the per-category flags. When purchased it returns every category, otherwise
	 * only the featured ones.
	 */
	public static Set<Category> getUnlockedCategories(Context context) {
		return isPurchased(context) ? new HashSet<Category>(Arrays.asList(Category.values())) : getDefaultCategories();
	}

	/**
	 * When purchased, it collects the categories whose boolean flag is true and falls back to the
	 * featured set if none is set. When not purchased, any stored flags are ignored.
	 */
	public static Set<Category> getPurchasedCategories (Context context) {
		Set<Category> result = new HashSet<Category>();
		if (isPurchased(context)) {
			SharedPreferences storedValues = getPreferences(context);
			for (Category category : Category.values()) {
				boolean unlocked = storedValues.getBoolean(category.categoryKey, false);
				if (unlocked) {
					result.add(category);
				}
			}
			if (result.isEmpty()) {
				result = getDefaultCategories();
			}
		} else {
			result = getDefaultCategories();
		}
		return result;
	}

	/**
	 * Builds a new set on each call, so callers may change the result without affecting later
	 * calls.
	 */
	private static Set<Category> getDefaultCategories () {
		Set<Category> result = new HashSet<Category>();
		for (Category category : Category.values()) {
			if (category.featured) {
				result.add(category);
			}
		}
		return result;
	}

	/**
	 * The stored code wins only when it is non-empty and differs from the device language. For
	 * example, stored "fr" with device "en" gives fr, and stored "" gives en.
	 */
	public static Language getLanguage(Context context) {
		String storedLanguage = getPreferences(context).getString("language", "");
		String defaultLanguage = Locale.getDefault().getLanguage();
		String languageStr;
		if (storedLanguage == null || storedLanguage.length() <= 0 || defaultLanguage.equals(storedLanguage)) {
			languageStr = defaultLanguage;
		} else {
			languageStr = storedLanguage;
		}
		return Language.fromCode(languageStr);
	}
	
	public static int getReviewShownCount (Context context) {
		return getPreferences(context).getInt("nrOfReviewShowed", 0);
	}

	public static SharedPreferences getPreferences (Context context) {
		return context.getSharedPreferences(store.prefix + context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
	}

	public static Store getStore() {
		return store;
	}

	public static boolean hasReviewed (Context context) {
		return getPreferences(context).getBoolean("hasreviewed", false);
	}
	
	/**
	 * Reads the count (0 when absent) and writes count + 1, so the first launch stores 1.
	 */
	public static void incrementTimesStarted (Context context) {
		SharedPreferences preferences = getPreferences(context);
		int timesApplicationStarted = preferences.getInt("nrOfTimesStarted", 0);
		Editor preferencesEditor = preferences.edit();
		preferencesEditor.putInt("nrOfTimesStarted", timesApplicationStarted + 1);
		preferencesEditor.commit();
	}

	public static void incrementReviewShown (Context context) {
		SharedPreferences preferences = getPreferences(context);
		int reviewShownCount = preferences.getInt("nrOfReviewShowed", 0);
		Editor preferencesEditor = preferences.edit();
		preferencesEditor.putInt("nrOfReviewShowed", reviewShownCount + 1);
		preferencesEditor.commit();
	}
	
	/**
	 * Comes from a boolean resource, not from the preferences file, so no code here changes it at
	 * runtime.
	 */
	public static boolean isRatePromptEnabled (Context context) {
		return context.getResources().getBoolean(R.bool.rate_prompt_enabled);
	}

	public static boolean isPurchased (Context context) {
		return getPreferences(context).getBoolean("purchase", false);
	}
	
	public static int getTimesStarted(Context context) {
		return getPreferences(context).getInt("nrOfTimesStarted", 0);
	}

	/**
	 * Writes only for categories with showTitle set. For any other category the call does nothing.
	 */
	public static void setCategoryUnlocked (Context context, Category category, boolean unlocked) {
		if (category.showTitle) {
			SharedPreferences preferences = getPreferences(context);
			Editor preferencesEditor = preferences.edit();
			preferencesEditor.putBoolean(category.categoryKey, unlocked);
			preferencesEditor.commit();
		}
	}

	/**
	 * Unlike grantFreeCategories, this selects by the featured flag.
	 */
	private static void unlockDefaultCategories(Context context) {
		SharedPreferences preferences = getPreferences(context);
		Editor preferencesEditor = preferences.edit();
		for (Category category : Category.values()) {
			if (category.featured) {
				preferencesEditor.putBoolean(category.categoryKey, true);
			}
		}
		preferencesEditor.commit();
	}

	/**
	 * Selects by showTitle rather than featured, so it may unlock a different set than the
	 * first-run defaults.
	 */
	public static void grantFreeCategories(Context context) {
		SharedPreferences preferences = getPreferences(context);
		Editor preferencesEditor = preferences.edit();
		for (Category category : Category.values()) {
			if (category.showTitle) {
				preferencesEditor.putBoolean(category.categoryKey, true);
			}
		}
		preferencesEditor.commit();
	}

	public static void resetPreferences (Context context, boolean force) {
		SharedPreferences preferences = getPreferences(context);
		// The flag is absent only in a fresh or cleared file, so without force the reset happens
		// once.
		boolean resetNeeded = !preferences.getBoolean("defaultValuesSet", false) || force;
		if (resetNeeded) {
			Editor editor = preferences.edit();
			// Clear wipes every key, including purchase, language and counters; in a single
			// editor, clear is applied before the puts.
			editor.clear();
			editor.putBoolean("defaultValuesSet", true);
			System.out.println("going in reset prefss");
			editor.commit();
			// Runs after the clear has been committed; run earlier, its writes would be erased by
			// the clear.
			unlockDefaultCategories(context);
		}
	}
	
	public static void setReviewed(Context context, boolean hasReviewed) {
		Editor editor = getPreferences(context).edit();
		editor.putBoolean("hasreviewed", hasReviewed);
		editor.commit();
	}

	public static void setLanguage (Context context, Language language) {
		Editor preferencesEditor = getPreferences(context).edit();
		preferencesEditor.putString("language", language.code);
		preferencesEditor.commit();
	}
	
	/**
	 * When purchased is true and no date is stored yet, purchaseDate must be non-null. A date
	 * already stored is kept on later purchases.
	 */
	public static void setPurchased (Context context, boolean purchased, Date purchaseDate) {
		SharedPreferences preferences = getPreferences(context);
		Editor preferencesEditor = preferences.edit();
		if (purchased) {
			preferencesEditor.putBoolean("purchase", purchased);
			if (!preferences.contains("purchaseDate")) {
				preferencesEditor.putLong("purchaseDate", purchaseDate.getTime());
			}
		} else {
			// Removing both keys makes isPurchased and getPurchaseDate fall back to their
			// defaults.
			preferencesEditor.remove("purchase"); // To revert back to default value
			preferencesEditor.remove("purchaseDate");
		}
		preferencesEditor.commit();
	}
}
