/*
 * Runs the start screen of a children's game: it applies the saved language, plays looping
 * background music, and lays out a play button, a settings panel with language flags and category
 * check boxes, an optional rate prompt and an optional promotion button. All sizing waits for one
 * global-layout callback, which records the measured screen size in DisplayUtils. The buttons then
 * fade in, and touches stay blocked through touchEnabled until the fade ends. Music is started
 * from the lifecycle tracker's resumed-with-focus callback and is faded out and dropped in
 * onPause. Two timers run beside this: one re-hides the system UI every five seconds, and one
 * finishes the screen ten seconds after the user leaves, unless a store link was opened. Tapping
 * play starts the next screen by its action string and finishes this one.
 */
package com.calnedor.gameforkids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import locale.Category;
import locale.Language;

public class SplashActivity extends Activity implements OnClickListener {

	/**
	 * Fed pause, resume and focus events from the lifecycle methods below, and calls
	 * startBackgroundMusic through onResumedWithFocus.
	 */
	private LifecycleListener lifecycleTracker;
	/**
	 * Derived from bgVolumePercent as a 0..1 player volume, e.g. 40 percent gives 0.4f for both
	 * channels.
	 */
	private float bgVolume;
	/**
	 * Set to null in every onPause, so the next startBackgroundMusic builds a fresh player.
	 */
	private MediaPlayer splashMusic;
	private MediaPlayer buttonClickPlayer;
	private AnimationDrawable backgroundAnimation;
	private Typeface titleTypeface;
	private int bgVolumePercent;
	/**
	 * The flag currently checked; onClick unchecks it before checking the tapped one, so at most
	 * one flag is checked after a tap.
	 */
	private LanguageRadioButton selectedLanguageButton;
	private ImageButton settingsButton;
	private ImageButton quizPlayButton;
	private ImageView quizPlayButtonBg;
	private FrameLayout rootLayout;
	private boolean layoutPending = true;
	/**
	 * False until the fade-in finishes and again once play is tapped; while false,
	 * dispatchTouchEvent drops every touch.
	 */
	private AtomicBoolean touchEnabled;
	private ImageButton rateButton;
	private ImageButton promotionButton;
	private FrameLayoutWithRecycleMethod promotionLayout;
	/**
	 * Rebuilt on each showPromotion call and handed to the promotion view when the promotion
	 * button is tapped.
	 */
	private PromotionViews.StoreLinkProvider promotionType;
	private Timer immersiveTimer;
	private Handler handler;
	private Runnable immersiveRunnable;
	/**
	 * Set when the rate or promotion link opens a store page, and cleared in startBackgroundMusic;
	 * while set, onUserLeaveHint does not schedule the auto-finish.
	 */
	private AtomicBoolean externalLinkOpened;
	@SuppressWarnings("FieldCanBeLocal")
	private Timer autoFinishTimer;

