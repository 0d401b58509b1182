package com.hb.wquiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hb.wquiz.activities.MainActivity;
import com.hb.wquiz.activities.QuizActivity;
import com.hb.wquiz.data.WQuizDatabaseHandler;
import com.hb.wquiz.models.Answer;
import com.hb.wquiz.models.Player;
import com.hb.wquiz.models.Quiz;
import com.hb.wquiz.ultilities.WQuizGamePlay;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the tests share: the host's media, the app's start, and a user's taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    private static final int[] MUSIC = {R.raw.bgm_lv1, R.raw.bgm_lv2, R.raw.bgm_lv3, R.raw.bgm_lv4,
            R.raw.bgm_lv5, R.raw.bgm_lv6, R.raw.bgm_lv7};

    @Before
    public void mediaExists() {
        // As on a device, every raw resource plays: a sound for a second, the music for an hour
        // (Robolectric's player doubles a looping track's events at each loop).
        Set<DataSource> music = new HashSet<>();
        for (int track : MUSIC) {
            music.add(DataSource.toDataSource("android.resource://com.hb.wquiz/" + track));
        }
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(music.contains(ds) ? 3600000 : 1000, 0));
    }

    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.hb.wquiz");
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Creates the player with the given level scores, as finished levels would have saved them.
     */
    static void player(String name, int... scores) {
        new WQuizDatabaseHandler(RuntimeEnvironment.getApplication()).newPlayer(name);
        scores(scores);
    }

    static void scores(int... scores) {
        WQuizDatabaseHandler data = new WQuizDatabaseHandler(RuntimeEnvironment.getApplication());
        Player player = data.getStat();
        int[] lvl = Arrays.copyOf(scores, 7);
        player.setLvl1(lvl[0]);
        player.setLvl2(lvl[1]);
        player.setLvl3(lvl[2]);
        player.setLvl4(lvl[3]);
        player.setLvl5(lvl[4]);
        player.setLvl6(lvl[5]);
        player.setLvl7(lvl[6]);
        data.saveGame(player, 1);
    }

    static MainActivity returningPlayer(String name) {
        player(name);
        MainActivity main = launch();
        main.findViewById(R.id.videoViewIntro).performClick();
        idle(0);
        return main;
    }

    /**
     * The last level list's activity, to stop, start or rotate it as a device does.
     */
    static ActivityController<QuizActivity> host;

    static QuizActivity levels() {
        host = Robolectric.buildActivity(QuizActivity.class).setup();
        return host.get();
    }

    /**
     * Opens a level from the level list.
     */
    static QuizActivity play(int button) {
        QuizActivity quiz = levels();
        quiz.findViewById(button).performClick();
        idle(0);
        return quiz;
    }

    static final int[] ROWS = {R.id.txt_aa, R.id.txt_ab, R.id.txt_ac, R.id.txt_ad};
    static final int[] BOXES = {R.id.etxt_aao, R.id.etxt_abo, R.id.etxt_aco, R.id.etxt_ado};

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The shown quiz's answers from the database, by their text: the quiz of the level with the
     * shown question and the four shown answers.
     */
    static Map<String, Answer> shownAnswers(Activity activity, int lvl) {
        WQuizDatabaseHandler data = new WQuizDatabaseHandler(activity);
        for (Quiz quiz : data.getQuizzes(lvl)) {
            Map<String, Answer> answers = new HashMap<>();
            for (Answer answer : data.getAnswers(Collections.singletonList(quiz))) {
                answers.put(answer.getAnswer(), answer);
            }
            boolean shown = quiz.getQuiz().equals(text(activity, R.id.txt_qb));
            for (int row : ROWS) {
                shown &= answers.containsKey(text(activity, row));
            }
            if (shown) {
                return answers;
            }
        }
        throw new AssertionError("no quiz of level " + lvl + " is shown");
    }

    /**
     * Types the places into the four boxes, one after the other, as a player does; the last one
     * asks for the confirmation.
     */
    static void order(Activity activity, int... places) {
        // A player's taps put the window in touch mode, where a box that drops its focus hands it
        // to no other box.
        try {
            Method touchMode = ViewRootImpl.class.getDeclaredMethod("ensureTouchModeLocally", boolean.class);
            touchMode.setAccessible(true);
            touchMode.invoke(activity.getWindow().getDecorView().getViewRootImpl(), true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < 4; i++) {
            EditText box = activity.findViewById(BOXES[i]);
            box.requestFocus();
            box.setText(String.valueOf(places[i]));
        }
        idle(0);
    }

    /**
     * Picks the right answer of the shown quiz, or types its right order, and confirms it.
     */
    static void answerRight(Activity activity, int lvl) {
        Map<String, Answer> answers = shownAnswers(activity, lvl);
        if (activity.findViewById(R.id.etxt_aao).getVisibility() == View.VISIBLE) {
            int[] places = new int[4];
            for (int i = 0; i < 4; i++) {
                places[i] = answers.get(text(activity, ROWS[i])).getA_o();
            }
            order(activity, places);
        } else {
            for (int row : ROWS) {
                if (answers.get(text(activity, row)).getA_p() == 1) {
                    activity.findViewById(row).performClick();
                }
            }
        }
        answerDialog(OK);
    }

    static void endIntro(Activity activity) {
        VideoView video = activity.findViewById(R.id.videoViewIntro);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    static Fragment shown(FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    static void assertImage(Activity activity, int id, int drawable) {
        ImageView view = activity.findViewById(id);
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answerDialog(int button) {
        AlertDialog dialog = dialog();
        dialog.getButton(button).performClick();
        idle(0);
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
    static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
