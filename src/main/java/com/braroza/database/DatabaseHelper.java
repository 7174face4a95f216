/*
 * Opens one SQLite file per uid. On first creation it builds the schema by running the statements
 * of the raw schema resource inside a single transaction. Lines are trimmed and joined with spaces
 * until one ends with a semicolon, then executed as one statement.
 */
package com.braroza.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braroza.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * One database file per user; uid 1001 gives braroza_user_1001.db.
     */
    private static final String DATABASE_NAME = "braroza_user_%s.db";

    private static final int DATABASE_VERSION = 2;

    private Context ctx;

    public DatabaseHelper(Context context, String uid) {
        super(context, String.format(DATABASE_NAME, uid), null, DATABASE_VERSION);
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            InputStream input = ctx.getResources().openRawResource(R.raw.schema);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String statment = "";
            // If any read or statement fails, the exception becomes an SQLException, and
            // endTransaction without setTransactionSuccessful rolls back every statement already
            // run.
            db.beginTransaction();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    // skip empty lines
                } else {
                    statment += " " + line;
                }
                // A statement may span lines: "CREATE TABLE t (" then "a INTEGER);" runs as "
                // CREATE TABLE t ( a INTEGER);". A statement is closed only when a trimmed line
                // ends with the semicolon.
                if (statment.endsWith(";")) {
                    // (char) 9 is '\t' and not really visible
                    statment = statment.replaceAll("\t", " ");
                    db.execSQL(statment);
                    statment = "";
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("create database failed...");
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
