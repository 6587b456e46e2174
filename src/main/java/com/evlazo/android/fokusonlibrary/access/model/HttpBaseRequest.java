package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Base of the request models: the URL that GsonRequest calls. It is not part of any JSON body.
 */
public class HttpBaseRequest {

    private transient String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
