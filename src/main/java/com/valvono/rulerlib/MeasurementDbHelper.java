package com.valvono.rulerlib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MeasurementDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Measurements.db";

    public MeasurementDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // All values are stored as TEXT. The adapter parses x and y back into numbers, and "units"
        // sets their decimals.
        db.execSQL("CREATE TABLE Measurements (_id INTEGER PRIMARY KEY,date TEXT,x TEXT,y TEXT,units TEXT )");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades discard all stored measurements and recreate the table.
        db.execSQL("DROP TABLE IF EXISTS Measurements");
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade also drops and recreates the table, instead of SQLiteOpenHelper's default of
        // throwing.
        onUpgrade(db, oldVersion, newVersion);
    }
}
