/*
 * Read by Gson from the answer to a channel playback request: the candidate streams, the channel
 * id and the ids of the current and next programme.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import java.util.List;

/** Answer of GET /auth/rs/channels/{id}/play. */
public class HttpPlaybackInfoChannelResponse {

    /**
     * Null if the key is absent. Each entry holds just a stream URL.
     */
    private List<Streams> streams;
    private long channelId;
    private NowNext nowNext;
    /**
     * Kept as the raw string from the JSON; nothing here parses it.
     */
    private String requestTime;

    public List<Streams> getStreams() {
        return streams;
    }

    public long getChannelId() {
        return channelId;
    }

    public NowNext getNowNext() {
        return nowNext;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public static class Streams {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * The three ids default to 0 when their keys are missing.
     */
    public static class NowNext {
        private long currentProgramId;
        private long nextProgramId;
        private long stationId;

        public long getCurrentProgramId() {
            return currentProgramId;
        }

        public long getNextProgramId() {
            return nextProgramId;
        }

        public long getStationId() {
            return stationId;
        }
    }
}
