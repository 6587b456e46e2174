/*
 * Gives the content URI and the column list for the key/value property rows.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * System property key/value rows (table systemproperties).
 */
public class ContentProviderContractProperties {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/properties");

    /**
     * sort_order lets callers order properties that share a key.
     */
    public static final String[] PROJECTION = {
            "_id", "property_key", "property_value", "sort_order"
    };
}
