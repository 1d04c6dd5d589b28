package com.calnedor.gameforkids;

/**
 * Follows an activity's pause, resume and window focus events. onResumedWithFocus runs each time
 * the activity is both resumed and focused again after a pause or a focus loss, so music and the
 * immersive UI come back after dialogs or returning from another app.
 */
public abstract class LifecycleListener {

	public enum LifecycleEvent {
		pause, onresume_running, onWindowFocusChangedFocused, onWindowFocusChangedNotFocused
	}

	private boolean resumed;
	private boolean focused;
	/**
	 * This starts true, so the first time the activity is both resumed and focused also calls
	 * back.
	 */
	private boolean active = true;

	public abstract void onResumedWithFocus();

	/**
	 * False from the callback until the next pause or focus loss, true after one.
	 */
	public boolean isActive() {
		return active;
	}

	public void handleEvent(LifecycleEvent event) {
		switch (event) {
			case pause:
				resumed = false;
				active = true;
				break;
			case onWindowFocusChangedNotFocused:
				focused = false;
				active = true;
				break;
			case onresume_running:
				resumed = true;
				break;
			case onWindowFocusChangedFocused:
				focused = true;
				break;
		}
		// Active stays false until a pause or a focus loss, so repeated resume or focus events
		// call back only once.
		if (resumed && focused && active) {
			active = false;
			onResumedWithFocus();
		}
	}
}
