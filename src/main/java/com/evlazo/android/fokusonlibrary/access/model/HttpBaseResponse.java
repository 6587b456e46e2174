package com.evlazo.android.fokusonlibrary.access.model;

import java.util.Map;

/**
 * Base of the responses whose HTTP headers are read; GsonRequest sets them.
 */
public class HttpBaseResponse {

    private transient Map<String, String> headers;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
