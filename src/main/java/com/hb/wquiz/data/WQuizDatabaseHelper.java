/*
 * Opens the quiz's SQLite database. The first time the database is created, it overwrites the
 * empty file with a prebuilt database from assets, and it runs SQL migration scripts from assets
 * on upgrade. onCreate and onUpgrade only set flags and record versions, and SQLiteOpenHelper
 * calls them before onOpen during the same open. onOpen then does the copy or the migrations.
 * Migration scripts are assets named from_N_to_N+1.sql, executed one statement at a time. I/O and
 * SQL errors are printed and swallowed, so opening carries on.
 */
package com.hb.wquiz.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

public class WQuizDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "wquiz_db.db";

    private final Context context;

    // database handling
    private boolean createDb = false;
    /**
     * The flags carry work from onCreate/onUpgrade to the next onOpen, which clears each one
     * before acting so the work runs once.
     */
    private boolean upgradeDb = false;
    private int oldVersion, newVersion;

    // file copy
    private InputStream myInput;
    private OutputStream myOutput;

    // sql upgrade script
    private AssetManager assetManager;
    private BufferedReader reader;

    public WQuizDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createDb = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        upgradeDb = true;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // disableWriteAheadLogging exists only from API 16 (Jelly Bean), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            db.disableWriteAheadLogging();
        }

        if (createDb) {
            createDb = false;
            copyDatabaseFromAssets(db);
            // Equal versions make the loop in upgradeDB run zero times, so no migration script
            // runs after the copy.
            upgradeDB(db, 1, 1);
        }

        if (upgradeDb) {
            upgradeDb = false;
            // call upgrade scripts from old to new version
            upgradeDB(db, this.oldVersion, this.newVersion);
        }
    }

    /**
     * Streams the asset with the database's name over the file at db.getPath() in 1024-byte
     * chunks. It then opens a separate connection to set user_version to DATABASE_VERSION, so
     * later opens see the current version. The finally block closes both streams whether or not
     * the copy failed.
     */
    private void copyDatabaseFromAssets(SQLiteDatabase db) {
        myInput = null;
        myOutput = null;

        try {
            // open database in assets folder
            myInput = context.getAssets().open(DATABASE_NAME);

            // open the empty db as the output stream
            myOutput = new FileOutputStream(db.getPath());

            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // flush output stream
            myOutput.flush();

            // reopen and update db version
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            db.execSQL("PRAGMA user_version = " + DATABASE_VERSION);

            // close db
            db.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
                if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs one script per version step. For example, oldVersion 1 and newVersion 3 run
     * from_1_to_2.sql and then from_2_to_3.sql. Locale.ROOT keeps the digits in the names ASCII
     * whatever the device locale.
     */
    private void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            for (int i = oldVersion; i < newVersion; i++) {
                String migrationName = String.format(Locale.ROOT,
                        "from_%d_to_%d.sql", i, (i + 1));

                readAndExecuteSQLScript(db, context, migrationName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty name returns at once. Closing the BufferedReader also closes the reader and asset
     * stream it wraps, which use the platform default charset.
     */
    private void readAndExecuteSQLScript(SQLiteDatabase db, Context context, String sqlFileName) {
        if (TextUtils.isEmpty(sqlFileName)) {
            return;
        }

        assetManager = context.getAssets();
        reader = null;

        try {
            InputStream is = assetManager.open(sqlFileName);
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            executeSQLScript(db, reader);
        } catch (IOException e) {
            // a missing or unreadable script is skipped
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins lines until one ends with ';' and runs the joined text as one statement, so a
     * statement may span lines. For example, 'CREATE TABLE t (' and 'id INTEGER);' become one
     * execSQL. A ';' followed by trailing spaces does not end a statement, and text after the last
     * ';' is never run. The first failing statement stops the rest of the script.
     */
    private void executeSQLScript(SQLiteDatabase db, BufferedReader reader) {
        String line;

        StringBuilder statement = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                statement.append(line).append("\n");
                if (line.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement = new StringBuilder();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
