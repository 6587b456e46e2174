/*
 * Maps a Notification to and from a notifications-table row through the same five column names, so
 * a row written by one method reads back through the other.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.Notification;

/**
 * Converts a local notification to and from its row in the notifications table.
 */
public class NotificationTransformer {

    public ContentValues notificationToContentValues(Notification notification) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("notification_id", notification.getId());
        contentValues.put("notification_title", notification.getTitle());
        contentValues.put("notification_description", notification.getDescription());
        // The trigger date goes into the notification_date column and is read back with getLong.
        contentValues.put("notification_date", notification.getTriggerDate());
        contentValues.put("notification_request_code", notification.getRequestCode());

        return contentValues;
    }

    /**
     * Reads the row at the cursor's current position without moving it.
     */
    public Notification cursorToNotification(Cursor c) {
        Notification notification = new Notification();

        // Each getColumnIndex gives -1 for a missing column, so the cursor must select all five
        // columns read here.
        notification.setId(c.getString(c.getColumnIndex("notification_id")));
        notification.setTitle(c.getString(c.getColumnIndex("notification_title")));
        notification.setDescription(c.getString(c.getColumnIndex("notification_description")));
        notification.setTriggerDate(c.getLong(c.getColumnIndex("notification_date")));
        notification.setRequestCode(c.getInt(c.getColumnIndex("notification_request_code")));

        return notification;
    }
}
