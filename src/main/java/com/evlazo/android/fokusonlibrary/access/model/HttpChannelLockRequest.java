/*
 * Request model for changing one channel's lock. It carries the channel id and lock flag that go
 * into the body, plus a player handle and a Channel object that stay outside it.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.google.gson.annotations.Expose;

/**
 * Body of POST /auth/rs/locks: the exposed channel id and lock state.
 */
public class HttpChannelLockRequest extends HttpBaseRequest {

    @Expose
    private long channelId;
    @Expose
    private boolean locked;
    private String foMediaPlayer;
    private Channel channel;

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setFoMediaPlayer(String foMediaPlayer) {
        this.foMediaPlayer = foMediaPlayer;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
