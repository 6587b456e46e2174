package com.evlazo.android.fokusonlibrary.model;

/**
 * Thrown when a configuration value that an endpoint needs (a string resource) is missing.
 */
public class EndpointServiceException extends RuntimeException {

    public EndpointServiceException(String message) {
        super(message);
    }
}
