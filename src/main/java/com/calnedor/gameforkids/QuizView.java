/*
 * Runs a four-picture quiz screen: each round a prompt clip is played for one item, the child taps
 * one of four buttons, a wrong tap plays an error clip and shows that button's cross mark, and a
 * correct tap zooms that picture over the screen. QuestionDeck deals each round by taking the
 * correct item from a rotating category through its CategoryQuestionPicker and filling three
 * distractors from shuffled categories. startNextRound shuffles the choices, loads rounded bitmaps
 * into the buttons and plays the prompt. A RewardAnimator attached to the zoom either waits for
 * the answer's voice clips or, on every sixth correct answer, plays a reward animation, and then
 * shrinks the picture back and slides the buttons out and in around the next round. Touches reach
 * the views only while inputEnabled is true; a correct tap clears it, and the timed tasks in
 * speakQuestion or a cancelled zoom set it again.
 */
package com.calnedor.gameforkids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import locale.Category;
import locale.Insets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class QuizView extends Activity implements View.OnTouchListener
{

    /**
     * Supplies the items of one category in two ways: nextQuestion walks a shuffled order so each
     * item is the correct answer once per pass before any repeats, and pickAny draws uniformly at
     * random for distractors. With n = 3 and cycleOrder [2, 0, 1], successive correct answers are
     * items 2, 0, 1, 2, 0, and so on.
     */
    private static class CategoryQuestionPicker
    {
        private Resources resources;
        int nextIndex;
        Category category;
        List<Integer> randomOrder;
        List<Integer> cycleOrder;

        public CategoryQuestionPicker(Category category, Resources resources)
        {
            this.resources = resources;
            this.nextIndex = 0;
            this.category = category;

            // Both lists hold the indices 0..n-1 of the category's items and so always have the
            // same size, which nextQuestion relies on when it wraps by randomOrder's size.
            int n = category.getCategoryResources(resources).getItemCount();
            this.cycleOrder = shuffledRange(n);
            this.randomOrder = range(n);
        }

        private List<Integer> range(int n)
        {
            List<Integer> range = new ArrayList<Integer>(n);
            for (int i = 0; i < n; i++)
            {
                range.add(i);
            }
            return range;
        }

        private List<Integer> shuffledRange(int n)
        {
            List<Integer> range = range(n);
            Collections.shuffle(range);
            return range;
        }

        private Insets pickAny()
        {
            return pickRandomQuestion();
        }

        /**
         * Reshuffles the whole index list and takes its head, so each call is an independent
         * uniform draw; the same item can come back on consecutive calls, and buildChoices filters
         * such repeats.
         */
        private Insets pickRandomQuestion(int ... excludedIndices)
        {
            Collections.shuffle(randomOrder);
            return category.getCategoryResources(resources).getItem(randomOrder.get(0));
        }



        /**
         * Wraps nextIndex before use rather than after, so between calls the cursor may sit at n.
         * With zero items the modulo by zero throws ArithmeticException.
         */
        public Insets nextQuestion()
        {
            nextIndex %= randomOrder.size();
            int selectedCycle = cycleOrder.get(nextIndex);
			Insets ret = category.getCategoryResources(resources).getItem(selectedCycle);
            nextIndex++;
            return ret;
        }
    }

    /**
     * Deals the choices of one round; the first element of the returned list is always the correct
     * answer and the rest are distractors, which startNextRound relies on before it shuffles.
     */
    private static class QuestionDeck
    {
        /**
         * Must equal QuizView.choiceCount, because loadAnswers reads exactly that many entries
         * from the list.
         */
        private final int answerCount = 4;
        /**
         * Order in which categories supply the correct answer; shuffled once here, then visited
         * cyclically through nextCategoryIndex.
         */
        List<Category> shuffledCategories;
        int categoryCursor = 0;
        /**
         * Separate copy of the categories that buildChoices reshuffles every round to vary where
         * distractors come from.
         */
        List<Category> categoryPool;
        /**
         * One picker per selected category, kept for the deck's lifetime so each picker's cycle
         * position carries over between rounds.
         */
        Map<Category, CategoryQuestionPicker> pickers;

        public QuestionDeck(Category[] selectedCategories, Resources res)
        {
            this.shuffledCategories = shuffleCategories(selectedCategories);
            this.categoryPool = new ArrayList<Category>(Arrays.asList(selectedCategories));
            pickers = new HashMap<Category, CategoryQuestionPicker>();
            for (Category category : selectedCategories)
            {
                CategoryQuestionPicker picker = new CategoryQuestionPicker(category, res);
                pickers.put(category, picker);
            }
        }

        private List<Category> shuffleCategories(Category[] selectedCategories)
        {
            ArrayList<Category> list = new ArrayList<Category>(Arrays.asList(selectedCategories));
            Collections.shuffle(list);
            return list;
        }

        /**
         * Returns the current cursor and then advances it, wrapping first; with two categories the
         * returned indices go 0, 1, 0, 1. An empty category array makes the modulo throw
         * ArithmeticException.
         */
        public int nextCategoryIndex()
        {
            categoryCursor %= shuffledCategories.size();
            return categoryCursor++;
        }

        public List<Insets> nextRound()
        {
            return buildChoices();
        }

        /**
         * A candidate distractor is dropped when an equal item is already in the list, when its
         * image id (getTop) matches any exclusion, or when CategoryResources.isUniqueResource
         * returns false against the image id of any chosen item; a dropped candidate only costs
         * one step of the category walk. Calling with no arguments yields an empty array, so the
         * null check matters only for an explicit null.
         */
        public List<Insets> buildChoices(Insets ... exclusions)
        {
            if (exclusions == null)
            {
                exclusions = new Insets[0];
            }

            List<Insets> choices = new ArrayList<Insets>(answerCount);
            int categoryIndex = nextCategoryIndex();
            Category correctCategory = shuffledCategories.get(categoryIndex);
            CategoryQuestionPicker correctPicker = pickers.get(correctCategory);
            Insets correctChoice = correctPicker.nextQuestion();
            choices.add(correctChoice);
            // Distractors walk this freshly shuffled pool from its start with a local cursor that
            // shadows the field, wrapping at the end; with a single category every distractor
            // comes from the correct answer's own category.
            Collections.shuffle(categoryPool);
            int choiceCount = 1;
            int categoryCursor = 0;
            while (choiceCount < answerCount)
            {
                Category incorrectCategory = categoryPool.get(categoryCursor);
                CategoryQuestionPicker incorrectPicker = pickers.get(incorrectCategory);
                Insets incorrectChoice = incorrectPicker.pickAny();
                boolean isUnique = !choices.contains(incorrectChoice);

                if (isUnique)
                {
                    for (Insets c : exclusions)
                    {
                        if (incorrectChoice.getTop() == (c.getTop()))
                        {
                            isUnique = false;
                            break;
                        }
                    }
                }

                if (isUnique)
                {
                    for (Insets chosen : choices)
                    {
                        // The static QuizView.resources is read here, so onCreate must assign it
                        // before the deck is first asked for a round.
                        if (!CategoryResources.isUniqueResource(incorrectChoice.getTop(), resources,
                                chosen.getTop()))
                        {
                            isUnique = false;
                            break;
                        }
                    }
                }
                if (isUnique)
                {
                    choices.add(incorrectChoice);
                    choiceCount++;
                }
                categoryCursor++;
                categoryCursor %= categoryPool.size();
            }
            return choices;
        }

    }

    /**
     * Null until shouldInScale first runs; afterwards it holds that first answer for every
     * identifier.
     */
    private Boolean bitmapScalable;

    /**
     * Builds one Options object on the first call and returns that same instance afterwards, to
     * loadBitmap and to RewardAnimator's frame decoding alike. Only the identifier of the first
     * call decides whether inScaled is turned off.
     */
    final BitmapFactory.Options getDecodeOptions(int identifier)
    {
        if (decodeOptions == null)
        {
            decodeOptions = new BitmapFactory.Options();
            if ( ! shouldInScale(identifier))
            {
                decodeOptions.inScaled = false;
            }
        }
        return decodeOptions;
    }

    private ImageButton backButton;
    private QuestionDeck questionDeck;
    private Set<Category> categories;
    private int roundCounter;
    /**
     * Item of the current round; the sound task reads it when it runs, after the tap, to choose
     * its clips.
     */
    private Insets correctQuestion;
    /**
     * Button position, 0 to 3, of the correct answer after the shuffle in startNextRound.
     */
    private int correctIndex;
    private ImageButton[] answerButtons;
    /**
     * loadAnswers recycles the previous round's bitmaps before decoding new ones, and
     * scheduleBitmapRecycling frees the last set after the activity is destroyed.
     */
    private Bitmap[] answerBitmaps;
    private Bitmap correctBitmap;
    private ImageButton leftUpperButton;
    private ImageButton rightUpperButton;
    private ImageButton leftLowerButton;
    private ImageButton rightLowerButton;

    private final int choiceCount = 4;
    /**
     * Gate read by dispatchTouchEvent; false from onCreate until the first prompt clip has
     * started.
     */
    AtomicBoolean inputEnabled;

    View imageGrid;
    /**
     * Read from the platform config at the end of onCreate and also used by RewardAnimator for its
     * retract animation.
     */
    int shortAnimTime;

    /**
     * Static so the static nested QuestionDeck can reach it; assigned in onCreate.
     */
    private static Resources resources;
    private LifecycleListener lifecycleObserver;
    /**
     * Read and advanced by RewardAnimator.nextRewardAnimation to rotate through its four reward
     * sequences; it persists across rounds.
     */
    int rewardIndex = 0;

    /**
     * Starts the root screen through an implicit intent action, applies the slide transition only
     * on screens that are not wide, and finishes this activity.
     */
    private void returnToRoot()
    {
        Intent intent = new Intent("com.calnedor.gameforkids.RootViewIntent");

        startActivity(intent);
        if (!DisplayUtils.getWideScreen())
        {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        finish();
    }

    /**
     * advanceRound wraps roundCounter at this value, which decides how often the reward plays.
     */
    private final int roundLimit = 6;
    private ImageView[] wrongMarks;
    private Timer finishTimer;
    private BitmapFactory.Options decodeOptions;
    private Timer immersiveTimer;
    private Handler immersiveHandler;
    private Runnable immersiveTask;
    private Handler mainHandler;
    private Runnable soundTask;

    float voiceVolume;

    /**
     * mainHandler is bound to the looper of the thread that constructs the activity; speakQuestion
     * and expandAnswer post their timed tasks through it.
     */
    public QuizView()
    {
        super();
        mainHandler = new Handler();
    }

    /**
     * Checked after advanceRound has run for the tap, so correct answers one to five play the
     * answer's voice, and the sixth wraps the counter to 0 and plays a reward instead.
     */
    final boolean isFirstRound()
    {
        return roundCounter == 0;
    }

    private void advanceRound()
    {
        roundCounter++;
        roundCounter %= roundLimit;
    }

    /**
     * Written by MediaPlayer completion callbacks in the sound task and polled from a worker
     * thread in RewardAnimator, hence volatile; expandAnswer clears it before each correct answer.
     */
    volatile boolean soundFinished;

    /**
     * Builds the runnable once; expandAnswer reuses it for each non-reward answer. Because it
     * reads correctQuestion when it runs, 500 ms after the tap, it plays the clips of the item
     * just answered.
     */
    private void createSoundTask()
    {
        DisplayUtils.applyLocale(this);

        soundTask = new Runnable()
        {

            private AtomicInteger playCount = new AtomicInteger(0);

            private void startIfReady(MediaPlayer l)
            {
                // The counter is shared by both prepared callbacks; getAndIncrement returns 1 only
                // on the second call, so l is started at most once per run.
                int i = playCount.getAndIncrement();
                if (i == 1)
                {
                    l.start();
                }
            }

            @Override
            public void run()
            {
                // Reset so that the counting in startIfReady starts over on every reuse of this
                // runnable.
                playCount.set(0);
                DisplayUtils.applyLocale(QuizView.this);

                // With a left clip, l plays first and its completion starts r; only r's completion
                // sets soundFinished, so RewardAnimator waits for the whole pair. A left id of -1
                // means a single clip taken from getRight.
                if (correctQuestion.getLeft() != -1)
                {
                    final MediaPlayer r = MediaPlayer.create(QuizView.this, correctQuestion.getRight());
                    r.setVolume(voiceVolume, voiceVolume);
                    final MediaPlayer l = MediaPlayer.create(QuizView.this, correctQuestion.getLeft());

                    r.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {

                        @Override
                        public void onCompletion(MediaPlayer player)
                        {
                            soundFinished = true;
                            // Each player releases itself on completion; the runnable keeps no
                            // reference to it afterwards.
                            player.reset();
                            player.release();
                        }
                    });

                    r.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {

                        @Override
                        public void onPrepared(MediaPlayer player)
                        {
                            startIfReady(l);
                        }
                    });

                    l.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {

                        @Override
                        public void onPrepared(MediaPlayer player)
                        {
                            startIfReady(l);
                        }
                    });

                    l.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {

                        @Override
                        public void onCompletion(MediaPlayer player)
                        {
                            player.reset();
                            player.release();
                            r.start();

                        }
                    });
                }
                else
                {
                    final MediaPlayer player = MediaPlayer.create(QuizView.this, correctQuestion.getRight());
                    player.setVolume(voiceVolume, voiceVolume);

                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer p)
                        {
                            p.start();
                        }
                    });

                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {

                        @Override
                        public void onCompletion(MediaPlayer p)
                        {
                            soundFinished = true;
                            p.reset();
                            p.release();
                        }
                    });
                }
            }
        };
    }

    /**
     * Sizes the 2x2 grid from DisplayUtils.shortSide and longSide: three paddings fit on each axis
     * (two edges and one gap), and two cells share the rest. With sides of 640 and 960, padding is
     * 12, cell height is (640 - 36) / 2 = 302 and cell width is (960 - 36) / 2 = 462. Right and
     * bottom margins appear only where a cell borders another cell.
     */
    private void bindAnswerViews()
    {
        // Lookup ViewIds
        answerButtons = new ImageButton[choiceCount];
        answerBitmaps = new Bitmap[choiceCount];

        leftUpperButton = (ImageButton) this.findViewById(R.id.quiz_image_left_upper);
        rightUpperButton = (ImageButton) this.findViewById(R.id.quiz_image_right_upper);
        leftLowerButton = (ImageButton) this.findViewById(R.id.quiz_image_left_lower);
        rightLowerButton = (ImageButton) this.findViewById(R.id.quiz_image_right_lower);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int buttonPaddingValue = (int) (DisplayUtils.shortSide * 0.02);
        int buttonHeight = (DisplayUtils.shortSide - 3 * buttonPaddingValue) / 2;
        int buttonWidth = (DisplayUtils.longSide - 3 * buttonPaddingValue) / 2;

        View tableParent = this.findViewById(R.id.quiz_table_parent);
        tableParent.setPadding(
                buttonPaddingValue,
                buttonPaddingValue,
                buttonPaddingValue,
                buttonPaddingValue);

        View leftUpperParent = this.findViewById(R.id.quiz_left_upper_parent);
        LinearLayout.LayoutParams tempLayout = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tempLayout.setMargins(0, 0, buttonPaddingValue, buttonPaddingValue);
        leftUpperParent.setLayoutParams(tempLayout);

        View rightUpperParent = this.findViewById(R.id.quiz_right_upper_parent);
        tempLayout = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tempLayout.setMargins(0, 0, 0, buttonPaddingValue);
        rightUpperParent.setLayoutParams(tempLayout);

        View leftLowerParent = this.findViewById(R.id.quiz_left_lower_parent);
        tempLayout = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tempLayout.setMargins(0, 0, buttonPaddingValue, 0);
        leftLowerParent.setLayoutParams(tempLayout);

        View rightLowerParent = this.findViewById(R.id.quiz_right_lower_parent);
        tempLayout = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tempLayout.setMargins(0, 0, 0, 0);
        rightLowerParent.setLayoutParams(tempLayout);

        // This order (left-upper, right-upper, left-lower, right-lower) is the index used by
        // onTouch, wrongMarks, loadAnswers and slideAnswerButtons.
        answerButtons[0] = leftUpperButton;
        answerButtons[1] = rightUpperButton;
        answerButtons[2] = leftLowerButton;
        answerButtons[3] = rightLowerButton;

        for (ImageButton result : answerButtons)
        {
            result.setOnTouchListener(this);
        }

        wrongMarks = new ImageView[choiceCount];

        // Crosses are 80% of the cell height, so 302 gives 241. One LayoutParams instance is
        // shared by all four marks, centred in their frames.
        int buttonImageHeight = (int) (buttonHeight * 0.8);

        int wrongMarkWidth = DisplayUtils.computeScaledWidth(getResources(), buttonImageHeight, R.drawable.quiz_cross_red);

        FrameLayout.LayoutParams markCenterLayout = new FrameLayout.LayoutParams(wrongMarkWidth, buttonImageHeight,
                                                                                 Gravity.CENTER);


        ImageView leftUpperWrong = (ImageView) this.findViewById(R.id.quiz_image_left_top_incorrect);
        leftUpperWrong.setLayoutParams(markCenterLayout);

        ImageView rightUpperWrong = (ImageView) this.findViewById(R.id.quiz_image_right_top_incorrect);
        rightUpperWrong.setLayoutParams(markCenterLayout);

        ImageView leftLowerWrong = (ImageView) this.findViewById(R.id.quiz_image_left_bottom_incorrect);
        leftLowerWrong.setLayoutParams(markCenterLayout);

        ImageView rightLowerWrong = (ImageView) this.findViewById(R.id.quiz_image_right_bottom_incorrect);
        rightLowerWrong.setLayoutParams(markCenterLayout);

        wrongMarks[0] = leftUpperWrong;
        wrongMarks[1] = rightUpperWrong;
        wrongMarks[2] = leftLowerWrong;
        wrongMarks[3] = rightLowerWrong;
    }

    /**
     * Views must be bound before startNextRound writes into answerButtons and answerBitmaps; the
     * first round is dealt here, during onCreate.
     */
    private void setupViews()
    {
        bindAnswerViews();

        imageGrid = this.findViewById(R.id.quizImageGrid);
        startNextRound();

        this.backButton = (ImageButton) this.findViewById(R.id.quiz_backbutton);
        DisplayUtils.addTintOnTouch(backButton);
        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                returnToRoot();
            }
        });
    }

    /**
     * Replaces any earlier timer and finishes the activity 10 s later, on the timer's thread,
     * unless cancelFinishTimer runs first, as resetScreen does when the screen returns with focus.
     */
    private void scheduleAutoFinish()
    {
        cancelFinishTimer();

        finishTimer = new Timer();
        TimerTask finishTask = new TimerTask()
        {
            @Override
            public void run()
            {
                finish();
            }
        };
        long delay = 10000;
        finishTimer.schedule(finishTask, delay);
    }

    private boolean firstQuestion = true;
    /**
     * A single shared instance that speakQuestion posts again each round.
     */
    private final Runnable enableInputTask = new Runnable()
    {
        @Override
        public void run()
        {
            inputEnabled.set(true);
        }
    };

    /**
     * The prompt clip comes from the item's getBottom id. The first question waits 700 ms and
     * unlocks input right after its clip starts; later questions start the clip at once and unlock
     * input 800 ms after posting, so taps in that window are dropped.
     */
    private void speakQuestion(final Insets question)
    {
        if (firstQuestion)
        {
            firstQuestion = false;
            Runnable speaker = new Runnable()
            {
                @Override
                public void run()
                {
                    DisplayUtils.applyLocale(QuizView.this);
                    DisplayUtils.createMediaPlayerWithVolume(QuizView.this, question.getBottom(), voiceVolume).start();
                    inputEnabled.set(true);
                }
            };

            mainHandler.postDelayed(speaker, 700);
        }
        else
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    DisplayUtils.applyLocale(QuizView.this);
                    DisplayUtils.createMediaPlayerWithVolume(QuizView.this, question.getBottom(), voiceVolume).start();
                }
            });
            mainHandler.postDelayed(enableInputTask, 800);
        }
    }

    /**
     * Decodes with the shared options from getDecodeOptions; the returned bitmap is handed to
     * loadAnswers, which passes it to roundCorners.
     */
    private Bitmap loadBitmap(int identifier)
    {
        BitmapFactory.Options options = getDecodeOptions(identifier);

        Bitmap sample = BitmapFactory.decodeResource(this.getResources(), identifier, options);
        // Cropping is applied only when hasTallScreen reports true. The value is cached after the
        // first check.
        if (hasTallScreen())
        {
            sample = DisplayUtils.cropBitmapForResource(sample, identifier);
        }
        return sample;
    }

    /**
     * Called by RewardAnimator when the zoom-in ends, clearing the crosses left by wrong taps in
     * that round.
     */
    final void hideWrongMarks()
    {
        for (ImageView wrong : wrongMarks)
        {
            wrong.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Polls once a second on a Timer thread; only when inputEnabled is true does it recycle each
     * non-null answer bitmap in that pass and cancel itself. While inputEnabled stays false it
     * keeps polling.
     */
    private void scheduleBitmapRecycling()
    {
        final Timer recycleTimer = new Timer();
        recycleTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                if (inputEnabled.get())
                {
                    for (int i = 0; i < choiceCount; i++)
                    {
                        if (answerBitmaps[i] != null)
                        {
                            answerBitmaps[i].recycle();
                            answerBitmaps[i] = null;
                            recycleTimer.cancel();
                        }
                    }
                }
            }
        }, 0, 1000);
    }


    private void cancelFinishTimer()
    {
        if (finishTimer != null)
        {
            finishTimer.cancel();
            finishTimer = null;
        }
    }

    /**
     * Clears immersiveTask as well, so startImmersiveMode builds a fresh one.
     */
    private void cancelImmersiveTimer()
    {
        if (immersiveTimer != null)
        {
            immersiveTimer.cancel();
            immersiveTimer = null;
            immersiveTask = null;
        }
    }

    /**
     * choices must hold at least choiceCount items in display order; entry i goes to button i.
     * Each decoded bitmap is rounded with a 15 dp radius, and roundCorners recycles the decoded
     * original, so answerBitmaps holds only the rounded copies.
     */
    private void loadAnswers(List<Insets> choices)
    {
        // make sure all old answers are recycled
        for (int i = 0; i < choiceCount; i++)
        {
            if (answerBitmaps[i] != null)
            {
                answerBitmaps[i].recycle();
                answerBitmaps[i] = null;
            }
        }

        for (int i = 0; i < choiceCount; i++)
        {
            Insets choice = choices.get(i);
            int identifier = choice.getTop();
            Bitmap bitmap = loadBitmap(identifier);

            bitmap = roundCorners(bitmap, 15);

            answerBitmaps[i] = bitmap;
            // At this point the button still points at the previous bitmap, recycled in the loop
            // above, until this line detaches it.
            answerButtons[i].setImageBitmap(null);
            answerButtons[i].setImageBitmap(bitmap);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void setFixedOrientation()
    {
        setRequestedOrientation(DisplayUtils.lockedOrientation);
    }

    /**
     * Every 5 s, starting 5 s after the call, the timer thread posts hideSystemUi to a handler
     * created on the calling thread; removing the pending task first keeps at most one in the
     * queue. onDestroy stops it through cancelImmersiveTimer.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void startImmersiveMode()
    {
        if (immersiveHandler == null)
        {
            immersiveHandler = new Handler();
        }
        immersiveTask = new Runnable()
        {
            @Override
            public void run()
            {
                DisplayUtils.hideSystemUi(getWindow());
            }
        };
        immersiveTimer = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            public void run()
            {
                immersiveHandler.removeCallbacks(immersiveTask);
                immersiveHandler.postDelayed(immersiveTask, 0);
            }
        };
        immersiveTimer.scheduleAtFixedRate(timerTask, 5000, 5000);
    }

    /**
     * Caches the screen check that decides whether decoded answer bitmaps get cropped.
     */
    private boolean hasTallScreen()
    {
        if (tallScreen == null)
        {
            tallScreen = DisplayUtils.isTallScreen(getWindowManager());
        }
        return tallScreen;
    }

    /**
     * Null until hasTallScreen first queries DisplayUtils.
     */
    private Boolean tallScreen = null;

    /**
     * Caches whether decoded bitmaps keep the density scaling of their resource.
     */
    private boolean shouldInScale(int imageId)
    {
        // Only the first imageId passed is checked; every later call returns the cached answer
        // whatever its argument.
        if (bitmapScalable == null)
        {
            bitmapScalable = DisplayUtils.needsDensityScaling(getResources(), imageId);
        }
        return bitmapScalable;
    }

    /**
     * Animation now driving the zoomed image; expandAnswer, its click listener and RewardAnimator
     * cancel or replace it, and their end and cancel listeners set it to null.
     */
    Animator runningAnimator;

    /**
     * Zooms a copy of the tapped picture into the container in two phases. Input is cleared first
     * and comes back through RewardAnimator's cancel paths or, after a completed round, through
     * speakQuestion. On non-reward rounds the answer's clips are posted 500 ms ahead; on reward
     * rounds none are, and RewardAnimator plays the reward instead.
     */
    private void expandAnswer(final View thumbView, Bitmap bitmap)
    {
        inputEnabled.set(false);

        soundFinished = false;

        if (runningAnimator != null)
        {
            runningAnimator.cancel();
        }

        if ( ! isFirstRound())
        {
            if (soundTask == null)
            {
                createSoundTask();
            }
            mainHandler.postDelayed(soundTask, 500);
        }

        final ImageView expandedImageView = (ImageView) findViewById(R.id.expanded_image);
        expandedImageView.setImageBitmap(bitmap);

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Widens the start rectangle along one axis until it has the container's aspect ratio, so
        // one uniform scale maps one onto the other. With a 400x300 thumb and a 1200x800
        // container, 1.5 > 1.33, so startScale = 300 / 800 = 0.375, the scaled width is 450, and
        // 25 px is added on each side.
        float startScale;
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height())
        {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        }
        else
        {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        expandedImageView.setVisibility(View.VISIBLE);

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        expandedImageView.setPivotY(0f);
        expandedImageView.setPivotX(0f);

        // The button is hidden rather than removed while its copy is zoomed; the retract listeners
        // restore alpha 1.
        thumbView.setAlpha(0f);

        final View backButtonView = findViewById(R.id.quiz_backbutton);

        AnimatorSet set = new AnimatorSet();

        // First phase keeps the scale at startScale while sliding to a point a quarter of the
        // container in from its top-left corner; the grid and back button stay opaque for the
        // first half and then fade to 0.
        set.play(ObjectAnimator.ofFloat(expandedImageView, "translationX", startBounds.left,
                                        finalBounds.left + finalBounds.width() / 4))
                .with(ObjectAnimator.ofFloat(expandedImageView, "translationY", startBounds.top,
                                             finalBounds.top + finalBounds.height() / 4))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, startScale))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale, startScale))
                .with(ObjectAnimator.ofFloat(imageGrid, View.ALPHA, 1f, 1f, 0f))
                .with(ObjectAnimator.ofFloat(backButtonView, View.ALPHA, 1f, 1f, 0f));
        set.setDuration(shortAnimTime + 300);
        set.setInterpolator(new DecelerateInterpolator());

        // Second phase moves the image to the container's corner and grows it to full size;
        // RewardAnimator listens to this phase, not to the whole sequence.
        AnimatorSet bouncer = new AnimatorSet();
        bouncer.play(ObjectAnimator.ofFloat(expandedImageView, "translationX",
                         finalBounds.left + finalBounds.width() / 4, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, "translationY",
                          finalBounds.top + finalBounds.height() / 4, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale, 1f));
        bouncer.setDuration(shortAnimTime);
        bouncer.setInterpolator(new DecelerateInterpolator());

        bouncer.addListener(new RewardAnimator(this, expandedImageView, startBounds, startScale, thumbView, backButtonView));

        AnimatorSet animation = new AnimatorSet();
        animation.play(set).before(bouncer);
        animation.start();
        // Tracking the bouncer lets a later cancel reach RewardAnimator.onAnimationCancel, which
        // re-enables input.
        runningAnimator = bouncer;

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        expandedImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                if (runningAnimator != null)
                {
                    runningAnimator.cancel();
                }

                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(expandedImageView, "translationX", startBounds.left))
                        .with(ObjectAnimator.ofFloat(expandedImageView, "translationY", startBounds.top))
                        .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale))
                        .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale));

                set.setDuration(shortAnimTime);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        thumbView.setAlpha(1f);
                        imageGrid.setAlpha(1f);
                        expandedImageView.clearAnimation();
                        expandedImageView.setVisibility(View.GONE);
                        runningAnimator = null;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        thumbView.setAlpha(1f);
                        imageGrid.setAlpha(1f);
                        expandedImageView.clearAnimation();
                        expandedImageView.setVisibility(View.GONE);
                        runningAnimator = null;
                    }
                });
                set.start();
                runningAnimator = set;
            }
        });
    }


    /**
     * Moves buttons 0 and 3 vertically and buttons 1 and 2 horizontally, by offsets derived from
     * each button's own position and size plus 5 px. When that ends, startNextRound swaps in new
     * pictures while the buttons are displaced, and the same offsets are animated back to 0.
     */
    final void slideAnswerButtons()
    {
        AnimatorSet slidingSet = new AnimatorSet();
        slidingSet.play(ObjectAnimator.ofFloat(answerButtons[0], "translationX", 0, 0)).with(ObjectAnimator.ofFloat(answerButtons[0], "translationY", 0, answerButtons[0].getTop() - answerButtons[0].getHeight() - 5));

        slidingSet.play(ObjectAnimator.ofFloat(answerButtons[1], "translationX", 0, answerButtons[1].getRight() + 5)).with(ObjectAnimator.ofFloat(answerButtons[1], "translationY", 0, 0));

        slidingSet.play(ObjectAnimator.ofFloat(answerButtons[2], "translationX", 0, answerButtons[2].getLeft() - answerButtons[2].getWidth() - 5)).with(ObjectAnimator.ofFloat(answerButtons[2], "translationY", 0, 0));

        slidingSet.play(ObjectAnimator.ofFloat(answerButtons[3], "translationX", 0, 0)).with(ObjectAnimator.ofFloat(answerButtons[3], "translationY", 0, answerButtons[3].getBottom() + 5));
        slidingSet.addListener(new AnimatorListenerAdapter()
        {
            private void resetButtonsAfterDelay()
            {
                // The helper thread only hands the work to runOnUiThread, so startNextRound and
                // the reverse slide run on the UI thread after this listener returns.
                Thread pauser = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(
                                new Thread(new Runnable()
                                {
                            @Override
                            public void run()
                            {
                                startNextRound();
                                AnimatorSet slidingSet = new AnimatorSet();
                                // reverse the sliding
                                slidingSet.play(ObjectAnimator.ofFloat(answerButtons[0], "translationX", 0, 0)).with(ObjectAnimator.ofFloat(answerButtons[0], "translationY", answerButtons[0].getTop() - answerButtons[0].getHeight() - 5,  0));
                                slidingSet.play(ObjectAnimator.ofFloat(answerButtons[1], "translationX", answerButtons[1].getRight() + 5, 0)).with(ObjectAnimator.ofFloat(answerButtons[1], "translationY", 0, 0));
                                slidingSet.play(ObjectAnimator.ofFloat(answerButtons[2], "translationX", answerButtons[2].getLeft() - answerButtons[2].getWidth() - 5, 0)).with(ObjectAnimator.ofFloat(answerButtons[2], "translationY", 0, 0));
                                slidingSet.play(ObjectAnimator.ofFloat(answerButtons[3], "translationX", 0, 0)).with(ObjectAnimator.ofFloat(answerButtons[3], "translationY", answerButtons[3].getBottom() + 5, 0));

                                slidingSet.setDuration(shortAnimTime);
                                slidingSet.setInterpolator(new DecelerateInterpolator());
                                slidingSet.start();
                            }
                        }));
                    }
                });
                pauser.start();
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                resetButtonsAfterDelay();
            }
        });

        slidingSet.setDuration(shortAnimTime);
        slidingSet.setInterpolator(new DecelerateInterpolator());
        slidingSet.start();
    }

    /**
     * Frame animation that calls its listener once, the first time its last frame (index count -
     * 1) is selected; index 0 is excluded, so a one-frame animation never calls it.
     * lastFrameReached is never reset, so a looping animation reports only its first pass.
     */
    public static class FrameAnimationDrawable extends AnimationDrawable
    {

        private boolean lastFrameReached = false;
        private FrameListener listener;

        public interface FrameListener
        {
            void onLastFrame();
        }

        public void setListener(FrameListener listener)
        {
            this.listener = listener;
        }

        @Override
        public boolean selectDrawable(int index)
        {
            boolean result = super.selectDrawable(index);

            // last frame
            if ((index != 0) && (index == getNumberOfFrames() - 1) && !lastFrameReached)
            {
                lastFrameReached = true;
                if (listener != null)
                {
                    listener.onLastFrame();
                }
            }

            return result;
        }
    }

    /**
     * buildChoices puts the correct item first; reading it before the shuffle and finding it again
     * with indexOf relies on the choices being distinct, which buildChoices checks with contains.
     * correctBitmap must be read after loadAnswers has replaced answerBitmaps.
     */
    private void startNextRound()
    {
        List<Insets> choices = questionDeck.nextRound();
        correctQuestion = choices.get(0);
        Collections.shuffle(choices);
        correctIndex = choices.indexOf(correctQuestion);
        loadAnswers(choices);
        correctBitmap = answerBitmaps[correctIndex];

        speakQuestion(correctQuestion);
    }

    /**
     * Runs when the lifecycle listener reports a resume with focus: cancels any auto-finish armed
     * by onUserLeaveHint and reapplies the locale, hidden system bars and locked orientation.
     */
    private void resetScreen()
    {
        cancelFinishTimer();
        DisplayUtils.applyLocale(this);
        DisplayUtils.hideSystemUi(getWindow());
        setFixedOrientation();
    }

    /**
     * Returning false without calling super drops the whole event, including taps on the back
     * button, while inputEnabled is false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (inputEnabled.get())
        {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    /**
     * super finishes the activity; returnToRoot then starts the root screen and calls finish
     * again.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        returnToRoot();
    }

    /**
     * Order matters: the static resources, inputEnabled and voiceVolume are set before setupViews
     * deals the first round, because buildChoices reads resources and the prompt runnables read
     * the other two. shortAnimTime is needed only once a tap starts an animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DisplayUtils.applyLocale(this);
        setContentView(R.layout.activity_quiz_view);

        startImmersiveMode();
        resources = getResources();
        inputEnabled = new AtomicBoolean(false);

        // A resource value of 80 gives a player volume of 0.8.
        voiceVolume = getResources().getInteger(R.integer.voice_volume) / 100.0f;

        lifecycleObserver = new LifecycleListener()
        {
            @Override
            public void onResumedWithFocus()
            {
                resetScreen();
            }
        };


        roundCounter = 0;

        this.categories = AppPreferences.getPurchasedCategories(this);

        // A null or empty purchase set falls back to the animals category alone, so the deck
        // always has at least one category.
        if ((this.categories == null) || this.categories.isEmpty())
        {
            if (this.categories == null)
            {
                this.categories = new HashSet<Category>();
            }
            this.categories.add(Category.ANIMALS);
        }

        questionDeck = new QuestionDeck(this.categories.toArray(new Category[this.categories.size()]), getResources());

        setupViews();

        shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the immersive timer and leaves the answer bitmaps to scheduleBitmapRecycling's
        // polling thread.
        super.onDestroy();
        cancelImmersiveTimer();
        scheduleBitmapRecycling();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        lifecycleObserver.handleEvent(LifecycleListener.LifecycleEvent.pause);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        lifecycleObserver.handleEvent(LifecycleListener.LifecycleEvent.onresume_running);
    }

    /**
     * Acts on ACTION_DOWN only. A correct tap advances the round counter before expandAnswer, so
     * expandAnswer and RewardAnimator already see the new count; a wrong tap plays the error clip
     * and shows that button's cross, and the child may tap again. Returning false lets the button
     * handle the event normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {

            for (int i = 0; i < choiceCount; i++)
            {
                if (view == answerButtons[i])
                {
                    if (i == correctIndex)
                    {
                        advanceRound();
                        expandAnswer(answerButtons[i], correctBitmap);
                    }
                    else
                    {
                        MediaPlayer err = DisplayUtils.createMediaPlayer(this, R.raw.quiz_wrong_answer);
                        err.start();
                        wrongMarks[i].setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Leaving through a user action arms a 10 s auto-finish; if the activity is already finishing,
     * any pending one is cancelled instead.
     */
    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();

        if ( ! isFinishing())
        {
            scheduleAutoFinish();
        }
        else
        {
            cancelFinishTimer();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        LifecycleListener.LifecycleEvent lifecycleEvent = hasFocus ? LifecycleListener.LifecycleEvent.onWindowFocusChangedFocused : LifecycleListener.LifecycleEvent.onWindowFocusChangedNotFocused;
        lifecycleObserver.handleEvent(lifecycleEvent);
    }

    /**
     * Draws an opaque rounded rectangle, then the source with SRC_IN, so only source pixels inside
     * the rectangle survive. The radius is in dp: 15 at density 2.0 gives 30 px. The input bitmap
     * is recycled, so callers must use only the returned copy.
     */
    public Bitmap roundCorners(Bitmap bitmap, int roundPixelSize)
    {
        float density = getResources().getDisplayMetrics().density;

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() , bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = roundPixelSize * density;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        // Only this colour's alpha matters, since SRC_IN keeps the source's colour wherever the
        // destination is opaque.
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }
}
