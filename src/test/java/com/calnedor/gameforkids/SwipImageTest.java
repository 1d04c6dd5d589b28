package com.calnedor.gameforkids;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import locale.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwipImageTest extends AppTest {

	@Test
	public void aPagePerAnimalWhoseTapPlaysItsSoundThenItsName() {
		Intent open = new Intent("com.calnedor.gameforkids.SwipImageIntent").putExtra(Category.getSwipeType(), "ANIMALS");
		SwipImage pictures = show(resolve(open, SwipImage.class));
		assertEquals(38, ((ViewPager) pictures.findViewById(R.id.pager)).getAdapter().getCount());

		Fragment first = null;
		for (Fragment page : pictures.getSupportFragmentManager().getFragments()) {
			if (page.getArguments().getInt("section_number") == 1) {
				first = page;
			}
		}
		tap(pictures, first.getView().findViewById(R.id.fullscreenimage));
		MediaPlayer sound = ReflectionHelpers.getField(first, "soundPlayer");
		MediaPlayer name = ReflectionHelpers.getField(first, "narrationPlayer");
		assertEquals(R.raw.animal_sounds_pig, shadowOf(sound).getSourceResId());
		assertEquals(R.raw.animal_voice_pig, shadowOf(name).getSourceResId());
		assertTrue(sound.isPlaying());
		assertFalse(name.isPlaying());
		assertFalse("touches wait for the shrink", pictures.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MILLIS));
		assertTrue(name.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MILLIS + 1000));
		assertTrue(pictures.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

		tap(pictures, pictures.findViewById(R.id.backbutton));
		started(RootView.class);
	}
}
