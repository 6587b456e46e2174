/*
 * Adds no fields or methods to HttpBaseRequest.
 */
package com.evlazo.android.fokusonlibrary.access.model;

public class HttpRoutingRequest extends HttpBaseRequest {
}
