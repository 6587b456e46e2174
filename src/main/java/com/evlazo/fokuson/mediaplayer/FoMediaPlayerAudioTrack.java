package com.evlazo.fokuson.mediaplayer;

import com.google.gson.annotations.Expose;

/**
 * An audio track as the portal sees it (serialized with Gson). The id is what the player selects
 * the track by; the code is its language.
 */
public class FoMediaPlayerAudioTrack {
    @Expose
    private String name;
    @Expose
    private boolean selected;
    @Expose
    private String id;
    @Expose
    private String code;

    public FoMediaPlayerAudioTrack(String name, boolean selected, String id, String code) {
        this.name = name;
        this.selected = selected;
        this.id = id;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
