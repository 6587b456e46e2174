/*
 * Turns a channel playback-info response into a PlaybackInfoChannel, taking a stream URL, the
 * channel id, the now/next programme ids, the station id and the request time.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelResponse;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoChannel;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.Date;

public class PlaybackInfoChannelTransformer {
    public PlaybackInfoChannel httpPlaybackInfoChannelResponseToPlaybackInfoChannel(
            HttpPlaybackInfoChannelResponse playbackInfoResponse) {
        PlaybackInfoChannel playbackInfo = new PlaybackInfoChannel();
        // Takes the first stream whose URL is non-null and non-empty; if none qualifies, the
        // stream URL is left unset. getStreams() and getNowNext() must be non-null.
        for (HttpPlaybackInfoChannelResponse.Streams streams : playbackInfoResponse.getStreams()) {
            if (streams.getUrl() != null && !streams.getUrl().equals("")) {
                playbackInfo.setStreamUrl(streams.getUrl());
                break;
            }
        }
        playbackInfo.setChannelId(playbackInfoResponse.getChannelId());
        playbackInfo
                .setCurrentProgramId(playbackInfoResponse.getNowNext().getCurrentProgramId());
        playbackInfo.setNextProgramId(playbackInfoResponse.getNowNext().getNextProgramId());
        // An unparsable request time falls back to the device's current time rather than failing
        // the conversion.
        try {
            playbackInfo.setRequestTime(new Date(Util
                    .parseDateTime(playbackInfoResponse.getRequestTime())));
        } catch (ParseException e) {
            playbackInfo.setRequestTime(new Date());
        }
        playbackInfo.setStationId(playbackInfoResponse.getNowNext().getStationId());
        return playbackInfo;
    }
}
