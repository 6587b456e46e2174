/*
 * Gives the content URI and the column list for the recording rows as the provider returns them
 * joined with channel data.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Recordings joined with their channel, so the columns both tables hold are qualified.
 */
public class ContentProviderContractRecordings {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/recordings");

    /**
     * The table prefix tells the join which side to take for these four names. The AS alias keeps
     * the result column plain, so the cursor still has an _id column, which Android's
     * CursorAdapter requires. The remaining names appear unqualified.
     */
    public static final String[] PROJECTION = {
            "recordings._id AS _id", "recordings.channel_id AS channel_id",
            "recordings.update_timestamp AS update_timestamp",
            "recordings.ui_parental_locked AS ui_parental_locked", "recording_id", "program_id",
            "recording_type", "start_time", "end_time", "title", "playable_from",
            "duration_seconds", "start_early_seconds", "finish_late_seconds", "long_text",
            "customer_recording_id", "minimum_age", "recording_parental_locked", "status"
    };
}
