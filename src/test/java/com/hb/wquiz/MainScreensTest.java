/*
 * Robolectric tests of MainActivity's screens: the intro, naming a new player with the flags and
 * two-part tutorial that follow, and the world map with its continent buttons. They also cover
 * touch drag and pinch on a continent map, and Back on the world and continent maps. Each test
 * builds the activity through inherited Screens helpers and checks views, private preferences, the
 * stored player and the fragment in main_container.
 */
package com.hb.wquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.hb.wquiz.activities.MainActivity;
import com.hb.wquiz.fragments.AfricaMapFragment;
import com.hb.wquiz.fragments.AsiaMapFragment;
import com.hb.wquiz.fragments.EuropeMapFragment;
import com.hb.wquiz.fragments.IntroFragment;
import com.hb.wquiz.fragments.NorthAmericaMapFragment;
import com.hb.wquiz.fragments.OceaniaMapFragment;
import com.hb.wquiz.fragments.SouthAmericaMapFragment;
import com.hb.wquiz.fragments.WorldMapFragment;
import com.hb.wquiz.ultilities.WQuizGamePlay;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreensTest extends Screens {

    @Test
    public void newPlayerGivesANameAndWatchesTheTwoPartTutorial() {
        MainActivity main = launch();
        endIntro(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_player).getVisibility());

        ((EditText) main.findViewById(R.id.editTextName)).setText("Ada");
        // Confirming the name stores the player and sets all three help flags in the activity's
        // private preferences.
        touch(main.findViewById(R.id.button_confirm_name));

        assertEquals("Ada", new WQuizGamePlay(main).getPlayerStatus().getName());
        SharedPreferences flags = main.getPreferences(Context.MODE_PRIVATE);
        assertTrue(flags.getBoolean("new_50", false));
        assertTrue(flags.getBoolean("new_search", false));
        assertTrue(flags.getBoolean("new_skip", false));

        assertTrue(shown(main, R.id.main_container) instanceof WorldMapFragment);
        // A new player's world map first plays tutorial part 1 with the map hidden. One tap
        // switches to part 2, and a second tap hides the tutorial and shows the map.
        VideoView tutorial = main.findViewById(R.id.videoViewTutorial);
        assertEquals(View.GONE, main.findViewById(R.id.layout_map_w).getVisibility());
        assertEquals("android.resource://com.hb.wquiz/" + R.raw.tutorial_map_1, shadowOf(tutorial).getVideoURIString());
        tutorial.performClick();
        assertEquals("android.resource://com.hb.wquiz/" + R.raw.tutorial_map_2, shadowOf(tutorial).getVideoURIString());
        tutorial.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_map_w).getVisibility());
    }

    @Test
    public void defaultButtonSavesTheDefaultName() {
        MainActivity main = launch();
        endIntro(main);
        // The default button stores the txt_player string as the name.
        touch(main.findViewById(R.id.button_default_name));
        assertEquals(main.getString(R.string.txt_player), new WQuizGamePlay(main).getPlayerStatus().getName());
    }

    @Test
    public void newPlayerCannotSkipTheIntroByTapping() {
        MainActivity main = launch();
        // Tapping the intro video does nothing for a new player: the intro stays and no player is
        // stored.
        main.findViewById(R.id.videoViewIntro).performClick();
        idle(0);
        assertTrue(shown(main, R.id.main_container) instanceof IntroFragment);
        assertNull(new WQuizGamePlay(main).getPlayerStatus());
    }

    @Test
    public void returningPlayerGoesFromTheIntroToTheWorldMap() {
        player("Ada");
        MainActivity main = launch();
        endIntro(main);
        assertTrue(shown(main, R.id.main_container) instanceof WorldMapFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_map_w).getVisibility());
        // A returning player gets the map and start button at once, with no tutorial.
        assertEquals(View.GONE, main.findViewById(R.id.videoViewTutorial).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageButtonStartQuiz).getVisibility());
    }

    @Test
    public void everyRegionButtonOpensItsContinentAndItsBackButtonReturns() {
        MainActivity main = returningPlayer("Ada");
        // Each row holds a region button, the continent fragment it must open and that continent's
        // back button; several continents have two or three region buttons.
        Object[][] regions = {
                {R.id.buttonNorthAmericaDetail, NorthAmericaMapFragment.class, R.id.imageButtonNorthAmericaToWorld},
                {R.id.buttonNorthAmericaDetail2, NorthAmericaMapFragment.class, R.id.imageButtonNorthAmericaToWorld},
                {R.id.buttonSouthAmericaDetail, SouthAmericaMapFragment.class, R.id.imageButtonSouthAmericaToWorld},
                {R.id.buttonEuropeDetail, EuropeMapFragment.class, R.id.imageButtonEuropeToWorld},
                {R.id.buttonEuropeDetail2, EuropeMapFragment.class, R.id.imageButtonEuropeToWorld},
                {R.id.buttonAfricaDetail, AfricaMapFragment.class, R.id.imageButtonAfricaToWorld},
                {R.id.buttonAfricaDetail2, AfricaMapFragment.class, R.id.imageButtonAfricaToWorld},
                {R.id.buttonAsiaDetail, AsiaMapFragment.class, R.id.imageButtonAsiaToWorld},
                {R.id.buttonAsiaDetail2, AsiaMapFragment.class, R.id.imageButtonAsiaToWorld},
                {R.id.buttonAsiaDetail3, AsiaMapFragment.class, R.id.imageButtonAsiaToWorld},
                {R.id.buttonOceaniaDetail, OceaniaMapFragment.class, R.id.imageButtonOceaniaToWorld},
                {R.id.buttonOceaniaDetail2, OceaniaMapFragment.class, R.id.imageButtonOceaniaToWorld},
        };
        // After each return, the world map comes back in mode 1, unlike the mode 2 used inside the
        // quiz, and shows the start button again.
        for (Object[] region : regions) {
            main.findViewById((Integer) region[0]).performClick();
            idle(0);
            assertEquals(region[1], shown(main, R.id.main_container).getClass());
            main.findViewById((Integer) region[2]).performClick();
            idle(0);
            Fragment world = shown(main, R.id.main_container);
            assertTrue(world instanceof WorldMapFragment);
            assertEquals(1, world.getArguments().getInt("mode"));
            assertEquals(View.VISIBLE, main.findViewById(R.id.imageButtonStartQuiz).getVisibility());
        }
    }

    @Test
    public void oneFingerDragsAndTwoFingersZoomAContinentMap() {
        MainActivity main = returningPlayer("Ada");
        main.findViewById(R.id.buttonAfricaDetail).performClick();
        idle(0);
        ImageView map = main.findViewById(R.id.imageViewAfricaMap);

        // A one-finger drag from (100,100) to (130,80) must leave translate values of 30 and -20
        // within 0.01, starting from an unmoved image.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 130, 80, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 130, 80, 0));
        float[] moved = values(map.getImageMatrix());
        assertEquals(30f, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(-20f, moved[Matrix.MTRANS_Y], 0.01f);

        // A new ACTION_DOWN re-snapshots the matrix before the pinch. The fingers start at y 100
        // and 200 and move to 50 and 250, so the span goes from 100 to 200 and both scale values
        // become 2.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Pointer index 1 is shifted into the action's index bits, as for a second finger's down
        // event; getActionMasked strips it back to ACTION_POINTER_DOWN.
        map.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        map.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 50, 250));
        float[] zoomed = values(map.getImageMatrix());
        assertEquals(2f, zoomed[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, zoomed[Matrix.MSCALE_Y], 0.01f);
    }

    @Test
    public void backOnTheWorldMapWarnsThenLeaves() {
        MainActivity main = returningPlayer("Ada");
        // The first Back shows the txt_exit toast and leaves the activity open. A second Back
        // right away, within the two seconds, finishes it.
        main.onBackPressed();
        assertNotEquals(null, ShadowToast.getLatestToast());
        assertEquals(main.getString(R.string.txt_exit), ((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnAContinentMapReturnsToTheWorldMapWithoutTheToast() {
        MainActivity main = returningPlayer("Ada");
        main.findViewById(R.id.buttonEuropeDetail).performClick();
        idle(0);
        // On a continent map, Back pops the back stack to the world map with no toast, so the exit
        // warning belongs to the world map only.
        main.onBackPressed();
        idle(0);
        assertTrue(shown(main, R.id.main_container) instanceof WorldMapFragment);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(main.isFinishing());
    }

    /**
     * Copies a matrix's nine values so they can be read by the Matrix index constants.
     */
    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    // Two fingers on a vertical line at x 100, from top to bottom.
    private static MotionEvent twoFingers(long t, int action, float top, float bottom) {
        // Pointer ids are 0 and 1. obtain takes down and event time, action, pointer count,
        // properties and coords, then meta state, button state, x and y precision of 1, and a
        // device id, edge flags, source and flags of 0.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = top;
        at[1].x = 100;
        at[1].y = bottom;
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
