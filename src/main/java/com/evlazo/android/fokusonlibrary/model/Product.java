/*
 * Holds one product subscription as a mutable bean. equals and hashCode use the same seven fields,
 * count, start time, operatorRef, productOperatorRef, productProductType, variantName and
 * variantRef, so equal products always hash alike in sets and maps.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.util.Objects;

/**
 * A product subscription of the customer. equals and hashCode leave out the local row id, so
 * a list from the server (ids 0) compares equal to the same products read from the database.
 */
public class Product {

    /**
     * Since id is outside equality, setting it after a product is put in a HashSet leaves its hash
     * and lookups intact.
     */
    private long id;
    private long count;
    private String operatorRef;
    private String productOperatorRef;
    private String productProductType;
    private long startTime;
    private String variantName;
    private String variantRef;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getOperatorRef() {
        return operatorRef;
    }

    public void setOperatorRef(String operatorRef) {
        this.operatorRef = operatorRef;
    }

    public String getProductOperatorRef() {
        return productOperatorRef;
    }

    public void setProductOperatorRef(String productOperatorRef) {
        this.productOperatorRef = productOperatorRef;
    }

    public String getProductProductType() {
        return productProductType;
    }

    public void setProductProductType(String productProductType) {
        this.productProductType = productProductType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public String getVariantRef() {
        return variantRef;
    }

    public void setVariantRef(String variantRef) {
        this.variantRef = variantRef;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, not instanceof, so an instance of a subclass never equals a plain
        // Product, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        Product product = (Product) o;
        // Longs compare with ==, strings with Objects.equals, which counts two nulls as equal; two
        // products with null variantName and all other fields matching are equal.
        return count == product.count
                && startTime == product.startTime
                && Objects.equals(operatorRef, product.operatorRef)
                && Objects.equals(productOperatorRef, product.productOperatorRef)
                && Objects.equals(productProductType, product.productProductType)
                && Objects.equals(variantName, product.variantName)
                && Objects.equals(variantRef, product.variantRef);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares; a field added to one method but not the other
        // would break that match.
        return Objects.hash(count, operatorRef, productOperatorRef, productProductType, startTime,
                variantName, variantRef);
    }
}
