package com.calnedor.gameforkids;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app at its launcher, as Android does, and prints each screen it reaches. The
 * README's start command runs this test.
 */
public class LaunchTest extends AppTest {

	@Test
	public void launcherOpensSplashAndPlayOpensMenu() {
		// This is the manifest's launcher intent, so the test fails if the launcher entry moves to
		// another activity.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// PreSplashView starts the splash itself; the next started activity is checked below.
		PreSplashView preSplash = show(resolve(launcher, PreSplashView.class));
		System.out.println("screen: " + preSplash.getClass().getSimpleName());

		// showing the splash runs its frames, so its buttons have faded in and take taps
		SplashActivity splash = show(started(SplashActivity.class));
		System.out.println("screen: " + splash.getClass().getSimpleName());
		tap(splash, splash.findViewById(R.id.quiz_play_button));

		RootView menu = show(started(RootView.class));
		System.out.println("screen: " + menu.getClass().getSimpleName());
	}
}
