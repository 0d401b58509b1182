/*
 * Level-selection screen for the quiz. onCreateView builds a WQuizGamePlay, reads the player and
 * binds the views with lv2–lv7 disabled. levelLock then enables buttons and picks badge images
 * from game.levelLock() and game.ranking(n). Only after that are click listeners attached, and
 * they skip buttons still disabled. A level click starts a QuizFragment in quiz_container with
 * that level number; the other two buttons finish the activity or open the store page.
 */
package com.hb.wquiz.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hb.wquiz.R;
import com.hb.wquiz.models.Player;
import com.hb.wquiz.ultilities.WQuizGamePlay;

public class AchievementFragment extends Fragment {

    /**
     * Supplies player data, the unlock count, per-level ranks and sound effects; a new instance is
     * made on each onCreateView.
     */
    private WQuizGamePlay game;
    private Player player;
    // screen component
    private TextView player_name;
    private ImageButton lv1, lv2, lv3, lv4, lv5, lv6, lv7;
    private ImageButton exit, rate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        game = new WQuizGamePlay(getActivity());
        player = game.getPlayerStatus();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_achievement, container, false);

        // Order matters: setupListeners checks isEnabled, so levelLock must run after binding and
        // before the listeners are attached.
        iniscr(view);
        levelLock();
        setupListeners();
        return view;
    }

    private void setupListeners() {
        player_name.setText(player.getName());

        // lv1 gets its listener unconditionally; iniscr never disables it, so before levelLock its
        // enabled state comes from the layout.
        lv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQuiz(1);
            }
        });

        // Enabled state is fixed once by levelLock, so a level unlocked while this view exists
        // gets no listener until the view is rebuilt.
        if (lv2.isEnabled()) {
            lv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQuiz(2);
                }
            });
        }

        if (lv3.isEnabled()) {
            lv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQuiz(3);
                }
            });
        }

        if (lv4.isEnabled()) {
            lv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQuiz(4);
                }
            });
        }

        if (lv5.isEnabled()) {
            lv5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQuiz(5);
                }
            });
        }

        if (lv6.isEnabled()) {
            lv6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQuiz(6);
                }
            });
        }

        if (lv7.isEnabled()) {
            lv7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQuiz(7);
                }
            });
        }

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity rather than popping this fragment.
                game.play_effect(0);
                getActivity().finish();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open google play to rating
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older devices get the
                // older flag. With NO_HISTORY the store screen is not kept once the user leaves
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                } else {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                }
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Fallback to the store's web page, opened by whatever app handles http links.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" +
                                    getActivity().getPackageName())));
                }
            }
        });
    }

    /**
     * Binds the views; lv2–lv7 start disabled so levelLock only has to enable what is unlocked.
     */
    private void iniscr(View view) {
        player_name = view.findViewById(R.id.txt_player);
        lv1 = view.findViewById(R.id.img_btn_lvl_1);
        lv2 = view.findViewById(R.id.img_btn_lvl_2);
        lv2.setEnabled(false);
        lv3 = view.findViewById(R.id.img_btn_lvl_3);
        lv3.setEnabled(false);
        lv4 = view.findViewById(R.id.img_btn_lvl_4);
        lv4.setEnabled(false);
        lv5 = view.findViewById(R.id.img_btn_lvl_5);
        lv5.setEnabled(false);
        lv6 = view.findViewById(R.id.img_btn_lvl_6);
        lv6.setEnabled(false);
        lv7 = view.findViewById(R.id.img_btn_lvl_7);
        lv7.setEnabled(false);
        exit = view.findViewById(R.id.img_btn_exit);
        rate = view.findViewById(R.id.img_btn_open_rating);
    }

    /**
     * Passes the level under key "lvl" and replaces quiz_container's content, tagged txt_gameplay.
     * The back-stack entry lets Back return to this screen.
     */
    private void startQuiz(int level) {
        game.play_effect(0);

        Bundle reportBundle = new Bundle();
        reportBundle.putInt("lvl", level);

        QuizFragment fragment = new QuizFragment();
        fragment.setArguments(reportBundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.quiz_container, fragment, getString(R.string.txt_gameplay));
        fragmentTransaction.addToBackStack(getString(R.string.txt_quiz));
        fragmentTransaction.commit();
    }

    /**
     * game.levelLock() gives how many levels are unlocked, and the nested checks enable buttons 1
     * through that count: 0 enables none, 3 enables lv1–lv3. For level n the badge is the a image
     * when ranking(n) exceeds 3n, b when it exceeds 3n−1, c when it exceeds 3n−2, and otherwise
     * the start image. For example, ranking(2) = 6 passes 5 < 6 but not 6 < 6, giving junior_b.
     */
    private void levelLock() {
        int level = game.levelLock();
        int rank;
        if (level > 0) {
            lv1.setEnabled(true);
            lv1.setImageResource(R.drawable.elementary_start);
            rank = game.ranking(1);
            // ranking(1) = 2 fails 3 < 2 and 2 < 2 but passes 1 < 2, giving elementary_c; a rank
            // of 1 or less keeps elementary_start.
            if (3 < rank) {
                lv1.setImageResource(R.drawable.elementary_a);
            } else if (2 < rank) {
                lv1.setImageResource(R.drawable.elementary_b);
            } else if (1 < rank) {
                lv1.setImageResource(R.drawable.elementary_c);
            }
            if (1 < level) {
                lv2.setEnabled(true);
                lv2.setImageResource(R.drawable.junior_start);
                rank = game.ranking(2);
                if (6 < rank) {
                    lv2.setImageResource(R.drawable.junior_a);
                } else if (5 < rank) {
                    lv2.setImageResource(R.drawable.junior_b);
                } else if (4 < rank) {
                    lv2.setImageResource(R.drawable.junior_c);
                }
                if (2 < level) {
                    lv3.setEnabled(true);
                    lv3.setImageResource(R.drawable.senior_start);
                    rank = game.ranking(3);
                    if (9 < rank) {
                        lv3.setImageResource(R.drawable.senior_a);
                    } else if (8 < rank) {
                        lv3.setImageResource(R.drawable.senior_b);
                    } else if (7 < rank) {
                        lv3.setImageResource(R.drawable.senior_c);
                    }
                    if (3 < level) {
                        lv4.setEnabled(true);
                        lv4.setImageResource(R.drawable.tertiary_start);
                        rank = game.ranking(4);
                        if (12 < rank) {
                            lv4.setImageResource(R.drawable.tertiary_a);
                        } else if (11 < rank) {
                            lv4.setImageResource(R.drawable.tertiary_b);
                        } else if (10 < rank) {
                            lv4.setImageResource(R.drawable.tertiary_c);
                        }
                        if (4 < level) {
                            lv5.setEnabled(true);
                            lv5.setImageResource(R.drawable.master_start);
                            rank = game.ranking(5);
                            if (15 < rank) {
                                lv5.setImageResource(R.drawable.master_a);
                            } else if (14 < rank) {
                                lv5.setImageResource(R.drawable.master_b);
                            } else if (13 < rank) {
                                lv5.setImageResource(R.drawable.master_c);
                            }
                            if (5 < level) {
                                lv6.setEnabled(true);
                                lv6.setImageResource(R.drawable.doctor_start);
                                rank = game.ranking(6);
                                if (18 < rank) {
                                    lv6.setImageResource(R.drawable.doctor_a);
                                } else if (17 < rank) {
                                    lv6.setImageResource(R.drawable.doctor_b);
                                } else if (16 < rank) {
                                    lv6.setImageResource(R.drawable.doctor_c);
                                }
                                if (6 < level) {
                                    lv7.setEnabled(true);
                                    lv7.setImageResource(R.drawable.academic_start);
                                    rank = game.ranking(7);
                                    // Level 7 has only two grades: a rank above 20 gives
                                    // academic_1 and a rank of exactly 20 gives academic_2.
                                    if (20 < rank) {
                                        lv7.setImageResource(R.drawable.academic_1);
                                    } else if (19 < rank) {
                                        lv7.setImageResource(R.drawable.academic_2);
                                    }
                                    // An unlock count above 7 replaces whatever image level 7's
                                    // rank chose with academic_pro.
                                    if (7 < level) {
                                        lv7.setImageResource(R.drawable.academic_pro);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
