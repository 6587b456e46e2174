package com.evlazo.android.fokusonlibrary.access.http;

/**
 * Outcome of a request as the controllers report it to their listeners.
 */
public enum NetworkStatus {
    SUCCESS,
    AUTH_FAILURE_ERROR,
    CONFLICT,
    UNKOWN_ERROR
}
