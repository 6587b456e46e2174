/*
 * Gives the content URI and the column list for querying the downloaded asset rows.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Downloaded assets.
 */
public class ContentProviderContractDownloads {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/downloads");

    /**
     * Mixes camelCase names with downloads_id; each is spelled as the stored column.
     * Position-based readers depend on this order.
     */
    public static final String[] PROJECTION = {
            "_id", "assetLocalPath", "downloadProgress", "downloadStatus", "duration", "expires",
            "downloads_id", "imageId", "imageAssetLocalPath", "imageUrl", "imageAssetUrl",
            "lastPosition", "lastViewed", "metadata", "originUrl", "size", "title", "uuid", "type",
            "extension", "filename"
    };
}
