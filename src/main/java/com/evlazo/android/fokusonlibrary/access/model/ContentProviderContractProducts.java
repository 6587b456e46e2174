/*
 * Gives the content URI and the column list for the product subscription rows.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * The customer's product subscriptions.
 */
public class ContentProviderContractProducts {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/products");

    /**
     * The names keep their stored spelling, including the product-prefixed columns
     * productoperatorRef and productproductType.
     */
    public static final String[] PROJECTION = {
            "_id", "count", "operatorRef", "productoperatorRef", "productproductType", "starttime",
            "variantName", "variantRef"
    };
}
