package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

/**
 * The Android TV launcher's notification provider (not part of this app): the notification list
 * and its count (column "count").
 */
public class ContentProviderContractSystemNotifications {

    private static final String AUTHORITY = "com.android.tv.notifications.NotificationContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notifications");

    public static final Uri NOTIF_COUNT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notifications/count");

    public static final String[] PROJECTION = {
            "sbn_key", "package_name", "title", "text", "is_auto_dismiss", "dismissible",
            "ongoing", "channel", "progress", "progress_max", "flags", "has_content_intent",
            "dismiss_button_label", "tag"
    };
}
