package com.hb.wquiz.activities;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.hb.wquiz.R;
import com.hb.wquiz.fragments.IntroFragment;
import com.hb.wquiz.fragments.WorldMapFragment;
import com.hb.wquiz.ultilities.ExitToast;

/**
 * Launcher: the intro, then the world map and the continent maps, all in main_container.
 */
public class MainActivity extends FragmentActivity {

    // Toast.LENGTH_SHORT lasts two seconds.
    private static final long EXIT_TIME = 2000;

    private long exitUntil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new IntroFragment())
                    .commit();
        }
    }

    /**
     * On the world map the first Back shows ExitToast and a second one while it shows leaves the
     * app; anywhere else Back pops the back stack.
     */
    @Override
    public void onBackPressed() {
        if (!(getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof WorldMapFragment)) {
            super.onBackPressed();
        } else if (SystemClock.uptimeMillis() < exitUntil) {
            finish();
        } else {
            ExitToast.makeText(this, Toast.LENGTH_SHORT).show();
            exitUntil = SystemClock.uptimeMillis() + EXIT_TIME;
        }
    }
}
