/*
 * A launch activity that locks the screen to landscape or reverse landscape, inflates a container
 * view, and on the first global layout of that container starts SplashActivity with no animation
 * and finishes itself. DisplayUtils.updateWideScreen is called only once that layout has happened.
 * Pause, resume and focus events are forwarded to a LifecycleListener whose onResumedWithFocus
 * callback applies the locale and hides the system UI.
 */
package com.calnedor.gameforkids;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class PreSplashView extends Activity {
	
	private View container;
	
	private void applyWindowFlags() {
		DisplayUtils.applyLocale(this);
		DisplayUtils.hideSystemUi(getWindow());
	}
	
	private void lockOrientation() {
		int newOrientation;
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// When DisplayUtils.matchesOrientation returns true for the current rotation, reverse
		// landscape is chosen; any other rotation gets plain landscape.
		if(DisplayUtils.matchesOrientation(display.getRotation())) {
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else {
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		// The requested orientation is also stored in the shared field before it is applied.
		DisplayUtils.lockedOrientation = newOrientation;
		setRequestedOrientation(newOrientation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lockOrientation();
		
		setContentView(R.layout.pre_splash_view);
		container = findViewById(R.id.container_pre_splash);
		// lifecycle must be assigned here, before onResume, onPause or onWindowFocusChanged run,
		// because they call it without a null check.
		lifecycle = new LifecycleListener() {

			@Override
			public void onResumedWithFocus() {
				applyWindowFlags();
			}
		};
		final ViewTreeObserver observer = container.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// started is checked and cleared so SplashActivity is launched at most once, even
				// if layout fires again before the listener is removed.
				if (started) {
					started = false;
					// Posting defers the launch until the current layout pass has finished.
					container.post(new Runnable() {

						@Override
						public void run() {
							DisplayUtils.updateWideScreen(getWindowManager());
							Intent splashIntent = new Intent(PreSplashView.this, SplashActivity.class);
							splashIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(splashIntent);
							overridePendingTransition(0, 0);
							finish();
						}
					});
				}
				// The observer is fetched again because the one captured earlier may no longer be
				// alive; removing the listener stops further callbacks after the first layout.
				if (container.getViewTreeObserver().isAlive()) {
					container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}
	
	private LifecycleListener lifecycle;
	
	@Override
	public void onPause() {
		super.onPause();
		lifecycle.handleEvent(LifecycleListener.LifecycleEvent.pause);
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycle.handleEvent(LifecycleListener.LifecycleEvent.onresume_running);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d("splash", "splash onWindowFocusChanged focused");
		// Both focus gain and focus loss are forwarded, as two distinct events.
		lifecycle.handleEvent(hasFocus ? LifecycleListener.LifecycleEvent.onWindowFocusChangedFocused : LifecycleListener.LifecycleEvent.onWindowFocusChangedNotFocused);
	}
	
	//semaphor to avoid multiple calls to startActivity
	private boolean started = true;
}
