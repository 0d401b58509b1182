/*
 * Robolectric tests of the level screen's share button. One test registers an installed, enabled
 * sharing app through the shadow package manager and then checks the SEND intent that a tap
 * starts, along with the screenshot it saves; the other registers nothing and expects the button
 * gone.
 */
package com.hb.wquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.hb.wquiz.activities.QuizActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ShareTest extends Screens {

    @Test
    public void shareSendsTheScreenshotWithTheHashtagThroughTheFileProvider() {
        // The package is marked enabled, so the app sees it as installed.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        twitter.applicationInfo = new ApplicationInfo();
        twitter.applicationInfo.packageName = twitter.packageName;
        twitter.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
        player("Ada");
        QuizActivity quiz = play(R.id.img_btn_lvl_1);

        quiz.findViewById(R.id.imgbtn_share).performClick();
        // getNextStartedActivity returns the intent that the share tap started.
        Intent sent = shadowOf(quiz).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(quiz.getString(R.string.txt_hashtag), sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The content URI's authority is the QuizActivity class name.
        assertEquals("com.hb.wquiz.activities.QuizActivity", image.getAuthority());
        // Exactly one non-empty JPEG must sit under files/quiz_images, named by its timestamp as
        // year-month-day_hour:minute:second.
        File[] saved = new File(quiz.getFilesDir(), "quiz_images").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.jpg"));
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void shareIsHiddenWithoutFacebookOrTwitter() {
        player("Ada");
        QuizActivity quiz = play(R.id.img_btn_lvl_1);
        // With no sharing app installed, the share button is GONE rather than disabled.
        assertEquals(View.GONE, quiz.findViewById(R.id.imgbtn_share).getVisibility());
    }
}
