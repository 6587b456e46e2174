/*
 * Recording types; NETWORK_PVR is the only constant, held by Recording.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum RecordingType {
    NETWORK_PVR
}
