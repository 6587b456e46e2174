package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Channels of the favorite lists (favoritelists joined with favorites), so the shared columns are qualified.
 */
public class ContentProviderContractFavoriteChannels {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/favoritechannels");

    public static final String[] PROJECTION = {
            "favoritelists._id AS _id", "favoritelists.favorite_id AS favorite_id",
            "favoritelists.update_timestamp AS update_timestamp", "channel_id", "sort_order"
    };
}
