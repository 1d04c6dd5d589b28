/*
 * Listens to the second zoom phase of a correct answer and decides what follows: on a reward round
 * it plays one of four star frame animations over a looping twinkle layer with a sound, and
 * otherwise a helper thread waits until QuizView.soundFinished turns true. Both paths end in
 * moveImageBack, which shrinks the zoomed picture onto the tapped button and then calls
 * QuizView.slideAnswerButtons to deal the next round. The class reads and writes QuizView's
 * package-level fields runningAnimator, inputEnabled, imageGrid, rewardIndex and soundFinished
 * directly, so their meaning is shared between the two classes. A cancelled zoom ends the chain
 * early and turns input back on.
 */
package com.calnedor.gameforkids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.calnedor.gameforkids.QuizView.FrameAnimationDrawable;

class RewardAnimator extends AnimatorListenerAdapter
{

    /**
     * Receives the widened thumbnail rectangle and the start scale from expandAnswer, so
     * retracting shrinks the picture back onto the tapped button.
     */
    final Rect targetRect;
    final ImageView expandedView;
    final float targetScale;
    final View answerView;
    final View backButton;
    final QuizView quizView;
    /**
     * Set by whichever load method nextRewardAnimation picks, so it holds a valid clip only after
     * that call.
     */
    private int soundResource;
    /**
     * Set by onAnimationCancel; expandAnswer creates a new instance for each correct tap, so the
     * flag never needs resetting.
     */
    private boolean cancelled;

    RewardAnimator(QuizView quizView, final ImageView expandedImageView, final Rect finalBounds, float finalScale, final View thumbView, final View backButtonView)
    {
        this.quizView = quizView;
        this.expandedView = expandedImageView;
        this.targetRect = finalBounds;
        this.targetScale = finalScale;
        this.answerView = thumbView;
        this.backButton = backButtonView;
    }

    /**
     * Frames of the current reward; a load method builds it, playRewardAnimation starts it, and
     * the last-frame cleanup sets it back to null.
     */
    FrameAnimationDrawable animation;

