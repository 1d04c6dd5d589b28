/*
 * Full-screen pager activity that shows one category's pictures; tapping a picture zooms it and
 * plays its sound effect and then its narration. onCreate reads the category name from the intent
 * extras and loads the image, sound and narration id arrays. It then pre-decodes the first six
 * bitmaps and attaches an adapter whose PageFragments either reuse those bitmaps or decode later
 * ones themselves. The fragments share touchEnabled with the activity, which blocks all touches
 * while a tap animation runs. A repeating 5-second timer and the lifecycle listener keep the
 * system UI hidden. Leaving through the home key schedules a 10-second auto-finish, and back
 * returns to the root view.
 */
package com.calnedor.gameforkids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import locale.Category;

public class SwipImage extends FragmentActivity {

	ImagePagerAdapter  pagerAdapter;
	private ViewPager pager;
	private int[] imageIds;
	private int[] soundIds;
	private int[] narrationIds;
	/**
	 * The first six decoded images. Fragments borrow them, and onDestroy recycles them.
	 */
	private Bitmap[] bitmaps;
	private Category category;
	private LifecycleListener lifecycleListener;
	private Timer finishTimer;

	private Handler handler;
	private Runnable immersiveRunnable;
	private Timer immersiveTimer;
	/**
	 * A fragment clears this when a tap animation starts, and the end of the shrink animation sets
	 * it again.
	 */
	private AtomicBoolean touchEnabled;
	/**
	 * Static so the nested fragments can read it. It is written in onCreate before any page
	 * exists.
	 */
	private static int shortAnimTime;
	/**
	 * Computed from the first resource passed to shouldScale and then reused for every image.
	 */
	private Boolean stretchBitmaps;
	private float voiceVolume;
	private BitmapFactory.Options decodeOptions;
	private Boolean tallScreen;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		/* only let the touch event through if the screen is animated not at the same time */
		if(touchEnabled.get() == true) {
			return super.dispatchTouchEvent(ev);
		}
		return false;
	}

	/**
	 * Runs when the activity is resumed with focus. Cancelling the pending auto-finish means that
	 * returning within 10 seconds keeps the activity alive.
	 */
	private void refreshImmersive () {
		cancelAutoFinish();
		DisplayUtils.hideSystemUi(getWindow());
		applyOrientation();
	}

	private void cancelImmersiveTimer () {
		if (immersiveTimer != null) {
			immersiveTimer.cancel();
			immersiveTimer = null;
			immersiveRunnable = null;
		}
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes are forwarded together with the pause and resume events, and the listener
		// combines them to decide when onResumedWithFocus fires.
		LifecycleListener.LifecycleEvent evt = hasFocus ? LifecycleListener.LifecycleEvent.onWindowFocusChangedFocused : LifecycleListener.LifecycleEvent.onWindowFocusChangedNotFocused;
		lifecycleListener.handleEvent(evt);
	}

	/**
	 * Built on the first call only, so the scaling decision for imageIds[0] (the first id
	 * loadBitmaps decodes) applies to every later decode. With inScaled false, bitmaps keep their
	 * pixel size instead of being density-scaled.
	 */
	private BitmapFactory.Options decodeOptions(int resId) {
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			if(!shouldScale(resId)) {
				decodeOptions.inScaled = false;
			}
		}
		return decodeOptions;
	}

	private void goToRootView () {
		Intent rootViewIntent = new Intent("com.calnedor.gameforkids.RootViewIntent");
		startActivity(rootViewIntent);
		finish();
		// The slide transition is applied only on screens that are not wide.
		if (!DisplayUtils.getWideScreen()) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}



	@Override
	public void onBackPressed() {
		goToRootView();
	}

	private void scheduleAutoFinish () {
		// Any earlier timer is cancelled first, so at most one finish is pending. The task runs
		// finish on the timer thread after 10 × 1000 = 10000 ms.
		cancelAutoFinish();
		finishTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				finish();
			}
		};
		long millis = 10 * DateUtils.SECOND_IN_MILLIS;
		finishTimer.schedule(task, millis);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void applyOrientation () {
		setRequestedOrientation(DisplayUtils.lockedOrientation);
	}
	
	public int getImageId (int position) {
		// Out-of-range positions log an error and fall back to the first entry. For example,
		// position 9 with 8 images returns imageIds[0].
		if(position < 0 || position >= imageIds.length) {
			System.err.println("The position does not exist in the image array");
			return imageIds[0];
		} else {
			return imageIds[position];
		}
	}

	/**
	 * Gets the bitmaps corresponding to this Activity.
	 * NOTE: the bitmaps are recycled in onDestroy.
	 */
	public Bitmap[] getBitmaps () {
		return bitmaps;
	}

	public int getSoundId (int position) {
		if(position < 0 || position >= soundIds.length) {
			System.err.println("The position does not exist in the sound array");
			return soundIds[0];
		} else {
			return soundIds[position];
		}
	}
	
	public int getNarrationId (int position) {
		if(position < 0 || position >= soundIds.length) {
			System.err.println("The position does not exist in the sound array");
			return narrationIds[0];
		} else {
			return narrationIds[position];
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void startImmersiveTimer () {
		// A Timer thread cannot touch the window, so each tick posts the runnable to a Handler
		// created on the main thread.
		if (handler == null) {
			handler = new Handler();
		}
		immersiveRunnable = new Runnable() {
			@Override
			public void run() {
				DisplayUtils.hideSystemUi(getWindow());
			}
		};
		immersiveTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Removing any queued copy first keeps ticks from piling up if the main thread is
				// busy. The first tick comes after 5000 ms, then one every 5000 ms.
				handler.removeCallbacks(immersiveRunnable);
				handler.postDelayed(immersiveRunnable, 0);
			}
		};
		immersiveTimer.scheduleAtFixedRate(task, 5000, 5000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.applyLocale(this);
		startImmersiveTimer();
		int intVolume = getResources().getInteger(R.integer.voice_volume);
		// The resource holds a percentage. For example, 80 becomes 0.8f, inside the 0 to 1 range
		// MediaPlayer.setVolume takes.
		voiceVolume = (float)intVolume / 100;

		lifecycleListener = new LifecycleListener() {
			@Override
			public void onResumedWithFocus() {
				refreshImmersive();
			}
		};
		touchEnabled = new AtomicBoolean(true);

		// Retrieve and cache the system's default "short" animation time.
		shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		setContentView(R.layout.activity_swip_image);

		final ImageButton button = (ImageButton) findViewById(R.id.backbutton);
		DisplayUtils.addTintOnTouch(button);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goToRootView();
			}

		};
		button.setOnClickListener(onClickListener);

		Bundle bundle = getIntent().getExtras();
		String categoryName = bundle.getString(Category.getSwipeType());
		// The extra holds the enum constant's name under the key from getSwipeType.
		category = Category.valueOf(categoryName);
		if(category == null) {category = Category.FRUITS;}
		Resources res = getResources();
		CategoryResources cr = category.getCategoryResources(res);
		imageIds = cr.getImageIds();
		soundIds = cr.getSoundIds();
		narrationIds = cr.getVoiceIds();

		// Must run after the id arrays are set and before the adapter creates pages that read the
		// bitmaps.
		loadBitmaps();

		// Attach a PagerAdapter to the ViewPager.
		pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

	}

	private void loadBitmaps () {
		// Requires imageIds to hold at least six entries. The fragments' index < 6 test relies on
		// the same count.
		int numBitmaps = 6;
		bitmaps = new Bitmap[numBitmaps];
		for(int i = 0; i < numBitmaps; ++i) {
			int id = imageIds[i];
			bitmaps[i] = decodeBitmap(id);
		}
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		// Stops the 5-second ticks so that no more hide requests are posted after destruction.
		cancelImmersiveTimer();

		for(Bitmap bitmap : bitmaps) {
			bitmap.recycle();
			bitmaps = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
        // Fires when the user leaves, for example with the home key, and not when finish was
        // already called.
        if (!isFinishing()) {
            scheduleAutoFinish();
        } else {
            cancelAutoFinish();
        }
	}

    private void cancelAutoFinish () {
        if (finishTimer != null) {
            finishTimer.cancel();
            finishTimer = null;
        }
    }

	public class ImagePagerAdapter extends FragmentStatePagerAdapter {


		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page per image, including those past the six preloaded ones.
			return imageIds.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions are 0-based, but the section number passed is 1-based.
			return PageFragment.newInstance(position + 1);
		}

	}
	
	/**
	 * One picture page. It owns its two MediaPlayers from onResume to onPause, and owns its bitmap
	 * only when it decoded the bitmap itself.
	 */
	public static class PageFragment extends Fragment {
        /**
         * The fragment argument representing the section number for this
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        private MediaPlayer narrationPlayer;
        private MediaPlayer soundPlayer;
		private int sectionIndex;
		private Bitmap bitmap;

		/**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PageFragment newInstance(int sectionNumber) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PageFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_swip_image, container, false);
            final ImageButton fullscreenImage = (ImageButton) rootView.findViewById(R.id.fullscreenimage);
			// Converts back to 0-based. Index 6 or above (section 7 onward) is decoded here and
			// recycled in onDestroyView, while lower indexes reuse the activity's shared bitmaps.
			sectionIndex = getArguments().getInt(ARG_SECTION_NUMBER) - 1;
			if (sectionIndex < 6) {
				bitmap = ((SwipImage) getActivity()).getBitmaps()[sectionIndex];
			} else {
				bitmap = ((SwipImage) getActivity()).decodeBitmap(((SwipImage) getActivity()).getImageId(sectionIndex));
			}
			fullscreenImage.setImageBitmap(bitmap);

            fullscreenImage.setOnClickListener(new View.OnClickListener() {

				private void playSound () {
					// With a sound effect, its completion listener starts the narration. Without
					// one, the narration plays directly.
					MediaPlayer mediaPlayer = soundPlayer != null ? soundPlayer : narrationPlayer;
					mediaPlayer.start();
				}

                @Override
                public void onClick(View arg0) {
					((SwipImage)getActivity()).touchEnabled.set(false);
					final AnimatorSet bigAnimatorSet = new AnimatorSet();
					// Grows the picture to 110%.
					ObjectAnimator scaleX = ObjectAnimator.ofFloat(fullscreenImage, "scaleX", 1f, 1.1f);
					ObjectAnimator scaleY = ObjectAnimator.ofFloat(fullscreenImage, "scaleY", 1f, 1.1f);
					bigAnimatorSet.play(scaleX).with(scaleY);
					// Set the duration.
					bigAnimatorSet.setDuration(shortAnimTime);
					bigAnimatorSet.setInterpolator(new DecelerateInterpolator());

					final AnimatorSet smallAnimatorSet = new AnimatorSet();
					// A single target value animates from the current scale back to 1.
					ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(fullscreenImage, "scaleX", 1f);
					ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(fullscreenImage, "scaleY", 1f);
					smallAnimatorSet.play(scaleX2).with(scaleY2);
					// Set the duration.
					smallAnimatorSet.setDuration(shortAnimTime);
					smallAnimatorSet.setInterpolator(new DecelerateInterpolator());
					smallAnimatorSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {

							((SwipImage)getActivity()).touchEnabled.set(true);
							super.onAnimationEnd(animation);
						}

					});

					// Set again on each tap, replacing the previous listener, so the shrink starts
					// only when the narration finishes.
					narrationPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							smallAnimatorSet.start();
						}
					});


					bigAnimatorSet.start();
					playSound();
                }
            });

            return rootView;
        }

		@Override
		public void onStart() { super.onStart();
		}

		@Override
		public void onResume() { super.onResume();
			prepareSounds(sectionIndex);
		}

		@Override
		public void onPause() {
			super.onPause();
			// Players are released on pause and recreated in onResume, so each resume gets fresh
			// players.
			releaseSounds();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Only self-decoded bitmaps are recycled here; the first six belong to the activity.
			if (sectionIndex >= 6) {
				bitmap.recycle();
			}
		}

		private void releaseSounds () {
			if (soundPlayer != null) {
				try {
					// Reset before release; the field is set to null only if both calls succeed.
					soundPlayer.reset();
					soundPlayer.release();
					soundPlayer = null;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			if (narrationPlayer != null) {
				try {
					narrationPlayer.reset();
					narrationPlayer.release();
					narrationPlayer = null;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

		}

		private void prepareSounds (int index) {
			SwipImage activity = (SwipImage) getActivity();
			int soundId = activity.getSoundId(index);
			int narrationId = activity.getNarrationId(index);
			narrationPlayer = MediaPlayer.create(getActivity(), narrationId);
			narrationPlayer.setVolume(activity.voiceVolume, activity.voiceVolume);

			// An id of -1 means the picture has no sound effect. soundPlayer then stays null and
			// the narration plays alone.
			if(soundId != -1) {
				soundPlayer = MediaPlayer.create(getActivity(), soundId);
				soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						narrationPlayer.start();
					}
				});
			}
		}
    }
	
	@Override
	protected void onPause () {
		super.onPause();
		lifecycleListener.handleEvent(LifecycleListener.LifecycleEvent.pause);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DisplayUtils.applyLocale(this);
		lifecycleListener.handleEvent(LifecycleListener.LifecycleEvent.onresume_running);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so it has no effect.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }

	protected Bitmap decodeBitmap (int resourceId) {
		BitmapFactory.Options options = decodeOptions(resourceId);
		Bitmap decodedBitmap = BitmapFactory.decodeResource(this.getResources(), resourceId, options);
		// On tall screens every decoded bitmap is passed through the crop step before use.
		if(hasTallScreen()) {
			decodedBitmap = DisplayUtils.cropBitmapForResource(decodedBitmap, resourceId);
		}
		return decodedBitmap;
	}

	private boolean hasTallScreen () {
		// Measured once and cached for every later decode.
		if(tallScreen == null) {
			tallScreen = DisplayUtils.isTallScreen(this.getWindowManager());
		}
		return tallScreen;
	}

	private boolean shouldScale (int resourceId) {
		if(stretchBitmaps == null) {
			stretchBitmaps = DisplayUtils.needsDensityScaling(getResources(), resourceId);
		}
		return stretchBitmaps;
	}
	
}
