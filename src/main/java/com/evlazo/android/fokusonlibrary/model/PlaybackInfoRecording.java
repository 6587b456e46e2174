/*
 * Holds the asset, format and URL of a network recording's playback, each with a getter and setter
 * and no checks.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * Where to play a network recording.
 */
public class PlaybackInfoRecording {

    private String asset;
    /**
     * A free string; no set of formats is enforced here.
     */
    private String format;
    private String url;

    public String getAsset() {
        return asset;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
