/*
 * One casting connection state: no devices are available to cast to.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum CastingConnectionState {
    NO_DEVICES_AVAILABLE
}
