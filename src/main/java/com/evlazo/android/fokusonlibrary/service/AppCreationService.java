/*
 * Seeds the "setting" table with one row that has first_run set to true, but only when the table
 * has no rows yet. createAppSettings asks isFirstStartup for the row count and, only when it is
 * zero, runs createSettings inside a transaction, so calling it again on a populated table inserts
 * nothing.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

public class AppCreationService {

    private static final String TAG =  AppCreationService.class.getSimpleName();

    public void createAppSettings(SQLiteDatabase db) {
        boolean firstStartupCheck = isFirstStartup(db);
        if (firstStartupCheck) {

            // The insert is wrapped in a transaction and is committed only because
            // setTransactionSuccessful runs before endTransaction.
            db.beginTransaction();
            createSettings(db);
            Log.e(TAG, "Database populated");
            db.setTransactionSuccessful();
            db.endTransaction();
        }

    }

    private void createSettings(SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        values.put("first_run", true);
        Log.e(TAG, "insert settings");

        db.insert("setting", null, values);
    }

    /**
     * Selects only the _id column of "setting" and counts the rows: a count of 0 gives true, and a
     * count of 1 or 3 gives false.
     */
    private boolean isFirstStartup(SQLiteDatabase db) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("setting");
        String[] sqlSelect = {"_id"};
        Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, null);

        int count = cursor.getCount();
        // The cursor is closed before the count is used, because only the number is needed.
        cursor.close();

        if (count > 0) {
            return false;
        } else {
            return true;
        }
    }
}
