/*
 * Carries only the URL inherited from HttpBaseRequest, with no body fields.
 */
package com.evlazo.android.fokusonlibrary.access.model;

public class HttpProductSubscriptionRequest extends HttpBaseRequest {
}
