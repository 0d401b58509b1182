/*
 * Tests WQuizGamePlay's rules against the game's database: the level levelLock opens for given
 * scores, the rank ranking gives per level, and the clock text. It also checks that level 8 shares
 * level 7's star mark and saved score, how order answers are marked, and that overlapping sounds
 * finish and are released. The inherited player and scores calls store the player before each
 * WQuizGamePlay is built.
 */
package com.hb.wquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;

import com.hb.wquiz.models.Answer;
import com.hb.wquiz.ultilities.WQuizGamePlay;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GamePlayTest extends Screens {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLevelOpensAtThePreviousMarkOrWhenItAlreadyHasAScore() {
        player("Ada");
        // A level opens once the previous one reaches its mark: 39 in level 1 leaves level 1, and
        // 40 opens level 2. A score already in level 2 opens it even with level 1 at 0, and all
        // seven at their marks gives 8.
        assertEquals(1, levelWith());
        assertEquals(1, levelWith(39));
        assertEquals(2, levelWith(40));
        assertEquals(2, levelWith(0, 5));
        assertEquals(3, levelWith(40, 30));
        assertEquals(7, levelWith(40, 30, 20, 15, 10, 8, 7));
        assertEquals(8, levelWith(40, 30, 20, 15, 10, 8, 8));
    }

    @Test
    public void ranksRunOnFromLevelToLevel() {
        player("Ada", 39, 40, 26, 15, 13, 9, 6);
        WQuizGamePlay game = new WQuizGamePlay(app);
        int[] ranks = {1, 7, 9, 11, 15, 18, 20, 22};
        for (int lvl = 1; lvl <= 8; lvl++) {
            assertEquals(ranks[lvl - 1], game.ranking(lvl));
        }
    }

    @Test
    public void theClockShowsMinutesAndSeconds() {
        WQuizGamePlay game = new WQuizGamePlay(app);
        // quizTime is in milliseconds, and the clock shows 10 minutes for level 1 and 90 seconds
        // for level 8. The value 125000 shows 2 min 5 s, and 9999 shows 00 : 09, so part seconds
        // are dropped.
        assertEquals("10 : 00", game.quizTimer(game.quizTime(1)));
        assertEquals("02 : 05", game.quizTimer(125000));
        assertEquals("00 : 09", game.quizTimer(9999));
        assertEquals("01 : 30", game.quizTimer(game.quizTime(8)));
    }

    @Test
    public void levelEightPlaysLevelSevensQuizzesAndSavesIntoIt() {
        player("Ada");
        WQuizGamePlay game = new WQuizGamePlay(app, 8);
        // Level 8 has a star mark of 8 and pass marks of 6 and 7. Ending it with 8 and 8 updates
        // one row and lands in lvl7.
        assertEquals(8, game.starMark());
        assertEquals(Arrays.asList(6, 7), game.passmark());
        assertEquals(1, game.endGame(8, 8));
        assertEquals(8, new WQuizGamePlay(app).getPlayerStatus().getLvl7());
    }

    @Test
    public void anOrderPassesOnlyWithFourDifferentRightPlaces() {
        WQuizGamePlay game = new WQuizGamePlay(app, 1);
        List<Answer> stored = game.showAnswer(15);
        // The copies keep only answer text and a_o, without quiz id or a_p, and still pass.
        List<Answer> sent = new ArrayList<>();
        for (Answer answer : stored) {
            Answer copy = new Answer();
            copy.setAnswer(answer.getAnswer());
            copy.setA_o(answer.getA_o());
            sent.add(copy);
        }
        assertTrue(game.marking_order(sent));
        // Three answers fail, as do four copies of one answer. marking_normal given null returns
        // false.
        assertFalse(game.marking_order(sent.subList(0, 3)));
        assertFalse(game.marking_order(Arrays.asList(sent.get(0), sent.get(0), sent.get(0), sent.get(0))));
        assertFalse(game.marking_normal(null));

        // The next quiz's answers come alone, and an order is then marked against them.
        for (Answer answer : game.showAnswer(1)) {
            assertEquals(1, answer.getQuiz_id());
        }
        assertFalse(game.marking_order(sent));
    }

    @Test
    public void soundsPlayedOverEachOtherAllPlayToTheEndAndAreReleased() throws Exception {
        WQuizGamePlay game = new WQuizGamePlay(app);
        List<MediaPlayer> players = new ArrayList<>();
        // Two effects and two voice lines are started back to back. Each player is read from its
        // private field right after the call that started it. After idle(1000) all four must be in
        // END, the state release() leaves.
        for (int i = 0; i < 2; i++) {
            game.play_effect(i);
            players.add(mediaPlayer(game, "effectPlayer"));
            game.vi_interact(i + 1);
            players.add(mediaPlayer(game, "voicePlayer"));
        }
        idle(1000);
        for (MediaPlayer played : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        }
    }

    /**
     * Reads a private WQuizGamePlay field by name through reflection.
     */
    private static MediaPlayer mediaPlayer(WQuizGamePlay game, String name) throws ReflectiveOperationException {
        Field field = WQuizGamePlay.class.getDeclaredField(name);
        field.setAccessible(true);
        return (MediaPlayer) field.get(game);
    }

    /**
     * Stores the given scores, level 1 first, then asks a new game which level is open.
     */
    private int levelWith(int... levels) {
        scores(levels);
        return new WQuizGamePlay(app).levelLock();
    }
}
