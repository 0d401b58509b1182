/*
 * Robolectric tests of the level list in QuizActivity. The world map's start button opens it, and
 * each level button's image and enabled state follow the stored scores. The rate button starts the
 * store page, or the web page when no store app resolves. The exit button finishes the activity.
 */
package com.hb.wquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.hb.wquiz.activities.MainActivity;
import com.hb.wquiz.activities.QuizActivity;
import com.hb.wquiz.fragments.AchievementFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LevelsTest extends Screens {

    @Test
    public void startButtonOpensTheLevelListOfThePlayer() {
        MainActivity main = returningPlayer("Ada");
        touch(main.findViewById(R.id.imageButtonStartQuiz));
        // The intent the start button fired is used to build a real QuizActivity, so the list is
        // tested as it is launched from the map.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), started.getComponent().getClassName());

        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, started).setup().get();
        assertTrue(shown(quiz, R.id.quiz_container) instanceof AchievementFragment);
        assertEquals("Ada", text(quiz, R.id.txt_player));
        // A new player sees level 1 enabled with its start image, and level 2 disabled.
        assertImage(quiz, R.id.img_btn_lvl_1, R.drawable.elementary_start);
        assertTrue(quiz.findViewById(R.id.img_btn_lvl_1).isEnabled());
        assertFalse(quiz.findViewById(R.id.img_btn_lvl_2).isEnabled());

        quiz.findViewById(R.id.img_btn_open_rating).performClick();
        // By default, rate sends a market-scheme view intent for the app's package.
        assertEquals("market://details?id=com.hb.wquiz", shadowOf(quiz).getNextStartedActivity().getDataString());
        quiz.findViewById(R.id.img_btn_exit).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void rateOpensTheWebPageWithoutAStoreApp() {
        player("Ada");
        QuizActivity quiz = levels();
        // No store app: only a browser takes the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The browser entry registered here is the only activity that resolves the web store
        // address, so the market intent finds none and rate must fall back to the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(quiz.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.hb.wquiz")), browser);
        quiz.findViewById(R.id.img_btn_open_rating).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.hb.wquiz",
                shadowOf(quiz).getNextStartedActivity().getDataString());
    }

    @Test
    public void levelButtonsOpenByScoreAndShowTheirGrades() {
        // With scores of 45, 40 and 26, levels 1 to 3 each show a grade image. Level 4 opens from
        // level 3's score and shows its start image. Level 5 stays disabled with no click listener
        // at all.
        player("Ada", 45, 40, 26);
        QuizActivity quiz = levels();
        assertImage(quiz, R.id.img_btn_lvl_1, R.drawable.elementary_b);
        assertImage(quiz, R.id.img_btn_lvl_2, R.drawable.junior_a);
        assertImage(quiz, R.id.img_btn_lvl_3, R.drawable.senior_b);
        assertImage(quiz, R.id.img_btn_lvl_4, R.drawable.tertiary_start);
        assertTrue(quiz.findViewById(R.id.img_btn_lvl_4).isEnabled());
        assertFalse(quiz.findViewById(R.id.img_btn_lvl_5).isEnabled());
        assertFalse(quiz.findViewById(R.id.img_btn_lvl_5).hasOnClickListeners());
    }

    @Test
    public void aFullLevelSevenShowsTheFinalGrade() {
        // All levels at their marks, with level 7 at 8 (its star mark), give level 7 the top grade
        // image.
        player("Ada", 40, 30, 20, 15, 10, 8, 8);
        assertImage(levels(), R.id.img_btn_lvl_7, R.drawable.academic_pro);
    }
}
