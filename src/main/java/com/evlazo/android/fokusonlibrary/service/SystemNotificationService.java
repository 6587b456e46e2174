/*
 * Reads TV system notifications from a content provider and asks the TV recommendations package to
 * open or dismiss one by sending a broadcast. The notification is identified by its key in the
 * "sbn_key" extra.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSystemNotifications;

/******************************************************************************************
 *
 * SystemNotificationService
 *              Used for handling the system notifications
 *
 *
 */
public class SystemNotificationService {
    private static final String TAG = SystemNotificationService.class.getSimpleName();
    
    private static final String TVRECOMMENDATIONS_PACKAGE_NAME = "com.google.android.tvrecommendations";

    /**
     * Reads the "count" column of the first row; returns 0 when the query gives no cursor or no
     * rows.
     */
    public int getNotificationCount(Context context) {
        Cursor cursor = context.getContentResolver().query(ContentProviderContractSystemNotifications.NOTIF_COUNT_CONTENT_URI, null, null, null, null);
        
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        
        if (cursor != null) {
            cursor.close();
        }
       
        return count;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getAllNotifications(Context context) {
        return context.getContentResolver().query(ContentProviderContractSystemNotifications.CONTENT_URI, ContentProviderContractSystemNotifications.PROJECTION, null, null, null);
    }

    /**
     * setPackage limits the ACTION_VIEW broadcast to receivers in the recommendations package.
     */
    public void openNotfication(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(TVRECOMMENDATIONS_PACKAGE_NAME);
        intent.putExtra("sbn_key", key);
        context.sendBroadcast(intent);
    }

    /**
     * Same delivery as openNotfication, but uses ACTION_DELETE so the receiver dismisses the
     * notification.
     */
    public void dismissNotification(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setPackage(TVRECOMMENDATIONS_PACKAGE_NAME);
        intent.putExtra("sbn_key", key);
        context.sendBroadcast(intent);
    }
}
