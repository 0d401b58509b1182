/*
 * Runs one timed quiz level. The level's quizzes and answers come from a WQuizGamePlay object and
 * are shown one at a time. Each confirmed answer is marked, and when the last quiz is done or the
 * clock runs out the score goes to a ranking screen. onCreateView sets up the game state once per
 * instance, then iniscr binds the views and setupListeners starts the music and clock, shows the
 * first quiz and wires every control. One countDownTimer field is shared by the game clock, the
 * 30-second search browser and the 3-second saving pause, so each replaces the one before. The
 * field time carries the remaining game time across pauses for the map, the browser and the ads.
 */
package com.hb.wquiz.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.hb.wquiz.R;
import com.hb.wquiz.models.Answer;
import com.hb.wquiz.models.Quiz;
import com.hb.wquiz.ultilities.WQuizGamePlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 */
public class QuizFragment extends Fragment {

    /**
     * Game helper for this level, used for quizzes, answers, marking, timing, sound and saving.
     * Its being non-null tells onCreateView that this instance's state is already set up.
     */
    private WQuizGamePlay game;

    /**
     * Answers of the current quiz in row order: index 0 to 3 fill rows A to D, and each row's
     * click handler reads the A_p of the same index. quizSkip refills this list in place for each
     * new quiz.
     */
    private List<Answer> answers;
    /**
     * The four row texts with their typed places, built when an order quiz is marked; clrscr
     * empties it for each quiz, so marking_order sees only the current four.
     */
    private List<Answer> orderedAnswers;

    /**
     * Interstitial ad from the last filled request; set to null when a request is not filled, and
     * checked by triumph at the end of a level.
     */
    private AdColonyInterstitial interstitial;
    /**
     * Rewarded ad for the search tool; closing it refills the searches to three.
     */
    private AdColonyInterstitial search_reward;
    /**
     * Count of finished levels, kept in preferences under "interstitial"; triumph shows the
     * interstitial only when this is a multiple of three, before adding one.
     */
    private  int interstitial_count;
    /**
     * Web searches left in this fragment instance; it starts at three and closeBrowser takes one
     * off each time the browser closes.
     */
    private  int search_count;

    /**
     * Preferences private to the hosting activity, holding the interstitial count and the
     * first-use flags of the three help tools.
     */
    private SharedPreferences preferences;

    /**
     * True while the hide-two-answers help is still unused in this view; clrscr turns its button
     * back on only while this holds.
     */
    private Boolean help_50;
    private Boolean new_player;
    private Boolean facebookInstalled;
    private Boolean twitterInstalled;
    /**
     * True while the map overlay covers the gameplay; the map button's touch handler picks its
     * image and action from it.
     */
    private Boolean show_map;
    /**
     * Set the first time the score equals pass_1, so the target sound plays only once per
     * instance.
     */
    private Boolean reach_target;
    /**
     * First-use flags of the three helps: while true, the help shows an explanation dialog instead
     * of running.
     */
    private Boolean new_50;
    private Boolean new_search;
    private Boolean new_skip;
    /**
     * Whether the rewarded search ad may still be offered; cleared when its request is not filled
     * or after its reward has been used once.
     */
    private Boolean searchads;

    /**
     * Screenshot made by quiz_screenshot just before it is handed to game.share.
     */
    private Bitmap bitmap;

    private Quiz quiz;
    private Answer answer;

    /**
     * Remaining game time in milliseconds, stored on each tick. Zero means no countdown has run
     * yet, so startGameTimer uses the level's full time.
     */
    private long time;

    /**
     * Level number from the arguments, 1 when there are none; it picks the badge, the target text,
     * the music and the time.
     */
    private int lvl;
    private int score;
    /**
     * Number of quizzes in the level, which is also the full mark: both counters show "/ star",
     * and a score equal to it earns the star.
     */
    private int star;
    /**
     * Two score thresholds from game.passmark(). quizMark colors the score on reaching each one,
     * and endGame plays the pass sound at or above either.
     */
    private int pass_1;
    private int pass_2;
    /**
     * Zero-based index of the quiz on screen; the player sees it as pos + 1.
     */
    private int pos;
    /**
     * Set by resetBoxInput from the places already typed into the other boxes; a value of 4 makes
     * the next typed place open the confirm dialog.
     */
    private int box_count;

    private TextView quiz_text;
    private TextView quiz_pass;
    private TextView quiz_count;
    private TextView mark;
    private TextView mark_star;
    private TextView mark_target;
    private TextView clock;
    private TextView browse_clock;
    private TextView txt_search_count;
    private ImageView selectImageA;
    private ImageView selectImageB;
    private ImageView selectImageC;
    private ImageView selectImageD;
    private TextView answer_a;
    private TextView answer_b;
    private TextView answer_c;
    private TextView answer_d;
    private ImageView img_save;
    private ImageView star_score;
    private ImageView level;
    private ImageView img_search;
    private ImageView img_add_search;
    private ImageView quiz_flag;
    private ImageButton help50;
    private ImageButton skip;
    /**
     * A layout used as the search button; it is enabled and disabled like the image buttons.
     */
    private ConstraintLayout search;
    private ImageButton share;
    private ImageButton map;
    private ImageButton media;
    private EditText box_1;
    private EditText box_2;
    private EditText box_3;
    private EditText box_4;
    /**
     * Holds the world map fragment while the map is shown; clrscr and closeBrowser hide it.
     */
    private FrameLayout map_container;
    private ConstraintLayout quiz_gameplay;
    private ConstraintLayout browser;
    private ImageButton close;
    private WebView webView;

    private View rootView;
    /**
     * The one running timer: the game clock, the browser clock or the saving pause, depending on
     * the screen.
     */
    private CountDownTimer countDownTimer;
    /**
     * Player for the current quiz's sound clip, and also for the end-of-level sound in triumph.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer helpPlayer;
    private AnimationDrawable save;
    private InputMethodManager inputMethodManager;

    /**
     * Which answer row was tapped. confirm reads these in A to D order to name the choice, and
     * clrscr resets all four for each quiz.
     */
    private Boolean answerASelected;
    private Boolean answerBSelected;
    private Boolean answerCSelected;
    private Boolean answerDSelected;

    public QuizFragment() {
        // Required empty public constructor
    }

