/*
 * Checks under Robolectric that launching the main activity puts the intro fragment in its main
 * container and leaves the intro video view visible and playing the raw intro resource.
 */
package com.hb.wquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import com.hb.wquiz.activities.MainActivity;
import com.hb.wquiz.fragments.IntroFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class StartTest extends Screens {

    @Test
    public void launcherShowsTheIntroAndPlaysItsVideo() {
        MainActivity main = launch();
        assertTrue(shown(main, R.id.main_container) instanceof IntroFragment);
        VideoView video = main.findViewById(R.id.videoViewIntro);
        // The expected URI joins the package name and the raw resource id of intro.
        assertEquals("android.resource://com.hb.wquiz/" + R.raw.intro, shadowOf(video).getVideoURIString());
        // START means the shadow recorded a call to start().
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, video.getVisibility());
    }
}
