/*
 * Serves the game's reads and writes on the quiz database through WQuizDatabaseHelper. getQuizzes
 * loads a level's questions and getAnswers then fetches the answer rows for that list. getStat,
 * newPlayer and saveGame read, insert and update the single player row. Every method asks the
 * helper for a database and closes the helper before returning, so no method depends on another
 * leaving anything open. Rows are read by column name through getColumnIndexOrThrow, so a missing
 * column raises an exception instead of yielding a wrong value.
 */
package com.hb.wquiz.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hb.wquiz.models.Answer;
import com.hb.wquiz.models.Player;
import com.hb.wquiz.models.Quiz;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the quizzes and answers of the asset database and keeps the one player's scores. Each call
 * opens the database and closes it again.
 */
public class WQuizDatabaseHandler {

    /**
     * Shared by all five methods; each one closes it at its end and asks it for a database again
     * on its next call.
     */
    private WQuizDatabaseHelper helper;

    public WQuizDatabaseHandler(Context context) {
        helper = new WQuizDatabaseHelper(context);
    }

    /**
     * The player, or null while none has been created.
     */
    public Player getStat() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Ordering by id with a limit of "1" reads only the lowest-id row, so if newPlayer has run
        // more than once getStat still returns the first player.
        Cursor cursor = db.query("player", null, null, null, null, null, "id", "1");
        Player player = null;
        // moveToFirst is false on an empty table, which leaves player null.
        if (cursor.moveToFirst()) {
            player = new Player();
            player.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            player.setLvl1(cursor.getInt(cursor.getColumnIndexOrThrow("lvl1")));
            player.setLvl2(cursor.getInt(cursor.getColumnIndexOrThrow("lvl2")));
            player.setLvl3(cursor.getInt(cursor.getColumnIndexOrThrow("lvl3")));
            player.setLvl4(cursor.getInt(cursor.getColumnIndexOrThrow("lvl4")));
            player.setLvl5(cursor.getInt(cursor.getColumnIndexOrThrow("lvl5")));
            player.setLvl6(cursor.getInt(cursor.getColumnIndexOrThrow("lvl6")));
            player.setLvl7(cursor.getInt(cursor.getColumnIndexOrThrow("lvl7")));
        }
        // The cursor is closed before the helper so the database is not shut under an open cursor.
        cursor.close();
        helper.close();
        return player;
    }

    // The scores start at 0, the table's default.
    public void newPlayer(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        helper.getWritableDatabase().insert("player", null, values);
        helper.close();
    }

    public List<Quiz> getQuizzes(int lvl) {
        List<Quiz> quizzes = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // The level is passed as a bound argument and the rows are ordered by id; for example
        // getQuizzes(1) gives level 1's 50 quizzes in id order.
        Cursor cursor = db.query("quiz", null, "lvl = ?",
                new String[]{String.valueOf(lvl)}, null, null, "id");
        // moveToNext starts before the first row, so it visits every row; a level with no rows
        // gives an empty list.
        while (cursor.moveToNext()) {
            Quiz quiz = new Quiz();
            quiz.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            quiz.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            quiz.setQuiz(cursor.getString(cursor.getColumnIndexOrThrow("quiz")));
            quizzes.add(quiz);
        }
        cursor.close();
        helper.close();
        return quizzes;
    }

    /**
     * Runs one query per quiz on the same open database, so the answers come back grouped by quiz
     * in the list's order, each group ordered by id. For example, level 1's 50 quizzes give 200
     * answers, four each. An empty list opens and closes the database without querying.
     */
    public List<Answer> getAnswers(List<Quiz> quizzes) {
        List<Answer> answers = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        for (Quiz quiz : quizzes) {
            Cursor cursor = db.query("answer", null, "quiz_id = ?",
                    new String[]{String.valueOf(quiz.getId())}, null, null, "id");
            while (cursor.moveToNext()) {
                Answer answer = new Answer();
                answer.setQuiz_id(cursor.getLong(cursor.getColumnIndexOrThrow("quiz_id")));
                answer.setAnswer(cursor.getString(cursor.getColumnIndexOrThrow("answer")));
                answer.setA_p(cursor.getInt(cursor.getColumnIndexOrThrow("a_p")));
                answer.setA_o(cursor.getInt(cursor.getColumnIndexOrThrow("a_o")));
                answers.add(answer);
            }
            // Each quiz's cursor is closed inside the loop before the next query is made.
            cursor.close();
        }
        helper.close();
        return answers;
    }

    /**
     * Writes all seven scores; WQuizGamePlay.endGame has already put level 8's into Lvl7.
     */
    public int saveGame(Player player, int lvl) {
        ContentValues values = new ContentValues();
        values.put("lvl1", player.getLvl1());
        values.put("lvl2", player.getLvl2());
        values.put("lvl3", player.getLvl3());
        values.put("lvl4", player.getLvl4());
        values.put("lvl5", player.getLvl5());
        values.put("lvl6", player.getLvl6());
        values.put("lvl7", player.getLvl7());
        // With a null where clause, update writes every row of player and returns how many rows
        // changed, which is 1 while there is one player.
        int rows = helper.getWritableDatabase().update("player", values, null, null);
        helper.close();
        return rows;
    }
}
