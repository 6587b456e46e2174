package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * The user table joined with the setting row; active_userid is set only for the active user.
 */
public class ContentProviderContractUsers {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/user");

    public static final String[] PROJECTION = {
            "user._id AS _id", "customerno", "username", "password", "show_help_on_startup",
            "show_power_message_on_startup", "epg_timestamp", "streaming_profile",
            "show_fair_warning", "device_id", "access_key", "age_rating", "profile_id",
            "custom_url_logo", "custom_support_email", "custom_support_phone",
            "custom_support_url_page", "active_userid"
    };
}
