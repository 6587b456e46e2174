/*
 * Holds one login attempt: user name, password, an automatic-login flag and a media player handle.
 * All fields are final and are set only in the constructor.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

/**
 * The login attempt; its user name and password travel as credentials, not as a body.
 */
public class HttpCustomerAuthRequest extends HttpBaseRequest {

    private final String username;
    private final String password;
    /**
     * The flag is only carried to the code that runs the login; this class does not read it.
     */
    private final boolean automaticLogin;
    private final FoMediaPlayer foMediaPlayer;

    /**
     * None of the arguments is checked, so null credentials stay null here.
     */
    public HttpCustomerAuthRequest(String username, String password, boolean automaticLogin, FoMediaPlayer foMediaPlayer) {
        this.username = username;
        this.password = password;
        this.automaticLogin = automaticLogin;
        this.foMediaPlayer = foMediaPlayer;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAutomaticLogin() {
        return automaticLogin;
    }

    public FoMediaPlayer getFoMediaPlayer() {
        return foMediaPlayer;
    }
}
