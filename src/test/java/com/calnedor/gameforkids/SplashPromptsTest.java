/*
 * Tests the splash screen's rate prompt and its more-apps panel. splashAfterStarts resets the
 * stored preferences, raises the start count to the given number and shows a fresh splash. With 8
 * earlier starts the rate prompt stays hidden and with 9 it shows, which the test name calls the
 * tenth start.
 */
package com.calnedor.gameforkids;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashPromptsTest extends AppTest {

	/** The splash screen, opened after the app has already been started this many times. */
	private static SplashActivity splashAfterStarts(int starts) {
		Context context = RuntimeEnvironment.getApplication();
		// The reset keeps counts from earlier tests out, since the loop below can only raise the
		// count.
		AppPreferences.resetPreferences(context, false);
		while (AppPreferences.getTimesStarted(context) < starts) {
			AppPreferences.incrementTimesStarted(context);
		}
		return show(Robolectric.buildActivity(SplashActivity.class));
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void ratePromptShowsFromTheTenthStartAndOpensTheStorePage() {
		assertEquals(View.GONE, splashAfterStarts(8).findViewById(R.id.splash_rate_layout).getVisibility());

		SplashActivity splash = splashAfterStarts(9);
		View prompt = splash.findViewById(R.id.splash_rate_layout);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		// Showing the prompt once records one review showing.
		assertEquals(1, AppPreferences.getReviewShownCount(splash));

		tap(splash, splash.findViewById(R.id.splash_rate_button));
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.calnedor.gameforkids", store.getDataString());
		// Tapping rate opens the store page for this package, records the review and hides the
		// prompt.
		assertTrue(AppPreferences.hasReviewed(splash));
		assertEquals(View.GONE, prompt.getVisibility());
		// onUserLeaveHint is called by name as Android would call it on leaving; autoFinishTimer
		// must stay null, so the splash is not set to close.
		ReflectionHelpers.callInstanceMethod(splash, "onUserLeaveHint");
		assertNull("leaving for the store keeps the splash", ReflectionHelpers.getField(splash, "autoFinishTimer"));
	}

	@Test
	public void moreAppsButtonOpensTheTwoPromotedAppsLinks() {
		SplashActivity splash = splashAfterStarts(9);
		ImageButton moreApps = ReflectionHelpers.getField(splash, "promotionButton");
		assertEquals(View.VISIBLE, moreApps.getVisibility());
		// Alpha 1 shows that the button has fully faded in and can take taps.
		assertEquals(1f, moreApps.getAlpha(), 0f);

		tap(splash, moreApps);
		View promotion = ReflectionHelpers.getField(splash, "promotionLayout");
		assertEquals(View.VISIBLE, promotion.getVisibility());
		View first = promotion.findViewById(R.id.promotion_promotion_icon_1);
		View second = promotion.findViewById(R.id.promotion_promotion_icon_2);
		// Two promoted apps show, while the third icon slot stays gone.
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(View.GONE, promotion.findViewById(R.id.promotion_promotion_icon_3).getVisibility());

		PromotionViews.StoreLinkProvider links = ReflectionHelpers.getField(splash, "promotionType");
		tap(splash, second);
		// Each icon opens its own link, with the index matching the icon order.
		assertEquals(links.storeLinks[1], nextStarted().getDataString());
		tap(splash, first);
		assertEquals(links.storeLinks[0], nextStarted().getDataString());
		assertTrue(links.storeLinks[0].startsWith("market://details?id=com.calnedor."));

		tap(splash, promotion.findViewById(R.id.promotion_close_button));
		assertEquals(View.GONE, promotion.getVisibility());
		// Closing the panel makes the splash buttons clickable again.
		assertTrue(moreApps.isClickable() && splash.findViewById(R.id.quiz_play_button).isClickable());
	}
}
