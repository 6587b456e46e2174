/*
 * Two product kinds: network recording and XOD shop.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum ProductType {
    NETWORK_RECORDING, XOD_SHOP
}
