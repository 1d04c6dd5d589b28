/*
 * Drives the category menu through taps and lifecycle steps. Each category button sits in a parent
 * whose second child is the lock picture, read by lockVisibility. The tests cover the purchase
 * dialog against the store answer set through PurchaseManager.setPaid, which category taps open
 * the picture screen, and background music that follows resume, focus and pause.
 */
package com.calnedor.gameforkids;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import locale.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RootViewTest extends AppTest {

	/**
	 * Index 1 must be the lock picture in every parent checked here; a change to the child order
	 * breaks this helper.
	 */
	private static int lockVisibility(RootView menu, int parentId) {
		return ((ViewGroup) menu.findViewById(parentId)).getChildAt(1).getVisibility();
	}

	@Test
	public void purchaseDialogBuysEveryCategoryOnlyWhenTheStoreSaysPaid() {
		RootView menu = show(Robolectric.buildActivity(RootView.class));
		View dialog = menu.findViewById(R.id.purchase_layout);
		View vehicles = menu.findViewById(R.id.vehiclesbutton);
		assertEquals(View.VISIBLE, lockVisibility(menu, R.id.vehicleButtonParent));

		// Tapping a locked category opens the purchase dialog with the price string.
		tap(menu, vehicles);
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals(menu.getString(R.string.purchase_price),
				((TextView) menu.findViewById(R.id.purchase_price_text)).getText().toString());
		tap(menu, menu.findViewById(R.id.purchase_no_button));
		assertEquals(View.GONE, dialog.getVisibility());

		// While the store does not report the SKU as paid, yes only closes the dialog: nothing is
		// bought and the lock stays.
		tap(menu, vehicles);
		tap(menu, menu.findViewById(R.id.purchase_yes_button));
		assertEquals(View.GONE, dialog.getVisibility());
		assertFalse(AppPreferences.isPurchased(menu));
		assertEquals(View.VISIBLE, lockVisibility(menu, R.id.vehicleButtonParent));

		// Once the SKU is paid, the same taps mark the app purchased, unlock every category and
		// hide all six locks.
		PurchaseManager.setPaid(SKU, true);
		tap(menu, vehicles);
		tap(menu, menu.findViewById(R.id.purchase_yes_button));
		assertTrue(AppPreferences.isPurchased(menu));
		assertEquals(new HashSet<Category>(Arrays.asList(Category.values())), AppPreferences.getUnlockedCategories(menu));
		assertTrue(AppPreferences.getPurchasedCategories(menu).contains(Category.HOME));
		for (int parent : new int[] { R.id.vehicleButtonParent, R.id.musicButtonParent, R.id.fruitbuttonParent,
				R.id.clothesButtonParent, R.id.colorbuttonParent, R.id.homeButtonParent }) {
			assertEquals(View.GONE, lockVisibility(menu, parent));
		}
	}

	@Test
	public void liftOnAnOpenCategoryOpensItsPicturesAndLockedOnesOpenNothing() {
		RootView menu = show(Robolectric.buildActivity(RootView.class));
		// Music is locked, so the tap opens the dialog and starts no activity; the dialog is
		// closed before the next tap.
		tap(menu, menu.findViewById(R.id.musicbutton));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(menu, menu.findViewById(R.id.purchase_no_button));

		tap(menu, menu.findViewById(R.id.animalssbutton));
		// The opened category travels as a string extra under Category.getSwipeType(), and the
		// menu finishes itself.
		Intent pictures = started(SwipImage.class).getIntent();
		assertEquals("ANIMALS", pictures.getStringExtra(Category.getSwipeType()));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void musicStartsAfterResumeWithFocusAndStopsOnPause() {
		ActivityController<RootView> controller = Robolectric.buildActivity(RootView.class);
		RootView menu = show(controller);
		// Music is not created at once on show; it appears after one second of looper time.
		assertNull(ReflectionHelpers.getField(menu, "backgroundMusic"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MediaPlayer music = ReflectionHelpers.getField(menu, "backgroundMusic");
		assertNotNull(music);
		assertTrue(music.isPlaying() && music.isLooping());

		// After pause and focus loss plus two seconds, the player has reached END and the field is
		// cleared.
		controller.pause();
		controller.windowFocusChanged(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertNull(ReflectionHelpers.getField(menu, "backgroundMusic"));

		// Resume and focus again bring a new looping player instead of the released one.
		controller.resume();
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MediaPlayer again = ReflectionHelpers.getField(menu, "backgroundMusic");
		assertTrue(again != music && again.isPlaying());
	}
}
