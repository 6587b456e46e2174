/*
 * Two user actions, LOGIN_REQUIRED and TOO_MANY_REGISTRED_DEVICES, with no other data.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum UserAction {
    LOGIN_REQUIRED, TOO_MANY_REGISTRED_DEVICES
}