	/**
	 * The order of steps matters: the locale is applied before the layout is inflated so that
	 * strings resolve in the saved language, and all size-dependent work is deferred to the global
	 * layout callback, because the root layout has no width or height yet.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		DisplayUtils.applyLocale(this);
		
		startImmersiveTimer();

		externalLinkOpened = new AtomicBoolean(false);
		
		lifecycleTracker = new LifecycleListener() {
			@Override
			public void onResumedWithFocus() {
				startBackgroundMusic();
			}
		};

		bgVolumePercent = getResources().getInteger(R.integer.splash_bg_volume);

		bgVolume = bgVolumePercent / 100f;
		DisplayUtils.applyLocale(this);

		AppPreferences.resetPreferences(this, false);

        // The stored start count feeds the rate prompt's usage rule, which needs at least ten
        // starts.
        AppPreferences.incrementTimesStarted(this);

		setContentView(R.layout.activity_splash);
		rootLayout = (FrameLayout) findViewById(R.id.splash_mother_of_parents);
		applySavedLanguage();
		touchEnabled = new AtomicBoolean(false);
		applyTypeface();
		// Runs after the first measure pass, when rootLayout has real dimensions; every sizing
		// method below reads DisplayUtils.shortSide, which is set here.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (layoutPending) {
							DisplayUtils.setScreenSize(SplashActivity.this,
									rootLayout.getWidth(), rootLayout.getHeight());
							setupQuizButton();
							setupSettingsButtons();
							// Valid only after setupQuizButton has set the splash_button
							// background; the start is posted so that it runs once the view is
							// attached.
							backgroundAnimation = (AnimationDrawable) quizPlayButton
									.getBackground();
							quizPlayButton.post(new Runnable() {
								public void run() {
									backgroundAnimation.start();
								}
							});

							TableLayout settingsFlagTable = (TableLayout) findViewById(R.id.settingsFlagTable);
							sizeFlagButtons(settingsFlagTable);
							setupLanguageButtons(settingsFlagTable);
							// Also creates rateButton through setupBackground. At this point
							// promotionButton is still null, so the promotion button from the next
							// line stays visible and is not recreated hidden.
							refreshLayoutTexts();
							showPromotion(View.VISIBLE);

                            // Must come after refreshLayoutTexts, which creates rateButton; clicks
                            // stay off until the fade-in's end listener turns them back on.
                            rateButton.setClickable(false);
                            if (promotionButton != null) promotionButton.setClickable(false);
                            quizPlayButton.setClickable(false);
                            settingsButton.setClickable(false);

							setupRatePrompt();
							applyPaddings();

							animateButtonsIn();
						}

						// Removing the listener keeps this setup to a single run, even though
						// later layout passes happen.
						if (rootLayout.getViewTreeObserver().isAlive()) {
							rootLayout.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelImmersiveTimer();
        // The promotion button and layout are released here, and the fields are cleared so that
        // later callbacks do not touch released views.
        if (promotionButton !=null ) {
            DisplayUtils.releaseButton(promotionButton);
            promotionButton = null;
        }

        if (promotionLayout !=null )
        {
            promotionLayout.recycleImages();
			promotionLayout = null;
        }
        try {
            releaseButtonClickPlayer();
            stopBackgroundAnimation();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

	}

	/**
	 * An empty body swallows the back key, so this screen is left only through play, the
	 * auto-finish or the system.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		lifecycleTracker.handleEvent(LifecycleListener.LifecycleEvent.pause);
        // The fade lasts 1100 ms when the screen is closing and 200 ms when it is only paused; the
        // reference is dropped either way.
        if (isFinishing())
            DisplayUtils.fadeOutMedia(1100, splashMusic, bgVolumePercent, bgVolume);
        else
            DisplayUtils.fadeOutMedia(200, splashMusic,bgVolumePercent, bgVolume);
		splashMusic = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleTracker.handleEvent(LifecycleListener.LifecycleEvent.onresume_running);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LifecycleListener.LifecycleEvent e = null;
		if (hasFocus) {
			e = LifecycleListener.LifecycleEvent.onWindowFocusChangedFocused;
		} else {
			e = LifecycleListener.LifecycleEvent.onWindowFocusChangedNotFocused;
		}
		lifecycleTracker.handleEvent(e);
	}

	// Touches are ignored while the buttons are fading in or the next screen is starting.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Null only before onCreate creates the flag; until then, touches pass through normally.
		if (touchEnabled != null) {
			boolean enabled = touchEnabled.get();
			if (enabled) {
				return super.dispatchTouchEvent(ev);
			} else {
				// Returning false drops the event, so no child view receives it.
				return false;
			}
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Sizes the play button and its backing image to 45 percent of the short side, e.g. 720 px
	 * gives 324 px, offset by (int)5.76 = 5 px left and (int)4.32 = 4 px top.
	 */
	private void setupQuizButton() {
		double quizBGSize = DisplayUtils.shortSide * 0.45;
		int quizSize = (int) (quizBGSize);
		double fractionW = (DisplayUtils.shortSide * 0.008);
		double fractionH = (DisplayUtils.shortSide * 0.006);
		quizPlayButton = (ImageButton) findViewById(R.id.quiz_play_button);
		quizPlayButton.setBackgroundResource(R.drawable.splash_button);
		FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(quizSize, quizSize, Gravity.CENTER);

		mp.setMargins((int)fractionW, (int) fractionH, 0, 0);
		quizPlayButton.setLayoutParams(mp);
		quizPlayButtonBg = (ImageView) findViewById(R.id.quiz_play_button_bg);
		quizPlayButtonBg.setLayoutParams(new FrameLayout.LayoutParams(quizSize,
                quizSize, Gravity.CENTER));
		// The click sound player lives for the whole screen and is released in onDestroy.
		buttonClickPlayer = MediaPlayer.create(this, R.raw.buttonclick);
		DisplayUtils.addTintOnTouch(quizPlayButton);
		quizPlayButton.setOnClickListener(new OnClickListener() {

			private void launchRootView() {
				Intent intent = new Intent("com.calnedor.gameforkids.RootViewIntent");
				startActivity(intent);
				finish();

			}

			@Override
			public void onClick(View view) {
				// Blocking touches first keeps a second tap from launching the next screen twice
				// while this one finishes.
				touchEnabled.set(false);
				buttonClickPlayer.start();
				launchRootView();
			}
		});

	}

