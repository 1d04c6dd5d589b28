/*
 * Tests the splash settings panel: the language flags and the category check boxes. openSettings
 * and closeSettings tap the panel's own buttons, and flag walks every row of the flag table to
 * find a radio button by its two-letter code.
 */
package com.calnedor.gameforkids;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import locale.Category;
import locale.Language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SplashSettingsTest extends AppTest {

	private SplashActivity openSettings(SplashActivity splash) {
		tap(splash, splash.findViewById(R.id.splashSettings));
		return splash;
	}

	private void closeSettings(SplashActivity splash) {
		tap(splash, splash.findViewById(R.id.settingsCloseButton));
	}

	@Test
	public void pickedFlagIsSavedAndRenamesThisAndTheNextScreens() {
		SplashActivity splash = openSettings(show(Robolectric.buildActivity(SplashActivity.class)));
		TextView title = splash.findViewById(R.id.settingsLangTitle);
		// English is expected because the base class restores the default locale to English after
		// each test.
		assertEquals("Language", title.getText().toString());

		LanguageRadioButton french = flag(splash, "fr");
		tap(splash, french);

		// Picking a flag saves the language, moves the check to that flag and relabels this panel
		// at once.
		assertEquals(Language.fr, AppPreferences.getLanguage(splash));
		assertTrue(french.isChecked());
		assertFalse(flag(splash, "en").isChecked());
		assertEquals("Langue", title.getText().toString());
		assertEquals("Animaux", ((CheckBox) splash.findViewById(R.id.animalsCheck)).getText().toString());

		closeSettings(splash);
		// The menu opened from here must also use French resources.
		tap(splash, splash.findViewById(R.id.quiz_play_button));
		RootView menu = show(started(RootView.class));
		assertEquals("fr", menu.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals("Animaux", menu.getString(R.string.animals));
	}

	@Test
	public void ownedCategoryBoxesKeepTheirStateAndLockedOnesAreDisabled() {
		SplashActivity splash = openSettings(show(Robolectric.buildActivity(SplashActivity.class)));
		CheckBox animals = splash.findViewById(R.id.animalsCheck);
		CheckBox music = splash.findViewById(R.id.musicCheck);
		// Animals is owned and checked from the start, while music stays disabled until the
		// purchase.
		assertTrue(animals.isChecked() && animals.isEnabled());
		assertFalse("locked before the purchase", music.isEnabled());
		closeSettings(splash);

		// The same view objects are checked again; only the stored purchase changes before the
		// panel is reopened.
		AppPreferences.setPurchased(splash, true, new Date());
		openSettings(splash);
		assertTrue(music.isEnabled());
		// Checking an owned box adds its category to the purchased set, and reopening the panel
		// shows it checked.
		tap(splash, music);
		assertTrue(AppPreferences.getPurchasedCategories(splash).contains(Category.MUSIC));
		closeSettings(splash);
		openSettings(splash);
		assertTrue(music.isChecked() && music.isEnabled());

		// Unchecking removes the category again but leaves the box enabled.
		tap(splash, music);
		closeSettings(splash);
		openSettings(splash);
		assertFalse(music.isChecked());
		assertTrue("an unchecked owned box can be checked again", music.isEnabled());
		assertFalse(AppPreferences.getPurchasedCategories(splash).contains(Category.MUSIC));
	}

	private static LanguageRadioButton flag(SplashActivity splash, String code) {
		android.widget.TableLayout table = splash.findViewById(R.id.settingsFlagTable);
		for (int row = 0; row < table.getChildCount(); row++) {
			android.view.ViewGroup flags = (android.view.ViewGroup) table.getChildAt(row);
			for (int i = 0; i < flags.getChildCount(); i++) {
				// Every child of a row is cast, so each row must hold only LanguageRadioButton
				// views.
				LanguageRadioButton flag = (LanguageRadioButton) flags.getChildAt(i);
				if (flag.getTwoLetterLangCode().equals(code)) {
					return flag;
				}
			}
		}
		// Fails the test when no flag matches the code.
		throw new AssertionError("no flag " + code);
	}
}
