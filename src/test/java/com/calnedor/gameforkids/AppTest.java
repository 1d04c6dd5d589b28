package com.calnedor.gameforkids;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common ground of the app's tests: every sound is a short clip, the screen has the size that the
 * splash screen measures, and what the app keeps in statics is put back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final int CLIP_MILLIS = 250;
	static final String SKU = "com.calnedor.gameforkids.allcategories";

	@Before
	public void registerMediaAndScreen() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
		DisplayUtils.setScreenSize(null, 800, 480);
	}

	@After
	public void resetStatics() {
		DisplayUtils.setLocale(null);
		Locale.setDefault(Locale.ENGLISH);
		PurchaseManager.setPaid(SKU, false);
	}

	/** Builds the activity that Android resolves the intent to, checking that it is the expected one. */
	static <T extends Activity> ActivityController<T> resolve(Intent intent, Class<T> expected) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(expected.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(expected, intent);
	}

	/** The activity that the app started last. */
	static <T extends Activity> ActivityController<T> started(Class<T> expected) {
		return resolve(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), expected);
	}

	/** Starts the activity as Android does: created, resumed, shown and focused. */
	static <T extends Activity> T show(ActivityController<T> controller) {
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
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
