/*
 * Robolectric tests of what follows the end of a level: the ranking result, its restart and retry
 * buttons, the back key and the last level's epilogue video. Most tests start from
 * loseLevelOneWithOnePoint, which answers one quiz right and waits out the ten-minute clock, the
 * one-second fail sound and the three-second saving screen; the others play level 6 or level 7 to
 * a full score. Fragments, drawables, the back stack and dialogs are read through the Screens
 * helpers, and host pauses, stops and resumes the activity the way a device does when the app is
 * left.
 */
package com.hb.wquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.VideoView;

import com.hb.wquiz.activities.QuizActivity;
import com.hb.wquiz.fragments.AchievementFragment;
import com.hb.wquiz.fragments.QuizFragment;
import com.hb.wquiz.fragments.RankingFragment;

import org.junit.Test;

public class ResultTest extends Screens {

    @Test
    public void aWinShowsTheGradeAndFireworksThenTheNextLevelIsOpen() {
        // Scores for levels 1 to 5 come first, so level 6 can be played.
        player("Ada", 40, 30, 20, 15, 10);
        QuizActivity quiz = play(R.id.img_btn_lvl_6);
        // Ten right answers finish level 6 with the full mark before the clock has run out.
        for (int i = 0; i < 10; i++) {
            answerRight(quiz, 6);
        }
        // The full-mark star, its sound, the saving screen.
        idle(2000);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.imageViewSave).getVisibility());
        // Two and a half more seconds carry the saving screen over to the result.
        idle(2500);
        assertTrue(shown(quiz, R.id.quiz_container) instanceof RankingFragment);
        assertEquals(quiz.getString(R.string.txt_congrat), text(quiz, R.id.txt_rh));
        // A win shows the level 6 graduation image, the pda rank drawable and the fireworks view,
        // and hides retry completely.
        assertImage(quiz, R.id.img_finish_lvl, R.drawable.lv6_graduated);
        assertImage(quiz, R.id.img_rank, R.drawable.pda);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.img_fh).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.img_btn_retry).getVisibility());

        // When the graduation sound ends, the level list shows level 7 open.
        idle(1000);
        assertTrue(shown(quiz, R.id.quiz_container) instanceof AchievementFragment);
        // The next level's button is enabled and level 6's button now shows the doctor_a drawable.
        assertTrue(quiz.findViewById(R.id.img_btn_lvl_7).isEnabled());
        assertImage(quiz, R.id.img_btn_lvl_6, R.drawable.doctor_a);
    }

    @Test
    public void restartPlaysTheLostLevelAgainFromNothing() {
        QuizActivity quiz = loseLevelOneWithOnePoint();
        // Restart opens a fresh level with score 0 and the counter back at the first question.
        quiz.findViewById(R.id.img_btn_restart).performClick();
        idle(0);
        assertTrue(shown(quiz, R.id.quiz_container) instanceof QuizFragment);
        assertEquals("0", text(quiz, R.id.txt_mb));
        assertEquals("1", text(quiz, R.id.txt_qcb));
    }

    @Test
    public void retryAfterTheAdPlaysTheLostLevelAgainKeepingTheScore() {
        // The ad closes with the screen shown, or while the screen is still stopped behind it.
        for (boolean stopped : new boolean[]{false, true}) {
            QuizActivity quiz = loseLevelOneWithOnePoint();
            // The back stack size is noted so the check below can demand exactly one new entry
            // from the retry.
            int entries = quiz.getSupportFragmentManager().getBackStackEntryCount();
            quiz.findViewById(R.id.img_btn_retry).performClick();
            assertEquals(quiz.getString(R.string.txt_message_retry), shadowOf(dialog()).getMessage().toString());
            // Pausing before OK stands for the ad covering the screen; on the second pass the
            // activity is stopped as well.
            host.pause();
            if (stopped) {
                host.stop();
            }
            answerDialog(OK);
            if (stopped) {
                host.start();
            }
            host.resume();
            idle(0);
            assertTrue(shown(quiz, R.id.quiz_container) instanceof QuizFragment);
            assertEquals(entries + 1, quiz.getSupportFragmentManager().getBackStackEntryCount());
            // Retry keeps the lost run's single point while the questions begin again at the
            // first.
            assertEquals("1", text(quiz, R.id.txt_mb));
            assertEquals("1", text(quiz, R.id.txt_qcb));
        }
    }

    @Test
    public void backFromAResultReturnsToTheLevelListAndThenLeavesIt() {
        QuizActivity quiz = loseLevelOneWithOnePoint();
        // The first back goes from the result to the level list without finishing; only the second
        // back finishes the activity.
        quiz.onBackPressed();
        idle(0);
        assertTrue(shown(quiz, R.id.quiz_container) instanceof AchievementFragment);
        assertFalse(quiz.isFinishing());
        quiz.onBackPressed();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void aResultWhoseSoundEndsWhileTheAppIsLeftStaysUntilBack() {
        QuizActivity quiz = loseLevelOneWithOnePoint();
        // The result's one-second sound ends while the activity is stopped; after resuming, the
        // result is still shown and only back leaves it.
        host.pause().stop();
        idle(1000);
        host.start().resume();
        assertTrue(shown(quiz, R.id.quiz_container) instanceof RankingFragment);
        quiz.onBackPressed();
        idle(0);
        assertTrue(shown(quiz, R.id.quiz_container) instanceof AchievementFragment);
    }

    @Test
    public void retryIsDimmedOffline() {
        // With no active default network and no active network info, the app is offline before the
        // level is even played.
        ConnectivityManager network = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setDefaultNetworkActive(false);
        shadowOf(network).setActiveNetworkInfo(null);
        QuizActivity quiz = loseLevelOneWithOnePoint();
        View retry = quiz.findViewById(R.id.img_btn_retry);
        assertFalse(retry.isEnabled());
        // Retry is disabled and drawn at exactly half alpha.
        assertEquals(0.5f, retry.getAlpha(), 0f);
    }

    @Test
    public void aFullLevelSevenPlaysTheEpilogueThenTheFinalGraduation() {
        player("Ada", 40, 30, 20, 15, 10, 8);
        QuizActivity quiz = play(R.id.img_btn_lvl_7);
        // Eight right answers finish level 7.
        for (int i = 0; i < 8; i++) {
            answerRight(quiz, 7);
        }
        // Five seconds covers the ending's sounds and the saving screen before the epilogue
        // starts.
        idle(5000);
        VideoView epilogue = quiz.findViewById(R.id.videoViewEpilogue);
        assertEquals(View.VISIBLE, epilogue.getVisibility());
        assertEquals("android.resource://com.hb.wquiz/" + R.raw.epilogue, shadowOf(epilogue).getVideoURIString());
        // While the epilogue video plays, the ranking layout is gone.
        assertEquals(View.GONE, quiz.findViewById(R.id.layout_ranking).getVisibility());

        // Calling the completion listener by hand stands for the video reaching its end; the
        // ranking then appears with the level 7 graduation image and the ppa rank.
        shadowOf(epilogue).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.layout_ranking).getVisibility());
        assertImage(quiz, R.id.img_finish_lvl, R.drawable.lv7_graduated);
        assertImage(quiz, R.id.img_rank, R.drawable.ppa);
    }

    /**
     * Waits ten minutes for the clock, one second for the fail sound and three for the saving
     * screen, then checks that the ranking is shown, so every caller starts from the result with a
     * score of 1.
     */
    private static QuizActivity loseLevelOneWithOnePoint() {
        player("Ada");
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        answerRight(quiz, 1);
        idle(600000 + 1000 + 3000);
        assertTrue(shown(quiz, R.id.quiz_container) instanceof RankingFragment);
        return quiz;
    }
}
