/*
 * Carries nothing beyond what HttpBaseRequest already provides.
 */
package com.evlazo.android.fokusonlibrary.access.model;

public class HttpRecordingRequest extends HttpBaseRequest {
}
