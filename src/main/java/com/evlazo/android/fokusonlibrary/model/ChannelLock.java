/*
 * Lock state of a channel: locked, unlocked, or undefined.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum ChannelLock {
    LOCKED, UNLOCKED, UNDEFINED
}
