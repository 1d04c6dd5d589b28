package com.calnedor.gameforkids;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Screen sizes, language, typeface, pictures, button touch effects and sounds shared by every
 * screen.
 */
public final class DisplayUtils {

	/** The screen's sides in pixels, measured by the splash screen's layout. */
	public static int shortSide;
	public static int longSide;
	/** The landscape orientation locked at start, requested again by every screen. */
	public static int lockedOrientation;

	/** Screens at least this much wider than high skip the slide between screens. */
	private static final float WIDE_RATIO = 16f / 9f;
	/** The pictures' proportions; screens narrower than this get their pictures cropped. */
	private static final float PICTURE_RATIO = 3f / 2f;

	private static boolean wideScreen;
	private static Locale locale;
	private static Typeface typeface;

	/**
	 * One stateless listener serves every button and tints whichever view it is given. It casts to
	 * ImageButton, so attach it only through addTintOnTouch.
	 */
	private static final View.OnTouchListener TINT_ON_TOUCH = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				tint((ImageButton) view, true);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Cancel clears the tint too, so a gesture taken over by a parent doesn't leave
				// the button dark.
				tint((ImageButton) view, false);
			}
			// the click still goes to the button
			return false;
		}
	};

	private DisplayUtils() {
	}

	public static void setScreenSize(Activity activity, int width, int height) {
		// Width and height may come in either order: 800x480 and 480x800 both give 480 and 800.
		shortSide = Math.min(width, height);
		longSide = Math.max(width, height);
	}

	/** True for the reverse landscape rotations. */
	public static boolean matchesOrientation(int rotation) {
		return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
	}

	public static void updateWideScreen(WindowManager windowManager) {
		wideScreen = aspectRatio(windowManager) >= WIDE_RATIO;
	}

	public static boolean getWideScreen() {
		return wideScreen;
	}

	public static boolean isTallScreen(WindowManager windowManager) {
		return aspectRatio(windowManager) < PICTURE_RATIO;
	}

	/**
	 * The long side is divided by the short side, so the ratio is the same in either orientation.
	 * For example, 2160x1080 gives 2.0, which counts as wide, and 1024x768 gives 1.33, which
	 * counts as tall.
	 */
	private static float aspectRatio(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return (float) Math.max(metrics.widthPixels, metrics.heightPixels)
				/ Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Cuts the picture's sides so that it has the screen's proportions; the given bitmap is
	 * recycled when a cropped copy is returned.
	 */
	public static Bitmap cropBitmapForResource(Bitmap bitmap, int resourceId) {
		// The kept width gives the picture the screen's proportions at its full height. A
		// 1500x1000 picture on an 800x480 screen would keep 1667, so nothing is cut. On 1024x768
		// it keeps 1333 and loses 83 pixels on each side. Before setScreenSize has run, shortSide
		// is zero and the whole width is kept.
		int width = shortSide == 0 ? bitmap.getWidth() : Math.round(bitmap.getHeight() * (float) longSide / shortSide);
		// Pictures are only ever narrowed, never widened; here the same bitmap comes back and is
		// not recycled.
		if (width >= bitmap.getWidth()) {
			return bitmap;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, 0, width,
				bitmap.getHeight());
		// The crop is taken before the source is recycled, so callers must use only the returned
		// bitmap from here on.
		bitmap.recycle();
		return cropped;
	}

	/** Pictures are scaled to the screen's density only where that makes them smaller. */
	public static boolean needsDensityScaling(Resources resources, int resourceId) {
		TypedValue value = new TypedValue();
		resources.getValue(resourceId, value, true);
		// Resources marked as having no density are never scaled, and neither are those exactly at
		// the screen's density.
		return value.density != TypedValue.DENSITY_NONE
				&& value.density > resources.getDisplayMetrics().densityDpi;
	}

	/** The width that keeps the drawable's proportions at the given height. */
	public static int computeScaledWidth(Resources resources, int height, int drawableId) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, drawableId, bounds);
		// Only the bounds are read; no pixels are decoded. A 600x400 drawable at height 300 gives
		// 450.
		return Math.round((float) height * bounds.outWidth / bounds.outHeight);
	}

	/** A drawable of its own, not shared with other views, so it may be recycled. */
	public static Drawable getScaledDrawable(Resources resources, int drawableId) {
		return new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, drawableId));
	}

	public static void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/** Darkens the button while it is pressed. */
	public static void addTintOnTouch(ImageButton button) {
		button.setOnTouchListener(TINT_ON_TOUCH);
	}

	public static void detachTouchEffect(ImageButton button) {
		button.setOnTouchListener(null);
		// This clears a darkening left behind when the listener is removed while a finger is still
		// down.
		tint(button, false);
	}

	private static void tint(ImageButton button, boolean pressed) {
		// The background is tinted when there is one; otherwise the image is.
		Drawable drawable = button.getBackground() != null ? button.getBackground() : button.getDrawable();
		if (drawable != null && pressed) {
			drawable.setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
		} else if (drawable != null) {
			drawable.clearColorFilter();
		}
		button.invalidate();
	}

	public static void releaseButton(ImageButton button) {
		// The listeners go first, so no touch or click reaches a button whose bitmaps are being
		// recycled.
		detachTouchEffect(button);
		button.setOnClickListener(null);
		recycleBackground(button);
		recycleForeground(button);
	}

	public static void recycleBackground(View view) {
		Drawable background = view.getBackground();
		// The drawable is taken off the view before its bitmap is recycled, so the view never
		// draws a recycled bitmap. Such bitmaps must not be shared; see getScaledDrawable.
		view.setBackground(null);
		if (background instanceof BitmapDrawable) {
			((BitmapDrawable) background).getBitmap().recycle();
		}
	}

	public static void recycleForeground(ImageView view) {
		Drawable drawable = view.getDrawable();
		view.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}

	/**
	 * Lowers the volume one percent at a time from the given volume to silence over the given
	 * time, then stops and releases the player.
	 */
	public static void fadeOutMedia(final int millis, final MediaPlayer player, final int percent,
			final float volume) {
		if (player == null) {
			return;
		}
		// The steps run on the main looper whichever thread calls, so stop and release happen
		// there too.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			// The fade counts down from percent. With percent 10, volume 1 and millis 1000, the
			// volume goes 0.9, 0.8 … 0 every 100 ms, and the eleventh run stops the player. A
			// percent of 0 stops it at once.
			private int step = percent;

			@Override
			public void run() {
				if (step-- > 0) {
					float level = volume * step / percent;
					player.setVolume(level, level);
					// This is integer division: a fade of 50 ms over 100 steps posts each step
					// with no delay.
					handler.postDelayed(this, millis / percent);
				} else {
					// The player belongs to the fade: callers must not use or release it once the
					// fade has been started.
					player.stop();
					player.release();
				}
			}
		});
	}

	/** A player that releases itself once it has played. */
	public static MediaPlayer createMediaPlayer(Context context, int resourceId) {
		MediaPlayer player = MediaPlayer.create(context, resourceId);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer finished) {
				// The player is released after it finishes playing, so it can't be replayed after
				// that; a new one has to be created.
				finished.release();
			}
		});
		return player;
	}

	public static MediaPlayer createMediaPlayerWithVolume(Context context, int resourceId, float volume) {
		MediaPlayer player = createMediaPlayer(context, resourceId);
		player.setVolume(volume, volume);
		return player;
	}

	public static void hideSystemUi(Window window) {
		// The layout flags keep the content laid out under the bars, so it doesn't jump when they
		// hide. Sticky immersion lets a swipe show the bars briefly.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** Keeps the language picked on the splash screen for the screens opened after it. */
	public static void setLocale(Locale newLocale) {
		locale = newLocale;
	}

	/** Puts the picked language, else the saved one, into the activity's resources. */
	public static void applyLocale(Activity activity) {
		// A language picked in this process wins over the saved one.
		Locale current = locale != null ? locale : new Locale(AppPreferences.getLanguage(activity).code);
		Resources resources = activity.getResources();
		// The configuration is copied, so the one held by the resources isn't changed before
		// updateConfiguration runs.
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(current);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public static void setTypeface(Typeface newTypeface) {
		typeface = newTypeface;
	}

	/**
	 * This is null until setTypeface has run.
	 */
	public static Typeface getTypeface() {
		return typeface;
	}
}
