/*
 * Shows the Oceania map, hands its touches to WQuizImageHandler, and goes back to the world map
 * from its back button. onCreateView reads the mode argument. iniscr binds the views and creates
 * the handler, and only then does hdlcbk attach the listeners that depend on them.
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

public class OceaniaMapFragment extends Fragment {
    private WQuizGamePlay game;
    WQuizImageHandler handle;
    ImageView map;
    ImageButton bck;
    int mode;

    public OceaniaMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        Bundle b = this.getArguments();
        // No arguments leave mode at 0, while arguments without a "mode" key give 1. The world map
        // later gets this same value back.
        if (b != null) mode = b.getInt("mode", 1);

        game=new WQuizGamePlay(getActivity());
        View view=inflater.inflate(R.layout.fragment_oceania_map, container, false);
        iniscr(view);
        hdlcbk();
        return view;
    }
    private void hdlcbk(){
        map.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Whether the touch is consumed depends on what the handler returns.
                return handle.ImageTouchHandle(v,event);
            }
        });
        bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.play_effect(0);
                // A detached fragment has no fragment manager, so the tap then plays the effect
                // and does nothing else.
                if (getFragmentManager() != null) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment frg = new WorldMapFragment();
                    Bundle bundle=new Bundle();
                    bundle.putInt("mode",mode);
                    frg.setArguments(bundle);

                    // Mode 2 shows the map inside map_container, without a back stack entry
                    if(mode==2) ft.replace(R.id.map_container,frg);
                    else  {
                        // For every mode except 2 the whole main container is replaced and a back
                        // stack entry named by txt_main is added, letting back return here.
                        ft.replace(R.id.main_container, frg);
                        ft.addToBackStack(getString(R.string.txt_main));
                    }
                    ft.commit();
                }
            }
        });
    }
    private void iniscr(View view) {
        map=view.findViewById(R.id.imageViewOceaniaMap);
        bck=view.findViewById(R.id.imageButtonOceaniaToWorld);
        // The handler must exist before hdlcbk runs, since the map's touch listener calls it.
        handle=new WQuizImageHandler();
    }
}
