/*
 * Shows the North America map, hands its touches to WQuizImageHandler, and returns to the world
 * map when the back button is pressed. onCreateView reads the mode argument. iniscr then binds the
 * views and creates the handler before hdlcbk installs the listeners that use them.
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

public class NorthAmericaMapFragment extends Fragment {
    private WQuizGamePlay game;
    private WQuizImageHandler handle;
    private ImageView map;
    private int mode;
    private ImageButton bck;

    public NorthAmericaMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        Bundle b = this.getArguments();
        // With no arguments mode stays 0; with arguments lacking "mode" it becomes 1. The value is
        // passed back to WorldMapFragment unchanged.
        if (b != null) mode = b.getInt("mode", 1);

        game=new WQuizGamePlay(getActivity());
        View view=inflater.inflate(R.layout.fragment_north_america_map, container, false);
        iniscr(view);
        hdlcbk();
        return view;
    }
    private void hdlcbk(){
        map.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The handler's return value decides whether the touch is consumed.
                return handle.ImageTouchHandle(v,event);
            }
        });
        bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.play_effect(0);
                // getFragmentManager returns null once the fragment is detached, and then a tap
                // only plays the sound.
                if (getFragmentManager() != null) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment frg = new WorldMapFragment();
                    Bundle bundle=new Bundle();
                    bundle.putInt("mode",mode);
                    frg.setArguments(bundle);

                    // Mode 2 shows the map inside map_container, without a back stack entry
                    if(mode==2) ft.replace(R.id.map_container,frg);
                    else  {
                        // Any mode but 2 replaces the whole main container and adds a back stack
                        // entry named by the txt_main string, so back returns to this map.
                        ft.replace(R.id.main_container, frg);
                        ft.addToBackStack(getString(R.string.txt_main));
                    }
                    ft.commit();
                }
            }
        });
    }
    private void iniscr(View view) {
        map=view.findViewById(R.id.imageViewNorthAmericaMap);
        bck=view.findViewById(R.id.imageButtonNorthAmericaToWorld);
        // Created here so it exists before hdlcbk installs the touch listener that calls it.
        handle=new WQuizImageHandler();
    }
}
