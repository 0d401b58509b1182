package com.hb.wquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hb.wquiz.activities.MainActivity;
import com.hb.wquiz.activities.QuizActivity;
import com.hb.wquiz.ultilities.WQuizGamePlay;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * What the tests share: the host's media, the app's start, and a user's taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    @Before
    public void mediaExists() {
        // As on a device, every raw resource plays, for a second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
    }

    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.hb.wquiz");
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity returningPlayer(String name) {
        new WQuizGamePlay(RuntimeEnvironment.getApplication()).createPlayer(name);
        MainActivity main = launch();
        main.findViewById(R.id.videoViewIntro).performClick();
        idle(0);
        return main;
    }

    static QuizActivity levels() {
        return Robolectric.buildActivity(QuizActivity.class).setup().get();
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
