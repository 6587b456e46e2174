package com.evlazo.android.fokusonlibrary.access.model;

/** Answer of POST /auth/rs/device/register2; its Fokuson-Version header is read too. */
public class HttpRegisterResponse extends HttpBaseResponse {

    private long id;
    private String accessKey;
    private String mac;

    public long getId() {
        return id;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getMac() {
        return mac;
    }
}
