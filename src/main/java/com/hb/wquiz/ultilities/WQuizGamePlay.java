/*
 * Wraps one quiz session's logic and media around WQuizDatabaseHandler: the player's stats are
 * loaded at construction and, when a level is given, that level's quizzes and answers too. Screens
 * fetch quizzes and answer lists, mark answers, read the unlocked level, rank, pass marks and time
 * limits, then store a score with endGame. showAnswer fills quiz_answers, which marking_order
 * compares against, so a quiz's answers must be fetched before its ordering is marked. share saves
 * a bitmap and then sends it, passing the content URI through a field, while background music
 * lives in bgm across playback, stop_playback and the volume calls.
 */
package com.hb.wquiz.ultilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.hb.wquiz.R;
import com.hb.wquiz.data.WQuizDatabaseHandler;
import com.hb.wquiz.models.Answer;
import com.hb.wquiz.models.Player;
import com.hb.wquiz.models.Quiz;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class WQuizGamePlay {

    /**
     * Level whose quizzes were loaded, with 8 stored as 7; passmark reads it, and the one-argument
     * constructor leaves it 0.
     */
    private int lvl;

    private Context context;

    private List<Quiz> quizzes;
    private List<Answer> answers;
    /**
     * Replaced by a new list on each showAnswer call, so a list returned by an earlier call is not
     * changed by later ones.
     */
    private List<Answer> quiz_answers = new ArrayList<>();

    private Player player;

    /**
     * Working state of one share call: save_image fills these fields and share_image reads
     * contentUri.
     */
    private File imageFilePath;
    private File imageFile;

    private Bitmap bitmap;
    private FileOutputStream outputStream;
    private Uri contentUri;

    /**
     * Looping background track kept between playback and stop_playback; the mute and sound calls
     * change its volume.
     */
    private MediaPlayer bgm;
    private MediaPlayer effectPlayer;
    private MediaPlayer voicePlayer;

    private WQuizDatabaseHandler dataHandler;

    /**
     * Loads only the player's stats; quizzes and answers stay null, so the quiz and marking
     * methods need the two-argument constructor.
     */
    public WQuizGamePlay(Context context) {
        this.context = context;
        dataHandler = new WQuizDatabaseHandler(this.context);
        player = dataHandler.getStat();
    }

    public WQuizGamePlay(Context context, int lvl) {
        this.context = context;
        // Level 8 loads the level-7 quizzes and answers.
        this.lvl = (8 == lvl) ? 7 : lvl;
        dataHandler = new WQuizDatabaseHandler(this.context);
        quizzes = dataHandler.getQuizzes(this.lvl);
        answers = dataHandler.getAnswers(quizzes);
        player = dataHandler.getStat();
    }

    public Player getPlayerStatus() {
        return player;
    }

    //Initializing player name when user create a new game by click New Player button in DB
    public void createPlayer(String name) {
        dataHandler.newPlayer(name);
    }

    // Getting quiz from index
    public Quiz showQuiz(int i) {
        return quizzes.get(i);
    }

    //Getting answers from quiz id
    public List<Answer> showAnswer(long quiz_id) {
        Quiz quiz = new Quiz();
        Answer answer;
        // A new list for each quiz, so no earlier quiz's answers remain in it.
        quiz_answers = new ArrayList<>();

        //Get quiz from Quiz id.
        for (int i = 0; i < quizzes.size(); i++) {
            Quiz q = showQuiz(i);
            if (q.getId() == quiz_id) {
                quiz = q;
            }
        }

        // Get answer thats have the same
        // quiz id with selected quiz.
        for (int i = 0; i < answers.size(); i++) {
            answer = answers.get(i);
            // The contains check stops an answer being added twice.
            if (!quiz_answers.contains(answer)
                    && answer.getQuiz_id() == quiz_id)

                quiz_answers.add(answer);
        }

        // Shuffle the answers of quiz type 2.
        if (quiz.getType() == 2) {
            List<Answer> temp = new ArrayList<>();
            int count = 0;
            // Random indices are drawn and each answer is kept the first time it is drawn, so the
            // loop ends only once temp holds every answer; the duplicate check above is what lets
            // it finish. For example with 4 answers, drawing 2, 2, 0, 3, 1 keeps indices 2, 0, 3,
            // 1.
            while (count < quiz_answers.size()) {

                Random random = new Random();
                int rand = random.nextInt(quiz_answers.size());
                answer = quiz_answers.get(rand);

                if (!temp.contains(answer)) {
                    temp.add(answer);
                    count++;
                }
            }
            // The same list object is refilled, so the returned list and quiz_answers stay one and
            // the same.
            quiz_answers.clear();
            quiz_answers.addAll(temp);
        }

        return quiz_answers;
    }

    /**
     * Returns the highest level unlocked by stored scores. Each test below can overwrite check, so
     * the last one that fires wins: a level counts as passed when its score reaches 40, 30, 20,
     * 15, 10, 8 or 8 for levels 1 to 7, or, for levels 1 to 6, when the next level already has a
     * score above 0. For example lvl1 = 30, lvl3 = 5 and all others 0 gives 1, then 3 from the
     * level-2 test because lvl3 is above 0, and no later test fires, so the result is 3.
     */
    public int levelLock() {
        int check;

        // Unlock level 1 if
        //  player's Lvl1 score < 40 and level 2 = locked.
        if (39 >= player.getLvl1() &&
                player.getLvl2() <= 0) {
            check = 1;
        } else {
            // if player pass level 1,
            // lock level 1
            // and unlock level 2
            check = 2;
        }

        // Keep the current level if
        //  player's Lvl2 score < 30 and level 3 = locked.
        if (!(29 >= player.getLvl2() &&
                player.getLvl3() <= 0)) {
            // if player pass level 2,
            // lock level 2
            // and unlock level 3
            check = 3;
        }

        // Keep the current level if
        //  player's Lvl3 score < 20 and level 4 = locked.
        if (!(19 >= player.getLvl3() &&
                player.getLvl4() <= 0)) {
            // if player pass level 3,
            // lock level 3
            // and unlock level 4
            check = 4;
        }

        // Keep the current level if
        //  player's Lvl4 score < 15 and level 5 = locked.
        if (!(14 >= player.getLvl4() &&
                player.getLvl5() <= 0)) {
            // if player pass level 4,
            // lock level 4
            // and unlock level 5
            check = 5;
        }

        // Keep the current level if
        //  player's Lvl5 score < 10 and level 6 = locked.
        if (!(9 >= player.getLvl5() &&
                player.getLvl6() <= 0)) {
            // if player pass level 5,
            // lock level 5
            // and unlock level 6
            check = 6;
        }

        // Keep the current level if
        //  player's Lvl6 score < 8 and level 7 = locked.
        if (!(7 >= player.getLvl6() &&
                player.getLvl7() <= 0)) {
            // if player pass level 6,
            // lock level 6
            // and unlock level 7
            check = 7;
        }

        // if player pass level 7
        // unlock level 8.
        if (7 < player.getLvl7())
            check = 8;

        return check;
    }

    /**
     * Maps the stored score of the given level to a rank; each level's bands start at the previous
     * level's top rank, so ranks run 1–4 for level 1, 4–7 for level 2, up to 19–21 for level 7,
     * and level 8 is always 22. For example a level-2 score of 36 passes 34 < 36 and gives 6. Any
     * level other than 2 to 8 is ranked on the level-1 score.
     */
    public int ranking(int lvl) {
        int rank = 1;
        int score;

        switch (lvl) {
            case 2:
                score = player.getLvl2();
                if (39 < score)
                    rank = 7;
                else if (34 < score)
                    rank = 6;
                else if (29 < score)
                    rank = 5;
                else
                    rank = 4;
                break;

            case 3:
                score = player.getLvl3();
                if (29 < score)
                    rank = 10;
                else if (24 < score)
                    rank = 9;
                else if (19 < score)
                    rank = 8;
                else
                    rank = 7;
                break;

            case 4:
                score = player.getLvl4();
                if (19 < score)
                    rank = 13;
                else if (17 < score)
                    rank = 12;
                else if (14 < score)
                    rank = 11;
                else
                    rank = 10;
                break;

            case 5:
                score = player.getLvl5();
                if (14 < score)
                    rank = 16;
                else if (12 < score)
                    rank = 15;
                else if (9 < score)
                    rank = 14;
                else
                    rank = 13;
                break;

            case 6:
                score = player.getLvl6();
                if (9 < score)
                    rank = 19;
                else if (8 < score)
                    rank = 18;
                else if (7 < score)
                    rank = 17;
                else
                    rank = 16;
                break;

            case 7:
                score = player.getLvl7();
                if (6 < score)
                    rank = 21;
                else if (5 < score)
                    rank = 20;
                else
                    rank = 19;
                break;

            case 8:
                rank = 22;
                break;

            case 1:
            default:
                score = player.getLvl1();
                if (49 < score)
                    rank = 4;
                else if (44 < score)
                    rank = 3;
                else if (39 < score)
                    rank = 2;
                else
                    rank = 1;
        }
        return rank;
    }

    //Method to change time from millisecond to time format
    public String quizTimer(long millis) {
        // Whole seconds, truncated: 125999 ms gives 125. Minutes are not wrapped at 60, so 3600000
        // ms gives "60 : 00".
        Long second = millis / 1000;
        Long minute = second / 60;
        StringBuilder m = new StringBuilder();
        if (minute < 10) {
            m.append(0);
        }
        m.append(minute);
        StringBuilder s = new StringBuilder();
        // Leaves the seconds within the minute, e.g. 125 − 2 × 60 = 5, padded to "05", giving "02
        // : 05".
        second -= minute * 60;
        if (second < 10) {
            s.append(0);
        }
        s.append(second);
        return (m + " : " + s);
    }

    /**
     * Writes score into the player's slot for lvl, where level 8 shares the level-7 slot and
     * unknown levels use level 1, then returns what saveGame gives for the player and the unmapped
     * lvl.
     */
    public int endGame(int score, int lvl) {
        switch (lvl) {
            case 2:
                player.setLvl2(score);
                break;
            case 3:
                player.setLvl3(score);
                break;
            case 4:
                player.setLvl4(score);
                break;
            case 5:
                player.setLvl5(score);
                break;
            case 6:
                player.setLvl6(score);
                break;
            case 7:
                player.setLvl7(score);
                break;
            case 8:
                player.setLvl7(score);
                break;

            case 1:
            default:
                player.setLvl1(score);
        }
        return dataHandler.saveGame(player, lvl);
    }

    /**
     * Number of quizzes loaded for the level.
     */
    public int starMark() {
        return quizzes.size();
    }

    /**
     * Returns two score thresholds for the loaded level, lower first; it reads the lvl field, not
     * a parameter, so a level-8 game gets the level-7 pair and a game built with the one-argument
     * constructor gets 40 and 45.
     */
    public List<Integer> passmark() {
        List<Integer> pass_point = new ArrayList<>();

        switch (lvl) {
            case 2:
                pass_point.clear();
                pass_point.add(30);
                pass_point.add(35);
                break;
            case 3:
                pass_point.clear();
                pass_point.add(20);
                pass_point.add(25);
                break;
            case 4:
                pass_point.clear();
                pass_point.add(15);
                pass_point.add(18);
                break;
            case 5:
                pass_point.clear();
                pass_point.add(10);
                pass_point.add(13);
                break;
            case 6:
                pass_point.clear();
                pass_point.add(8);
                pass_point.add(9);
                break;
            case 7:
                pass_point.clear();
                pass_point.add(6);
                pass_point.add(7);
                break;
            case 8:
                pass_point.clear();
                pass_point.add(6);
                pass_point.add(7);
                break;

            case 1:
            default:
                pass_point.clear();
                pass_point.add(40);
                pass_point.add(45);
        }

        return pass_point;
    }

    /**
     * A null answer counts as wrong; otherwise getA_p() must equal 1.
     */
    public Boolean marking_normal(Answer answer) {
        if (answer != null) {
            if (answer.getA_p() == 1)
                return true;
        }

        return false;
    }

    /**
     * Counts the submitted answers that match some answer of the current quiz in both text and A_o
     * value; list position plays no part, so the shuffle in showAnswer does not affect marking. A
     * submitted answer matching several stored ones is counted once.
     */
    public boolean marking_order(List<Answer> answers) {
        List<Answer> temp = new ArrayList<>();

        // Check if answer is correct.
        // Adding correct answers to temp list.
        for (int i = 0; i < answers.size(); i++) {
            for (int j = 0; j < quiz_answers.size(); j++) {
                Answer answ = answers.get(i);
                Answer data = quiz_answers.get(j);

                Log.i("marking_order", "answers: " + answ.getA_o());
                Log.i("marking_order", "answers: " + answ.getAnswer());
                Log.i("marking_order", "data: " + data.getA_o());
                Log.i("marking_order", "data: " + data.getAnswer());

                //Check if two answer text match and its order respectively
                if (answ.getAnswer().equals(data.getAnswer()) &&
                        answ.getA_o() == data.getA_o()) {
                    //Check that the filled answer doesn't add into the list twice
                    if (!temp.contains(answ))
                        temp.add(answ);

                    Log.i("marking_order", "count: " + temp.size());
                }
            }
        }

        // if exactly 4 answers are correct,
        // Player pass the quiz.
        if (temp.size() == 4) {
            return true;
        }
        return false;
    }

    /**
     * Returns the enabled flag of the installed package with that name, and false when no such
     * package is found.
     */
    public boolean checkAppInstall(String name, PackageManager packageManager) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(name, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The bitmap is kept in a field for save_image, which writes it and sets contentUri.
     */
    public void share(Bitmap bitmap) {
        this.bitmap = bitmap;
        save_image();
        // Nothing is shared when the image could not be saved.
        if (contentUri != null) {
            share_image();
        }
    }

    // save screen view image
    private void save_image() {
        // Get current date and time.
        Date now = new Date();
        CharSequence date = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            // image folder in app storage and image name.
            imageFilePath = new File(context.getFilesDir(), "quiz_images");
            // mkdirs creates the quiz_images folder on first use and does nothing when it already
            // exists.
            imageFilePath.mkdirs();

            // The file and its content URI are made before any bytes are written, so a later write
            // failure has to clear contentUri again, as the catch does.
            imageFile = new File(imageFilePath, date + ".jpg");

            //Create a Uri from the file
            contentUri = FileProvider.getUriForFile(
                    context,
                    "com.hb.wquiz.activities.QuizActivity",
                    imageFile);

            outputStream = new FileOutputStream(imageFile);

            // JPEG at quality 85 out of 100.
            bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    85,
                    outputStream);

            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // Any failure is logged and leaves no image to share.
            Log.e("Screen Capture", "Error: ", e);
            contentUri = null;
        }
    }

    // Start a intent to share the image to social media.
    private void share_image() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        //Set the MIME type and text
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.txt_hashtag));

        // This second setType replaces the first, so the intent goes out as image/jpeg with the
        // hashtag text still attached as EXTRA_TEXT.
        share.setType("image/jpeg");
        //Add the URI
        share.putExtra(Intent.EXTRA_STREAM, contentUri);

        //Grant read access to the URI and start the Intent.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read-permission flag set above lets the receiving app open the FileProvider URI of
        // the app-private file.
        context.startActivity(share);
    }

    /**
     * Creates a new looping player for the level's track, level 8 reusing the level-7 track and
     * unknown levels the level-1 track; each call overwrites bgm, so stop_playback can only reach
     * the player from the latest call.
     */
    public void playback(int lvl) {
        switch (lvl) {
            case 2:
                bgm = MediaPlayer.create(context, R.raw.bgm_lv2);
                break;
            case 3:
                bgm = MediaPlayer.create(context, R.raw.bgm_lv3);
                break;
            case 4:
                bgm = MediaPlayer.create(context, R.raw.bgm_lv4);
                break;
            case 5:
                bgm = MediaPlayer.create(context, R.raw.bgm_lv5);
                break;
            case 6:
                bgm = MediaPlayer.create(context, R.raw.bgm_lv6);
                break;
            case 7:
                bgm = MediaPlayer.create(context, R.raw.bgm_lv7);
                break;
            case 8:
                bgm = MediaPlayer.create(context, R.raw.bgm_lv7);
                break;

            case 1:
            default:
                bgm = MediaPlayer.create(context, R.raw.bgm_lv1);
                break;
        }

        bgm.setLooping(true);
        bgm.start();
    }

    /**
     * If stop throws, for example on a player in a state that cannot be stopped, release still
     * runs in the catch.
     */
    public void stop_playback() {
        try {
            bgm.stop();
            bgm.release();
        } catch (Exception e) {
            bgm.release();
        }
    }

    /**
     * Any exception, such as from a null bgm before playback or a player already released, is
     * swallowed, so this and sound_playback simply do nothing then; sound_playback restores full
     * volume 1.
     */
    public void mute_playback() {
        try {
            if (bgm.isPlaying() || bgm.isLooping()) {
                bgm.setVolume(0, 0);
            }
        } catch (Exception e) {
        }
    }

    public void sound_playback() {
        try {
            if (bgm.isPlaying() || bgm.isLooping()) {
                bgm.setVolume(1, 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each call makes its own player that releases itself on completion, so effects can overlap
     * and none is kept; 0 and other unlisted values play the click sound.
     */
    public void play_effect(int effect) {
        switch (effect) {
            case 1:
                effectPlayer = MediaPlayer.create(context, R.raw.se_pencil);
                break;
            case 2:
                effectPlayer = MediaPlayer.create(context, R.raw.se_erase);
                break;
            case 3:
                effectPlayer = MediaPlayer.create(context, R.raw.se_reach_target);
                break;

            default:
                effectPlayer = MediaPlayer.create(context, R.raw.se_click);
        }

        effectPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                }
        );
        effectPlayer.start();
    }

    /**
     * Same self-releasing pattern as play_effect: 1 and 2 are the two tutorial clips, 3 the
     * greeting and any other value the welcome clip.
     */
    public void vi_interact(int voice) {
        switch (voice) {
            case 3:
                voicePlayer = MediaPlayer.create(context, R.raw.greeting_us);
                break;
            case 1:
                voicePlayer = MediaPlayer.create(context, R.raw.tutorial_map_1_us);
                break;
            case 2:
                voicePlayer = MediaPlayer.create(context, R.raw.tutorial_map_2_us);
                break;

            default:
                voicePlayer = MediaPlayer.create(context, R.raw.welcome_us);
                break;
        }

        voicePlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                }
        );
        voicePlayer.start();
    }

    /**
     * Time limit in milliseconds, e.g. 600000 for level 1 is 10 minutes and 90000 for levels 7 and
     * 8 is 1.5 minutes, which quizTimer shows as "01 : 30". Unknown levels get the level-1 limit.
     */
    public int quizTime(int lvl) {
        int time;

        switch (lvl) {
            case 2:
                time = 480000;
                break;
            case 3:
                time = 360000;
                break;
            case 4:
                time = 240000;
                break;
            case 5:
                time = 180000;
                break;
            case 6:
                time = 120000;
                break;
            case 7:
            case 8:
                time = 90000;
                break;

            case 1:
            default:
                time = 600000;
        }

        return time;
    }
}
