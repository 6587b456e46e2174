package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

/**
 * The device registration; everything it sends is in the URL and headers. The user and player are
 * kept for the listener.
 */
public class HttpRegisterRequest extends HttpBaseRequest {

    private FoMediaPlayer foMediaPlayer;
    private User user;

    public FoMediaPlayer getFoMediaPlayer() {
        return foMediaPlayer;
    }

    public void setFoMediaPlayer(FoMediaPlayer foMediaPlayer) {
        this.foMediaPlayer = foMediaPlayer;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
