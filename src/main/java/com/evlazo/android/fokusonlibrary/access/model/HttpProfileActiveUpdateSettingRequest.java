package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.api.UserController;

/**
 * One profile setting; the value is sent as the body, the key and callback are kept for the
 * listeners.
 */
public class HttpProfileActiveUpdateSettingRequest extends HttpBaseRequest {

    private String key;
    private String value;
    private UserController.OnUserProfileSettingCallback callback;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UserController.OnUserProfileSettingCallback getCallback() {
        return callback;
    }

    public void setCallback(UserController.OnUserProfileSettingCallback callback) {
        this.callback = callback;
    }
}
