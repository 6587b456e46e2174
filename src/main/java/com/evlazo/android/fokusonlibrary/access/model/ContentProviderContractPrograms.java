package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * EPG rows (table stations); the provider reads every one of these columns for each row.
 */
public class ContentProviderContractPrograms {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/stations");

    public static final String[] PROJECTION = {
            "_id", "station_id", "channel_id", "epg_station_id", "starttime", "endtime", "genre",
            "title", "shorttext", "long_text", "update_timestamp", "has_image", "recording",
            "recordable", "item_type", "minimum_age", "ui_parental_locked"
    };
}