    /**
     * Sets up the game state on the first call, requests both ads, inflates the layout and hands
     * it to iniscr and then setupListeners. iniscr must run first, because the listeners and
     * showQuiz use the views it binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Game state is set up once per fragment instance; a restored instance sets it up again
        // from its arguments.
        if (game == null) {
            Bundle bundle = getArguments();

            try {
                // Any failure to get the activity's preferences is only logged.
                preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bundle != null) {
                // With arguments, the level, the new-player flag and the running score come from
                // the bundle. The ad counter and the first-use flags come from preferences,
                // defaulting to a counter of 0 and first use true, and the search ad starts as
                // offered.
                lvl = bundle.getInt("lvl", 1);
                new_player = bundle.getBoolean("new", false);
                score = bundle.getInt("score", 0);

                interstitial_count = preferences.getInt("interstitial", 0);
                new_50 = preferences.getBoolean("new_50", true);
                new_search = preferences.getBoolean("new_search", true);
                new_skip = preferences.getBoolean("new_skip", true);
                searchads = true;
            }else {
                // Without arguments the level starts at level 1 with a score of 0.
                score = 0;
                lvl = 1;
                new_player = false;
            }

            // The game object is built for the level before star, the thresholds or any quiz are
            // read from it.
            game = new WQuizGamePlay(getActivity(),lvl);
            star = game.starMark();
            pass_1 = game.passmark().get(0);
            pass_2 = game.passmark().get(1);

            // Fresh per-level state: the first quiz, no target reached, no boxes counted, and a
            // time of 0 so the clock starts at full length.
            pos = 0;
            reach_target = false;
            box_count = 0;
            time = 0;

            search_count =3;

            // The first quiz and its answers are loaded here; showQuiz, called from
            // setupListeners, puts them on screen.
            quiz = game.showQuiz(pos);
            answers = game.showAnswer(quiz.getId());
            orderedAnswers = new ArrayList<Answer>();

            try {
                // The share button is shown if either of these two apps is installed; a failed
                // check counts as not installed.
                facebookInstalled = game.checkAppInstall("com.facebook.katana",getActivity().getPackageManager());
            } catch (Exception e) {
                facebookInstalled = false;
            }

            try {
                twitterInstalled = game.checkAppInstall("com.twitter.android",getActivity().getPackageManager());
            } catch (Exception e) {
                twitterInstalled = false;
            }

            // Kept to hide the soft keyboard from the order boxes.
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        }

        // Both ads are requested on every view creation, and their listeners store what loads in
        // the ad fields.
        interstitialInitiate();
        rewardSearchInitiate();

            rootView = inflater.inflate(R.layout.fragment_quiz, container, false);

        iniscr();
        setupListeners();

        return rootView;
    }

    /**
     * Reports whether the device has a network, to enable or dim the search tool. On API 23 and
     * up, any active network whose capabilities can be read counts as connected. Older versions
     * check the Wi-Fi and mobile network info.
     */
    public boolean isConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities == null) {
                return false;
            } else {
                return true;
            }

        } else {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo == null && mobileInfo == null) {
                return false;
            }
            // Either a connected Wi-Fi or a connected mobile network counts.
            if (wifiInfo != null && wifiInfo.isConnected()) {
                return true;
            }
            return mobileInfo != null && mobileInfo.isConnected();
        }
    }

    /**
     * Counts one finished level and saves it straight away, so the next level's arguments path
     * reads the new value from preferences.
     */
    private void saveInterstitialCount(){
        interstitial_count++;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("interstitial", interstitial_count);
        editor.apply();
    }

    /**
     * Requests the rewarded ad for extra searches. While it plays, the music is muted and the game
     * clock stopped. When it closes, the clock resumes from the stored remaining time, searches
     * refill to three and the offer is withdrawn, so the reward can be earned once per instance.
     */
    private void rewardSearchInitiate(){
        final AdColonyInterstitialListener searchListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                search_reward = ad;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                searchads =false;
                super.onRequestNotFilled(zone);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                mutebgm();
                countDownTimer.cancel();

                super.onOpened(ad);
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                soundbgm();
                startGameTimer();
                search_count=3;
                searchads=false;
                // The add icon gives way to the search count again, matching what clrscr shows
                // when searches are left.
                img_add_search.setVisibility(View.GONE);
                txt_search_count.setVisibility(View.VISIBLE);
                txt_search_count.setText("x".concat(String.valueOf(search_count)));
                super.onClosed(ad);
            }
        };
        AdColony.requestInterstitial(getString(R.string.adcolony_zone_id_reward_search), searchListener);
    }

    /**
     * Requests the interstitial shown after some levels. An unfilled request leaves the field
     * null, so triumph falls back to the saving pause. Closing the ad also starts that pause,
     * which then leads to the ranking.
     */
    private void interstitialInitiate(){
        final AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                interstitial = ad;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                interstitial =null;
                super.onRequestNotFilled(zone);
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                showSaving();
                super.onClosed(ad);
            }
        };
        AdColony.requestInterstitial(getString(R.string.adcolony_zone_id_interstitial), listener);
    }

    /**
     * Starts the level's music and shows the current quiz, then wires the controls. The clock
     * starts only if no timer exists yet, that is on the first view of this instance. Must run
     * after iniscr has bound the views.
     */
    private void setupListeners() {

        playbgm();

        if (countDownTimer == null){
            startGameTimer();
        }

        showQuiz();

        // Tapping an answer's text and tapping its letter image do the same thing. The letter is
        // marked as chosen and the select sound plays. An Answer is built from the row's text and
        // the A_p at the same index in answers. All answers are then locked and confirmation is
        // asked, so a second pick cannot happen while the dialog is open.
        answer_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageA.setImageResource(R.drawable.select_a);
                playse(1);
                answerASelected = true;

                // A new Answer for each tap keeps an earlier pick out of this one; quizMark hands
                // it to marking_normal.
                answer = new Answer();
                answer.setAnswer(answer_a.getText().toString());
                answer.setA_p(answers.get(0).getA_p());

                antiClickAnswer();
                confirm();
            }
        });

        answer_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageB.setImageResource(R.drawable.select_b);
                playse(1);
                answerBSelected = true;

                answer = new Answer();
                answer.setAnswer(answer_b.getText().toString());
                answer.setA_p(answers.get(1).getA_p());

                antiClickAnswer();
                confirm();
            }
        });

        answer_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageC.setImageResource(R.drawable.select_c);
                playse(1);
                answerCSelected = true;

                answer = new Answer();
                answer.setAnswer(answer_c.getText().toString());
                answer.setA_p(answers.get(2).getA_p());

                antiClickAnswer();
                confirm();
            }
        });

        answer_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageD.setImageResource(R.drawable.select_d);
                playse(1);
                answerDSelected = true;

                answer = new Answer();
                answer.setAnswer(answer_d.getText().toString());
                answer.setA_p(answers.get(3).getA_p());

                antiClickAnswer();
                confirm();
            }
        });

        // The letter image repeats its row's text listener, so either one can be tapped to choose.
        selectImageA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageA.setImageResource(R.drawable.select_a);
                playse(1);
                answerASelected = true;

                answer = new Answer();
                answer.setAnswer(answer_a.getText().toString());
                answer.setA_p(answers.get(0).getA_p());

                antiClickAnswer();
                confirm();
            }
        });

        selectImageB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageB.setImageResource(R.drawable.select_b);
                playse(1);
                answerBSelected = true;

                answer = new Answer();
                answer.setAnswer(answer_b.getText().toString());
                answer.setA_p(answers.get(1).getA_p());

                antiClickAnswer();
                confirm();
            }
        });

        selectImageC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageC.setImageResource(R.drawable.select_c);
                playse(1);
                answerCSelected = true;

                answer = new Answer();
                answer.setAnswer(answer_c.getText().toString());
                answer.setA_p(answers.get(2).getA_p());

                antiClickAnswer();
                confirm();
            }
        });

        selectImageD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageD.setImageResource(R.drawable.select_d);
                playse(1);
                answerDSelected = true;

                answer = new Answer();
                answer.setAnswer(answer_d.getText().toString());
                answer.setA_p(answers.get(3).getA_p());

                antiClickAnswer();
                confirm();
            }
        });

        // Focusing a box empties it and works out again which places are still free, so a box can
        // be retyped and only unused digits are accepted.
        box_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    box_1.getText().clear();
                    resetBoxInput();
                }
            }
        });

        box_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // submitOrder decides whether this entry finishes the order; box_count is compared
            // with its earlier value to hide this box's keyboard if it grew.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int past_count = box_count;

                String t = box_1.getText().toString();
                submitOrder(t);

                if (box_count > past_count) {
                    inputMethodManager.hideSoftInputFromWindow(box_1.getWindowToken(), 0);
                }
            }

            // After any change, the keyboard is hidden and all boxes lose focus, so the next box
            // has to be tapped, which runs resetBoxInput again.
            @Override
            public void afterTextChanged(Editable editable) {
                clearKeyBoard();
            }
        });

        // Any system UI visibility change is passed to the activity as a loss of window focus;
        // what follows depends on the activity's own handling.
        box_1.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                getActivity().onWindowFocusChanged(false);
            }
        });

        // Boxes 2 to 4 repeat box 1's three listeners, each for its own field.
        box_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    box_2.getText().clear();
                    resetBoxInput();
                }
            }
        });

        box_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int past_count = box_count;

                String t = box_2.getText().toString();
                submitOrder(t);

                if (box_count > past_count) {
                    inputMethodManager.hideSoftInputFromWindow(box_2.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearKeyBoard();
            }
        });

        box_2.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                getActivity().onWindowFocusChanged(false);
            }
        });

        box_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    box_3.getText().clear();
                    resetBoxInput();
                }
            }
        });

        box_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int past_count = box_count;

                String t = box_3.getText().toString();
                submitOrder(t);

                if (box_count > past_count) {
                    inputMethodManager.hideSoftInputFromWindow(box_3.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearKeyBoard();
            }
        });

        box_3.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                getActivity().onWindowFocusChanged(false);
            }
        });

        box_4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    box_4.getText().clear();
                    resetBoxInput();
                }
            }
        });

        box_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int past_count = box_count;

                String t = box_4.getText().toString();
                submitOrder(t);

                if (box_count > past_count) {
                    inputMethodManager.hideSoftInputFromWindow(box_4.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearKeyBoard();
            }
        });

        box_4.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                getActivity().onWindowFocusChanged(false);
            }
        });


        // Pressing shows the pressed image for the current state, and releasing switches between
        // the map and the quiz. Returning false leaves the button's own touch handling in place.
        map.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playse(0);
                        if (show_map) {
                            map.setImageResource(R.drawable.hide_map_p);
                        } else {
                            map.setImageResource(R.drawable.view_map_p);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (show_map) {
                            map.setImageResource(R.drawable.hide_map);
                            hideMap();
                        } else {
                            map.setImageResource(R.drawable.view_map);
                            viewMap();
                        }

                        break;
                }

                return false;
            }
        });

        // On first use, an explanation dialog whose OK runs help50 is shown, and the flag is saved
        // as seen in preferences. Later uses play a voice clip and run help50 when it ends.
        help50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playse(0);

                if (new_50) {
                    confirm_help("50");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("new_50", false);
                    editor.apply();
                }else{
                    vi_help(2);
                }
            }
        });

        // On first use, search is explained and marked as seen, both in preferences and in memory.
        // Later, with searches left, a voice clip plays and then the browser opens. With none
        // left, the rewarded ad is offered while still available; otherwise the tool is disabled.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playse(0);
                if (new_search){
                    confirm_help("search");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("new_search", false);
                    editor.apply();
                    new_search = false;
                }else{
                    if (search_count > 0) {
                        vi_help(1);
                    }else{
                        if (searchads){
                            AlertDialog.Builder add_search_dialog = new AlertDialog.Builder(getActivity());
                            add_search_dialog.setTitle(getString(R.string.txt_get_search_title));
                            add_search_dialog.setMessage(getString(R.string.txt_get_search_message));

                            // OK
                            add_search_dialog.setPositiveButton(getString(R.string.txt_positive),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // An ad that never loaded or has expired cannot be
                                            // shown, so the tool is disabled instead.
                                            if (search_reward == null || search_reward.isExpired()) {
                                                disableSearchReward();
                                            }else {
                                                search_reward.show();
                                            }
                                        }
                                    });

                            // Cancel
                            add_search_dialog.setNegativeButton(getString(R.string.txt_negative),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            add_search_dialog.create().show();
                        }else{
                            disableSearchReward();
                        }

                    }
                }
            }
        });

        // On first use, skip is explained through a dialog whose OK runs helpSkip; later uses skip
        // at once.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playse(0);
                if (new_skip){
                    confirm_help("skip");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("new_skip", false);
                    editor.apply();
                }else{
                    helpSkip();
                }
            }
        });

        // The screenshot is taken just before sharing, so the bitmap shows the screen as it is
        // now.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    playse(0);
                    quiz_screenshot();
                    game.share(bitmap);
            }
        });
    }

    /**
     * Finds which places 1 to 4 are not yet typed in any box and limits all four boxes to those
     * digits. Each box whose text parses to a still-free place removes that place. box_count
     * becomes 5 minus the places left, and is left unchanged when no box holds one. Example: boxes
     * 1 to 3 hold 2, 4 and 1 and box 4 was just cleared. Only "3" remains and box_count is 5 - 1 =
     * 4, so typing 3 completes the order.
     */
    private void resetBoxInput(){
        List<Integer> availableOrder = new ArrayList<Integer>();

        for (int i = 0; i < 4; i++) {
            availableOrder.add( i+1 );
        }

        int in_1 = 0,
                in_2 = 0,
                in_3 = 0,
                in_4 = 0;

        // Empty or non-numeric text leaves the value at 0, which is never in the list and so frees
        // no place.
        try {
            in_1 = Integer.valueOf(box_1.getText().toString());
        }catch (Exception e){}

        try {
            in_2 =  Integer.valueOf(box_2.getText().toString());
        }catch (Exception e){}

        try {
            in_3 =  Integer.valueOf(box_3.getText().toString());
        }catch (Exception e){}

        try {
            in_4 = Integer.valueOf(box_4.getText().toString());
        }catch (Exception e){}

        StringBuilder numbers = new StringBuilder();

        // A digit repeated in a later box finds its place already removed and is not counted
        // again.
        if ( availableOrder.contains(in_1)){
            int temp = availableOrder.indexOf(in_1);
            availableOrder.remove(temp);

            box_count = 5 - availableOrder.size();
        }

        if ( availableOrder.contains(in_2)){
            int temp = availableOrder.indexOf(in_2);
            availableOrder.remove(temp);

            box_count = 5 - availableOrder.size();
        }

        if ( availableOrder.contains(in_3)){
            int temp = availableOrder.indexOf(in_3);
            availableOrder.remove(temp);

            box_count = 5 - availableOrder.size();
        }

        if ( availableOrder.contains(in_4)){
            int temp = availableOrder.indexOf(in_4);
            availableOrder.remove(temp);

            box_count = 5 - availableOrder.size();
        }

        for (int i = 0; i < availableOrder.size(); i++){
            numbers.append(availableOrder.get(i));
        }

        Log.i("box_input", "BoxInput: " + String.valueOf(numbers));
        Log.i("box_input", "box_count: " + String.valueOf(box_count));

        // All four boxes get the same set of allowed digits.
        box_1.setKeyListener(DigitsKeyListener.getInstance(numbers.toString()));
        box_2.setKeyListener(DigitsKeyListener.getInstance(numbers.toString()));
        box_3.setKeyListener(DigitsKeyListener.getInstance(numbers.toString()));
        box_4.setKeyListener(DigitsKeyListener.getInstance(numbers.toString()));
    }

    private void playse(int index){
        game.play_effect(index);
    }

    private void playbgm(){
        game.playback(lvl);
    }

    private void mutebgm(){
        game.mute_playback();
    }

    private void soundbgm(){
        game.sound_playback();
    }

    /**
     * Box input counts only on order quizzes (types 2 and 5), where the boxes are shown. Empty
     * text, as left by clearing a box, is ignored. A box_count of 4 means the other three boxes
     * held distinct places when this one was focused, so this entry completes the order and opens
     * the confirm dialog.
     */
    private void submitOrder(String t) {
        if(quiz.getType() == 2 || quiz.getType() == 5) {
            if (!t.equals("")) {
                if (4 == box_count) {
                    confirm();
                }
                playse(1);
            }
        }
    }

    /**
     * Pauses the game clock and shows a web search for the question text in the in-app WebView for
     * 30 seconds. The browser timer takes the game timer's place in the shared field, and both its
     * finish and the close button lead to closeBrowser.
     */
    private void startBrowser(){
        countDownTimer.cancel();

        search.setEnabled(false);

        // The question text is URL-encoded into the search query.
        String url = "https://www.google.com/search?q=".concat(Uri.encode(quiz_text.getText().toString()));

        webView.setVisibility(View.VISIBLE);
        close.setVisibility(View.VISIBLE);
        browse_clock.setVisibility(View.VISIBLE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);

        // Thirty 1000 ms ticks. Once less than 11000 ms remain, the browser clock turns the
        // star-mark color.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long l) {
                // The browser clock shows the game's timer text without its first four characters.
                browse_clock.setText(game.quizTimer(l).substring(4));
                if (l<11000) {
                    browse_clock.setTextColor(getActivity().getResources().getColor(R.color.colorStarMark) );
                }
            }

            @Override
            public void onFinish() {
                closeBrowser();
            }
        };

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBrowser();
            }
        });

        browser.setVisibility(View.VISIBLE);
        quiz_gameplay.setVisibility(View.GONE);
        countDownTimer.start();
    }

    /**
     * Ends a search. The browser timer stops, the page is blanked so it stops loading, the
     * gameplay returns, one search is used up and the game clock restarts from the stored
     * remaining time. Example: with one search left, the count drops to 0 and the counter gives
     * way to the add icon. If the rewarded ad is no longer on offer, the tool is also disabled.
     */
    private void closeBrowser(){
        countDownTimer.cancel();

        webView.loadUrl("about:blank");

        webView.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        browse_clock.setVisibility(View.GONE);
        map_container.setVisibility(View.GONE);
        quiz_gameplay.setVisibility(View.VISIBLE);

        search.setEnabled(true);
        search_count-=1;

        if (search_count >0){
            txt_search_count.setText("x".concat(String.valueOf(search_count)));
        }else{
            txt_search_count.setVisibility(View.GONE);
            img_add_search.setVisibility(View.VISIBLE);
            if (!searchads){
                disableSearchReward();
            }
        }

        startGameTimer();

    }

    /**
     * Turns the search tool off and swaps in its disabled icons, with the add icon shown in place
     * of the count.
     */
    private void disableSearchReward(){
        search.setEnabled(false);
        txt_search_count.setVisibility(View.GONE);
        img_add_search.setVisibility(View.VISIBLE);
        img_search.setImageResource(R.drawable.search_d);
        img_add_search.setImageResource(R.drawable.search_a_d);
    }

    /**
     * Builds the first-use explanation for the help named "50", "search" or "skip", with the title
     * extended by a once-only or a limited note. Only the OK button runs the help; Cancel just
     * closes the dialog. For search with no searches left, the rewarded ad is offered instead.
     */
    private void confirm_help(String h){
        AlertDialog.Builder confirm_help = new AlertDialog.Builder(getActivity());

        StringBuilder title = new StringBuilder(getString(R.string.txt_confirm_help_title));
        switch(h){
            case "50":
                title.append(" ").append(getActivity().getString(R.string.txt_once));
                confirm_help.setMessage(getString(R.string.txt_confirm_help_message_50));
                confirm_help.setPositiveButton(getString(R.string.txt_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        help50();
                    }
                });

                // Cancel
                confirm_help.setNegativeButton(getString(R.string.txt_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case "search":
                title.append(" ").append(getActivity().getString(R.string.txt_limited));
                if (search_count > 0) {
                    confirm_help.setMessage(getString(R.string.txt_confirm_help_message_search));
                    confirm_help.setPositiveButton(getString(R.string.txt_start), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startBrowser();
                        }
                    });

                    confirm_help.setNegativeButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }else{
                    AlertDialog.Builder add_search_dialog = new AlertDialog.Builder(getActivity());
                    add_search_dialog.setTitle(getString(R.string.txt_get_search_title));
                    add_search_dialog.setMessage(getString(R.string.txt_get_search_message));

                    // OK
                    add_search_dialog.setPositiveButton(getString(R.string.txt_positive),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (search_reward != null && !search_reward.isExpired()) {
                                        search_reward.show();
                                    }else{
                                        disableSearchReward();
                                    }
                                }
                            });

                    // Cancel
                    add_search_dialog.setNegativeButton(getString(R.string.txt_negative),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    add_search_dialog.create().show();

                }

                break;
            case "skip":
                title.append(" ").append(getActivity().getString(R.string.txt_once));
                confirm_help.setMessage(getString(R.string.txt_confirm_help_message_skip));
                confirm_help.setPositiveButton(getString(R.string.txt_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        helpSkip();
                    }
                });

                // Cancel
                confirm_help.setNegativeButton(getString(R.string.txt_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
        }
        confirm_help.setTitle(title.toString());
        confirm_help.create().show();
    }

    /**
     * Hides two randomly chosen wrong answers, those with an A_p of 0, by matching their text
     * against the four rows, then plays the help sound and disables the tool. The first pick is
     * removed before the second, so the two are distinct. The quiz needs at least two wrong
     * answers, since nextInt rejects a bound of 0. Example: with wrong answers at B, C and D,
     * picking index 1 and then 0 hides C and then B.
     */
    private void help50(){
            List<Answer> select = new ArrayList<Answer>();
            List<Answer> wrongAnswers = new ArrayList<Answer>();
            for (int i=0;i<answers.size();i++){
                Answer ans = answers.get(i);
                if (ans.getA_p() == 0){
                    wrongAnswers.add(ans);
                }
            }

            Random rand = new Random();

            int pos1 = rand.nextInt(wrongAnswers.size());
            select.add(wrongAnswers.get(pos1));
            wrongAnswers.remove(pos1);

            int pos2 = rand.nextInt(wrongAnswers.size());
            select.add(wrongAnswers.get(pos2));

            for (int i=0;i<select.size();i++){
                // Matching is by text, so any row whose text equals a picked answer is hidden
                // together with its letter image.
                if (answer_a.getText().toString().equals(select.get(i).getAnswer())){
                    answer_a.setVisibility(View.GONE);
                    selectImageA.setVisibility(View.GONE);
                }
                if (answer_b.getText().toString().equals(select.get(i).getAnswer())){
                    answer_b.setVisibility(View.GONE);
                    selectImageB.setVisibility(View.GONE);
                }
                if (answer_c.getText().toString().equals(select.get(i).getAnswer())){
                    answer_c.setVisibility(View.GONE);
                    selectImageC.setVisibility(View.GONE);
                }
                if (answer_d.getText().toString().equals(select.get(i).getAnswer())){
                    answer_d.setVisibility(View.GONE);
                    selectImageD.setVisibility(View.GONE);
                }
            }

            game.play_effect(2);

            // Clearing help_50 keeps clrscr from turning the button back on for later quizzes in
            // this view.
            help_50= false;

            help50.setEnabled(false);
            help50.setImageResource(R.drawable.help_50_d);
    }

    /**
     * Skips the current quiz as if it were answered right, then disables the skip button for the
     * rest of this view, since clrscr never turns it back on.
     */
    private void helpSkip(){
        // The point comes first, so a skip on the last quiz counts in the score that endGame saves.
        score+=1;
        mark.setText(String.valueOf(score));
        quizSkip();

        skip.setEnabled(false);
        skip.setImageResource(R.drawable.quiz_skip_d);
    }

    /**
     * Shows the world map, in mode 2, in the map container over the hidden gameplay, and stops the
     * clock. The remaining time stays in the field time for hideMap.
     */
    private void viewMap(){
        map.setImageResource(R.drawable.hide_map);

        Bundle bundle = new Bundle();
        bundle.putInt("mode", 2);

        WorldMapFragment worldMapFragment = new WorldMapFragment();
        worldMapFragment.setArguments(bundle);

        FragmentTransaction tr = getFragmentManager().beginTransaction();
        tr.replace(R.id.map_container, worldMapFragment);
        tr.commit();

        map_container.setVisibility(View.VISIBLE);
        quiz_gameplay.setVisibility(View.GONE);

        show_map = true;

        countDownTimer.cancel();
    }

    /**
     * Returns to the gameplay and restarts the clock from the remaining time kept while the map
     * was open.
     */
    private void hideMap(){
        map.setImageResource(R.drawable.view_map);

        map_container.setVisibility(View.GONE);
        quiz_gameplay.setVisibility(View.VISIBLE);

        show_map = false;

        startGameTimer();
    }

    /**
     * Builds a new countdown in the shared field and starts it. Example: a clock paused after the
     * tick at 75000 ms restarts at 75000 ms rather than at the level's full time. Under 11000 ms
     * the clock turns the star-mark color; at zero the answers are locked and the level ends.
     */
    private void startGameTimer(){
        // Resume from the remaining time, or start a fresh countdown for the level
        long duration = time == 0 ? game.quizTime(lvl) : time;

        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long l) {
                // The field time keeps the remaining milliseconds.
                time = l;
                clock.setText(game.quizTimer(l));
                if (time <11000) {
                    // The color change is guarded because getActivity() returns null once the
                    // fragment is detached while a tick is still pending.
                    try {
                        clock.setTextColor(getActivity().getResources().getColor(R.color.colorStarMark));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                antiClickAnswer();
                endGame();
            }
        };
        countDownTimer.start();

    }

    /**
     * Binds every view from the inflated layout and sets what stays the same across quizzes: the
     * counters, the level badge and target text, the box typeface, share visibility, the saving
     * animation and the offline dimming of search. It also sets help_50 back to true, so
     * hide-two-answers is available again on each new view.
     */
    private void iniscr(){
        quiz_gameplay = rootView.findViewById(R.id.layout_gameplay);

        clock = rootView.findViewById(R.id.txt_clk);

        quiz_text = rootView.findViewById(R.id.txt_qb);

        selectImageA = rootView.findViewById(R.id.img_aah);
        selectImageB = rootView.findViewById(R.id.img_abh);
        selectImageC = rootView.findViewById(R.id.img_ach);
        selectImageD = rootView.findViewById(R.id.img_adh);

        answer_a = rootView.findViewById(R.id.txt_aa);
        answer_b = rootView.findViewById(R.id.txt_ab);
        answer_c = rootView.findViewById(R.id.txt_ac);
        answer_d = rootView.findViewById(R.id.txt_ad);

        // The question text auto-sizes between 11 and 18 sp in 1 sp steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                quiz_text, 11, 18, 1, TypedValue.COMPLEX_UNIT_SP);

        quiz_pass =  rootView.findViewById(R.id.txt_qcb);
        quiz_pass.setText(String.valueOf(pos+1));

        quiz_count = rootView.findViewById(R.id.txt_qct);
        quiz_count.setText("/ ".concat(String.valueOf(star)));

        mark = rootView.findViewById(R.id.txt_mb);
        mark.setText(String.valueOf(score));

        mark_star = rootView.findViewById(R.id.txt_mt);
        mark_star.setText("/ ".concat(String.valueOf(star)));

        star_score =  rootView.findViewById(R.id.img_star);

        txt_search_count = rootView.findViewById(R.id.txt_search_count);

        txt_search_count.setText("x".concat(String.valueOf(search_count)));

        level =  rootView.findViewById(R.id.img_lvl);
        mark_target =  rootView.findViewById(R.id.txt_tb);

        // Levels 7 and 8 share the top badge and target text; any other value gets level 1's.
        switch (lvl){
            case 1:
                level.setImageResource(R.drawable.elementary_quiz);
                mark_target.setText(getString(R.string.txt_target1));
                break;
            case 2:
                level.setImageResource(R.drawable.junior_quiz);
                mark_target.setText(getString(R.string.txt_target2));
                break;
            case 3:
                level.setImageResource(R.drawable.senior_quiz);
                mark_target.setText(getString(R.string.txt_target3));
                break;
            case 4:
                level.setImageResource(R.drawable.tertiary_quiz);
                mark_target.setText(getString(R.string.txt_target4));
                break;
            case 5:
                level.setImageResource(R.drawable.master_quiz);
                mark_target.setText(getString(R.string.txt_target5));
                break;
            case 6:
                level.setImageResource(R.drawable.doctor_quiz);
                mark_target.setText(getString(R.string.txt_target6));
                break;
            case 7:
            case 8:
                level.setImageResource(R.drawable.academic_quiz);
                mark_target.setText(getString(R.string.txt_target7));
                break;
            default:
                level.setImageResource(R.drawable.elementary_quiz);
                mark_target.setText(getString(R.string.txt_target1));
                break;
        }

        img_search = rootView.findViewById(R.id.img_search);
        img_add_search = rootView.findViewById(R.id.imageViewAddSearch);

        Typeface boxTypeface = Typeface.createFromAsset(getActivity().getAssets(),"utm_facebook_box.ttf");

        box_1= rootView.findViewById(R.id.etxt_aao);
        box_1.setTypeface(boxTypeface);

        box_2= rootView.findViewById(R.id.etxt_abo);
        box_2.setTypeface(boxTypeface);

        box_3= rootView.findViewById(R.id.etxt_aco);
        box_3.setTypeface(boxTypeface);

        box_4= rootView.findViewById(R.id.etxt_ado);
        box_4.setTypeface(boxTypeface);

        map_container = rootView.findViewById(R.id.map_container);

        browser = rootView.findViewById(R.id.layout_browser);
        browse_clock = rootView.findViewById(R.id.txt_clk_browser);
        close = rootView.findViewById(R.id.imageButtonCloseBrowser);
        webView = rootView.findViewById(R.id.webView);

        help50 =  rootView.findViewById(R.id.imgbtn_help50);
        skip = rootView.findViewById(R.id.imgbtn_skip);
        search = rootView.findViewById(R.id.layout_search);
        share =  rootView.findViewById(R.id.imgbtn_share);
        // The try also covers a null flag. Both flags are set only with the game state, and
        // unboxing null throws, which also hides the button.
        try {
            if (!facebookInstalled && !twitterInstalled) {
                share.setVisibility(View.GONE);
            }
        }catch(Exception e){
            share.setVisibility(View.GONE);
        }

        map =  rootView.findViewById(R.id.imgbtn_map);
        media =  rootView.findViewById(R.id.imageButtonMedia);

        quiz_flag = rootView.findViewById(R.id.img_qf);

        help_50 = true;

        img_save = rootView.findViewById(R.id.imageViewSave);
        img_save.setBackgroundResource(R.drawable.saving);
        // The saving image's background has to be an animation drawable, because showSaving starts
        // it.
        save = (AnimationDrawable) img_save.getBackground();

        if ( score > 0 ){
            mark.setText(String.valueOf(score));
        }

        // Offline, search is disabled and dimmed; clrscr checks the connection again for each
        // quiz.
        if (!isConnected()) {
            search.setEnabled(false);
            img_search.setAlpha(0.5f);
            txt_search_count.setAlpha(0.5f);
        }

    }

    /**
     * Turns uniform auto-size back on, from 9 to 16 sp, for the four answers. clrscr calls it so
     * each new quiz's answers can size freely before showQuiz sets one fixed size.
     */
    private void setAutoSizeAnswers() {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                answer_a, 9, 16, 1, TypedValue.COMPLEX_UNIT_SP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                answer_b, 9, 16, 1, TypedValue.COMPLEX_UNIT_SP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                answer_c, 9, 16, 1, TypedValue.COMPLEX_UNIT_SP);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                answer_d, 9, 16, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * Clears the screen and fills in the question and answers, then gives all four answers the
     * smallest of their text sizes so they match. The screen then follows the quiz type. Types 2
     * and 5 show the order boxes and lock tapping, hide-two-answers and search. Types 3 and 5 show
     * a flag picture, and type 4 adds a play button for a sound clip.
     */
    private void showQuiz() {
        clrscr();

        quiz_text.setText(quiz.getQuiz());

        answer_a.setText(answers.get(0).getAnswer());
        float size1 = answer_a.getTextSize();

        answer_b.setText(answers.get(1).getAnswer());
        float size2 =  answer_b.getTextSize();

        answer_c.setText(answers.get(2).getAnswer());
        float size3 =  answer_c.getTextSize();

        answer_d.setText(answers.get(3).getAnswer());
        float size4 = answer_d.getTextSize();

        // Nested comparisons pick the smallest of the four sizes. Example: with 40, 36, 44 and 38
        // px, size1 is not below size2, and size2 is below size3 and size4, so 36 px is used.
        if (size1 < size2 ) {
            if (size1 < size3 ) {
                if (size1 < size4) {
                    answerSizeCfg(size1);
                }
                else {
                    answerSizeCfg(size4);
                }
            }
            else {
                if (size3 < size4) {
                    answerSizeCfg(size3);
                }
                else {
                    answerSizeCfg(size4);
                }
            }
        }
        else {
            if (size2 < size3) {
                if (size2 < size4) {
                    answerSizeCfg(size2);
                }
                else {
                    answerSizeCfg(size4);
                }
            }
            else {
                if (size3 < size4) {
                    answerSizeCfg(size3);
                }
                else {
                    answerSizeCfg(size4);
                }
            }
        }

        if(quiz.getType() == 2 || quiz.getType() == 5) {
            box_1.setVisibility(View.VISIBLE);
            box_2.setVisibility(View.VISIBLE);
            box_3.setVisibility(View.VISIBLE);
            box_4.setVisibility(View.VISIBLE);

            answer_a.setEnabled(false);
            answer_b.setEnabled(false);
            answer_c.setEnabled(false);
            answer_d.setEnabled(false);

            selectImageA.setEnabled(false);
            selectImageB.setEnabled(false);
            selectImageC.setEnabled(false);
            selectImageD.setEnabled(false);

            help50.setEnabled(false);
            help50.setImageResource(R.drawable.help_50_d);

            search.setEnabled(false);
            img_search.setImageResource(R.drawable.search_d);

            txt_search_count.setAlpha(0.5f);
        }

        if (quiz.getType() ==3 || quiz.getType() ==5) {
            quiz_flag.setVisibility(View.VISIBLE);
            // The picture is the drawable named "q" followed by the quiz id, for example q12 for
            // quiz 12.
            quiz_flag.setImageResource(getResources().getIdentifier("q".concat(String.valueOf(quiz.getId())),"drawable",getActivity().getPackageName()));
        }

        if(quiz.getType() == 4){
            // The clip is the raw resource named the same way, "q" followed by the quiz id.
            mediaPlayer = MediaPlayer.create(getActivity(),getResources().getIdentifier("q".concat(String.valueOf(quiz.getId())),"raw",getActivity().getPackageName()));
            media.setVisibility(View.VISIBLE);

            media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The play button stays locked while the clip plays and unlocks when it
                    // completes; if starting fails, the player is released.
                    media.setImageResource(R.drawable.play_lock);
                    media.setEnabled(false);
                    try {
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                media.setImageResource(R.drawable.play);
                                media.setEnabled(true);
                            }
                        });
                    }catch (Exception e){
                        mediaPlayer.release();
                    }

                }
            });
        }

        quiz_pass.setText(String.valueOf(pos+1));
    }

    /**
     * Switches auto-size off on all four answers, then sets them to the given size in pixels.
     * Auto-size must be off first, because a TextView ignores setTextSize while auto-size is on.
     */
    private void answerSizeCfg(float size){
            TextViewCompat.setAutoSizeTextTypeWithDefaults(answer_a, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(answer_b, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(answer_c, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(answer_d, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);

            answer_a.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
            answer_b.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
            answer_c.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
            answer_d.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        }


    /**
     * Plays the voice clip for search (1) or hide-two-answers (2). When it ends, the player is
     * released and that help runs.
     */
    private void vi_help(int h){

        switch (h){
            case 1:
                helpPlayer = MediaPlayer.create(getActivity(),R.raw.help_search_us);
                helpPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                        startBrowser();
                    }
                });
                break;

            case 2:
                helpPlayer = MediaPlayer.create(getActivity(),R.raw.help_50_us);
                helpPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                        help50();
                    }
                });
                break;
        }

         helpPlayer.start();

    }

    /**
     * Plays the end sound: full mark for 2, pass for 1, and fail for any other index. When the
     * sound ends, the interstitial is shown if the finished-level count is a multiple of three and
     * the ad loaded and has not expired. Otherwise the saving pause starts at once. The count goes
     * up either way, so counts 0, 1 and 2 give ad, pause and pause.
     */
    private void triumph(int index) {

        switch (index) {
            default:
                try {
                    mediaPlayer = MediaPlayer.create(getActivity(), R.raw.se_fail_target);

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    mediaPlayer = MediaPlayer.create(getActivity(),R.raw.se_pass_target);

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    mediaPlayer = MediaPlayer.create(getActivity(), R.raw.se_full_mark);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (interstitial_count % 3 == 0) {
                    if (interstitial != null) {
                        if (!interstitial.isExpired()) {
                            interstitial.show();

                        } else {
                            showSaving();
                        }
                        saveInterstitialCount();
                    } else {
                        showSaving();
                        saveInterstitialCount();
                    }
                } else {
                    showSaving();
                    saveInterstitialCount();
                }

                mediaPlayer.release();
            }
        });

        mediaPlayer.start();
    }

    /**
     * Starts the saving animation and replaces the current timer with a 3-second one whose finish
     * opens the ranking.
     */
    private void showSaving(){
        img_save.setVisibility(View.VISIBLE);
        save.start();

        countDownTimer.cancel();

        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                goRanking();
            }
        };
        countDownTimer.start();
    }

    /**
     * Replaces the quiz container with the ranking screen, passing the score and the level, and
     * adds the change to the back stack. A full mark on level 7 is passed as level 8. Any failure
     * is only logged.
     */
    private void goRanking(){
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("score", score);

            if ( lvl == 7 ){
                if (score == star) {
                    bundle.putInt("level", 8);
                }else{
                    bundle.putInt("level", lvl );
                }
            }else{
                bundle.putInt("level", lvl );
            }

            RankingFragment rankingFragment = new RankingFragment();
            rankingFragment.setArguments(bundle);

            FragmentTransaction tr = getFragmentManager().beginTransaction();
            tr.replace(R.id.quiz_container, rankingFragment, getString(R.string.txt_result));

            tr.addToBackStack(getString(R.string.txt_quiz));
            // Allowing state loss lets the ranking open even when the app went to the background
            // during the saving countdown.
            tr.commitAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops the music, hands the score and level to game.endGame, then picks the finish. A full
     * mark colors the score, zooms in the star and plays the full-mark sound once the animation
     * ends. A score at or above pass_2 or pass_1 gets the pass sound, anything lower the fail
     * sound. Example: with thresholds 5 and 7 and a full mark of 10, scores of 10, 7, 5 and 4 give
     * full mark, pass, pass and fail.
     */
    private void endGame(){
        game.stop_playback();

        game.endGame(score, lvl);

        if (score == star) {
            mark.setTextColor(getActivity().getResources().getColor(R.color.colorStarMark));

            star_score.setVisibility(View.VISIBLE);

            Animation zoomInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);

            zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    triumph(2);
                }
            });
            star_score.setAnimation(zoomInAnimation);

        }else if (score >= pass_2) {
            triumph(1);
        }else if (score >= pass_1) {
            triumph(1);
        }else {
            triumph(0);
        }

    }

    /**
     * Resets the screen for a new quiz. Rows and letter images are shown unselected and enabled,
     * and the choices are cleared. The boxes are emptied and hidden, the flag and play button
     * hidden, the clip player released, and box_count, the ordered answers and the map reset. The
     * help buttons come back only on quizzes that are not order quizzes: help50 while help_50
     * holds, and search while searches are left, dimmed and disabled when offline.
     */
    private void clrscr(){

        selectImageA.setVisibility(View.VISIBLE);
        selectImageB.setVisibility(View.VISIBLE);
        selectImageC.setVisibility(View.VISIBLE);
        selectImageD.setVisibility(View.VISIBLE);

        selectImageA.setImageResource(R.drawable.select_a_not);
        selectImageB.setImageResource(R.drawable.select_b_not);
        selectImageC.setImageResource(R.drawable.select_c_not);
        selectImageD.setImageResource(R.drawable.select_d_not);

        answer_a.setVisibility(View.VISIBLE);
        answer_b.setVisibility(View.VISIBLE);
        answer_c.setVisibility(View.VISIBLE);
        answer_d.setVisibility(View.VISIBLE);

        allowClickAnswer();

        answerASelected = false;
        answerBSelected = false;
        answerCSelected = false;
        answerDSelected = false;

        // setText(null) fires the box's text watcher with empty text, which submitOrder ignores.
        box_1.setText(null);
        box_1.setVisibility(View.INVISIBLE);

        box_2.setText(null);
        box_2.setVisibility(View.INVISIBLE);

        box_3.setText(null);
        box_3.setVisibility(View.INVISIBLE);

        box_4.setText(null);
        box_4.setVisibility(View.INVISIBLE);

        quiz_flag.setVisibility(View.INVISIBLE);

        media.setVisibility(View.INVISIBLE);
        media.setEnabled(true);
        media.setImageResource(R.drawable.play);

        // The player from the previous quiz's clip is released here before a new quiz may create
        // another.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // box_count goes back to 0 so the next order quiz starts counting from scratch.
        box_count = 0;

        if (orderedAnswers != null) {
            orderedAnswers.clear();
        }

        show_map = false;
        map_container.setVisibility(View.GONE);
        quiz_gameplay.setVisibility(View.VISIBLE);

        if (help_50 && quiz.getType() != 2 && quiz.getType() !=5){
            help50.setEnabled(true);
            help50.setImageResource(R.drawable.help_50);
        }

        if (search_count > 0 && quiz.getType() != 2 && quiz.getType() !=5) {
            img_add_search.setVisibility(View.GONE);
            txt_search_count.setVisibility(View.VISIBLE);
            txt_search_count.setText("x".concat(String.valueOf(search_count)));

            if (isConnected()) {
                search.setEnabled(true);
                img_search.setImageResource(R.drawable.search);
                img_search.setAlpha(1f);
                txt_search_count.setAlpha(1f);
            }else{
                search.setEnabled(false);
                img_search.setImageResource(R.drawable.search);
                img_search.setAlpha(0.5f);
                txt_search_count.setAlpha(0.5f);
            }
        }

        setAutoSizeAnswers();
    }

    /**
     * Unlocks every answer row and letter image, after a new quiz is shown or a choice is
     * cancelled.
     */
    private void allowClickAnswer(){
        answer_a.setEnabled(true);
        answer_b.setEnabled(true);
        answer_c.setEnabled(true);
        answer_d.setEnabled(true);

        selectImageA.setEnabled(true);
        selectImageB.setEnabled(true);
        selectImageC.setEnabled(true);
        selectImageD.setEnabled(true);
    }

    /**
     * Moves to the next quiz, or ends the level after the last one. Example: with star at 10,
     * positions 0 to 8 advance, and at position 9 the clock is stopped and the level ends. The
     * answer list is refilled in place.
     */
    private void quizSkip() {
        if (pos < star-1) {
            pos+=1;
            quiz = game.showQuiz(pos);

            answers.clear();
            answers.addAll(game.showAnswer(quiz.getId()));

            showQuiz();
        } else {
            countDownTimer.cancel();
            endGame();
        }
    }

    /**
     * Scores the confirmed answer. Ordinary quizzes pass the tapped Answer to marking_normal;
     * order quizzes pass the four row texts with their typed places to marking_order. A right
     * answer adds one point. The score's color then follows the thresholds.
     */
    private void quizMark() {
        if (2 != quiz.getType() && 5 != quiz.getType()){
            if (game.marking_normal(answer)){
                score += 1;
                mark.setText(String.valueOf(score));
            }
        }else{
            // One answer per row A-D: its shown text and the place typed in the box beside it.
            TextView[] rows = {answer_a, answer_b, answer_c, answer_d};
            EditText[] boxes = {box_1, box_2, box_3, box_4};
            for (int i = 0; i < rows.length; i++) {
                Answer ordered = new Answer();
                ordered.setAnswer(rows[i].getText().toString());
                // Each box must hold a number here, since Integer.valueOf throws on empty text.
                ordered.setA_o(Integer.valueOf(boxes[i].getText().toString()));
                orderedAnswers.add(ordered);
            }
            if (game.marking_order(orderedAnswers)){
                score+=1;
                mark.setText(String.valueOf(score));
            }
        }

        // The score rises one point at a time, so each equality check fires on the step that
        // reaches its threshold, and later points leave the color as it is.
        if (score == pass_1) {
            mark.setTextColor(getActivity().getResources().getColor(R.color.colorTargetMark));
            if (!reach_target){
                game.play_effect(3);
                reach_target = true;
            }
        } else if (score == pass_2) {
            mark.setTextColor(getActivity().getResources().getColor(R.color.colorPassTargetMark));
        }

    }

    /**
     * Asks the player to confirm. The message names the order for order quizzes, or else the first
     * selected letter from A to D. OK marks the answer, moves on and hides the keyboard. Cancel
     * resets the letter images and, for order quizzes, hides the keyboard while the boxes keep
     * their text; otherwise it unlocks the answers. Touching outside the dialog does not close it.
     */
    private void confirm(){
        AlertDialog.Builder confirm_answer = new AlertDialog.Builder(getActivity());

        StringBuilder build_c_answer = new StringBuilder();
        build_c_answer.append(getString(R.string.txt_confirm));
        build_c_answer.append(" ");

        if ( 2 == quiz.getType() || 5 == quiz.getType()) {
            build_c_answer.append(getString(R.string.txt_order));
            build_c_answer.append(" ");
        } else {
            if (answerASelected) {
                build_c_answer.append(getString(R.string.txt_aa));
                build_c_answer.append(" ");
            } else {
                if (answerBSelected) {
                    build_c_answer.append(getString(R.string.txt_ab));
                    build_c_answer.append(" ");
                } else {
                    if (answerCSelected) {
                        build_c_answer.append(getString(R.string.txt_ac));
                        build_c_answer.append(" ");
                    } else {
                        if (answerDSelected) {
                            build_c_answer.append(getString(R.string.txt_ad));
                            build_c_answer.append(" ");
                        }
                    }
                }
            }
        }

        build_c_answer.append(getString(R.string.txt_confirm2));

        confirm_answer.setMessage(build_c_answer.toString());
        confirm_answer.setPositiveButton(getString(R.string.txt_positive), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                quizMark();
                quizSkip();
                clearKeyBoard();
            }
        });

        confirm_answer.setNegativeButton(getString(R.string.txt_negative), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectImageA.setImageResource(R.drawable.select_a_not);
                selectImageB.setImageResource(R.drawable.select_b_not);
                selectImageC.setImageResource(R.drawable.select_c_not);
                selectImageD.setImageResource(R.drawable.select_d_not);

                if ( 2 == quiz.getType() || 5 == quiz.getType() ){
                    clearKeyBoard();
                }else {
                    allowClickAnswer();
                }

                dialog.dismiss();
            }
        });

        AlertDialog dialog = confirm_answer.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Hides the soft keyboard from each box's window and clears focus from all four boxes, so the
     * next tap on a box runs its focus listener again.
     */
    private void clearKeyBoard() {
        inputMethodManager.hideSoftInputFromWindow(box_1.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(box_2.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(box_3.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(box_4.getWindowToken(), 0);

        box_1.clearFocus();
        box_2.clearFocus();
        box_3.clearFocus();
        box_4.clearFocus();
    }


    /**
     * Locks every answer row and letter image, after a pick or when time runs out.
     */
    private void antiClickAnswer(){
        answer_a.setEnabled(false);
        answer_b.setEnabled(false);
        answer_c.setEnabled(false);
        answer_d.setEnabled(false);

        selectImageA.setEnabled(false);
        selectImageB.setEnabled(false);
        selectImageC.setEnabled(false);
        selectImageD.setEnabled(false);
    }

    /**
     * Draws the activity's whole window into a new ARGB_8888 bitmap of the same size. The window
     * must already be laid out, since createBitmap rejects a zero width or height.
     */
    private void quiz_screenshot(){
        View screen = getActivity().getWindow().getDecorView().getRootView();
        bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
    }

    /**
     * Mutes the level music while the fragment is paused; onResume turns it back on.
     */
    @Override
    public void onPause() {
        game.mute_playback();
        super.onPause();
    }

    /**
     * Stops the level music for good when the view goes away.
     */
    @Override
    public void onDestroyView() {
        game.stop_playback();
        // A level left before its end must not end, and save, later.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Turns the level music back on that onPause muted.
     */
    @Override
    public void onResume() {
        game.sound_playback();
        super.onResume();
    }
}
