/*
 * Stores products in a content provider table and fetches the customer's product subscriptions
 * from the portal. The insert, update, delete and list methods go straight to the ContentResolver
 * and use a ProductTransformer to map rows. loadProductSubscriptions queues an asynchronous Volley
 * GET whose results reach the caller's listeners, and equalProductLists compares two product lists
 * regardless of order.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractProducts;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.ProductTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductService extends BaseService {

    private Context mContext;

    public ProductService(Context context) {
        super();

        mContext = context;
    }
    public long insertProduct(Product product) {
        ProductTransformer productTransformer = new ProductTransformer();
        
        ContentValues values = productTransformer.productToContentValues(product);
        Uri mUri = mContext.getContentResolver().insert(ContentProviderContractProducts.CONTENT_URI, values);

        // The returned URI ends with the new row id, which is parsed and returned: a URI ending in
        // /5 gives 5.
        long rowId = Long.valueOf(mUri.getLastPathSegment());

        return rowId;
    }

    public int updateProduct(Product product) {
        ProductTransformer productTransformer = new ProductTransformer();

        ContentValues values = productTransformer.productToContentValues(product);

        // Holds the selection argument for the _id=? clause, the product's _id; the count of
        // changed rows is returned.
        String[] projection = {"" + product.getId()};

        return mContext.getContentResolver().update(ContentProviderContractProducts.CONTENT_URI, values,
                "_id=?", projection);
    }

    public int deleteAllProducts() {
        // With no selection, every product row is removed; the return value is the number deleted.
        return mContext.getContentResolver().delete(ContentProviderContractProducts.CONTENT_URI, null, null);
    }

    public List<Product> getProducts() {
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractProducts.CONTENT_URI, ContentProviderContractProducts.PROJECTION, null,
                null, null);
        ProductTransformer productTransformer = new ProductTransformer();

        List<Product> list = new ArrayList<Product>();
        // Reads rows in the provider's default order and closes the cursor after the loop; an
        // empty table gives an empty list, not null.
        while (cursor.moveToNext()) {
            list.add(productTransformer.cursorToProduct(cursor));
        }

        cursor.close();
        return list;
    }

    public void loadProductSubscriptions(GsonRequest.SuccessListener<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest> listener, Response.ErrorListener errorListener) {
        HttpProductSubscriptionRequest request = new HttpProductSubscriptionRequest();
        String url = new SettingService(mContext).getSetting().getPortalClientUrl() + "/auth/rs/customer/productSubscriptions";
        User user = new UserService(mContext).getActiveUser();
        Map<String, String> params = new HashMap<String, String>();
        // Asks for an empty productType and excludes inactive subscriptions; the base URL comes
        // from a fresh Setting on each call.
        params.put("productType", "");
        params.put("includeInactive", "false");
        request.setUrl(url);
        // The response type is an array of HttpProductSubscriptionResponse; the request is queued,
        // and the listeners fire later.
        GsonRequest jsonArrayObjectRequest = new GsonRequest<>(
                Method.GET, request, HttpProductSubscriptionResponse[].class, listener, errorListener, params, user);

        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(jsonArrayObjectRequest);
    }


    /**
     * The lists count as equal when they are the same object, or both non-null with equal size and
     * every element of one found in two by equals. Order does not matter, so [A, B] and [B, A]
     * give true, and one null list gives false.
     */
    public boolean equalProductLists(List<Product> one, List<Product> two){
        //Check for sameness
        if (one == two)
            return true;

        if (one == null || two == null)
            return false;

        //If the sizes are different they cant be equal
        if (one.size() != two.size())
            return false;

        // Works on a copy so removeAll leaves the caller's list unchanged; an empty remainder
        // means every element was matched.
        List<Product> tmpList = new ArrayList<Product>(one);
        tmpList.removeAll(two);

        boolean b = (tmpList.size() > 0) ? false:true;

        return b;
    }

}
