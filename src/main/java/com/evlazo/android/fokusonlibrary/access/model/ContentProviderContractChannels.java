/*
 * Gives the content URI and the column list for querying the channel rows. The URI is built from
 * the provider's authority plus the path channels.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * The channel list with the now/next programme of each channel.
 */
public class ContentProviderContractChannels {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/channels");

    /**
     * Callers that read cursor columns by position depend on this order. The two sets of
     * program_title, program_starttime and program_endtime columns belong to the first and second
     * programme of each row.
     */
    public static final String[] PROJECTION = {
            "_id", "channel_id", "channeltype", "description", "epg_station_id", "icon_ref",
            "icon_id", "icon_ext", "name", "operator_ref", "update_timestamp", "sort_order",
            "visible_favorite", "sort_order_favorites", "program_title_first",
            "program_starttime_first", "program_endtime_first", "program_title_second",
            "program_starttime_second", "program_endtime_second", "timeshiftable",
            "unix_time_start_hour", "parental_lock", "ui_parental_locked", "channel_lock",
            "channel_lock_validation_timestamp"
    };
}
