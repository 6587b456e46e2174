/*
 * Converts product subscriptions between three forms: server responses, the Product model, and
 * Cursor rows and ContentValues of a local table. HttpProductSubscriptionResponseToProductList
 * turns server responses into Products, productToContentValues writes them to the table, and
 * cursorToProduct reads a row back. Column names are literal strings repeated in the write and
 * read methods, so a renamed column must be changed in both.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ProductTransformer {
    
    private static final String TAG = ProductTransformer.class.getSimpleName();
    
    /**
     * The _id column is not put here, so these values carry no row key; it is only read back in
     * cursorToProduct.
     */
    public ContentValues productToContentValues (Product p){
        
        ContentValues contentValues = new ContentValues();
                
        contentValues.put("count", p.getCount());
        contentValues.put("operatorRef", p.getOperatorRef());
        contentValues.put("productoperatorRef", p.getProductOperatorRef());
        contentValues.put("productproductType", p.getProductProductType());
        contentValues.put("starttime", p.getStartTime());
        contentValues.put("variantName", p.getVariantName());
        contentValues.put("variantRef", p.getVariantRef());

        return contentValues;
    }
    
    /**
     * Reads the row the cursor is currently on; the caller must position the cursor first, since
     * this method never moves it.
     */
    public Product cursorToProduct(Cursor c){
        Product product = new Product();
        
        product.setCount(c.getLong(c.getColumnIndex("count")));
        product.setId(c.getLong(c.getColumnIndex("_id")));
        product.setOperatorRef(c.getString(c.getColumnIndex("operatorRef")));
        product.setProductOperatorRef(c.getString(c.getColumnIndex("productoperatorRef")));
        product.setProductProductType(c.getString(c.getColumnIndex("productproductType")));
        product.setStartTime(c.getLong(c.getColumnIndex("starttime")));
        product.setVariantName(c.getString(c.getColumnIndex("variantName")));
        product.setVariantRef(c.getString(c.getColumnIndex("variantRef")));
        
        return product;
    }
    
    /**
     * Builds one Product per response, in input order, and skips any response whose start time
     * fails to parse. With three responses and one bad date the list has two items, and an empty
     * array gives an empty list.
     */
    public List<Product> HttpProductSubscriptionResponseToProductList(HttpProductSubscriptionResponse[] resposes) {
        List<Product> products = new ArrayList<Product>();
        
        for (HttpProductSubscriptionResponse response : resposes) {
            Product p = new Product();
            
            try {
                p.setCount(response.getCount());
                // A null operator reference is stored as an empty string, while null variant
                // fields are passed through unchanged.
                if (response.getOperatorRef() == null) {
                    p.setOperatorRef("");
                } else {
                    p.setOperatorRef(response.getOperatorRef());
                }
                
                p.setProductOperatorRef(response.getProduct().getOperatorRef());
                p.setProductProductType(response.getProduct().getProductType());
                // A missing start time becomes 0 instead of being parsed.
                if (response.getStartTime() != null) {
                    p.setStartTime(Util.parseDateTime(response.getStartTime()));
                } else {
                    p.setStartTime(0L);
                }
                p.setVariantName(response.getVariantName());
                p.setVariantRef(response.getVariantRef());
                
                products.add(p);
                
            } catch (ParseException e) {
                // The half-filled Product is dropped, and the loop goes on with the next response.
                Log.e(TAG, "Could not parse date: " + response.getStartTime(), e);
            }
            
        }   
        return products;
    }
}
