/*
 * Shows the end-of-level result. From the score and level in its arguments it asks WQuizGamePlay
 * for three marks, decides pass or fail, and fills the screen in iniscr. iniscr must run before
 * setupListeners, which reads the win flag and the failure sound that iniscr prepares. A pass
 * shows fireworks, a graduation image and a rank image, plays a level sound and goes Back when the
 * sound ends; the final level first plays an epilogue video. A fail offers a restart or, when
 * online, a retry unlocked by a rewarded AdColony ad requested at creation, and closing that ad
 * makes onResume start the retry with the score kept.
 */
package com.hb.wquiz.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.hb.wquiz.R;
import com.hb.wquiz.ultilities.WQuizGamePlay;

public class RankingFragment extends Fragment
{
    private TextView resultText, restart, retry;
    private ImageView fireworksTop, fireworksBottom, img_level, img_rank;
    private ConstraintLayout layout_ranking;
    private VideoView vid;
    private ImageButton btn_restart, btn_retry;
    private AnimationDrawable fireworkAnimation1, fireworkAnimation2;
    private WQuizGamePlay game;
    private MediaPlayer mediaPlayer;
    /**
     * pass_1 is the lowest passing score; pass_2 and star are the marks for the middle and top
     * rank images. All three come from WQuizGamePlay for the current level.
     */
    private int score, level, pass_1, pass_2, star;
    /**
     * can_retry is cleared once the ad has closed or could not be loaded, after which retry clicks
     * do nothing; viewad tells onResume that the ad has just closed.
     */
    private boolean win, can_retry, viewad;
    /**
     * Holds the loaded reward ad; it stays null until a request is filled, and until then the
     * retry dialog's positive button shows nothing.
     */
    private AdColonyInterstitial try_reward;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            score = bundle.getInt("score", 0);
            // A level key missing from the arguments gives 1; with no arguments at all, level
            // stays 0, which the switch in iniscr sends through its default case like level 1.
            level = bundle.getInt("level", 1);
        }

        // The game object is built for this level and supplies the marks and the click sound
        // effect.
        game = new WQuizGamePlay(getActivity(), level);

        pass_1 = game.passmark().get(0);
        pass_2 = game.passmark().get(1);
        star = game.starMark();
        // Retry stays allowed until the reward ad is used or fails to load.
        can_retry = true;
        viewad = false;

        View ranking_view = inflater.inflate(R.layout.fragment_ranking,
                container, false);

        // The ad is requested up front so it may already be loaded when the player asks for a
        // retry.
        rewardTryInitiate();

        iniscr(ranking_view);
        setupListeners();
        return ranking_view;
    }

    /**
     * Requests one interstitial for the reward zone. The listener keeps the filled ad, and turns
     * retry off when the ad closes or no ad is available.
     */
    private void rewardTryInitiate()
    {
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener()
        {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad)
            {
                try_reward = ad;
            }

            @Override
            public void onClosed(AdColonyInterstitial ad)
            {
                // onResume is called directly so the retry starts as soon as the ad closes; viewad
                // is what lets it through there, and onResume clears it again.
                viewad = true;
                can_retry = false;
                onResume();
                super.onClosed(ad);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone)
            {
                // With no ad to show, the retry button is greyed out the same way as when offline.
                can_retry = false;
                btn_retry.setEnabled(false);
                btn_retry.setAlpha(0.5f);
                super.onRequestNotFilled(zone);
            }
        };
        AdColony.requestInterstitial(getString(R.string.adcolony_zone_id_reward_try), listener);
    }

    private void setupListeners()
    {
        // A pass wires no buttons and plays no failure sound here: its buttons are hidden and
        // triumph, called from iniscr, plays its sound.
        if(!win)
        {
            btn_restart.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    game.play_effect(0);

                    // Stops and releases the failure sound before switching screens, so its
                    // completion listener does not press Back afterwards.
                    stop_media();

                    Bundle bundle = new Bundle();
                    // Restart passes only the level, so the new quiz gets no score; retryStart
                    // passes the score as well.
                    bundle.putInt("lvl", level);

                    QuizFragment quizFragment = new QuizFragment();
                    quizFragment.setArguments(bundle);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.quiz_container, quizFragment, getString(R.string.txt_gameplay));
                    transaction.addToBackStack(getString(R.string.txt_quiz));
                    transaction.commit();
                }
            });
            btn_retry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Once the ad has been used or failed to load, the click does nothing.
                    if(can_retry)
                    {
                        game.play_effect(0);

                        stop_media();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.txt_title_retry);
                        builder.setMessage(R.string.txt_message_retry);

                        builder.setPositiveButton(getString(R.string.txt_positive), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Only a loaded, unexpired ad is shown; the retry itself starts
                                // from the ad's onClosed callback, not from here.
                                if (try_reward != null && !try_reward.isExpired())
                                    try_reward.show();

                            }
                        });
                        builder.setNegativeButton(getString(R.string.txt_negative), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                try
                                {
                                    // Declining leaves the result screen the way Back would.
                                    getActivity().onBackPressed();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
            // The failure sound is created in iniscr and started only here, after the buttons are
            // wired.
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // When the sound ends, the player is released and the screen is left with
                    // Back.
                    mediaPlayer.release();
                    try
                    {
                        getActivity().onBackPressed();
                    }
                    catch (Exception e)
                    {
                        // The app may have been left while the sound played: the result then
                        // stays until Back is pressed.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns whether a network connection is present; iniscr uses it only to enable or disable
     * the retry button.
     */
    public boolean isConnected()
    {

        boolean connected = false;

        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a connectivity service, the device is treated as offline.
        if(manager == null)
        {
            return false;
        }

        //Check if target over 23 (Marshmallow)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Network network = manager.getActiveNetwork();
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            // On these versions, an active network that reports any capabilities at all counts as
            // connected.
            connected = capabilities != null;
        }
        else
        {
            //Checking for Wifi connection
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            //Checking for Mobile data connection
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Neither network type exists on the device.
            if((wifi == null) && (mobile == null))
            {
                return false;
            }
            else
            {
                // Either a connected Wi-Fi or a connected mobile network counts.
                if(wifi != null && wifi.isConnected())
                {
                    connected = true;
                }
                else
                {
                    connected = mobile != null && mobile.isConnected();
                }
            }
        }

        return connected;
    }
    /**
     * Starts the same level again, passing the current score along with the level, unlike the
     * restart button, which passes only the level.
     */
    private void retryStart()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("lvl", level);
        bundle.putInt("score", score);

        QuizFragment quizFragment = new QuizFragment();
        quizFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.quiz_container, quizFragment, getString(R.string.txt_gameplay));
        transaction.addToBackStack(getString(R.string.txt_quiz));
        // The ad may close while this screen is still stopped behind it.
        transaction.commitAllowingStateLoss();
    }
    /**
     * If stop throws, for example because the player is in a state where stop is not allowed, the
     * player is still released.
     */
    private void stop_media()
    {
        try
        {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        catch (Exception e)
        {
            mediaPlayer.release();
        }
    }

    /**
     * Picks the graduation sound by level: below 4 gets the lv3 sound, 4 the lv4 sound, 5 and 6
     * the lv6 sound, and 7 or above the lv7 sound. For example, triumph(5) fails 4 > 5 and 4 == 5,
     * then passes 7 > 5 and plays graduated_lv6. The new player replaces mediaPlayer and starts at
     * once.
     */
    private void triumph(int lvl)
    {
        if(4 > lvl)
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.graduated_lv3);
        else if(4 == lvl)
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.graduated_lv4);
        else if(7 > lvl)
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.graduated_lv6);
        else
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.graduated_lv7);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mediaPlayer.release();
                try
                {
                    getActivity().onBackPressed();
                }
                catch (Exception e)
                {
                    // As for the failure sound, the result then stays until Back is pressed.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Binds the views, then sets win and fills the views from the score compared with the three
     * marks. It also creates the sound player that setupListeners and onDestroyView later use.
     */
    private void iniscr(View ranking_view)
    {
        resultText = ranking_view.findViewById(R.id.txt_rh);
        fireworksTop = ranking_view.findViewById(R.id.img_fh);
        fireworksBottom = ranking_view.findViewById(R.id.img_ft);
        img_level = ranking_view.findViewById(R.id.img_finish_lvl);
        img_rank = ranking_view.findViewById(R.id.img_rank);
        btn_restart = ranking_view.findViewById(R.id.img_btn_restart);
        btn_retry = ranking_view.findViewById(R.id.img_btn_retry);
        restart = ranking_view.findViewById(R.id.txt_restart);
        retry = ranking_view.findViewById(R.id.txt_retry);

        fireworksTop.setBackgroundResource(R.drawable.fireworks);
        fireworksBottom.setBackgroundResource(R.drawable.fireworks);

        // These casts hold because the fireworks resource was set as each background just above;
        // onStart starts the animations on a pass.
        fireworkAnimation1 = (AnimationDrawable) fireworksTop.getBackground();
        fireworkAnimation2 = (AnimationDrawable) fireworksBottom.getBackground();

        layout_ranking = ranking_view.findViewById(R.id.layout_ranking);
        vid = ranking_view.findViewById(R.id.videoViewEpilogue);

        // A score equal to pass_1 counts as a pass.
        if(score >= pass_1)
        {
            win = true;
            resultText.setText(getResources().getString(R.string.txt_congrat));
            fireworksTop.setVisibility(View.VISIBLE);
            fireworksBottom.setVisibility(View.VISIBLE);
            switch (level)
            {
                case 1:
                // Any level outside 2 to 8, including 0 from missing arguments, is shown as level
                // 1.
                default:
                    triumph(1);
                    img_level.setImageResource(R.drawable.lv1_graduated);
                    // Rank images go from lowest to highest. For example, with marks 5, 7 and 9, a
                    // score of 8 at level 2 passes, is not below 7 but is below 9, and gets pjb.
                    if(score < pass_2)
                        img_rank.setImageResource(R.drawable.pec);
                    else if(score < star)
                        img_rank.setImageResource(R.drawable.peb);
                    else
                        img_rank.setImageResource(R.drawable.pea);
                    break;
                case 2:
                    triumph(2);
                    img_level.setImageResource(R.drawable.lv2_graduated);
                    if(score < pass_2)
                        img_rank.setImageResource(R.drawable.pjc);
                    else if(score < star)
                        img_rank.setImageResource(R.drawable.pjb);
                    else
                        img_rank.setImageResource(R.drawable.pja);
                    break;
                case 3:
                    triumph(3);
                    img_level.setImageResource(R.drawable.lv3_graduated);
                    if(score < pass_2)
                        img_rank.setImageResource(R.drawable.psc);
                    else if(score < star)
                        img_rank.setImageResource(R.drawable.psb);
                    else
                        img_rank.setImageResource(R.drawable.psa);
                    break;
                case 4:
                    triumph(4);
                    img_level.setImageResource(R.drawable.lv4_graduated);
                    if(score < pass_2)
                        img_rank.setImageResource(R.drawable.ptc);
                    else if(score < star)
                        img_rank.setImageResource(R.drawable.ptb);
                    else
                        img_rank.setImageResource(R.drawable.pta);
                    break;
                case 5:
                    triumph(5);
                    img_level.setImageResource(R.drawable.lv5_graduated);
                    if(score < pass_2)
                        img_rank.setImageResource(R.drawable.pmc);
                    else if(score < star)
                        img_rank.setImageResource(R.drawable.pmb);
                    else
                        img_rank.setImageResource(R.drawable.pma);
                    break;
                case 6:
                    triumph(6);
                    img_level.setImageResource(R.drawable.lv6_graduated);
                    if(score < pass_2)
                        img_rank.setImageResource(R.drawable.pdc);
                    else if(score < star)
                        img_rank.setImageResource(R.drawable.pdb);
                    else
                        img_rank.setImageResource(R.drawable.pda);
                    break;
                case 7:
                    triumph(7);
                    img_level.setImageResource(R.drawable.lv7_graduated);
                    if(score < pass_2)
                        img_rank.setImageResource(R.drawable.ppc);
                    else if(score < star)
                        img_rank.setImageResource(R.drawable.ppb);
                    else
                        img_rank.setImageResource(R.drawable.ppa);
                    break;
                case 8:
                    // Final level: play the epilogue video, then show the last graduation screen
                    String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.epilogue;
                    Uri uri = Uri.parse(path);
                    vid.setVideoURI(uri);
                    layout_ranking.setVisibility(View.GONE);
                    vid.setVisibility(View.VISIBLE);
                    vid.start();

                    vid.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            vid.setVisibility(View.GONE);
                            layout_ranking.setVisibility(View.VISIBLE);
                            // After the video, the level 7 sound and graduation image are shown
                            // with the top rank image, whatever the score.
                            triumph(7);
                            img_level.setImageResource(R.drawable.lv7_graduated);
                            img_rank.setImageResource(R.drawable.ppa);
                        }
                    });
                    break;
            }
            // A pass offers neither restart nor retry; the screen is left when the triumph sound
            // ends.
            btn_restart.setVisibility(View.GONE);
            btn_retry.setVisibility(View.GONE);
            restart.setVisibility(View.GONE);
            retry.setVisibility(View.GONE);

        }
        else
        {
            win = false;
            resultText.setText(getResources().getString(R.string.txt_fail));
            fireworksTop.setVisibility(View.GONE);
            fireworksBottom.setVisibility(View.GONE);
            img_level.setImageResource(R.drawable.failed_message);
            img_rank.setImageResource(R.drawable.failed);
            btn_restart.setVisibility(View.VISIBLE);
            btn_retry.setVisibility(View.VISIBLE);

            // Retry needs the network for its ad, so when offline the button stays visible but
            // disabled.
            if(!isConnected())
            {
                btn_retry.setEnabled(false);
                btn_retry.setAlpha(0.5f);
            }
            restart.setVisibility(View.VISIBLE);
            retry.setVisibility(View.VISIBLE);

            // Created but not started; setupListeners starts it.
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.se_failed);
        }
    }


    @Override
    public void onStart()
    {
        // Fireworks animate only on a pass; on a fail their views are hidden.
        if(win)
        {
            fireworkAnimation1.start();
            fireworkAnimation2.start();
        }
        super.onStart();
    }

    @Override
    public void onDestroyView()
    {
        // No player exists yet while the epilogue video is still playing
        if(mediaPlayer != null)
        {
            try
            {
                // The player may already have been released by stop_media or by its completion
                // listener. If stop then throws, the catch still releases it.
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            catch (Exception e)
            {
                mediaPlayer.release();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        // Set only after the reward ad closes, so an ordinary resume does not start a retry, and
        // cleared so that the retry starts once.
        if(viewad)
        {
            viewad = false;
            retryStart();
        }
        super.onResume();
    }
}
