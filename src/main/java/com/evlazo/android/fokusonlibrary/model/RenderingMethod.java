/*
 * Seven rendering methods a Setting can hold, two marked APILEVEL21.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum RenderingMethod {
    AUTOMATIC, HYBRID, NATIVE, HYBRID_FULL, HYBRID_FULL_TEST, AUTOMATIC_APILEVEL21, HYBRID_FULL_APILEVEL21
}
