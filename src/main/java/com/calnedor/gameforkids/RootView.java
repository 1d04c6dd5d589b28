/*
 * Runs the app's main menu: category buttons that open a swipe screen or a quiz, lock badges and a
 * purchase dialog for locked categories, looping background music, a repeating re-hide of the
 * system UI, and a delayed self-finish after the user leaves. onCreate sizes the buttons and the
 * dialog from DisplayUtils.shortSide, binds the buttons and creates a LifecycleListener whose
 * resumed-with-focus callback runs onStartup. onStartup re-applies screen settings, re-binds the
 * buttons, schedules the music and registers a purchase callback. Purchase results arrive through
 * a weakly held listener and are posted to the main handler, which updates AppPreferences and
 * redraws locks and buttons. The fields lockOverlays, backgroundMusic, purchasePending and
 * touchEnabled carry state between these paths.
 */
package com.calnedor.gameforkids;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import locale.Category;

public class RootView extends Activity {

    /**
     * Whole-number volume from the root_bg_volume resource; onCreate divides it by 100 into
     * volume, so 50 gives 0.5f for both channels.
     */
    private int volumePercent;
    private float volume;
    private MediaPlayer backgroundMusic;
    /**
     * While false, dispatchTouchEvent drops every touch for the whole window.
     */
    private AtomicBoolean touchEnabled;
    private Timer immersiveTimer;
    private LifecycleListener lifecycleEvents;
    private Handler immersiveHandler;
    /**
     * Pending auto-finish started by scheduleExit; null when none is pending.
     */
    private Timer exitTimer;
    /**
     * Set while a purchase flow is running so that onUserLeaveHint cancels, rather than schedules,
     * the auto-finish.
     */
    private boolean purchasePending;
    private FrameLayout purchaseLayout;
    private Handler mainHandler;
    /**
     * One lock ImageView per category, created lazily by showLock and then only shown or hidden.
     */
    private Map<Category, View> lockOverlays;
    /**
     * Set by layoutMainButtons and used by showLock to size lock badges, so layoutMainButtons has
     * to run before the first refreshLocks.
     */
    private int buttonHeight;
    private Runnable immersiveRunnable;
    private ImageButton musicButton;
    private ImageButton fruitButton;
    private ImageButton clothesButton;
    private ImageButton colorsButton;
    private ImageButton homeButton;
    private ImageButton animalsButton;
    private ImageButton vehiclesButton;
    private ImageButton quizButton;

    /**
     * Chooses between hiding and showing the category's lock badge from the unlocked flag.
     */
    private void refreshLock(ImageButton button, Category category, FrameLayout parent, boolean unlocked) {
        if (unlocked)
            hideLock(category, button);
        else
            showLock(parent, category, button);
    }

    /**
     * Attaches a press-and-release listener that opens the swipe screen for this category, passing
     * category.toString() in the extras under the key from Category.getSwipeType().
     */
    private void bindCategoryTouch(ImageButton button, final Category category) {
        button.setOnTouchListener(new HoldTouchListener(button) {
            @Override
            public void onActivated() {
                Intent launchIntent = new Intent("com.calnedor.gameforkids.SwipImageIntent");
                Bundle bundle = new Bundle();
                bundle.putString(Category.getSwipeType(), category.toString());
                launchIntent.putExtras(bundle);
                startActivity(launchIntent);
                // The slide animation is applied only off wide screens; finish then ends this
                // menu.
                if (!DisplayUtils.getWideScreen())
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });
    }

    /**
     * Sizes all eight button frames: height is 25% of the short side, width comes from
     * computeScaledWidth for the menu drawable, and margins are 4% of the short side. With
     * shortSide 1080 the height is 270 and the gap 43.
     */
    private void layoutMainButtons() {
        buttonHeight = (int) (DisplayUtils.shortSide * 0.25d);
        int w = DisplayUtils.computeScaledWidth(getResources(), buttonHeight, R.drawable.menubuttonanimals);
        int gap = (int) (DisplayUtils.shortSide * 0.04d);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, buttonHeight);
        lp.setMargins(gap, gap, gap, gap);
        findViewById(R.id.animalButtonParent).setLayoutParams(lp);
        // Margins differ per frame: the first row carries a top gap and the later rows have a top
        // margin of 0.
        lp = new LinearLayout.LayoutParams(w, buttonHeight);
        lp.setMargins(0, gap, 0, gap);
        findViewById(R.id.vehicleButtonParent).setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(w, buttonHeight);
        lp.setMargins(gap, gap, gap, gap);
        findViewById(R.id.musicButtonParent).setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(w, buttonHeight);
        lp.setMargins(gap, 0, gap, gap);
        findViewById(R.id.fruitbuttonParent).setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(w, buttonHeight);
        lp.setMargins(0, 0, 0, gap);
        findViewById(R.id.clothesButtonParent).setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(w, buttonHeight);
        lp.setMargins(gap, 0, gap, gap);
        findViewById(R.id.colorbuttonParent).setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(w, buttonHeight);
        lp.setMargins(gap, 0, gap, gap);
        findViewById(R.id.homeButtonParent).setLayoutParams(lp);
        // The quiz frame is sized from its own drawable and widened by a further 2% of the short
        // side, 21 px when shortSide is 1080.
        w = DisplayUtils.computeScaledWidth(getResources(), buttonHeight, R.drawable.menubuttonquiz)
                + (int) (DisplayUtils.shortSide * 0.02d);
        lp = new LinearLayout.LayoutParams(w, buttonHeight);
        lp.setMargins(0, 0, gap, gap);
        findViewById(R.id.quizsbuttonParent).setLayoutParams(lp);
    }

