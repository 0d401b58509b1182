/*
 * Shows the Asia map image with touches passed to a WQuizImageHandler, plus a back button that
 * swaps in a WorldMapFragment carrying the same mode. With mode 2 the world map replaces
 * map_container and no back-stack entry is added. Otherwise it replaces main_container and a
 * txt_main entry is pushed, so Back returns here.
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

public class AsiaMapFragment extends Fragment {

    // game play
    private WQuizImageHandler handle;
    private WQuizGamePlay game;
    private int mode;
    // screen component
    private ImageView map;
    private ImageButton bck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mode is read from the arguments, which a restored instance keeps too. A missing key
        // gives 1, while having no arguments leaves it at 0.
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode", 1);
        }
        game = new WQuizGamePlay(getActivity());
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_asia_map, container, false);
        iniscr(view);
        setupListeners();
        return view;
    }

    private void setupListeners() {
        map.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the handler's result as is means true consumes the touch and the image
                // keeps getting the later events of the gesture.
                return handle.ImageTouchHandle(v, event);
            }
        });

        bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.play_effect(0);
                // After the fragment is detached getFragmentManager returns null, and a click then
                // only plays the sound.
                if (getFragmentManager() != null) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    WorldMapFragment fragment = new WorldMapFragment();
                    Bundle mBundle = new Bundle();
                    // The world map receives this mode unchanged, and the same value picks the
                    // target container below.
                    mBundle.putInt("mode", mode);
                    fragment.setArguments(mBundle);
                    if (mode == 2) {
                        fragmentTransaction.replace(R.id.map_container, fragment);
                    } else {
                        fragmentTransaction.replace(R.id.main_container, fragment);
                        fragmentTransaction.addToBackStack(getString(R.string.txt_main));
                    }
                    fragmentTransaction.commit();
                }
            }
        });
    }

    private void iniscr(View view) {
        map = view.findViewById(R.id.imageViewAsiaMap);
        bck = view.findViewById(R.id.imageButtonAsiaToWorld);
        // A new handler is created on every view build.
        handle = new WQuizImageHandler();
    }
}
