/*
 * Plays the picture quiz activity under the shared test setup, reading its private round state by
 * field name. startQuiz shows the activity and lets 700 ms of main-looper time pass before
 * anything is checked; answerRight taps the tile at correctIndex, waits until correctQuestion
 * holds a different object, then idles 800 ms more. The tests check one round's flow, that every
 * dealt round holds four different items, and that the sixth right answer plays the reward instead
 * of the spoken answer.
 */
package com.calnedor.gameforkids;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import locale.Category;
import locale.Insets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizViewTest extends AppTest {

	/**
	 * The Insets of the current round; the tests compare it by identity to notice that a new round
	 * has begun.
	 */
	private static Insets asked(QuizView quiz) {
		return ReflectionHelpers.getField(quiz, "correctQuestion");
	}

	private static int correctIndex(QuizView quiz) {
		return ReflectionHelpers.getField(quiz, "correctIndex");
	}

	private static ImageButton tile(QuizView quiz, int index) {
		return ((ImageButton[]) ReflectionHelpers.getField(quiz, "answerButtons"))[index];
	}

	/**
	 * The 700 ms of looper time let delayed work posted on showing run before the caller inspects
	 * the round.
	 */
	private static QuizView startQuiz() {
		QuizView quiz = show(Robolectric.buildActivity(QuizView.class));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
		return quiz;
	}

	/** Taps the right tile, lets the answer be spoken or the reward play, and waits for the next round. */
	private static void answerRight(QuizView quiz) throws InterruptedException {
		Insets question = asked(quiz);
		tap(quiz, tile(quiz, correctIndex(quiz)));
		// The wait ends once correctQuestion holds another object, and the test fails if that has
		// not happened within idleUntil's 600 steps.
		idleUntil("the next round", () -> asked(quiz) != question);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	@Test
	public void aRoundAsksForOneOfFourPicturesCrossesWrongTapsAndMovesOnAfterTheRightOne() throws Exception {
		QuizView quiz = startQuiz();
		Insets question = asked(quiz);
		assertTrue(quiz.inputEnabled.get());
		// getBottom is the clip that asks the question, and the first player made for it must be
		// playing.
		assertTrue("the question is asked", playersOf(question.getBottom()).get(0).isPlaying());
		Bitmap[] shown = ReflectionHelpers.getField(quiz, "answerBitmaps");
		// Pairwise check that no two of the shown bitmaps are pixel-equal.
		for (int i = 0; i < shown.length; i++) {
			for (int j = i + 1; j < shown.length; j++) {
				assertFalse(shown[i].sameAs(shown[j]));
			}
		}
		// Rebuilds the asked picture with the same corner radius, 15, so that it can be compared
		// pixel by pixel with the tile at correctIndex.
		Bitmap askedPicture = quiz.roundCorners(BitmapFactory.decodeResource(quiz.getResources(), question.getTop()), 15);
		assertTrue(askedPicture.sameAs(shown[correctIndex(quiz)]));

		// The next index, wrapping from 3 to 0, is always a wrong tile; for example, correctIndex
		// 3 gives tile 0.
		int wrong = (correctIndex(quiz) + 1) % 4;
		tap(quiz, tile(quiz, wrong));
		ImageView cross = ((ImageView[]) ReflectionHelpers.getField(quiz, "wrongMarks"))[wrong];
		assertEquals(View.VISIBLE, cross.getVisibility());
		assertTrue(playersOf(R.raw.quiz_wrong_answer).get(0).isPlaying());
		// A wrong tap leaves input enabled, so the child may try again.
		assertTrue(quiz.inputEnabled.get());

		answerRight(quiz);
		// getRight is the clip that speaks the answer; END means that its player was released
		// after playing.
		assertEquals("the answer was spoken to its end", ShadowMediaPlayer.State.END,
				shadowOf(playersOf(question.getRight()).get(0)).getState());
		assertEquals(View.INVISIBLE, cross.getVisibility());
		assertTrue(quiz.inputEnabled.get());
		assertFalse("the next question is asked", playersOf(asked(quiz).getBottom()).isEmpty());
	}

	@Test
	public void roundsNeverHoldOneItemTwiceNorTwoPicturesOfOneFruit() {
		// Insets equality takes all four values, so sharing only the third value does not make two
		// items equal.
		assertNotEquals("one picture with other clips is another item", Insets.of(1, 2, 3, 4), Insets.of(5, 6, 3, 7));
		QuizView anyCategory = show(Robolectric.buildActivity(QuizView.class));
		// The first activity only serves as a Context: everything is marked purchased and the free
		// categories are granted before the quiz under test is built.
		AppPreferences.setPurchased(anyCategory, true, new Date());
		AppPreferences.grantFreeCategories(anyCategory);
		assertRoundsHoldDifferentItems(show(Robolectric.buildActivity(QuizView.class)));

		// Leaves FRUITS as the only unlocked category, where several pictures share one fruit's
		// name.
		for (Category category : Category.values()) {
			AppPreferences.setCategoryUnlocked(anyCategory, category, category == Category.FRUITS);
		}
		assertRoundsHoldDifferentItems(show(Robolectric.buildActivity(QuizView.class)));
	}

	private static void assertRoundsHoldDifferentItems(QuizView quiz) {
		Object deck = ReflectionHelpers.getField(quiz, "questionDeck");
		for (int round = 0; round < 200; round++) {
			// Calls the deck's nextRound directly 200 times without touching the screen.
			List<Insets> choices = ReflectionHelpers.callInstanceMethod(deck, "nextRound");
			Set<String> items = new HashSet<String>();
			for (Insets choice : choices) {
				// fruit_11_banana is a banana as fruit_01_banana is, music_10_drums2 drums
				items.add(quiz.getResources().getResourceEntryName(choice.getTop()).replaceAll("^.+_\\d+_|\\d+$", ""));
			}
			// Four distinct names mean that no item and no fruit repeats within a round.
			assertEquals(items.toString(), 4, items.size());
		}
	}

	@Test
	public void everySixthRightAnswerPlaysTheRewardInsteadOfSpeaking() throws Exception {
		QuizView quiz = startQuiz();
		// Five right answers come first, and none of them may create a player for cheering8.
		for (int round = 1; round <= 5; round++) {
			answerRight(quiz);
		}
		assertTrue(playersOf(R.raw.cheering8).isEmpty());

		Insets question = asked(quiz);
		// Players created from here on belong to the sixth answer only.
		int before = players.size();
		tap(quiz, tile(quiz, correctIndex(quiz)));
		ImageView reward = quiz.findViewById(R.id.rewardAnimationLayer1);
		// The reward shows only after posted work has run, so the test waits instead of asserting
		// at once.
		idleUntil("the reward shows", () -> reward.getVisibility() == View.VISIBLE);
		assertTrue(playersOf(R.raw.cheering8).get(0).isPlaying());

		idleUntil("the next round", () -> asked(quiz) != question);
		assertEquals(View.GONE, reward.getVisibility());
		// None of the players made since the tap may play the asked item's spoken answer.
		for (MediaPlayer player : players.subList(before, players.size())) {
			assertNotEquals("nothing is spoken", question.getRight(), shadowOf(player).getSourceResId());
		}
	}
}
