package com.hb.wquiz.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.hb.wquiz.R;
import com.hb.wquiz.fragments.AchievementFragment;

/**
 * The level list, the quiz and the result, all in quiz_container.
 */
public class QuizActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.quiz_container, new AchievementFragment())
                    .commit();
        }
    }

    /**
     * Every level and result is pushed under txt_quiz, so Back pops them all at once and the level
     * list shows again; from the level list Back finishes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(getString(R.string.txt_quiz), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.onBackPressed();
        }
    }
}
