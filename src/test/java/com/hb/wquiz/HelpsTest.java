/*
 * Robolectric tests of the four quiz helps (fifty-fifty, skip, web search and map), each played in
 * QuizActivity after a player is stored. They assert on visible state: which answer rows are
 * hidden, the two counters and whether a help button stays enabled. They also check that the clock
 * text is unchanged while a help covers the quiz, and the dialog texts shown before a help is
 * used. play, dialog, answerDialog, idle and text come from Screens.
 */
package com.hb.wquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.hb.wquiz.activities.QuizActivity;
import com.hb.wquiz.fragments.AsiaMapFragment;
import com.hb.wquiz.fragments.WorldMapFragment;
import com.hb.wquiz.models.Answer;
import com.hb.wquiz.ultilities.WQuizGamePlay;

import org.junit.Test;

import java.util.Map;

public class HelpsTest extends Screens {

    @Test
    public void fiftyFiftyExplainsItselfFirstThenHidesTwoWrongAnswersOnceALevel() {
        player("Ada");
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        View help = quiz.findViewById(R.id.imgbtn_help50);
        help.performClick();
        // The first use explains the help in a dialog, and answers are hidden only after it is
        // accepted.
        assertEquals(quiz.getString(R.string.txt_confirm_help_message_50), shadowOf(dialog()).getMessage().toString());
        answerDialog(OK);
        assertTwoWrongHidden(quiz);
        assertFalse(help.isEnabled());
        // The button stays disabled on the next question, so the help is limited to once per
        // level, not once per question.
        answerRight(quiz, 1);
        assertFalse(help.isEnabled());

        // Explained once: in the next level the voice line plays, then the help works.
        quiz.onBackPressed();
        // idle(0) after Back and after the level click lets the pending fragment transactions run
        // before views are looked up.
        idle(0);
        quiz.findViewById(R.id.img_btn_lvl_1).performClick();
        idle(0);
        quiz.findViewById(R.id.imgbtn_help50).performClick();
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.txt_aa).getVisibility());
        idle(1000);
        assertTwoWrongHidden(quiz);
    }

    @Test
    public void skipGoesOnWithAPointOnceALevel() {
        player("Ada");
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        View skip = quiz.findViewById(R.id.imgbtn_skip);
        skip.performClick();
        answerDialog(OK);
        // After one skip from the first quiz, the two counters read 1 and 2.
        assertEquals("1", text(quiz, R.id.txt_mb));
        assertEquals("2", text(quiz, R.id.txt_qcb));
        assertFalse(skip.isEnabled());
    }

    @Test
    public void aSkipOnTheLastQuizCountsInTheSavedScore() {
        // Levels 1 to 6 at their marks open level 7, whose star mark is 8. Seven right answers and
        // a skip on the eighth quiz save 8, so the last skip's point is in the saved score.
        player("Ada", 40, 30, 20, 15, 10, 8);
        QuizActivity quiz = play(R.id.img_btn_lvl_7);
        for (int i = 0; i < 7; i++) {
            answerRight(quiz, 7);
        }
        quiz.findViewById(R.id.imgbtn_skip).performClick();
        answerDialog(OK);
        assertEquals(8, new WQuizGamePlay(quiz).getPlayerStatus().getLvl7());
    }

    @Test
    public void searchBrowsesThirtySecondsOnAStoppedClockThreeTimesThenAnAdRefillsIt() {
        player("Ada");
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        View search = quiz.findViewById(R.id.layout_search);
        // The question and clock texts are captured first, to compare with the search query and
        // with the clock after browsing.
        String question = text(quiz, R.id.txt_qb);
        String clock = text(quiz, R.id.txt_clk);
        search.performClick();
        answerDialog(OK);
        assertEquals(View.GONE, quiz.findViewById(R.id.layout_gameplay).getVisibility());
        WebView web = quiz.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The browser loads a search for the question text, URI-encoded.
        assertEquals("https://www.google.com/search?q=" + Uri.encode(question), shadowOf(web).getLastLoadedUrl());
        // After 30 seconds the quiz returns by itself, with the clock as it was and the count down
        // to x2.
        idle(30000);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.layout_gameplay).getVisibility());
        assertEquals(clock, text(quiz, R.id.txt_clk));
        assertEquals("x2", text(quiz, R.id.txt_search_count));

        // Two more searches, each closed early with the close button, use up the count, and the
        // add-search image appears.
        for (int i = 0; i < 2; i++) {
            search.performClick();
            idle(1000);
            quiz.findViewById(R.id.imageButtonCloseBrowser).performClick();
        }
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.imageViewAddSearch).getVisibility());
        // A search with none left asks in a dialog to refill, and accepting shows a count of x3.
        search.performClick();
        assertEquals(quiz.getString(R.string.txt_get_search_message), shadowOf(dialog()).getMessage().toString());
        answerDialog(OK);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.txt_search_count).getVisibility());
        assertEquals("x3", text(quiz, R.id.txt_search_count));
    }

    @Test
    public void mapHelpShowsTheWorldAndRegionMapsInsideTheQuizOnAStoppedClock() {
        player("Ada");
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        String clock = text(quiz, R.id.txt_clk);
        touch(quiz.findViewById(R.id.imgbtn_map));
        assertEquals(View.GONE, quiz.findViewById(R.id.layout_gameplay).getVisibility());
        Fragment world = shown(quiz, R.id.map_container);
        assertTrue(world instanceof WorldMapFragment);
        // Inside the quiz, the world map hides its start button.
        assertEquals(View.GONE, quiz.findViewById(R.id.imageButtonStartQuiz).getVisibility());

        quiz.findViewById(R.id.buttonAsiaDetail).performClick();
        idle(0);
        assertTrue(shown(quiz, R.id.map_container) instanceof AsiaMapFragment);
        quiz.findViewById(R.id.imageButtonAsiaToWorld).performClick();
        // Back from Asia, the world map is in mode 2. Five seconds later the clock still shows its
        // earlier value, so the time does not run while the maps are shown.
        idle(5000);
        assertEquals(2, shown(quiz, R.id.map_container).getArguments().getInt("mode"));
        assertEquals(clock, text(quiz, R.id.txt_clk));

        // Pressing the map help again hides the map container and brings back the quiz.
        touch(quiz.findViewById(R.id.imgbtn_map));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.layout_gameplay).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.map_container).getVisibility());
    }

    /**
     * Passes only if exactly two answer rows are hidden and each hidden row's text maps to an
     * answer with a_p 0.
     */
    private static void assertTwoWrongHidden(QuizActivity quiz) {
        Map<String, Answer> answers = shownAnswers(quiz, 1);
        int hidden = 0;
        for (int row : ROWS) {
            if (quiz.findViewById(row).getVisibility() == View.GONE) {
                hidden++;
                assertEquals(0, answers.get(text(quiz, row)).getA_p());
            }
        }
        assertEquals(2, hidden);
    }
}
