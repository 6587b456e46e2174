/*
 * Gives the content URI and the column list for the favorite list rows.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Favorite lists.
 */
public class ContentProviderContractFavorites {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/favorites");

    /**
     * Spelled exactly as the stored columns, sort_oder included.
     */
    public static final String[] PROJECTION = {
            "_id", "favorite_id", "selected", "sort_oder", "update_timestamp", "channel_type",
            "name"
    };
}
