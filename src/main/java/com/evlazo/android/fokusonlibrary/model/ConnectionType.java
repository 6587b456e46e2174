/*
 * Kinds of network connection, plus NONE and UNKNOWN.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum ConnectionType {
    WIFI, CELLULAR, ETHERNET, NONE, UNKNOWN
}
