/*
 * Robolectric tests of WQuizDatabaseHandler against the app's database. With nothing stored there
 * is no player, and level 1 has 50 quizzes with 200 answers. A created player's saved score is
 * read back by a new handler. Each level's star mark, target text and the answer marks of each of
 * its quizzes must agree with WQuizGamePlay and the app's resources.
 */
package com.hb.wquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.hb.wquiz.data.WQuizDatabaseHandler;
import com.hb.wquiz.models.Answer;
import com.hb.wquiz.models.Player;
import com.hb.wquiz.models.Quiz;
import com.hb.wquiz.ultilities.WQuizGamePlay;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class DataTest extends Screens {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFirstOpenCopiesTheAssetDatabaseWithoutAPlayer() {
        WQuizDatabaseHandler data = new WQuizDatabaseHandler(app);
        assertNull(data.getStat());
        List<Quiz> quizzes = data.getQuizzes(1);
        assertEquals(50, quizzes.size());
        assertEquals(200, data.getAnswers(quizzes).size());
    }

    @Test
    public void aNewPlayerAndASavedScoreStayForTheNextOpen() {
        WQuizDatabaseHandler data = new WQuizDatabaseHandler(app);
        data.newPlayer("");
        Player player = data.getStat();
        assertEquals("", player.getName());
        // A sum of 0 checks the defaults of three levels in one assertion.
        assertEquals(0, player.getLvl1() + player.getLvl3() + player.getLvl7());
        player.setLvl3(25);
        // saveGame reports one updated row, and a second handler reading 25 shows the score
        // reached the database rather than staying in the Player object.
        assertEquals(1, data.saveGame(player, 3));
        assertEquals(25, new WQuizDatabaseHandler(app).getStat().getLvl3());
    }

    @Test
    public void eachLevelHoldsTheQuizzesItsMarksImplyEachWithFourFittingAnswers() {
        // Expected starMark values for levels 1 to 7.
        int[] sizes = {50, 40, 30, 20, 15, 10, 8};
        int[] targets = {R.string.txt_target1, R.string.txt_target2, R.string.txt_target3,
                R.string.txt_target4, R.string.txt_target5, R.string.txt_target6, R.string.txt_target7};
        WQuizDatabaseHandler data = new WQuizDatabaseHandler(app);
        for (int lvl = 1; lvl <= 7; lvl++) {
            WQuizGamePlay game = new WQuizGamePlay(app, lvl);
            assertEquals(sizes[lvl - 1], game.starMark());
            // The first pass mark, written as a number, must equal the level's target string.
            assertEquals(app.getString(targets[lvl - 1]), String.valueOf(game.passmark().get(0)));
            for (Quiz quiz : data.getQuizzes(lvl)) {
                // The answers are queried one quiz at a time so that each list holds only that
                // quiz's answers.
                List<Answer> answers = data.getAnswers(Collections.singletonList(quiz));
                assertEquals(4, answers.size());
                TreeSet<Integer> marks = new TreeSet<>();
                int right = 0;
                for (Answer answer : answers) {
                    marks.add(answer.getA_o());
                    right += answer.getA_p();
                }
                // An order quiz (type 2 or 5) must use each place 1 to 4 once, with a_p summing to
                // 0. Any other type has a_o 0 on all four answers, so the TreeSet collapses to
                // [0], and its a_p values sum to 1.
                boolean order = quiz.getType() == 2 || quiz.getType() == 5;
                assertEquals(order ? "[1, 2, 3, 4]" : "[0]", marks.toString());
                assertEquals(order ? 0 : 1, right);
                // Picture quizzes need a drawable, and sound quizzes a raw resource, named q
                // followed by the quiz id, such as q15; getIdentifier returns 0 when no such
                // resource exists.
                String media = "q" + quiz.getId();
                if (quiz.getType() == 3 || quiz.getType() == 5) {
                    assertNotEquals(0, app.getResources().getIdentifier(media, "drawable", app.getPackageName()));
                }
                if (quiz.getType() == 4) {
                    assertNotEquals(0, app.getResources().getIdentifier(media, "raw", app.getPackageName()));
                }
            }
        }
    }
}
