package com.calnedor.gameforkids;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common ground of the app's tests: every sound is a short clip, the screen has the size that the
 * splash screen measures, and what the app keeps in statics is put back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final int CLIP_MILLIS = 250;
	static final String SKU = "com.calnedor.gameforkids.allcategories";

	/** Every player the app created in this test, oldest first. */
	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void registerMediaAndScreen() {
		// The list is static and outlives each test, so it is emptied before each one.
		players.clear();
		// Every sound reports CLIP_MILLIS as its length, so completion listeners fire after 250 ms
		// of looper time.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(player));
		// The sides are set before any screen is built, so pictures are cropped for 800x480 rather
		// than left whole.
		DisplayUtils.setScreenSize(null, 800, 480);
	}

	@After
	public void resetStatics() {
		// These statics outlive activities; a language left picked would rename the next test's
		// screens.
		DisplayUtils.setLocale(null);
		Locale.setDefault(Locale.ENGLISH);
		PurchaseManager.setPaid(SKU, false);
	}

	/** The players the app created for this sound, oldest first. */
	static List<MediaPlayer> playersOf(int rawId) {
		List<MediaPlayer> found = new ArrayList<MediaPlayer>();
		for (MediaPlayer player : players) {
			if (shadowOf(player).getSourceResId() == rawId) {
				found.add(player);
			}
		}
		return found;
	}

	/**
	 * Lets the main looper's clock run, and the app's own threads hand work back to it, until the
	 * condition holds.
	 */
	static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// The loop runs at most 600 steps, about 6 s of real time and 12 s of looper time, before
		// the assert fails.
		for (int step = 0; step < 600 && !condition.getAsBoolean(); step++) {
			// The real sleep gives the app's own threads time to post their results to the main
			// looper.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Builds the activity that Android resolves the intent to, checking that it is the expected one. */
	static <T extends Activity> ActivityController<T> resolve(Intent intent, Class<T> expected) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// The check fails when the manifest routes the intent to another activity.
		assertEquals(expected.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(expected, intent);
	}

	/** The activity that the app started last. */
	static <T extends Activity> ActivityController<T> started(Class<T> expected) {
		// This takes the intent off the queue of started ones, so each start can be checked only
		// once.
		return resolve(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), expected);
	}

	/** Starts the activity as Android does: created, resumed, shown and focused. */
	static <T extends Activity> T show(ActivityController<T> controller) {
		// Focus comes after setup so that listeners waiting for both resume and focus run, as they
		// do on a device.
		controller.setup().windowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** A finger put down and lifted on the middle of the view, through the activity's touch gate. */
	static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// The touch goes through the activity rather than the view, so any touch gate in the
		// activity applies.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
