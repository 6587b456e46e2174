/*
 * Collects playback details for a live channel: stream URL, channel and station ids, current and
 * next program ids and request time, all set-only.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.util.Date;

/**
 * Where to play a live channel, with its current and next program.
 */
public class PlaybackInfoChannel {

    private String streamUrl;
    private long channelId;
    private long currentProgramId;
    private long nextProgramId;
    private long stationId;
    /**
     * The Date is kept by reference, so changing the passed Date later changes this field too.
     */
    private Date requestTime;

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setCurrentProgramId(long currentProgramId) {
        this.currentProgramId = currentProgramId;
    }

    public void setNextProgramId(long nextProgramId) {
        this.nextProgramId = nextProgramId;
    }

    public void setStationId(long stationId) {
        this.stationId = stationId;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }
}
