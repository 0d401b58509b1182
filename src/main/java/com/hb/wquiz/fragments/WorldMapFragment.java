/*
 * Shows the world map, where region buttons open a continent map fragment and a start button
 * launches QuizActivity, with a two-part looping tutorial video shown first to new players.
 * onCreateView reads mode and the new-player flag from the arguments before initViews and
 * setupListeners run, because both branch on them. Mode 2 hides the start button and swaps
 * continent maps inside map_container with no back-stack entry; other modes replace main_container
 * and push a back-stack entry. A WQuizGamePlay instance supplies the click sound and the voice
 * clips.
 */
package com.hb.wquiz.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hb.wquiz.R;
import com.hb.wquiz.activities.QuizActivity;
import com.hb.wquiz.ultilities.WQuizGamePlay;

public class WorldMapFragment extends Fragment {

    /**
     * Stays 0 when the fragment has no arguments at all, which makes setupListeners play the
     * greeting once and then set it to 1; a bundle without the key gives 1, and 2 keeps continent
     * maps inside map_container.
     */
    private int mode;
    /**
     * Only true when the "new" argument is true; it turns on the tutorial and is passed on to
     * QuizActivity.
     */
    private boolean new_player;

    private WQuizGamePlay game;

    private VideoView vid;
    private ConstraintLayout map;

    /**
     * Regions can have several touch areas, two for most continents, three for Asia and one for
     * South America, and every button of a region opens the same fragment type.
     */
    private Button
            btnNA, btnNA2,
            btnSA,
            btnEu, btnEu2,
            btnAf, btnAf2,
            btnAs, btnAs2, btnAs3,
            btnOc, btnOc2;

    private ImageButton start;

    public WorldMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Check if user is passing arguments and assign those to variables.
        if (getArguments() != null) {
            mode = getArguments().getInt("mode", 1);
            new_player = getArguments().getBoolean("new", false);
        }

