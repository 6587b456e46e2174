/*
 * One subscription as Gson reads it from JSON. Fields without a key stay at 0 or null, since no
 * setters exist.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/** One product subscription of the customer. */
public class HttpProductSubscriptionResponse {

    private long count;
    private String operatorRef;
    /**
     * Nested object holding the product's own operatorRef and productType. These are separate from
     * the subscription's operatorRef, and it is null when absent.
     */
    private Product product;
    /**
     * Kept as the raw string, unparsed.
     */
    private String startTime;
    private String variantName;
    private String variantRef;

    public long getCount() {
        return count;
    }

    public String getOperatorRef() {
        return operatorRef;
    }

    public Product getProduct() {
        return product;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getVariantName() {
        return variantName;
    }

    public String getVariantRef() {
        return variantRef;
    }

    public static class Product {
        private String operatorRef;
        private String productType;

        public String getOperatorRef() {
            return operatorRef;
        }

        public String getProductType() {
            return productType;
        }
    }
}
