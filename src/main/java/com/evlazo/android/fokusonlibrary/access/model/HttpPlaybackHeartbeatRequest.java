/*
 * Carries nothing beyond the URL inherited from HttpBaseRequest.
 */
package com.evlazo.android.fokusonlibrary.access.model;

public class HttpPlaybackHeartbeatRequest extends HttpBaseRequest {
}
