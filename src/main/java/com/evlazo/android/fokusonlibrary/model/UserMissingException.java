package com.evlazo.android.fokusonlibrary.model;

/**
 * Thrown when an authenticated request is made while no active user is stored.
 */
public class UserMissingException extends Exception {

    public UserMissingException(String message) {
        super(message);
    }
}
