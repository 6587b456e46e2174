/*
 * Two states of a recording's parental lock; Recording starts UNLOCKED.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum RecordingParentalLock {
    LOCKED, UNLOCKED
}
