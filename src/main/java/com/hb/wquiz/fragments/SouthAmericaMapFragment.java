/*
 * Shows the South America map, passes every touch on it to WQuizImageHandler, and returns to the
 * world map from its back button. The mode read from the arguments is handed on to the world map
 * and decides where it goes: mode 2 swaps it into the map container with no back-stack entry, and
 * any other mode puts it in the main container with one.
 */
package com.hb.wquiz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hb.wquiz.R;
import com.hb.wquiz.ultilities.WQuizGamePlay;
import com.hb.wquiz.ultilities.WQuizImageHandler;

public class SouthAmericaMapFragment extends Fragment
{

    private ImageView map;
    private ImageButton backButton;
    private WQuizImageHandler handle;
    private WQuizGamePlay game;
    private int mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            // A missing key gives 1; with no arguments, mode stays 0, which the back button treats
            // like any mode other than 2.
            mode = bundle.getInt("mode", 1);
        }

        game = new WQuizGamePlay(getActivity());

        View view = inflater.inflate(R.layout.fragment_south_america_map,
                container, false);
        iniscr(view);
        setupListeners();
        return view;
    }

    private void setupListeners()
    {
        map.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The handler's return value decides whether the touch is consumed.
                return handle.ImageTouchHandle(v, event);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                game.play_effect(0);

                // If the fragment is no longer attached when the click arrives, only the sound
                // plays.
                if(getFragmentManager() != null)
                {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    WorldMapFragment worldMapFragment = new WorldMapFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    worldMapFragment.setArguments(bundle);

                    if(mode == 2)
                        transaction.replace(R.id.map_container, worldMapFragment);
                    else
                    {
                        transaction.replace(R.id.main_container, worldMapFragment);
                        transaction.addToBackStack(getString(R.string.txt_main));
                    }
                    transaction.commit();
                }
            }
        });
    }

    private void iniscr(View view)
    {
        map = view.findViewById(R.id.imageViewSouthAmericaMap);
        backButton = view.findViewById(R.id.imageButtonSouthAmericaToWorld);
        // The handler is created here so it exists before setupListeners attaches the touch
        // listener that calls it.
        handle = new WQuizImageHandler();
    }
}
