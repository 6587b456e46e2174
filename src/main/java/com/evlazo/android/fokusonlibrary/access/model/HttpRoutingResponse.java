package com.evlazo.android.fokusonlibrary.access.model;

/** Answer of the request router: status 0 gives the portal host to use. */
public class HttpRoutingResponse {

    private int status;
    private String protocol;
    private String fokusonHost;
    private String path;
    private String errormessage;

    public int getStatus() {
        return status;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getFokusonHost() {
        return fokusonHost;
    }

    public String getPath() {
        return path;
    }

    public String getErrormessage() {
        return errormessage;
    }
}