    /**
     * Sizes the purchase dialog from 80% of the short side and also stores purchaseLayout, which
     * the dialog's click handlers need. With shortSide 1080 the box is 864 tall, the header 216,
     * and the price row 103 with 72.1 px text. The yes and no buttons are 336 tall, with a 172 px
     * right margin on the no button.
     */
    private void layoutPurchaseDialog() {
        purchaseLayout = (FrameLayout) findViewById(R.id.purchase_layout);
        int boxHeight = (int) (DisplayUtils.shortSide * 0.8d);
        int boxWidth = DisplayUtils.computeScaledWidth(getResources(), boxHeight, R.drawable.popup_new_background_897x577);
        int innerPadding = (int) (boxHeight * 0.02d);
        findViewById(R.id.purchase_main_box).setLayoutParams(new FrameLayout.LayoutParams(boxWidth, boxHeight, Gravity.CENTER));
        int headerHeight = (int) (boxHeight * 0.25d);
        int headerWidth = DisplayUtils.computeScaledWidth(getResources(), headerHeight, R.drawable.unlock_headline_839x154);
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(headerWidth, headerHeight);
        headerLp.gravity = Gravity.CENTER_HORIZONTAL;
        headerLp.setMargins(0, (int) (boxHeight * 0.095d), 0, (int) (boxHeight * 0.03d));
        findViewById(R.id.purchase_text_header).setLayoutParams(headerLp);
        int priceHeight = (int) (boxHeight * 0.12d);
        TextView priceView = (TextView) findViewById(R.id.purchase_price_text);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceHeight * 0.7f);
        priceView.setTypeface(DisplayUtils.getTypeface());
        LinearLayout.LayoutParams priceLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, priceHeight);
        priceLp.gravity = Gravity.CENTER_HORIZONTAL;
        priceView.setLayoutParams(priceLp);
        LinearLayout.LayoutParams parentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLp.gravity = Gravity.CENTER_HORIZONTAL;
        parentLp.setMargins(0, innerPadding, 0, 0);
        findViewById(R.id.purchase_button_parent).setLayoutParams(parentLp);
        int ctaHeight = (int) (boxHeight * 0.39d);
        int ctaWidth = DisplayUtils.computeScaledWidth(getResources(), ctaHeight, R.drawable.unlock_no_175x224);
        double centerMargin = boxHeight * 0.2d;
        ImageButton noButton = (ImageButton) findViewById(R.id.purchase_no_button);
        LinearLayout.LayoutParams ctaLp = new LinearLayout.LayoutParams(ctaWidth, ctaHeight);
        ctaLp.setMargins(0, 0, (int) centerMargin, 0);
        noButton.setLayoutParams(ctaLp);
        DisplayUtils.addTintOnTouch(noButton);
        ImageButton yesButton = (ImageButton) findViewById(R.id.purchase_yes_button);
        yesButton.setLayoutParams(new LinearLayout.LayoutParams(ctaWidth, ctaHeight));
        DisplayUtils.addTintOnTouch(yesButton);
    }

    // Re-applies the hidden system UI every five seconds.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void startImmersiveMode() {
        // The first re-hide runs 5000 ms after start, and later ones run every 5000 ms.
        int interval = 5000;
        int initialDelay = 5000;
        // Created on the thread that calls this method, which is the one that runs onCreate, so
        // posted runnables run there and not on the Timer thread.
        if (immersiveHandler == null)
            immersiveHandler = new Handler();
        immersiveRunnable = new Runnable() {
            public void run() {
                DisplayUtils.hideSystemUi(getWindow());
            }
        };
        immersiveTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Removing any queued copy before posting keeps at most one pending re-hide, even
                // if the main thread falls behind the timer.
                immersiveHandler.removeCallbacks(immersiveRunnable);
                immersiveHandler.postDelayed(immersiveRunnable, 0);
            }
        };
        // The timer keeps running until cancelImmersiveTimer is called in onDestroy.
        immersiveTimer.scheduleAtFixedRate(task, initialDelay, interval);
    }

    /**
     * Does nothing until PurchaseManager reports ready. Otherwise it re-runs the layout and shows
     * the dialog.
     */
    private void showPurchaseDialog() {
        if (!PurchaseManager.isReady()) {
            Log.d("purchase", "showPurchaseDialog: Not initiated. Will return");
            return;
        }
        Log.d("purchase", "will show purchase dialog");
        layoutPurchaseDialog();
        String price = PurchaseManager.getPrice();
        // A null or empty price leaves the text already in the layout unchanged.
        if (price != null && price.length() > 0)
            ((TextView) purchaseLayout.findViewById(R.id.purchase_price_text)).setText(price);
        purchaseLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The synchronized flag pairs the caller's wish with the listener's state: music starts only
     * when the caller asks to play and the listener is not active, and stops only when the caller
     * asks to stop and the listener is active.
     */
    private synchronized void updateMusic(boolean activitySideRequest) {
        if (!lifecycleEvents.isActive() && activitySideRequest)
            startMusic();
        else if (lifecycleEvents.isActive() && !activitySideRequest)
            stopMusic();
    }

    private void startMusic() {
        // A new player is created on every start. The stored volume is applied to both channels,
        // and looping keeps it playing until stopMusic.
        backgroundMusic = MediaPlayer.create(this, R.raw.scrollworldbackgroundmusic);
        backgroundMusic.setLooping(true);
        backgroundMusic.setVolume(volume, volume);
        backgroundMusic.start();
    }

    private void stopMusic() {
        try {
            // Fading over 1000 ms is left to DisplayUtils. The reference is dropped only if the
            // call returns normally, so a later start creates a fresh player.
            DisplayUtils.fadeOutMedia(1000, backgroundMusic, volumePercent, volume);
            backgroundMusic = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the filter from the background when there is one, and otherwise from the image
     * drawable. invalidate forces a redraw with the change.
     */
    private void clearButtonTint(ImageButton button) {
        if (button.getBackground() != null)
            button.getBackground().clearColorFilter();
        else if (button.getDrawable() != null)
            button.getDrawable().clearColorFilter();
        button.invalidate();
    }

    /**
     * Marks a locked button with a standing dark filter. SRC_ATOP draws the color only over the
     * image's opaque pixels, so the button's shape is kept.
     */
    private void tintButton(ImageButton button) {
        if (button.getBackground() != null)
            button.getBackground().setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
        else if (button.getDrawable() != null)
            button.getDrawable().setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
        button.invalidate();
    }

    /**
     * Runs on each return to a resumed, focused screen, so a pending auto-finish from leaving
     * earlier is cancelled first.
     */
    private void onStartup() {
        cancelExitTimer();
        DisplayUtils.applyLocale(this);
        // Resetting here means a purchase flow that is still open when the user returns no longer
        // blocks a later auto-finish.
        purchasePending = false;
        DisplayUtils.hideSystemUi(getWindow());
        lockOrientation();
        // This also refreshes every category button's tint and listener from the stored unlock
        // set.
        bindQuizButton();
        // Starting is delayed by 1000 ms and then still goes through updateMusic, so the listener
        // state at that moment decides whether music actually starts.
        if (null == backgroundMusic || !backgroundMusic.isPlaying()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    updateMusic(true);
                }
            }, 1000);
        }
        // A new weakly held listener is registered on every startup.
        PurchaseListener purchaseListener = new PurchaseListener(this);
        PurchaseManager.addCallback(
                getApplicationContext(),
                purchaseListener
        );
    }
    
    /**
     * The purchase callback may arrive off the main thread, so all view and preference work is
     * posted to mainHandler.
     */
    private void onPurchaseGranted() {
        mainHandler.post(new Runnable() {
            public void run() {
                purchasePending = false;
                // Free categories are granted and the purchase recorded only the first time. A
                // repeated grant just refreshes the screen.
                if (!AppPreferences.isPurchased(RootView.this)) {
                    AppPreferences.grantFreeCategories(RootView.this);
                    AppPreferences.setPurchased(RootView.this, true, new Date());
                }
                refreshLocks();
                bindQuizButton();
            }
        });
    }

    /**
     * Requires setContentView, layoutMainButtons and the lockOverlays map to be done first,
     * because refreshLocks builds lock badges from buttonHeight.
     */
    private void bindButtons() {
        fruitButton = (ImageButton) findViewById(R.id.fruitbutton);
        clothesButton = (ImageButton) findViewById(R.id.clothesbutton);
        colorsButton = (ImageButton) findViewById(R.id.colorsbutton);
        musicButton = (ImageButton) findViewById(R.id.musicbutton);
        vehiclesButton = (ImageButton) findViewById(R.id.vehiclesbutton);
        animalsButton = (ImageButton) findViewById(R.id.animalssbutton);
        homeButton = (ImageButton) findViewById(R.id.homebutton);
        quizButton = (ImageButton) findViewById(R.id.quizsbutton);
        bindQuizButton();
        refreshLocks();
    }

    /**
     * Cancels any earlier timer first so that at most one finish is pending; finish then runs on
     * the Timer thread after 10 seconds.
     */
    private void scheduleExit() {
        cancelExitTimer();
        exitTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        exitTimer.schedule(task, 10000L);
    }

    /**
     * A category whose badge was never created has nothing to hide.
     */
    private void hideLock(Category category, ImageButton button) {
        if (lockOverlays.containsKey(category))
            lockOverlays.get(category).setVisibility(View.GONE);
    }

    /**
     * The quiz button is never locked: it always loses its tint and gets a launcher for the quiz
     * screen. The null check covers a call made before bindButtons has found it.
     */
    private void bindQuizButton() {
        refreshCategoryButtons();
        if (quizButton != null) {
            clearButtonTint(quizButton);
            quizButton.setOnTouchListener(new HoldTouchListener(quizButton) {
                @Override
                public void onActivated() {
                    Intent launchIntent = new Intent("com.calnedor.gameforkids.QuizViewIntent");
                    startActivity(launchIntent);
                    if (!DisplayUtils.getWideScreen())
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                }
            });
        }
    }

    private void cancelExitTimer() {
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
    }

    private void cancelImmersiveTimer() {
        if (immersiveTimer != null) {
            immersiveTimer.cancel();
            immersiveTimer = null;
            immersiveRunnable = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are forwarded only while the purchase click is not in progress.
        if (touchEnabled.get())
            return super.dispatchTouchEvent(ev);
        return false;
    }

    /**
     * Reads the unlocked set once and applies it to the seven category buttons; the quiz button is
     * handled separately.
     */
    private void refreshCategoryButtons() {
        Set<Category> unlocked = AppPreferences.getUnlockedCategories(this);
        setCategoryState(animalsButton, Category.ANIMALS, unlocked.contains(Category.ANIMALS));
        setCategoryState(vehiclesButton, Category.VECHILES, unlocked.contains(Category.VECHILES));
        setCategoryState(musicButton, Category.MUSIC, unlocked.contains(Category.MUSIC));
        setCategoryState(fruitButton, Category.FRUITS, unlocked.contains(Category.FRUITS));
        setCategoryState(clothesButton, Category.CLOTHES, unlocked.contains(Category.CLOTHES));
        setCategoryState(colorsButton, Category.COLOR, unlocked.contains(Category.COLOR));
        setCategoryState(homeButton, Category.HOME, unlocked.contains(Category.HOME));
    }

    /**
     * Unlocked buttons get the launcher and lose the tint. Locked ones get a click listener that
     * opens the purchase dialog and keep a standing tint.
     */
    private void setCategoryState(ImageButton button, Category category, boolean unlocked) {
        if (unlocked) {
            bindCategoryTouch(button, category);
            clearButtonTint(button);
        } else {
            bindLockedClick(button, category);
            tintButton(button);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void lockOrientation() {
        setRequestedOrientation(DisplayUtils.lockedOrientation);
    }

    /**
     * The purchase dialog opens for any locked category; the category itself is not passed on.
     */
    private void bindLockedClick(ImageButton button, final Category category) {
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPurchaseDialog();
            }
        });
    }

    /**
     * The badge is 60% of buttonHeight, 162 when the height is 270, and sits at the bottom-right
     * of the button's frame. It is built and cached only once per category, and later calls just
     * make it visible.
     */
    private void showLock(FrameLayout parent, Category category, ImageButton button) {
        if (!lockOverlays.containsKey(category)) {
            int lockHeight = (int) (buttonHeight * 0.6d);
            int lockWidth = DisplayUtils.computeScaledWidth(getResources(), lockHeight, R.drawable.lock_orange_89x111);
            ImageView lockView = new ImageView(this);
            lockView.setImageResource(R.drawable.lock_orange_89x111);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(lockWidth, lockHeight);
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lockView.setLayoutParams(lp);
            parent.addView(lockView);
            lockOverlays.put(category, lockView);
        }
        lockOverlays.get(category).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the unlocked set afresh and updates the badge in each category's frame.
     */
    private void refreshLocks() {
        FrameLayout animalsParent = (FrameLayout) findViewById(R.id.animalButtonParent);
        FrameLayout vehiclesParent = (FrameLayout) findViewById(R.id.vehicleButtonParent);
        FrameLayout musicParent = (FrameLayout) findViewById(R.id.musicButtonParent);
        FrameLayout fruitParent = (FrameLayout) findViewById(R.id.fruitbuttonParent);
        FrameLayout clothesParent = (FrameLayout) findViewById(R.id.clothesButtonParent);
        FrameLayout colorsParent = (FrameLayout) findViewById(R.id.colorbuttonParent);
        FrameLayout homeParent = (FrameLayout) findViewById(R.id.homeButtonParent);
        Set<Category> unlocked = AppPreferences.getUnlockedCategories(this);
        refreshLock(animalsButton, Category.ANIMALS, animalsParent, unlocked.contains(Category.ANIMALS));
        refreshLock(vehiclesButton, Category.VECHILES, vehiclesParent, unlocked.contains(Category.VECHILES));
        refreshLock(musicButton, Category.MUSIC, musicParent, unlocked.contains(Category.MUSIC));
        refreshLock(fruitButton, Category.FRUITS, fruitParent, unlocked.contains(Category.FRUITS));
        refreshLock(clothesButton, Category.CLOTHES, clothesParent, unlocked.contains(Category.CLOTHES));
        refreshLock(colorsButton, Category.COLOR, colorsParent, unlocked.contains(Category.COLOR));
        refreshLock(homeButton, Category.HOME, homeParent, unlocked.contains(Category.HOME));
    }

    // Darkens the button while pressed and fires onActivated on release.
    private static abstract class HoldTouchListener implements View.OnTouchListener {
        private ImageButton button;
        /**
         * True from a down press, or a move back inside, until a release or a move outside. A
         * release fires onActivated only while this is true.
         */
        private boolean pressed = false;

        public HoldTouchListener(ImageButton button) {
            this.button = button;
        }

        private void clearTint(ImageButton button) {
            if (button.getBackground() != null)
                button.getBackground().clearColorFilter();
            else if (button.getDrawable() != null)
                button.getDrawable().clearColorFilter();
            button.invalidate();
        }

        /**
         * The press tint uses its own color, separate from the standing tint on locked buttons.
         */
        private void tint(ImageButton button) {
            if (button.getBackground() != null)
                button.getBackground().setColorFilter(0x99000000, PorterDuff.Mode.SRC_ATOP);
            else if (button.getDrawable() != null)
                button.getDrawable().setColorFilter(0x99000000, PorterDuff.Mode.SRC_ATOP);
            button.invalidate();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking keeps only the action code and drops the pointer index bits.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    tint(button);
                    break;
                // The tint is not cleared here, because onActivated starts another screen and
                // finishes this one.
                case MotionEvent.ACTION_UP:
                    if (pressed) {
                        pressed = false;
                        onActivated();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The button's global visible rect is shifted back by its global offset, then
                    // tested against the touch point offset by v's left and top.
                    Rect rect = new Rect();
                    Point globalOffset = new Point();
                    button.getGlobalVisibleRect(rect, globalOffset);
                    rect.offset(-globalOffset.x, -globalOffset.y);
                    boolean inside = rect.contains(
                            v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY()
                    );
                    // Leaving the button clears the tint and cancels the press, so a later release
                    // does nothing. Moving back in restores both.
                    if (!pressed && inside) {
                        tint(button);
                        pressed = true;
                    } else if (!inside && pressed) {
                        clearTint(button);
                        pressed = false;
                    }
            }
            // Consuming every event means the view's own click handling never sees touches on
            // buttons that use this listener.
            return true;
        }

        public abstract void onActivated();
    }

    private static class PurchaseListener extends PurchaseManager.PurchaseCallback {
        /**
         * A weak reference lets the activity be collected while the callback stays registered.
         * Results arriving after that are ignored.
         */
        private WeakReference<RootView> activityRef;

        public PurchaseListener(RootView owner) {
            activityRef = new WeakReference<RootView>(owner);
        }

        @Override
        public void onGranted() {
            RootView activity = activityRef.get();
            if (activity != null)
                activity.onPurchaseGranted();
        }

        @Override
        public void onDenied() {
            RootView activity = activityRef.get();
            if (activity != null)
                activity.onPurchaseDenied();
        }
    }

    /**
     * Records the purchase as not owned, with the current date, then redraws locks and re-binds
     * buttons on the main thread.
     */
    protected void onPurchaseDenied() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasePending = false;
                AppPreferences.setPurchased(RootView.this, false, new Date());
                refreshLocks();
                bindQuizButton();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Touch is turned off for the duration of the purchase call. If PurchaseManager is not ready,
     * the dialog stays open and nothing is bought.
     */
    public void onBuyAccessToAllCategoriesClick(View view) {
        touchEnabled.set(false);
        if (PurchaseManager.isReady()) {
            try {
                // Setting the flag before buying means that leaving this screen for the purchase
                // flow does not schedule the auto-finish.
                purchasePending = true;
                PurchaseManager.buyAllCategories(this);
            } catch (Exception e) {
                purchasePending = false;
                e.printStackTrace();
            }
            purchaseLayout.setVisibility(View.GONE);
        }
        touchEnabled.set(true);
    }

    public void onBuyNoClick(View view) {
        purchaseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before the layout is inflated.
        super.onCreate(savedInstanceState);
        DisplayUtils.applyLocale(this);
        setContentView(R.layout.activity_root_view);
        // The re-hide timer starts here and is stopped only in onDestroy.
        startImmersiveMode();
        // Each return to the resumed, focused screen runs onStartup, which re-applies locale,
        // system UI, orientation, buttons and purchase callback.
        lifecycleEvents = new LifecycleListener() {
            @Override
            public void onResumedWithFocus() {
                onStartup();
            }
        };
        purchasePending = false;
        // The volume is read before any music can start, because startMusic is first called from
        // onStartup after a 1000 ms delay.
        volumePercent = getResources().getInteger(R.integer.root_bg_volume);
        volume = volumePercent / 100f;
        // This sets buttonHeight, which bindButtons needs through refreshLocks. The map and the
        // touch flag are likewise created before bindButtons.
        layoutMainButtons();
        touchEnabled = new AtomicBoolean(true);
        lockOverlays = new HashMap<Category, View>();
        bindButtons();
        // mainHandler is created here and used only by the purchase result posts, which come after
        // startup.
        mainHandler = new Handler();
        layoutPurchaseDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The purchase manager is released and the immersive timer cancelled so that no more
        // re-hides are posted.
        PurchaseManager.release();
        cancelImmersiveTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause event goes to the listener before the music decision, so updateMusic sees the
        // listener's updated state.
        lifecycleEvents.handleEvent(LifecycleListener.LifecycleEvent.pause);
        // Pausing always asks for music to stop; it stops only if the listener is still active.
        updateMusic(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume counts toward the resumed-with-focus state that triggers onStartup, together with
        // the focus events.
        lifecycleEvents.handleEvent(LifecycleListener.LifecycleEvent.onresume_running);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the screen schedules a finish 10 seconds later, unless the activity is already
        // finishing or a purchase is pending; in those cases any pending finish is cancelled.
        if (!isFinishing() && !purchasePending)
            scheduleExit();
        else
            cancelExitTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining or losing focus is mapped to the matching listener event, so onStartup runs only
        // once the window is both resumed and focused.
        final LifecycleListener.LifecycleEvent nextState = hasFocus
                ? LifecycleListener.LifecycleEvent.onWindowFocusChangedFocused
                : LifecycleListener.LifecycleEvent.onWindowFocusChangedNotFocused;
        lifecycleEvents.handleEvent(nextState);
    }
}
