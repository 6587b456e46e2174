/*
 * Carries DRM CAS, decoder, casting and player-version values to a player. It is Serializable, so
 * the whole object can be placed in a fragment's arguments Bundle.
 */
package com.evlazo.fokuson.mediaplayer;

import java.io.Serializable;

/**
 * Player settings handed to a player fragment in its arguments (ApplicationController builds them
 * from the Setting).
 */
public class FoMediaPlayerProperties implements Serializable {
    /**
     * Every field is a String or an int, which keeps the object Serializable; adding a field of a
     * non-serializable type would make serialization throw NotSerializableException.
     */
    private String drmCasId;
    /**
     * An int with no setter call defaults to 0, as does each decoder field below.
     */
    private int drmCasPort;
    private String drmCasUrl;
    /**
     * Only setters are shown for the decoders and the casting application id, so these values are
     * written here and read elsewhere.
     */
    private int foMediaPlayerVideoDecoder;
    private int foMediaPlayerAudioDecoder;
    private String chromecastApplicationId;
    private String foPlayerVersion;

    public String getDrmCasId() {
        return drmCasId;
    }

    public void setDrmCasId(String drmCasId) {
        this.drmCasId = drmCasId;
    }

    public int getDrmCasPort() {
        return drmCasPort;
    }

    public void setDrmCasPort(int drmCasPort) {
        this.drmCasPort = drmCasPort;
    }

    public String getDrmCasUrl() {
        return drmCasUrl;
    }

    public void setDrmCasUrl(String drmCasUrl) {
        this.drmCasUrl = drmCasUrl;
    }

    public void setFoMediaPlayerVideoDecoder(int foMediaPlayerVideoDecoder) {
        this.foMediaPlayerVideoDecoder = foMediaPlayerVideoDecoder;
    }

    public void setFoMediaPlayerAudioDecoder(int foMediaPlayerAudioDecoder) {
        this.foMediaPlayerAudioDecoder = foMediaPlayerAudioDecoder;
    }

    public void setChromecastApplicationId(String chromecastApplicationId) {
        this.chromecastApplicationId = chromecastApplicationId;
    }

    /** Null unless a version is given; players then report their own default. */
    public String getFoPlayerVersion() {
        return foPlayerVersion;
    }
}
