package com.evlazo.android.fokusonlibrary.transformer;

import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.SystemNotification;

/**
 * Builds SystemNotification objects from database rows.
 */
public class SystemNotificationTransformer {

    /**
     * Reads the current row without moving the cursor. A null cursor or one past the end yields an
     * empty notification, never null. The caller must already be on a row.
     */
    public SystemNotification cursorToNotification(Cursor c) {
        SystemNotification not = new SystemNotification();

        if (c == null || c.isAfterLast()) {
            return not;
        }

        not.setSbnKey(c.getString(c.getColumnIndex("sbn_key")));
        not.setPackageName(c.getString(c.getColumnIndex("package_name")));

        not.setTitle(c.getString(c.getColumnIndex("title")));
        not.setText(c.getString(c.getColumnIndex("text")));

        not.setIsAutoDismiss(c.getInt(c.getColumnIndex("is_auto_dismiss")));

        not.setDismissable(c.getInt(c.getColumnIndex("dismissible")));

        not.setOngoing(c.getInt(c.getColumnIndex("ongoing")));

        // The icon and big-picture URLs are always set empty and are never read from the cursor.
        not.setSmallIconUrl("");

        not.setChannel(c.getInt(c.getColumnIndex("channel")));

        not.setProgress(c.getInt(c.getColumnIndex("progress")));
        not.setProgressMax(c.getInt(c.getColumnIndex("progress_max")));
        not.setFlags(c.getInt(c.getColumnIndex("flags")));

        not.setHasContentIntent(c.getInt(c.getColumnIndex("has_content_intent")));

        not.setBigPictureUrl("");

        not.setDismissButtonLabel(c.getString(c.getColumnIndex("dismiss_button_label")));

        not.setTag(c.getString(c.getColumnIndex("tag")));
        return not;
    }

    /**
     * Reads the "count" column of the first row. A null or empty cursor gives 0.
     */
    public int cursorToNotificationCount(Cursor c) {
        int result = 0;
        if (c != null && c.moveToFirst()) {
            result = c.getInt(c.getColumnIndex("count"));
        }
        return result;
    }
}
