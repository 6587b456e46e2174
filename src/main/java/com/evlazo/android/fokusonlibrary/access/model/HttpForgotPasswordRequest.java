/*
 * Holds an email and a lang string set by the caller; neither value is checked.
 */
package com.evlazo.android.fokusonlibrary.access.model;

public class HttpForgotPasswordRequest extends HttpBaseRequest {

    private String email;
    private String lang;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
