/*
 * Robolectric tests that drive the level screen of QuizActivity through the shared Screens
 * helpers. Each test saves a player with chosen level scores, opens a level from the level list
 * with play, then taps answers, advances the main looper with idle and reads back the shown views,
 * the latest dialog and the stored player status. Expected questions and answers are read from
 * WQuizDatabaseHandler, so they follow whatever the database holds for the level. Timing rests on
 * the media lengths set before each test: a sound ends after one second and the music lasts an
 * hour, so idle steps are picked to land just past a sound's end. The static host controller left
 * by play is what pause, stop, recreate and resume act on.
 */
package com.hb.wquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.adcolony.sdk.ExpiredAd;
import com.hb.wquiz.activities.QuizActivity;
import com.hb.wquiz.data.WQuizDatabaseHandler;
import com.hb.wquiz.fragments.AchievementFragment;
import com.hb.wquiz.fragments.QuizFragment;
import com.hb.wquiz.fragments.RankingFragment;
import com.hb.wquiz.models.Answer;
import com.hb.wquiz.models.Quiz;
import com.hb.wquiz.ultilities.WQuizGamePlay;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class QuizTest extends Screens {

    @Test
    public void aLevelAsksItsQuizzesAgainstTheClockAndMarksTheConfirmedAnswer() {
        player("Ada");
        // play taps the level button and idles once, so the fragment transaction has run before
        // the views are read.
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        assertTrue(shown(quiz, R.id.quiz_container) instanceof QuizFragment);
        // The shown questions are expected in database order: get(0) first here and get(1) after
        // one right answer.
        List<Quiz> quizzes = new WQuizDatabaseHandler(quiz).getQuizzes(1);
        assertEquals(quizzes.get(0).getQuiz(), text(quiz, R.id.txt_qb));
        assertEquals("1", text(quiz, R.id.txt_qcb));
        assertEquals("/ 50", text(quiz, R.id.txt_qct));
        assertEquals("40", text(quiz, R.id.txt_tb));
        // After one second the clock must read nine minutes and fifty-something seconds, so it
        // counts down from ten minutes; only the prefix is checked because the exact second
        // depends on when the tick fell.
        idle(1000);
        assertTrue(text(quiz, R.id.txt_clk).startsWith("09 : 5"));

        // A wrong pick, then Cancel: the answers can be picked again.
        Map<String, Answer> answers = shownAnswers(quiz, 1);
        // answerRight treats A_p 1 as the right answer, so A_p 0 on row A marks it wrong;
        // otherwise row B is taken as the wrong one, which holds only if no more than one of the
        // first two rows is right.
        int wrong = answers.get(text(quiz, R.id.txt_aa)).getA_p() == 0 ? R.id.txt_aa : R.id.txt_ab;
        quiz.findViewById(wrong).performClick();
        // The confirmation joins the first confirm string, the picked row's letter and the second
        // confirm string with single spaces.
        assertEquals(quiz.getString(R.string.txt_confirm) + " "
                        + quiz.getString(wrong == R.id.txt_aa ? R.string.txt_aa : R.string.txt_ab) + " "
                        + quiz.getString(R.string.txt_confirm2),
                shadowOf(dialog()).getMessage().toString());
        // Row C was not picked, so its being disabled shows that the open dialog locks every row.
        assertTrue(!quiz.findViewById(R.id.txt_ac).isEnabled());
        answerDialog(CANCEL);
        assertTrue(quiz.findViewById(R.id.txt_ac).isEnabled());
        assertEquals("1", text(quiz, R.id.txt_qcb));

        // answerRight confirms with OK, so the score shows 1 and the counter moves on to the
        // second question.
        answerRight(quiz, 1);
        assertEquals("1", text(quiz, R.id.txt_mb));
        assertEquals("2", text(quiz, R.id.txt_qcb));
        assertEquals(quizzes.get(1).getQuiz(), text(quiz, R.id.txt_qb));
    }

    @Test
    public void whenTheClockRunsOutTheScoreIsSavedAndTheResultFollows() {
        player("Ada");
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        answerRight(quiz, 1);
        // 600000 ms is the whole ten-minute clock, so time runs out, and the single point is
        // already saved as the level 1 score.
        idle(600000);
        assertEquals(1, new WQuizGamePlay(quiz).getPlayerStatus().getLvl1());

        // The fail sound ends, the interstitial of this first level passes on to the saving screen.
        idle(1000);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.imageViewSave).getVisibility());
        // After this first time-out, the activity's private preferences hold 1 under
        // "interstitial".
        assertEquals(1, quiz.getPreferences(Context.MODE_PRIVATE).getInt("interstitial", 0));
        // Three more seconds of the saving screen pass before the ranking fragment shows the fail
        // heading.
        idle(3000);
        assertTrue(shown(quiz, R.id.quiz_container) instanceof RankingFragment);
        assertEquals(quiz.getString(R.string.txt_fail), text(quiz, R.id.txt_rh));
    }

    @Test
    public void anExpiredAdAndAStopDuringTheSavingStillLeadToTheResult() throws Exception {
        player("Ada");
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        // Reflection swaps the fragment's private interstitial for an ExpiredAd, so the ending
        // must go on with an ad that cannot be shown.
        Field ad = QuizFragment.class.getDeclaredField("interstitial");
        ad.setAccessible(true);
        ad.set(shown(quiz, R.id.quiz_container), new ExpiredAd());
        // Ten minutes for the clock plus one second for the fail sound reaches the saving screen.
        idle(600000 + 1000);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.imageViewSave).getVisibility());

        // The activity is stopped across the three-second save and only resumed afterwards; the
        // result must still be there once it is back.
        host.pause().stop();
        idle(3000);
        host.start().resume();
        assertTrue(shown(quiz, R.id.quiz_container) instanceof RankingFragment);
    }

    @Test
    public void aRotatedLevelStartsAgainAndItsRegionMapsStillReturnToTheWorldMap() {
        player("Ada");
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        // Each pair holds a region's detail button and that region's button back to the world map.
        int[][] regions = {{R.id.buttonAfricaDetail, R.id.imageButtonAfricaToWorld},
                {R.id.buttonAsiaDetail, R.id.imageButtonAsiaToWorld},
                {R.id.buttonEuropeDetail, R.id.imageButtonEuropeToWorld}};
        for (int[] region : regions) {
            // The map button gets a real down and up touch pair rather than performClick.
            touch(quiz.findViewById(R.id.imgbtn_map));
            quiz.findViewById(region[0]).performClick();
            idle(0);
            // recreate builds a new activity as a rotation does, so quiz is reassigned; the old
            // reference points at a destroyed instance.
            quiz = host.recreate().get();
            idle(0);
            // After the rotation the level is back at its first question with the gameplay layout
            // shown.
            assertEquals("1", text(quiz, R.id.txt_qcb));
            assertEquals(View.VISIBLE, quiz.findViewById(R.id.layout_gameplay).getVisibility());
            quiz.findViewById(region[1]).performClick();
            idle(0);
            // Returning from any of the three regions must leave the map container's fragment with
            // argument "mode" set to 2.
            assertEquals(2, shown(quiz, R.id.map_container).getArguments().getInt("mode"));
        }
    }

    @Test
    public void aLevelLeftWithBackKeepsTheSavedScore() {
        // Level 1 already has a saved score of 45 before this run.
        player("Ada", 45);
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        // Leaving with back and then waiting out the whole clock checks that no later time-out
        // writes over the saved 45.
        quiz.onBackPressed();
        idle(600000);
        assertTrue(shown(quiz, R.id.quiz_container) instanceof AchievementFragment);
        assertEquals(45, new WQuizGamePlay(quiz).getPlayerStatus().getLvl1());
    }

    @Test
    public void everyQuizTypeShowsItsPictureSoundOrBoxes() {
        // Levels 1 to 4 get scores before level 5 is opened.
        player("Ada", 40, 30, 20, 15);
        QuizActivity quiz = play(R.id.img_btn_lvl_5);
        List<Quiz> quizzes = new WQuizDatabaseHandler(quiz).getQuizzes(5);
        for (Quiz shown : quizzes) {
            int type = shown.getType();
            // Types 2 and 5 show the order boxes and types 3 and 5 show a picture, so type 5 shows
            // both; only type 4 shows the media button.
            boolean order = type == 2 || type == 5;
            boolean flag = type == 3 || type == 5;
            assertEquals(order ? View.VISIBLE : View.INVISIBLE, quiz.findViewById(R.id.etxt_aao).getVisibility());
            ImageView picture = quiz.findViewById(R.id.img_qf);
            assertEquals(flag ? View.VISIBLE : View.INVISIBLE, picture.getVisibility());
            if (flag) {
                // The picture must come from the drawable named "q" plus the quiz id; a quiz with
                // id 12 needs q12.
                assertEquals("q" + shown.getId(), quiz.getResources().getResourceEntryName(
                        shadowOf(picture.getDrawable()).getCreatedFromResId()));
            }
            View media = quiz.findViewById(R.id.imageButtonMedia);
            assertEquals(type == 4 ? View.VISIBLE : View.INVISIBLE, media.getVisibility());
            if (type == 4) {
                // Tapping the media button disables it while its one-second sound plays; it is
                // enabled again once the sound ends.
                media.performClick();
                assertTrue(!media.isEnabled());
                idle(1000);
                assertTrue(media.isEnabled());
            }
            answerRight(quiz, 5);
            // dialog() returns the latest dialog, which for an order quiz is the confirmation just
            // answered, naming the order string.
            if (order) {
                assertEquals(quiz.getString(R.string.txt_confirm) + " " + quiz.getString(R.string.txt_order) + " "
                        + quiz.getString(R.string.txt_confirm2), shadowOf(dialog()).getMessage().toString());
            }
        }
        // With every level 5 quiz answered right, both the shown and the saved score must be 15.
        assertEquals("15", text(quiz, R.id.txt_mb));
        assertEquals(15, new WQuizGamePlay(quiz).getPlayerStatus().getLvl5());
    }

    @Test
    public void anOrderScoresOnlyWithEveryPlaceRight() {
        // Levels 1 to 6 get scores so level 7 can be played twice: in order, then with the first
        // two places swapped.
        player("Ada", 40, 30, 20, 15, 10, 8);
        for (boolean swapped : new boolean[]{false, true}) {
            QuizActivity quiz = play(R.id.img_btn_lvl_7);
            // Two right answers put the score at 2, and the third quiz shown is answered by typing
            // places.
            answerRight(quiz, 7);
            answerRight(quiz, 7);
            Map<String, Answer> answers = shownAnswers(quiz, 7);
            int[] places = new int[4];
            for (int i = 0; i < 4; i++) {
                // A_o is each shown row's right place, read row by row from A to D.
                places[i] = answers.get(text(quiz, ROWS[i])).getA_o();
            }
            // Swapping places[0] and places[1], so [3, 1, 4, 2] becomes [1, 3, 4, 2], leaves only
            // two places right.
            if (swapped) {
                int first = places[0];
                places[0] = places[1];
                places[1] = first;
            }
            order(quiz, places);
            answerDialog(OK);
            // The right order raises the score to 3, while the swapped one leaves it at 2, so a
            // partly right order earns nothing.
            assertEquals(swapped ? "2" : "3", text(quiz, R.id.txt_mb));
        }
    }
}
