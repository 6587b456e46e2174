/*
 * Gives the content URI and the column list for the statistic event rows.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Recorded statistic events.
 */
public class ContentProviderContractStatistics {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/statistics");

    /**
     * allow_submission is stored with each event row. Position-based readers depend on this order.
     */
    public static final String[] PROJECTION = {
            "_id", "ref", "name", "type", "time", "duration", "extra", "allow_submission",
            "update_timestamp"
    };
}