    /**
     * Shrinks the expanded picture onto the thumbnail. A normal end restores the button, grid and
     * back button and calls slideAnswerButtons, which deals the next round; a cancel restores the
     * views and re-enables input directly, with no new round. The set also becomes
     * quizView.runningAnimator, so a tap on the expanded image can cancel it.
     */
    final void moveImageBack()
    {

        AnimatorSet retracting = new AnimatorSet();

        retracting.play(ObjectAnimator.ofFloat(expandedView, "translationX", targetRect.left))
        .with(ObjectAnimator.ofFloat(expandedView, "translationY", targetRect.top))
        .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_X, targetScale))
        .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_Y,targetScale));

        retracting.setDuration(quizView.shortAnimTime);
        retracting.setInterpolator(new DecelerateInterpolator());
        retracting.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationCancel(Animator animation)
            {
                answerView.setAlpha(1f);
                quizView.imageGrid.setAlpha(1f);
                expandedView.clearAnimation();
                expandedView.setVisibility(View.GONE);
                answerView.setVisibility(View.VISIBLE);
                quizView.runningAnimator = null;
                quizView.inputEnabled.set(true);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                answerView.setAlpha(1f);
                quizView.imageGrid.setAlpha(1f);
                backButton.setAlpha(1f);
                expandedView.clearAnimation();
                expandedView.setVisibility(View.GONE);
                quizView.runningAnimator = null;
                quizView.slideAnswerButtons();
            }
        });
        retracting.start();
        quizView.runningAnimator = retracting;

    }
    /**
     * Shows layer 0, the prize background, the star sequence on layer 1 and a three-frame twinkle
     * on layer 2. nextRewardAnimation must run first because it fills animation and soundResource,
     * which the rest of this method uses.
     */
    private void playRewardAnimation()
    {
        nextRewardAnimation();

        Resources res = quizView.getResources();
        final ImageView rewardLayer1 = (ImageView) quizView.findViewById(R.id.rewardAnimationLayer1);

        rewardLayer1.setImageDrawable(animation);

       final ImageView layer2 = (ImageView) quizView.findViewById(R.id.rewardAnimationLayer2);

        // Shares QuizView's cached decode options, so the scaling choice made for the first
        // decoded answer image applies to these frames too.
        BitmapFactory.Options options = quizView.getDecodeOptions(R.drawable.star_blink_1_960x640);

        final AnimationDrawable twinkleStar = new AnimationDrawable();
        twinkleStar.addFrame(new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_blink_1_960x640, options)), 150);
        twinkleStar.addFrame(new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_blink_2_960x640, options)), 150);
        twinkleStar.addFrame(new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_blink_3_960x640, options)), 150);

        // Not one-shot, so the twinkle loops until the last-frame cleanup stops it.
        twinkleStar.setOneShot(false);

        final ImageView layer0 = (ImageView) quizView.findViewById(R.id.rewardAnimationLayer0);

        layer2.setVisibility(View.VISIBLE);
        layer2.setImageDrawable(twinkleStar);
        layer0.setVisibility(View.VISIBLE);
        rewardLayer1.setVisibility(View.VISIBLE);
        final ImageView prizeBackground = (ImageView) quizView.findViewById(R.id.quizPrizeBackground);
        prizeBackground.setVisibility(View.VISIBLE);


        // The helper thread only posts to the UI thread, so both drawables start after the current
        // callback returns, when their views already hold them.
        Thread r = new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                quizView.runOnUiThread(
                        new Runnable()
                {
                    @Override
                    public void run()
                    {

                        animation.start();
                        twinkleStar.start();

                    }


                });
            }
        });

        r.start();


        // The clip starts at once and is faded over 1000 ms through DisplayUtils.fadeOutMedia when
        // the last frame arrives.
        final MediaPlayer player = MediaPlayer.create(quizView, soundResource);

        player.start();
        // onLastFrame is called from selectDrawable, and the cleanup is posted to the UI thread.
        // Each frame list ends with a zero-length frame after a longer held one, so this fires as
        // soon as that held pose has run its time.
        animation.setListener(new QuizView.FrameAnimationDrawable.FrameListener()
        {
            @Override
            public void onLastFrame()
            {
                DisplayUtils.fadeOutMedia(1000, player, 100, 100f);
                quizView.runOnUiThread(
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                layer0.setVisibility(View.GONE);

                                rewardLayer1.setVisibility(View.GONE);
                                prizeBackground.setVisibility(View.GONE);
                                if (twinkleStar != null)
                                {
                                    twinkleStar.stop();
                                    layer2.setVisibility(View.GONE);
                                    layer2.setImageDrawable(null);
                                }
                                animation.stop();


                                // The frame lists reuse the same BitmapDrawable at several
                                // indices, so this loop reaches the same bitmap more than once.
                                for (int i = 0; i < animation.getNumberOfFrames(); i++)
                                {
                                    Drawable frame = animation.getFrame(i);
                                    if (frame instanceof BitmapDrawable)
                                    {
                                        ((BitmapDrawable) frame).getBitmap().recycle();
                                    }
                                    // Layer 1 is already hidden and its drawable stopped, so no
                                    // draw touches these bitmaps after they are recycled.
                                    frame.setCallback(null);
                                }
                                rewardLayer1.setBackgroundResource(0);
                                rewardLayer1.setImageDrawable(null);
                                animation.setCallback(null);
                                if (twinkleStar != null)
                                {
                                    for (int i = 0; i < twinkleStar.getNumberOfFrames(); i++)
                                    {
                                        Drawable frame = twinkleStar.getFrame(i);
                                        if (frame instanceof BitmapDrawable)
                                        {
                                            ((BitmapDrawable) frame).getBitmap().recycle();
                                        }
                                        frame.setCallback(null);
                                    }
                                    layer2.setBackgroundResource(0);
                                    layer2.setImageDrawable(null);
                                    twinkleStar.setCallback(null);
                                }


                                // Cleared before moveImageBack; the next reward round builds a new
                                // drawable.
                                animation = null;
                                moveImageBack();
                            }

                        }));

            }


        });
    }

    /**
     * Decodes nine bitmaps once and arranges them into 28 frames of 200 ms, with a 400 ms hold on
     * frame 0 and a closing zero-length frame that triggers onLastFrame.
     */
    private void loadClappingFrames()
    {
        Resources res = quizView.getResources();
        BitmapFactory.Options options = quizView.getDecodeOptions(R.drawable.star_clapping_1_960x640);
        BitmapDrawable frame0 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_clapping_1_960x640, options));
        BitmapDrawable frame1 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_clapping_2_960x640, options));
        BitmapDrawable frame2 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_clapping_3_960x640, options));
        BitmapDrawable frame3 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_clapping_4_960x640, options));
        BitmapDrawable frame4 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_clapping_5_960x640, options));
        BitmapDrawable frame5 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_clapping_6_960x640, options));
        BitmapDrawable frame6 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_clapping_7_960x640, options));
        BitmapDrawable frame7 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_clapping_8_960x640, options));
        BitmapDrawable frame8 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_clapping_9_960x640, options));
        animation = new FrameAnimationDrawable();
        animation.addFrame(frame0, 200);
        animation.addFrame(frame1, 200);
        animation.addFrame(frame1, 200);
        animation.addFrame(frame2, 200);

        animation.addFrame(frame3, 200);
        animation.addFrame(frame2, 200);
        animation.addFrame(frame3, 200);
        animation.addFrame(frame4, 200);

        animation.addFrame(frame5, 200);
        animation.addFrame(frame4, 200);
        animation.addFrame(frame3, 200);
        animation.addFrame(frame2, 200);

        animation.addFrame(frame6, 200);
        animation.addFrame(frame2, 200);
        animation.addFrame(frame3, 200);
        animation.addFrame(frame7, 200);

        animation.addFrame(frame3, 200);
        animation.addFrame(frame2, 200);
        animation.addFrame(frame3, 200);
        animation.addFrame(frame2, 200);
        animation.addFrame(frame1, 200);
        animation.addFrame(frame8, 200);
        animation.addFrame(frame8, 200);
        animation.addFrame(frame1, 200);
        animation.addFrame(frame1, 200);
        animation.addFrame(frame0, 200);
        animation.addFrame(frame0, 400);
        animation.addFrame(frame0, 0);

        soundResource = R.raw.cheering8;
    }

    /**
     * Decodes ten bitmaps and arranges them into 20 frames of 210 ms, with a 410 ms hold on the
     * tenth bitmap and a closing zero-length frame.
     */
    private void loadDancingFrames()
    {
        Resources res = quizView.getResources();
        BitmapFactory.Options options = quizView.getDecodeOptions(R.drawable.star_dancing_1_960x640);
        BitmapDrawable frame0 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_dancing_1_960x640, options));
        BitmapDrawable frame1 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_dancing_2_960x640, options));
        BitmapDrawable frame2 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_dancing_3_960x640, options));
        BitmapDrawable frame3 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_dancing_4_960x640, options));
        BitmapDrawable frame4 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_dancing_5_960x640, options));
        BitmapDrawable frame5 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_dancing_6_960x640, options));
        BitmapDrawable frame6 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_dancing_7_960x640, options));
        BitmapDrawable frame7 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_dancing_8_960x640, options));
        BitmapDrawable frame8 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_dancing_9_960x640, options));
        BitmapDrawable frame9 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_dancing_10_960x640, options));
        animation = new FrameAnimationDrawable();
        animation.addFrame(frame0, 210);
        animation.addFrame(frame1, 210);
        animation.addFrame(frame1, 210);
        animation.addFrame(frame2, 210);

        animation.addFrame(frame2, 210);
        animation.addFrame(frame3, 210);
        animation.addFrame(frame3, 210);
        animation.addFrame(frame4, 210);

        animation.addFrame(frame4, 210);
        animation.addFrame(frame5, 210);
        animation.addFrame(frame5, 210);
        animation.addFrame(frame6, 210);

        animation.addFrame(frame6, 210);
        animation.addFrame(frame7, 210);
        animation.addFrame(frame7, 210);
        animation.addFrame(frame8, 210);

        animation.addFrame(frame8, 210);
        animation.addFrame(frame9, 210);
        animation.addFrame(frame9, 410);
        animation.addFrame(frame9, 0);
        soundResource = R.raw.cheering8;
    }

    /**
     * Decodes nine bitmaps and arranges them into 19 frames of 222 ms, with a 422 ms hold and a
     * closing zero-length frame; it sets a different clip from the dancing and clapping sequences.
     */
    private void loadJumpingFrames()
    {
        Resources res = quizView.getResources();
        BitmapFactory.Options options = quizView.getDecodeOptions(R.drawable.star_jumping_1_960x640);
        BitmapDrawable frame0 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_jumping_1_960x640, options));
        BitmapDrawable frame1 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_jumping_2_960x640, options));
        BitmapDrawable frame2 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_jumping_3_960x640, options));
        BitmapDrawable frame3 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_jumping_4_960x640, options));
        BitmapDrawable frame4 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_jumping_5_960x640, options));
        BitmapDrawable frame5 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_jumping_6_960x640, options));
        BitmapDrawable frame6 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_jumping_7_960x640, options));
        BitmapDrawable frame7 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_jumping_8_960x640, options));
        BitmapDrawable frame8 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_jumping_9_960x640, options));
        animation = new FrameAnimationDrawable();
        animation.addFrame(frame0, 222);
        animation.addFrame(frame0, 222);
        animation.addFrame(frame1, 222);
        animation.addFrame(frame2, 222);
        animation.addFrame(frame3, 222);
        animation.addFrame(frame4, 222);
        animation.addFrame(frame1, 222);
        animation.addFrame(frame5, 222);

        animation.addFrame(frame1, 222);
        animation.addFrame(frame6, 222);
        animation.addFrame(frame4, 222);
        animation.addFrame(frame1, 222);
        animation.addFrame(frame7, 222);
        animation.addFrame(frame1, 222);
        animation.addFrame(frame8, 222);
        animation.addFrame(frame4, 222);

        animation.addFrame(frame4, 222);
        animation.addFrame(frame6, 422);
        animation.addFrame(frame6, 0);
        soundResource = R.raw.happykids;
    }

    /**
     * Decodes fifteen bitmaps and arranges them into 34 frames of 196 ms, with a 396 ms hold on
     * frame 0 and a closing zero-length frame.
     */
    private void loadRotatingFrames()
    {
        Resources res = quizView.getResources();
        BitmapFactory.Options options = quizView.getDecodeOptions(R.drawable.star_rotating_1_960x640);
        BitmapDrawable frame0 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_1_960x640, options));
        BitmapDrawable frame1 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_2_960x640, options));
        BitmapDrawable frame2 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_3_960x640, options));
        BitmapDrawable frame3 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_4_960x640, options));
        BitmapDrawable frame4 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_5_960x640, options));
        BitmapDrawable frame5 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_6_960x640, options));
        BitmapDrawable frame6 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_7_960x640, options));
        BitmapDrawable frame7 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_8_960x640, options));
        BitmapDrawable frame8 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_9_960x640, options));
        BitmapDrawable frame9 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_10_960x640, options));
        BitmapDrawable frame10 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_11_960x640, options));
        BitmapDrawable frame11 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_12_960x640, options));
        BitmapDrawable frame12 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_13_960x640, options));
        BitmapDrawable frame13 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_14_960x640, options));
        BitmapDrawable frame14 = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.star_rotating_15_960x640, options));
        animation = new FrameAnimationDrawable();
        animation.addFrame(frame0, 196);
        animation.addFrame(frame1, 196);
        animation.addFrame(frame2, 196);
        animation.addFrame(frame3, 196);

        animation.addFrame(frame4, 196);
        animation.addFrame(frame5, 196);
        animation.addFrame(frame6, 196);
        animation.addFrame(frame7, 196);

        animation.addFrame(frame8, 196);
        animation.addFrame(frame9, 196);
        animation.addFrame(frame10, 196);
        animation.addFrame(frame11, 196);

        animation.addFrame(frame12, 196);
        animation.addFrame(frame0, 196);
        animation.addFrame(frame0, 196);
        animation.addFrame(frame1, 196);

        animation.addFrame(frame2, 196);
        animation.addFrame(frame3, 196);
        animation.addFrame(frame4, 196);
        animation.addFrame(frame5, 196);

        animation.addFrame(frame6, 196);
        animation.addFrame(frame7, 196);
        animation.addFrame(frame8, 196);
        animation.addFrame(frame9, 196);

        animation.addFrame(frame10, 196);
        animation.addFrame(frame11, 196);
        animation.addFrame(frame12, 196);

        animation.addFrame(frame13, 196);
        animation.addFrame(frame13, 196);
        animation.addFrame(frame14, 196);
        animation.addFrame(frame14, 196);
        animation.addFrame(frame0, 196);
        animation.addFrame(frame0, 396);
        animation.addFrame(frame0, 0);

        soundResource = R.raw.music_success2;
    }

    /**
     * rewardIndex is wrapped before use and advanced after, so rewards go dancing, rotating,
     * clapping, jumping and then repeat; the value lives on QuizView, so the rotation persists
     * across RewardAnimator instances. The return value is the same drawable stored in animation.
     */
    private AnimationDrawable nextRewardAnimation()
    {

        quizView.rewardIndex %= 4;

        switch (quizView.rewardIndex)
        {
            case 0:

                loadDancingFrames();
                break;
            case 1:

                loadRotatingFrames();
                break;
            case 2:

                loadClappingFrames();
                break;
            case 3:

                loadJumpingFrames();
                break;

        }
        quizView.rewardIndex++;

        return animation;
    }

    final void startReward()
    {
        playRewardAnimation();
    }


    /**
     * Fires when expandAnswer or the expanded image's click listener cancels the second zoom
     * phase; input is re-enabled at once, and the flag keeps onAnimationEnd from starting the
     * reward or the retract.
     */
    @Override
    public void onAnimationCancel(Animator animator)
    {
        cancelled = true;
        quizView.runningAnimator = null;
        quizView.inputEnabled.set(true);
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        // The framework calls this after onAnimationCancel too.
        if (cancelled)
        {
            return;
        }

        quizView.runningAnimator = null;
        quizView.hideWrongMarks();
        Thread r;
        // isFirstRound is true when the round counter has wrapped to 0, on every sixth correct
        // answer; that round plays a reward, and every other round waits for the clips that
        // expandAnswer posted before retracting.
        if (quizView.isFirstRound())
        {
            // Both branches run on a worker thread; the reward branch only posts startReward to
            // the UI thread.
            r = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    quizView.runOnUiThread(
                            new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            startReward();
                        }


                    }));
                }

            });

        }
        else
        {
            r = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Busy-waits in 100 ms steps on a volatile boolean written from MediaPlayer
                    // callbacks. The loop has no timeout, so it never exits if the completion
                    // callback never runs. The flag is reset afterwards so that the next round
                    // waits again.
                    while (!quizView.soundFinished)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    quizView.soundFinished = false;
                    quizView.runOnUiThread(
                            new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            moveImageBack();

                        }


                    }));



                }
            });
        }
        r.start();
    }
}
