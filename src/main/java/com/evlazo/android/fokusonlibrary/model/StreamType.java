/*
 * Stream formats HLS, MP4 and DASH, plus UNKNOWN.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum StreamType {
    HLS, MP4, DASH, UNKNOWN
}
