/*
 * Tests the picture pager opened for the ANIMALS category through an intent that Android resolves.
 * page finds a fragment by its section_number argument, which counts from 1 while pager positions
 * count from 0. The tests cover the sound and name clips of a tapped picture and a page's state
 * after a pause.
 */
package com.calnedor.gameforkids;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import locale.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwipImageTest extends AppTest {

	/**
	 * Returns null when the pager has not created that page.
	 */
	private static Fragment page(SwipImage pictures, int number) {
		for (Fragment page : pictures.getSupportFragmentManager().getFragments()) {
			if (page.getArguments().getInt("section_number") == number) {
				return page;
			}
		}
		return null;
	}

	private static ActivityController<SwipImage> openAnimals() {
		// The action string must resolve to SwipImage, which resolve asserts.
		Intent open = new Intent("com.calnedor.gameforkids.SwipImageIntent").putExtra(Category.getSwipeType(), "ANIMALS");
		return resolve(open, SwipImage.class);
	}

	@Test
	public void aPagePerAnimalWhoseTapPlaysItsSoundThenItsName() {
		SwipImage pictures = show(openAnimals());
		// The pager must hold 38 pages for this category.
		assertEquals(38, ((ViewPager) pictures.findViewById(R.id.pager)).getAdapter().getCount());

		Fragment first = page(pictures, 1);
		tap(pictures, first.getView().findViewById(R.id.fullscreenimage));
		MediaPlayer sound = ReflectionHelpers.getField(first, "soundPlayer");
		MediaPlayer name = ReflectionHelpers.getField(first, "narrationPlayer");
		// The first page plays the pig's sound first and keeps the pig's name clip waiting.
		assertEquals(R.raw.animal_sounds_pig, shadowOf(sound).getSourceResId());
		assertEquals(R.raw.animal_voice_pig, shadowOf(name).getSourceResId());
		assertTrue(sound.isPlaying());
		assertFalse(name.isPlaying());
		// While the first clip plays, the activity turns touches away, so dispatchTouchEvent
		// returns false.
		assertFalse("touches wait for the shrink", pictures.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

		// After one clip length the name plays; 1000 ms more let touches through again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MILLIS));
		assertTrue(name.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MILLIS + 1000));
		assertTrue(pictures.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

		// The back button must start the menu, which started asserts.
		tap(pictures, pictures.findViewById(R.id.backbutton));
		started(RootView.class);
	}

	@Test
	public void aPageBackFromAPauseStillShowsItsPictureWithNewPlayers() {
		ActivityController<SwipImage> controller = openAnimals();
		SwipImage pictures = show(controller);
		((ViewPager) pictures.findViewById(R.id.pager)).setCurrentItem(6, false);
		ShadowLooper.idleMainLooper();
		// Position 6 is page 7, since section numbers start at 1.
		Fragment seventh = page(pictures, 7);
		MediaPlayer before = ReflectionHelpers.getField(seventh, "narrationPlayer");

		// After a pause and resume, the page's bitmap is not recycled, the old narration player is
		// released and a new one for the dog's name is made.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		ImageButton picture = seventh.getView().findViewById(R.id.fullscreenimage);
		assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
		assertEquals(R.raw.animal_voice_dog, shadowOf((MediaPlayer) ReflectionHelpers.getField(seventh, "narrationPlayer")).getSourceResId());
	}
}