	/**
	 * The keyframes 0, 0, 1 hold the alpha at zero for the first half of the one-second fade, and
	 * the one-second start delay means the buttons are fully shown about two seconds after layout.
	 * The backing image stops at 0.65 alpha.
	 */
	private void animateButtonsIn() {
        quizPlayButton.setAlpha(0f);
        quizPlayButtonBg.setAlpha(0f);
        rateButton.setAlpha(0f);
        settingsButton.setAlpha(0f);
        AnimatorSet aset = new AnimatorSet();
        aset.play(ObjectAnimator.ofFloat(quizPlayButton, "alpha",0f,0f,1f)).with(ObjectAnimator.ofFloat(quizPlayButtonBg, "alpha",0f,0f,0.65f)).with(ObjectAnimator.ofFloat(rateButton, "alpha",0f,0f,1f)).with(ObjectAnimator.ofFloat(settingsButton, "alpha",0f,0f,1f));
        if (promotionButton != null) {
            promotionButton.setAlpha(0f);
            // Played as its own entry, so it starts together with the rest of the set.
            aset.play(ObjectAnimator.ofFloat(promotionButton, "alpha", 0f, 0f, 1f));
        }
        aset.setStartDelay(1000);
        aset.setDuration(1000);
        // Only when the fade ends do the buttons become clickable and touches get dispatched.
        aset.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rateButton.setClickable(true);
                if (promotionButton != null) promotionButton.setClickable(true);
                quizPlayButton.setClickable(true);
                settingsButton.setClickable(true);
                touchEnabled.set(true);
            }
        });
        aset.start();

	}

	/**
	 * Called on each resume with focus: it cancels a pending auto-finish, clears the link flag,
	 * and re-applies the locale, hidden system UI and orientation lock. A player is created only
	 * when none exists, so repeated focus events do not stack music.
	 */
	private void startBackgroundMusic() {
		cancelAutoFinish();
        externalLinkOpened.set(false);
		DisplayUtils.applyLocale(this);
		DisplayUtils.hideSystemUi(getWindow());
		lockOrientation();
		if (splashMusic == null) {
			splashMusic = MediaPlayer.create(this, R.raw.splashloop);
			splashMusic.setVolume(bgVolume, bgVolume);
			splashMusic.setLooping(true);
			splashMusic.start();
		}
	}

	/**
	 * Stops, resets and releases the click sound player in that order, and does nothing when the
	 * player was never created.
	 */
	private void releaseButtonClickPlayer() {

		if (buttonClickPlayer != null) {
			buttonClickPlayer.stop();
			buttonClickPlayer.reset();
			buttonClickPlayer.release();
		}

	}



	private void stopBackgroundAnimation() {

		if (backgroundAnimation != null) {
			backgroundAnimation.stop();
		}

	}

	// Decides whether the rate prompt is shown and which store link it opens.
	private static abstract class ReviewManager {
		/**
		 * Builds a Play Store market link from this app's package name.
		 */
		private static class GooglePlayReviewManager extends ReviewManager
		{
			public GooglePlayReviewManager (Context context) {
				super(context) ;
			}

			@Override
			public String getStoreLink() {
				return "market://details?id=" + getContext().getPackageName();
			}
		}

		/**
		 * Builds an Amazon appstore link from this app's package name.
		 */
		private static class AmazonReviewManager extends ReviewManager
		{
			public AmazonReviewManager (Context context)
			{
				super(context) ;
			}

			@Override
			public String getStoreLink() {
				return "amzn://apps/android?p=" + getContext().getPackageName();
			}
		}

		private Context context;

		protected Context getContext ()
		{
			return context;
		}

		public ReviewManager (Context context)
		{
			this.context = context ;
		}
		/**
		 * 172800000 ms is 2 × 24 × 3600 × 1000, i.e. two days.
		 */
		private final long initialDelayMillis = 172800000l;
		private final long repeatDelayMillis = 172800000l;
		private final int minUsageCount = 10 ;
		private final int maxPromptCount = 6 ;

		private boolean hasWaitedSinceInstall ()
		{
			long installDate = AppPreferences.getPurchaseDate(getContext()).getTime();

			long promptLowerDate = installDate - initialDelayMillis ;

			long currentTime = new Date().getTime() ;
			return currentTime-promptLowerDate >= initialDelayMillis ;
		}
		
		public abstract String getStoreLink ();

		private boolean notYetRated ()
		{
			return !AppPreferences.hasReviewed(getContext());
		}

		private boolean isEnabledByConfig ()
		{
			return AppPreferences.isRatePromptEnabled(getContext());
		}

		private boolean promptCountWithinLimit ()
		{
			// A stored count of 6 still passes, so the prompt is shown once more and the count
			// becomes 7, after which this rule fails.
			return AppPreferences.getReviewShownCount(getContext()) <= maxPromptCount ;
		}

		private boolean hasEnoughUsage ()
		{
			return AppPreferences.getTimesStarted(getContext()) >= minUsageCount ;
		}

		/**
		 * All five rules must hold; && stops at the first one that fails, so the later preference
		 * reads are skipped.
		 */
		public boolean shouldShowPrompt ()
		{
			return notYetRated() && isEnabledByConfig() && promptCountWithinLimit() && hasWaitedSinceInstall() && hasEnoughUsage() ;
		}

		/**
		 * Chooses the link style from AppPreferences.getStore(); any store other than the two
		 * handled throws, and the caller then shows no prompt.
		 */
		public static ReviewManager create (Context context) throws ManagerErrors.ManagerException {
			if (AppPreferences.getStore() == AppPreferences.Store.GOOGLE_PLAY)
				return new GooglePlayReviewManager(context) ;
			else if (AppPreferences.getStore() == AppPreferences.Store.AMAZON)
				return new AmazonReviewManager(context) ;
			else throw new ManagerErrors.ManagerException("No Valid Manager found") ;

		}


	}

	/**
	 * Shows the rate prompt only when a manager exists and its rules pass; a creation failure is
	 * logged and the prompt stays hidden.
	 */
	private void setupRatePrompt() {
		ReviewManager manager = null ;
		try {
			manager = ReviewManager.create(this) ;
		} catch (ManagerErrors.ManagerException e) {
			e.printStackTrace();
		}

		if (manager != null && manager.shouldShowPrompt()) {
			// Each display is counted before the user acts, and that count is what
			// promptCountWithinLimit checks.
			AppPreferences.incrementReviewShown(this) ;
			final View ratePromptLayout = findViewById(R.id.splash_rate_layout);
            final String storeLink = manager.getStoreLink();
            rateButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
                    // Setting the flag first keeps onUserLeaveHint from scheduling the auto-finish
                    // while the store page is open.
                    externalLinkOpened.set(true);
					ratePromptLayout.setVisibility(View.GONE);
					// Marking the app reviewed makes notYetRated false, so the prompt never
					// appears again.
					AppPreferences.setReviewed(SplashActivity.this, true);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
				}
			});

			ratePromptLayout.setVisibility(View.VISIBLE);

		}
	}


	/**
	 * Checks the flag whose two-letter code matches the current default locale's Language. That
	 * locale was set earlier by applySavedLanguage, so this must run after it. Only
	 * LanguageRadioButton views placed directly in the table rows are wired.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void setupLanguageButtons(TableLayout settingsFlagTable) {
		int numRows = settingsFlagTable.getChildCount();
        Language currentLocale = currentLocale();

		for (int i = 0; i < numRows; i++) {
			TableRow row = (TableRow) settingsFlagTable.getChildAt(i);
			int numCols = row.getChildCount();
			for (int j = 0; j < numCols; j++) {
				View view = row.getChildAt(j);
				if (view instanceof LanguageRadioButton) {
					LanguageRadioButton lb = (LanguageRadioButton) view;
					String lang = lb.getTwoLetterLangCode();
					if (lang.equals(currentLocale.toString())) {
						lb.setChecked(true);
						selectedLanguageButton = lb;
					}
					view.setOnClickListener(this);

				}
			}
		}

	}

	/**
	 * Handles flag taps: it unchecks the previous flag, saves and applies the chosen language,
	 * then refreshes texts, which also reloads the background and recreates the promotion button
	 * hidden.
	 */
	public void onClick(View view) {
		if (view instanceof LanguageRadioButton) {

			LanguageRadioButton clickedButton = (LanguageRadioButton) view;
			if (selectedLanguageButton != null) {
				selectedLanguageButton.setChecked(false);

				Language language = Language.fromCode(clickedButton
						.getTwoLetterLangCode());

				AppPreferences.setLanguage(this, language);
				applyLocale(language);

				refreshLayoutTexts();

			}
			clickedButton.setChecked(true);
			selectedLanguageButton = clickedButton;
		}
	}

	/**
	 * Each box's checked state comes from getPurchasedCategories and its enabled state from
	 * getUnlockedCategories. The checked states are set before any listener is bound, so the first
	 * sync does not write anything back. This runs on every opening of the settings panel.
	 */
	protected void syncCategoryCheckBoxes() {

		Set<Category> categories = AppPreferences
				.getPurchasedCategories(this);

		CheckBox vechicleCheck = (CheckBox) findViewById(R.id.vechicleCheck);
		CheckBox musicCheck = (CheckBox) findViewById(R.id.musicCheck);
		CheckBox animalsCheck = (CheckBox) findViewById(R.id.animalsCheck);
		CheckBox fruitCheck = (CheckBox) findViewById(R.id.fruitCheck);
		CheckBox clothesCheck = (CheckBox) findViewById(R.id.clothesCheck);
		CheckBox homeCheck = (CheckBox) findViewById(R.id.homeCheck);

		boolean containsAnimals = categories.contains(Category.ANIMALS);
		boolean containsVehicles = categories.contains(Category.VECHILES);
		boolean containsMusic = categories.contains(Category.MUSIC);
		boolean containsFruits = categories.contains(Category.FRUITS);
		boolean containsClothes = categories.contains(Category.CLOTHES);
		boolean containsHome = categories.contains(Category.HOME);

		animalsCheck.setChecked(containsAnimals);
		vechicleCheck.setChecked(containsVehicles);
		musicCheck.setChecked(containsMusic);
		fruitCheck.setChecked(containsFruits);
		clothesCheck.setChecked(containsClothes);
		homeCheck.setChecked(containsHome);

		Set<Category> purchased = AppPreferences.getUnlockedCategories(this);
		boolean containsAnimalsPurchases = purchased.contains(Category.ANIMALS);
		boolean containsVehiclesPurchases = purchased.contains(Category.VECHILES);
		boolean containsMusicPurchases = purchased.contains(Category.MUSIC);
		boolean containsFruitsPurchases = purchased.contains(Category.FRUITS);
		boolean containsClothesPurchases = purchased.contains(Category.CLOTHES);
		boolean containsHomePurchases = purchased.contains(Category.HOME);

		animalsCheck.setEnabled(containsAnimalsPurchases);
		vechicleCheck.setEnabled(containsVehiclesPurchases);
		musicCheck.setEnabled(containsMusicPurchases);
		fruitCheck.setEnabled(containsFruitsPurchases);
		clothesCheck.setEnabled(containsClothesPurchases);
		homeCheck.setEnabled(containsHomePurchases);

		bindCategoryCheckBox(animalsCheck, Category.ANIMALS,
                containsAnimalsPurchases);
		bindCategoryCheckBox(vechicleCheck, Category.VECHILES,
                containsVehiclesPurchases);
		bindCategoryCheckBox(musicCheck, Category.MUSIC, containsMusicPurchases);
		bindCategoryCheckBox(fruitCheck, Category.FRUITS, containsFruitsPurchases);
		bindCategoryCheckBox(clothesCheck, Category.CLOTHES,
                containsClothesPurchases);
		bindCategoryCheckBox(homeCheck, Category.HOME, containsHomePurchases);

	}

	/**
	 * Only enabled boxes get a listener; each toggle stores the new state through
	 * setCategoryUnlocked.
	 */
	private void bindCategoryCheckBox(CheckBox checkBox,
                                      final Category category, boolean isEnabled) {
		if (isEnabled) {

			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn,
                                             boolean isChecked) {
					AppPreferences.setCategoryUnlocked(SplashActivity.this, category,
                            isChecked);
				}
			});
		}
	}

	/**
	 * Must run after setContentView, since it looks the views up; the typeface is also handed to
	 * DisplayUtils.
	 */
	private void applyTypeface() {
		titleTypeface = Typeface.createFromAsset(getAssets(), "mtbold.ttf");
		DisplayUtils.setTypeface(titleTypeface);
		((TextView) findViewById(R.id.settingsLangTitle)).setTypeface(titleTypeface);
		((TextView) findViewById(R.id.settingsQuizTitle)).setTypeface(titleTypeface);
		((TextView) findViewById(R.id.settingsCatTitle)).setTypeface(titleTypeface);

		((CheckBox) findViewById(R.id.animalsCheck)).setTypeface(titleTypeface);
		((CheckBox) findViewById(R.id.vechicleCheck)).setTypeface(titleTypeface);
		((CheckBox) findViewById(R.id.musicCheck)).setTypeface(titleTypeface);
		((CheckBox) findViewById(R.id.homeCheck)).setTypeface(titleTypeface);
		((CheckBox) findViewById(R.id.fruitCheck)).setTypeface(titleTypeface);
		((CheckBox) findViewById(R.id.clothesCheck)).setTypeface(titleTypeface);

	}

	/**
	 * Setting resource 0 first matters because View.setBackgroundResource ignores a call with the
	 * id it already holds; clearing it forces the drawable to load again under a changed locale.
	 */
	private void setupBackground() {
		rootLayout.setBackgroundResource(0);
		rootLayout.setBackgroundResource(R.drawable.background_start);
		// The rate layout is sized once: its height is 37 percent of the short side, e.g. 720 px
		// gives 266 px, its width is scaled to the review_button drawable's proportions, and it is
		// pinned bottom-left.
		if (rateButton == null) {
			rateButton = (ImageButton) findViewById(R.id.splash_rate_button);
			View rateLayout = findViewById(R.id.splash_rate_layout);
            int rateBtnHeight = (int) (DisplayUtils.shortSide * 0.37);
			int widthdp = DisplayUtils.computeScaledWidth(getResources(),
                    rateBtnHeight, R.drawable.review_button);
			rateLayout.setLayoutParams(new FrameLayout.LayoutParams(widthdp,
                    rateBtnHeight, Gravity.BOTTOM | Gravity.LEFT));
		}

		rateButton.setBackgroundResource(0);
		rateButton.setBackgroundResource(R.drawable.review_button);

			// After a language change, the promotion button is rebuilt hidden instead of visible.
			if (promotionButton != null) {
                showPromotion(View.INVISIBLE);
			}
	}

	/**
	 * Updates DisplayUtils, the default Locale and the base context's resource configuration, so
	 * that later string and drawable lookups resolve in the new language.
	 */
	private void applyLocale(Language lang) {
		Locale locale = new Locale(lang.code);
		DisplayUtils.setLocale(locale);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
        getBaseContext().getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());

	}

	private void applySavedLanguage() {
		Language prefLang = AppPreferences.getLanguage(this);
		applyLocale(prefLang);

	}

	// Leaving the app (other than through an opened link) closes the splash screen after a delay.
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving on one's own schedules the close, while leaving through a store link, or while
		// already finishing, cancels any pending close.
		if (!isFinishing() && !externalLinkOpened.get()) {
            scheduleFinish();
		} else {
            cancelAutoFinish();
        }

	}

	private void cancelAutoFinish ()
	{
		if (autoFinishTimer != null)
        {
            autoFinishTimer.cancel();
            autoFinishTimer = null;
        }
	}

    /**
     * Any earlier timer is cancelled first, so only one close is pending; finish() runs on the
     * Timer thread after 10,000 ms.
     */
    private void scheduleFinish ()
    {
        cancelAutoFinish();
        autoFinishTimer =new Timer();
        TimerTask runner = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        autoFinishTimer.schedule(runner, 1000*10);
    }

	// Locks the landscape orientation that matches the current rotation.
	private void lockOrientation() {
        int orientation;
		int rotation = (( WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// DisplayUtils.matchesOrientation picks reverse landscape for the current rotation; the
		// choice is also stored in DisplayUtils.lockedOrientation.
		if (DisplayUtils.matchesOrientation(rotation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        else {
	        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

		DisplayUtils.lockedOrientation = orientation;
		setRequestedOrientation(orientation) ;

	}

	/**
	 * On tap, turns off the other buttons and their touch effects, then replaces any earlier
	 * promotion layout, after recycling its images, with a new one built from promotionType.
	 */
	private void setupPromotionClick(final ImageButton promotionButton) {
		promotionButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				promotionButton.setClickable(false);
				if (rateButton != null) rateButton.setClickable(false);
				quizPlayButton.setClickable(false);
				DisplayUtils.detachTouchEffect(quizPlayButton);
				DisplayUtils.detachTouchEffect(promotionButton);
				DisplayUtils.detachTouchEffect(rateButton);
				if (promotionLayout != null) {
					promotionLayout.recycleImages();
					rootLayout.removeView(promotionLayout);
				}
                promotionLayout = PromotionViews.createPromotionView(
						SplashActivity.this, rootLayout, promotionType);
                rootLayout.addView(promotionLayout);
				promotionLayout.setVisibility(View.VISIBLE);



			}
		});

	}

	/**
	 * Restores clicks and touch tint on the buttons and hides the promotion layout without
	 * removing it; the next promotion tap removes and rebuilds it. It expects a promotion layout
	 * to exist.
	 */
	public void promotionCloseClicked(View v) {
		DisplayUtils.addTintOnTouch(quizPlayButton);
		DisplayUtils.addTintOnTouch(rateButton);
		quizPlayButton.setClickable(true);
		if (promotionButton != null) {
			promotionButton.setClickable(true);
			DisplayUtils.addTintOnTouch(promotionButton);
		}
		if (rateButton != null) {
			rateButton.setClickable(true);
		}
		promotionLayout.setVisibility(View.GONE);

	}

	/**
	 * The view's tag is used as the store URI; a view whose tag is not a String is ignored.
	 */
	public void promotionIconClicked(View v) {
		if (v.getTag() instanceof String) {
            externalLinkOpened.set(true);
			String appStoreUri = (String) v.getTag();
			Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(appStoreUri));
			startActivity(intent);
		}
	}

	/**
	 * Sizes the settings button to 10 percent of the short side with 3 percent margins, e.g. 720
	 * px gives 72 px and 21 px margins, pinned top-right. The panel starts hidden.
	 */
	private void setupSettingsButtons() {
		final View settingsLayout = findViewById(R.id.settingsLayout);
		settingsLayout.setVisibility(View.INVISIBLE);
		settingsButton = (ImageButton) findViewById(R.id.splashSettings);
		double settingsBtnEdge = DisplayUtils.shortSide * 0.10;
		double margin = DisplayUtils.shortSide * 0.03;
		int mg = (int) (margin);
		FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams((int) settingsBtnEdge,
                (int) settingsBtnEdge, Gravity.TOP | Gravity.RIGHT);
		mp.setMargins(0, mg, mg, 0);
		settingsButton.setLayoutParams(mp);
		DisplayUtils.addTintOnTouch(settingsButton);
		settingsButton.setOnClickListener(new OnClickListener() {

			// Opening the panel hides the promotion button, turns off the other buttons and
			// re-syncs the check boxes, so the panel shows the current stored categories.
			public void onClick(View view) {

				if (promotionButton != null) {
					promotionButton.setVisibility(View.INVISIBLE);
					promotionButton.setClickable(false);
					DisplayUtils.detachTouchEffect(promotionButton);
				}
                if (rateButton != null) rateButton.setClickable(false);
				quizPlayButton.setClickable(false);
				DisplayUtils.detachTouchEffect(quizPlayButton);
				DisplayUtils.detachTouchEffect(rateButton);
				syncCategoryCheckBoxes();
				settingsLayout.setVisibility(View.VISIBLE);
			}
		});

		// The close button is also 10 percent of the short side, e.g. 72 px, with a top margin of
		// 0.6 percent, e.g. (int)4.32 = 4 px.
		ImageButton settingsCloseButton = (ImageButton) findViewById(R.id.settingsCloseButton);
        double closeBtnEdge = DisplayUtils.shortSide * 0.10;
		mp = new FrameLayout.LayoutParams((int) closeBtnEdge, (int) closeBtnEdge,
                Gravity.TOP | Gravity.RIGHT);
        double mgTop = DisplayUtils.shortSide * 0.006;
		mp.setMargins(0, (int) (mgTop), 0, 0);
		settingsCloseButton.setLayoutParams(mp);
		DisplayUtils.addTintOnTouch(settingsCloseButton);
		settingsCloseButton.setOnClickListener(new OnClickListener() {

			// Undoes everything the settings button's click did, then hides the panel.
			public void onClick(View view) {
				if (promotionButton != null) {
					promotionButton.setVisibility(View.VISIBLE);
					promotionButton.setClickable(true);
					DisplayUtils.addTintOnTouch(promotionButton);
				}
                if (rateButton != null) rateButton.setClickable(true);
				quizPlayButton.setClickable(true);
				DisplayUtils.addTintOnTouch(quizPlayButton);

				DisplayUtils.addTintOnTouch(rateButton);
				settingsLayout.setVisibility(View.GONE);

			}
		});

	}


	/**
	 * Gives every flag a height of 15 percent of the short side, e.g. 720 px gives 108 px, and a
	 * width scaled to the English flag drawable; all flags share one LayoutParams instance.
	 */
	private void sizeFlagButtons(TableLayout settingsFlagTable) {
        double height = DisplayUtils.shortSide * 0.15;
        int heightpx = (int) height;
		int widthpx = DisplayUtils.computeScaledWidth(getResources(),
				heightpx, R.drawable.flag_1_eng);
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(widthpx, heightpx);

		int numRows = settingsFlagTable.getChildCount();

		for (int i = 0; i < numRows; i++) {
			TableRow row = (TableRow) settingsFlagTable.getChildAt(i);
			int numCols = row.getChildCount();
			for (int j = 0; j < numCols; j++) {
				View view = row.getChildAt(j);
				if (view instanceof LanguageRadioButton) {
					view.setLayoutParams(layoutParams);
				}
			}
		}

	}

    /**
     * Reads the JVM default locale, which applyLocale keeps in step with the chosen language.
     */
    private Language currentLocale ()
    {
        Locale locale = Locale.getDefault();
        return  Language.fromCode(locale.getLanguage()) ;
    }

	/**
	 * Reloads every settings label from resources so that a language change shows up without
	 * recreating the screen.
	 */
	private void applyTexts() {
		TextView langTitle = (TextView) findViewById(R.id.settingsLangTitle);
		langTitle.setText(R.string.language);
		langTitle.setTypeface(titleTypeface);

		((TextView) findViewById(R.id.settingsQuizTitle)).setText(R.string.quiz);
		((TextView) findViewById(R.id.settingsCatTitle)).setText(R.string.categories);

		((CheckBox) findViewById(R.id.animalsCheck)).setText(R.string.animals);
		((CheckBox) findViewById(R.id.vechicleCheck)).setText(R.string.vehicles);
		((CheckBox) findViewById(R.id.musicCheck)).setText(R.string.music);
		((CheckBox) findViewById(R.id.homeCheck)).setText(R.string.home);
		((CheckBox) findViewById(R.id.fruitCheck)).setText(R.string.fruit);
		((CheckBox) findViewById(R.id.clothesCheck)).setText(R.string.clothes);

	}

	private void refreshLayoutTexts() {
		applyTexts();
		setupBackground();

	}
	/**
	 * Uses one padding of 3 percent of the short side, e.g. 720 px gives (int)21.6 = 21 px, on the
	 * panel and its sections.
	 */
	private void applyPaddings() {
		double padMult = DisplayUtils.shortSide * 0.03;
		int padding = (int) (padMult);
		findViewById(R.id.settingsLayout).setPadding(padding, padding, padding, padding);
		findViewById(R.id.settingsLangTitle).setPadding(padding, 0, 0, 0);
		findViewById(R.id.settingsFlagTable).setPadding(0, padding, 0, 0);

		findViewById(R.id.settingsQuizTitle).setPadding(padding, padding, 0, 0);
		findViewById(R.id.settingsCatTitle).setPadding(padding, padding, 0, 0);

		findViewById(R.id.settingsCatCheckBoxes).setPadding(padding, 0, 0, 0);

	}

	/**
	 * Does nothing when PromotionViews.isSupported is false. Otherwise it builds a new provider
	 * and button on each call, removes and releases any earlier button, and adds the new one last
	 * so it draws above the other children.
	 */
	private void showPromotion (int visibility) {
		if (PromotionViews.isSupported(this)) {
			promotionType = PromotionViews.StoreLinkProvider.create();
			ImageButton newPromoButton = PromotionViews.createMoreAppsButton(this,promotionType);
			DisplayUtils.addTintOnTouch(newPromoButton);
			if (promotionButton != null) {
				ImageButton oldButton = promotionButton;
				promotionButton = null;
				rootLayout.removeView(oldButton);
				DisplayUtils.releaseButton(oldButton);
			}
			promotionButton = newPromoButton ;
			promotionButton.setVisibility(visibility);
			rootLayout.addView(promotionButton);
			setupPromotionClick(promotionButton);
		}
	}

	// Re-applies the hidden system UI every five seconds on the main thread.
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void startImmersiveTimer() {
		// Created on the main thread in onCreate, so the posted runnable touches the window on the
		// UI thread even though the timer task runs on the Timer thread.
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
		TimerTask immersiveActiveTask = new TimerTask() {
			@Override
			public void run() {
				// Removing pending callbacks first keeps at most one hide request queued at any
				// time.
				handler.removeCallbacks(immersiveRunnable);
				handler.postDelayed(immersiveRunnable, 0);
			}
		};

		// The first run is 5,000 ms after start, and then every 5,000 ms.
		immersiveTimer.scheduleAtFixedRate(immersiveActiveTask, 5 * 1000l,
				5 * 1000l);
	}

	/**
	 * Stops the timer and drops the runnable; a hide request already queued on the handler can
	 * still run once.
	 */
	private void cancelImmersiveTimer() {
		if (immersiveTimer != null) {
			immersiveTimer.cancel();
			immersiveTimer = null;
			immersiveRunnable = null;
		}
	}

}
