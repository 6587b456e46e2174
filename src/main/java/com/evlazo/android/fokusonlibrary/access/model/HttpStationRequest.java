package com.evlazo.android.fokusonlibrary.access.model;

/**
 * An EPG station request; the station and time span are in the URL, the rest is kept for the
 * listener.
 */
public class HttpStationRequest extends HttpBaseRequest {

    private long epgStationId;
    private long channelId;
    private long updateTimestamp;
    private long unixTimeEndTime;
    private int programLimit;

    public void setEpgStationId(long epgStationId) {
        this.epgStationId = epgStationId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setUnixTimeEndTime(long unixTimeEndTime) {
        this.unixTimeEndTime = unixTimeEndTime;
    }

    public void setProgramLimit(int programLimit) {
        this.programLimit = programLimit;
    }
}
