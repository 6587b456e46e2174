/*
 * Reads system notification records and notification counts from database cursors into a
 * SystemNotification model or an int; neither method writes rows.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.SystemNotification;

public class SystemNotificationTransformer {

    /**
     * Reads the cursor's current row without moving it. A null cursor, or one past its last row,
     * returns an empty SystemNotification instead of null.
     */
    public SystemNotification cursorToNotification(Cursor c) {
        SystemNotification notification = new SystemNotification();

        if (c == null || c.isAfterLast()) {
            return notification;
        }

        notification.setSbnKey(c.getString(c.getColumnIndex("sbn_key")));
        notification.setPackageName(c.getString(c.getColumnIndex("package_name")));

        notification.setTitle(c.getString(c.getColumnIndex("title")));
        notification.setText(c.getString(c.getColumnIndex("text")));

        notification.setIsAutoDismiss(c.getInt(c.getColumnIndex("is_auto_dismiss")));

        notification.setDismissable(c.getInt(c.getColumnIndex("dismissible")));

        notification.setOngoing(c.getInt(c.getColumnIndex("ongoing")));

        // The small icon URL is not read from the cursor; it is set to an empty string, as the big
        // picture URL is below.
        notification.setSmallIconUrl("");

        notification.setChannel(c.getInt(c.getColumnIndex("channel")));

        notification.setProgress(c.getInt(c.getColumnIndex("progress")));
        notification.setProgressMax(c.getInt(c.getColumnIndex("progress_max")));
        notification.setFlags(c.getInt(c.getColumnIndex("flags")));

        notification.setHasContentIntent(c.getInt(c.getColumnIndex("has_content_intent")));

        notification.setBigPictureUrl("");

        notification.setDismissButtonLabel(c.getString(c.getColumnIndex("dismiss_button_label")));

        notification.setTag(c.getString(c.getColumnIndex("tag")));
        return notification;
    }

    /**
     * Reads the count column from the first row; a null or empty cursor gives 0.
     */
    public int cursorToNotificationCount(Cursor c) {
        int result = 0;
        if (c != null && c.moveToFirst()) {
            result = c.getInt(c.getColumnIndex("count"));
        }
        return result;
    }
}
