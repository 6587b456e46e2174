/*
 * An empty subclass: all its state comes from HttpBaseRequest.
 */
package com.evlazo.android.fokusonlibrary.access.model;

public class HttpStatisticsPropertiesRequest extends HttpBaseRequest {
}
