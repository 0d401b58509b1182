/*
 * Plays a bundled intro video, then sends the user to the world map, first asking for a player
 * name when no player status is stored. onCreateView decides whether the player is new, binds the
 * views and starts playback. The listeners set in playIntro lead either to the name form built by
 * createPlayer or straight to goWorldMap. Either name button creates the player, sets three
 * preference flags and then leaves for the map.
 */
package com.hb.wquiz.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hb.wquiz.R;
import com.hb.wquiz.ultilities.WQuizGamePlay;

public class IntroFragment extends Fragment {

    private VideoView videoView;
    private boolean new_player;
    private ConstraintLayout layout_player;
    private TextView txt_welcome, txt_address;
    private EditText playerName;
    private Button btn_default, btn_confirm;
    private WQuizGamePlay game;

    public IntroFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        game = new WQuizGamePlay(getActivity());
        // new_player is only ever set here, each time the view is made: true when no player
        // status exists yet.
        new_player=game.getPlayerStatus()==null;
        View view=inflater.inflate(R.layout.fragment_intro, container, false);
        // Views must be bound first, since playIntro uses videoView and its listeners later reach
        // the name form.
        ini(view);
        playIntro();

        return view;
    }
    private void playIntro(){
        // Builds an android.resource URI from the package name and raw resource id, so the video
        // comes from the app's own resources.
        String path="android.resource://"+ getActivity().getPackageName()+"/"+R.raw.intro;
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // This completion callback is the only path to the name form, so a new player
                // always watches the intro to its end.
                if(new_player) {
                    game.vi_interact(0);
                    createPlayer();
                }
                else  {
                    welcomePlayer();
                }
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap skips the intro only for an existing player; for a new player it does
                // nothing.
                if(!new_player)  welcomePlayer();
            }
        });
    }
    private void welcomePlayer() {
        goWorldMap();
    }

    private void createPlayer(){
        videoView.setVisibility(View.GONE);
        layout_player.setVisibility(View.VISIBLE);
        // Both buttons work alike: ACTION_DOWN plays effect 0 and shows the pressed drawable,
        // ACTION_UP restores it and creates the player, and any other action returns false.
        btn_confirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    game.play_effect(0);
                    btn_confirm.setBackgroundResource(R.drawable.buttons_p);
                    return true;
                }
                else if(event.getAction()==MotionEvent.ACTION_UP){
                    btn_confirm.setBackgroundResource(R.drawable.buttons);
                    // The field text is passed unchecked, so an empty field sends an empty string.
                    game.createPlayer(playerName.getText().toString());
                    // A disabled view stops delivering touches to its OnTouchListener, so a second
                    // tap cannot create the player again.
                    btn_confirm.setEnabled(false);
                    markNewPlayer();
                    goWorldMap();
                    return true;
                }
                else return false;
            }
        });
        btn_default.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    game.play_effect(0);
                    btn_default.setBackgroundResource(R.drawable.buttons_p);
                    return true;
                }
                else if(event.getAction()==MotionEvent.ACTION_UP){
                    btn_default.setBackgroundResource(R.drawable.buttons);
                    game.createPlayer(getString(R.string.txt_player));
                    btn_default.setEnabled(false);
                    markNewPlayer();
                    goWorldMap();
                    return true;
                }
                else return false;
            }
        });
    }
    /**
     * The flags go to the activity's private preferences; apply writes them in the background, so
     * the fragment switch does not wait for disk.
     */
    private void markNewPlayer(){
        SharedPreferences.Editor pref=getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        pref.putBoolean("new_50",true); pref.putBoolean("new_search",true); pref.putBoolean("new_skip",true);
        pref.apply();
    }

    private void goWorldMap(){
        FragmentTransaction ft=getFragmentManager().beginTransaction();
        Fragment frg=new WorldMapFragment();
        Bundle bundle=new Bundle();
        // new_player is still true after creation, so a new player's map receives only "new",
        // while an existing player's receives only mode 0.
        if(new_player) bundle.putBoolean("new",new_player);
        else bundle.putInt("mode",0);
        frg.setArguments(bundle);
        ft.replace(R.id.main_container, frg, getString(R.string.cd_map_w));
        // Pressing back undoes this replace and returns to the intro.
        ft.addToBackStack("MainActivity");
        ft.commit();
    }
    private void ini(View view) {
        videoView=view.findViewById(R.id.videoViewIntro);

        layout_player=view.findViewById(R.id.layout_player);
        txt_welcome=view.findViewById(R.id.textViewWelcome);
        txt_address=view.findViewById(R.id.textViewAddress);
        // Welcome text scales between 18 and 36 sp, the address between 16 and 24 sp, in 1 sp
        // steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txt_welcome,18,36,1,TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txt_address,16,24,1,TypedValue.COMPLEX_UNIT_SP);
        playerName= view.findViewById(R.id.editTextName);
        playerName.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getActivity().onWindowFocusChanged(true);
            }
        });
        btn_default=view.findViewById(R.id.button_default_name);
        btn_confirm=view.findViewById(R.id.button_confirm_name);
    }
}
