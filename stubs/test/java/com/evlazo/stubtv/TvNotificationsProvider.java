/*
 * Stand-in of the Android TV launcher's system-notification provider, which belongs to the TV and
 * cannot be had here: a plain provider holding its rows in memory (see the class comment).
 */
package com.evlazo.stubtv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android TV launcher's system-notification provider
 * (content://com.android.tv.notifications.NotificationContentProvider), which belongs to the TV and
 * is not part of this app. It holds its rows in memory: "notifications" lists them with the columns
 * that SystemNotificationService reads, "notifications/count" gives their number in column "count".
 * Rows are added with insert and removed with delete (selection "sbn_key = ?"). Register it with
 * Robolectric.setupContentProvider(TvNotificationsProvider.class, AUTHORITY).
 */
public class TvNotificationsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.tv.notifications.NotificationContentProvider";
    public static final Uri NOTIFICATIONS_URI = Uri.parse("content://" + AUTHORITY + "/notifications");
    public static final Uri COUNT_URI = Uri.parse("content://" + AUTHORITY + "/notifications/count");
    private static final String[] COLUMNS = {"_id", "sbn_key", "package_name", "title", "text", "is_auto_dismiss",
            "dismissible", "ongoing", "channel", "progress", "progress_max", "flags", "has_content_intent",
            "dismiss_button_label", "tag"};

    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor;
        if (uri.getPath().endsWith("/count")) {
            cursor = new MatrixCursor(new String[]{"count"});
            cursor.addRow(new Object[]{mRows.size()});
        } else {
            String[] columns = projection != null ? projection : COLUMNS;
            cursor = new MatrixCursor(columns);
            for (int i = 0; i < mRows.size(); i++) {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    row[c] = "_id".equals(columns[c]) ? i : mRows.get(i).get(columns[c]);
                }
                cursor.addRow(row);
            }
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        mRows.add(new ContentValues(values));
        notifyChange();
        return Uri.withAppendedPath(NOTIFICATIONS_URI, values.getAsString("sbn_key"));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = mRows.size();
        mRows.removeIf(row -> selectionArgs == null || selectionArgs[0].equals(row.getAsString("sbn_key")));
        notifyChange();
        return before - mRows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(NOTIFICATIONS_URI, null);
        getContext().getContentResolver().notifyChange(COUNT_URI, null);
    }
}
