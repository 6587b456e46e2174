package com.evlazo.android.fokusonlibrary.model;

import org.json.JSONObject;

/**
 * The state of a casting session: its play state and the metadata of what plays.
 */
public class CastingSession {

    private String playState;
    private JSONObject metadata;

    public String getPlayState() {
        return playState;
    }

    public JSONObject getMetadata() {
        return metadata;
    }
}
