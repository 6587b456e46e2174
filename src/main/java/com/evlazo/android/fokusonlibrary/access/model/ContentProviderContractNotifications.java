/*
 * Gives the content URI and the column list for the scheduled notification rows.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Scheduled local notifications.
 */
public class ContentProviderContractNotifications {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/notifications");

    /**
     * notification_request_code is stored with each notification row. Position-based readers
     * depend on this order.
     */
    public static final String[] PROJECTION = {
            "_id", "notification_id", "notification_title", "notification_description",
            "notification_date", "notification_request_code"
    };
}