        // Created before setupListeners, whose start-button and tutorial listeners call it for
        // sounds and voice clips.
        game = new WQuizGamePlay(getActivity());

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_world_map,
                container,
                false);

        // initViews must run first: setupListeners attaches listeners to the views it looks up and
        // starts the video whose first clip it sets.
        initViews(rootView);
        setupListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        // ACTION_UP disables the start button to block a second launch, so it is enabled again
        // when the user comes back from the quiz.
        start.setEnabled(true);
        super.onResume();
    }

    private void setupListeners() {
        // Add click listener to each button.
        btnNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new fragment instance, and openMap gives it the current mode.
                openMap(new NorthAmericaMapFragment());
            }
        });
        btnNA2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new NorthAmericaMapFragment());
            }
        });

        btnSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new SouthAmericaMapFragment());
            }
        });

        btnEu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new EuropeMapFragment());
            }
        });
        btnEu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new EuropeMapFragment());
            }
        });

        btnAf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new AfricaMapFragment());
            }
        });
        btnAf2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new AfricaMapFragment());
            }
        });

        btnAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new AsiaMapFragment());
            }
        });
        btnAs2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new AsiaMapFragment());
            }
        });
        btnAs3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new AsiaMapFragment());
            }
        });

        btnOc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new OceaniaMapFragment());
            }
        });
        btnOc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(new OceaniaMapFragment());
            }
        });

        // Every branch returns false, leaving the event unconsumed so the ImageButton's own touch
        // handling still runs after this listener.
        start.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Effect 0 has no case in play_effect, so it plays the default click
                        // sound.
                        game.play_effect(0);
                        start.setImageResource(R.drawable.start_quiz_p);
                        return false;
                    case MotionEvent.ACTION_UP:
                        start.setImageResource(R.drawable.start_quiz);
                        // A disabled view no longer passes touches to this listener, so further
                        // taps cannot start a second QuizActivity until onResume enables it again.
                        start.setEnabled(false);
                        startQuiz();
                        return false;
                }
                return false;
            }
        });

        // New players see the tutorial in two stages: the first clip loops until tapped, the
        // second loops until tapped again, and then the map replaces the video.
        if (new_player) {

            // Continue playing video in loop.
            vid.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Restarting on completion makes the clip loop until the user taps the
                            // video.
                            vid.start();
                        }
                    });

            vid.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Skip current turtorial video and start new one.
                            vid.stopPlayback();
                            // A resource URI built from the package name and the raw resource id,
                            // the same form initViews uses for the first clip.
                            String path = "android.resource://" +
                                    getActivity().getPackageName() +
                                    "/" + R.raw.tutorial_map_2;
                            vid.setVideoURI(Uri.parse(path));

                            // Continue playing video in loop.
                            vid.setOnCompletionListener(
                                    new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            vid.start();
                                        }
                                    });
                            // Replacing the click listener makes the next tap end the tutorial
                            // instead of loading the second clip again.
                            vid.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Stop and hide tutorial
                                            vid.stopPlayback();
                                            vid.setVisibility(View.GONE);
                                            map.setVisibility(View.VISIBLE);
                                        }
                                    }
                            );

                            // Voice clip 2 starts together with the second video, as clip 1 does
                            // with the first.
                            game.vi_interact(2);
                            vid.start();
                        }
                    });

            game.vi_interact(1);
            vid.start();
        } else if (mode == 0) {
            game.vi_interact(3);
            mode = 1;
        }
    }

    private void startQuiz() {
        Intent go_quiz = new Intent(getActivity(), QuizActivity.class);
        // The "new" extra is added only for new players, so QuizActivity finds no such extra for
        // returning players.
        if (new_player) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("new", new_player);
            go_quiz.putExtras(bundle);
        }
        startActivity(go_quiz);
    }

    /**
     * Does nothing when getFragmentManager() returns null, as it can while the fragment is not
     * attached; otherwise it hands the current mode to the new fragment and commits a replace.
     */
    private void openMap(Fragment frag) {

        // Get fragment manager and start a transaction to replace.
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            Bundle args = new Bundle();
            // Each continent fragment gets the mode this fragment holds, so the caller's mode
            // carries on to the next screen.
            args.putInt("mode", mode);
            frag.setArguments(args);

            // In mode 2 the continent map replaces whatever is in map_container, and no back-stack
            // entry is added for it.
            if (mode == 2) {
                transaction.replace(R.id.map_container, frag);
            } else {
                // Replace existing fragment with the new one.
                // Add to backstack to take user back.
                transaction.replace(R.id.main_container, frag);
                // The back-stack entry named by the txt_main string lets Back restore this world
                // map.
                transaction.addToBackStack(getString(R.string.txt_main));
            }
            transaction.commit();
        }
    }

    private void initViews(View rootView) {
        vid = rootView.findViewById(R.id.videoViewTutorial);
        map = rootView.findViewById(R.id.layout_map_w);

        btnNA = rootView.findViewById(R.id.buttonNorthAmericaDetail);
        btnNA2 = rootView.findViewById(R.id.buttonNorthAmericaDetail2);

        btnSA = rootView.findViewById(R.id.buttonSouthAmericaDetail);

        btnEu = rootView.findViewById(R.id.buttonEuropeDetail);
        btnEu2 = rootView.findViewById(R.id.buttonEuropeDetail2);

        btnAf = rootView.findViewById(R.id.buttonAfricaDetail);
        btnAf2 = rootView.findViewById(R.id.buttonAfricaDetail2);

        btnAs = rootView.findViewById(R.id.buttonAsiaDetail);
        btnAs2 = rootView.findViewById(R.id.buttonAsiaDetail2);
        btnAs3 = rootView.findViewById(R.id.buttonAsiaDetail3);

        btnOc = rootView.findViewById(R.id.buttonOceaniaDetail);
        btnOc2 = rootView.findViewById(R.id.buttonOceaniaDetail2);

        start = rootView.findViewById(R.id.imageButtonStartQuiz);
        // The start button is removed from the layout in mode 2, leaving only the region buttons.
        if (mode == 2)
            start.setVisibility(View.GONE);

        // For a new player the map is hidden behind the tutorial video; only the first clip's URI
        // is set here, and playback begins in setupListeners.
        if (new_player) {
            map.setVisibility(View.GONE);
            vid.setVisibility(View.VISIBLE);
            String path = "android.resource://" +
                    getActivity().getPackageName() + "/" + R.raw.tutorial_map_1;
            vid.setVideoURI(Uri.parse(path));
        }
    }
}
