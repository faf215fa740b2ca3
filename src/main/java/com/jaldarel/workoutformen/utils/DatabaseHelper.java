/*
 * One process-wide SQLiteOpenHelper for database "lwDB" at version 1. On first creation it builds
 * three tables: results, pre-seeded with 30 day rows; results_abs_arms_chest, which starts empty;
 * and custom_trainings_config. resetResults zeroes the 30 seeded rows instead of deleting them and
 * empties results_abs_arms_chest. createCustomTrainingsTable lets callers ensure the config table
 * exists before using it.
 */
package com.jaldarel.workoutformen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Holds the single shared helper handed out by getInstance.
     */
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        // Version 1; onUpgrade is empty, so raising this number runs no schema change.
        super(context, "lwDB", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the shared helper does not hold on to an Activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE results "
                + "(day INTEGER PRIMARY KEY,"
                + "exercise_1 INTEGER DEFAULT 0,"
                + "exercise_2 INTEGER DEFAULT 0,"
                + "exercise_3 INTEGER DEFAULT 0,"
                + "exercise_4 INTEGER DEFAULT 0,"
                + "exercise_5 INTEGER DEFAULT 0,"
                + "exercise_6 INTEGER DEFAULT 0,"
                + "total_exercise_abs INTEGER DEFAULT 0,"
                + "total_exercise_arms INTEGER DEFAULT 0,"
                + "total_exercise_chest INTEGER DEFAULT 0,"
                + "diet INTEGER DEFAULT 0,"
                + "weight INTEGER DEFAULT 0,"
                + "percent_done INTEGER DEFAULT 0,"
                + "calories_burned INTEGER DEFAULT 0);");

        // Seeds days 1 to 30, with every other column left at its default of 0.
        for (int i = 1; i <= 30; i++) {
            db.execSQL("INSERT INTO results(\"day\") VALUES (" + i + " );");
        }
        db.execSQL("CREATE TABLE results_abs_arms_chest "
                + "("
                + "date TEXT,"
                + "exercise_abs INTEGER DEFAULT 0,"
                + "exercise_arms INTEGER DEFAULT 0,"
                + "exercise_chest INTEGER DEFAULT 0);");

        // name is UNIQUE, so a second insert with the same name fails, and a delete by name
        // matches at most one row.
        db.execSQL("CREATE TABLE custom_trainings_config" +
                " (name TEXT UNIQUE," +
                "type INTEGER," +
                "preview INTEGER," +
                "configuration TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createCustomTrainingsTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_trainings_config" +
                " (name TEXT UNIQUE," +
                "type INTEGER," +
                "preview INTEGER," +
                "configuration TEXT);");
    }

    public void resetResults(SQLiteDatabase db){
        // Updates the same day keys 1 to 30 seeded in onCreate; the rows stay in place, with only
        // their values reset.
        for (int i = 1; i <= 30; i++) {
            ContentValues cv = new ContentValues();
            cv.put("exercise_1", 0);
            cv.put("exercise_2", 0);
            cv.put("exercise_3", 0);
            cv.put("exercise_4", 0);
            cv.put("exercise_5", 0);
            cv.put("exercise_6", 0);
            cv.put("total_exercise_abs", 0);
            cv.put("total_exercise_arms", 0);
            cv.put("total_exercise_chest", 0);
            cv.put("diet", 0);
            cv.put("weight", 0);
            cv.put("percent_done", 0);
            cv.put("calories_burned", 0);

            db.update("results", cv, "day = " + Integer.toString(i), null);
        }
        // A null where clause deletes every row of this table.
        db.delete("results_abs_arms_chest", null, null);
    }
}
