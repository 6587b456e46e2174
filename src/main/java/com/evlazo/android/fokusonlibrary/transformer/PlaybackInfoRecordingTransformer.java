/*
 * Builds recording playback info from the first entry of a response array, ignoring later entries,
 * and returns null for an empty array.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingResponse;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoRecording;

public class PlaybackInfoRecordingTransformer {
    public PlaybackInfoRecording httpPlaybackInfoResponseToPlaybackInfo(HttpPlaybackInfoRecordingResponse[] playbackInfoResponses) {

        PlaybackInfoRecording playbackInfo = new PlaybackInfoRecording();
        // The array must be non-null, and the first entry's format must be non-null, since its
        // name is read.
        if( playbackInfoResponses.length > 0) {
            playbackInfo.setAsset(playbackInfoResponses[0].getAsset());
            playbackInfo.setFormat(playbackInfoResponses[0].getFormat().getName());
            playbackInfo.setUrl(playbackInfoResponses[0].getUrl());
        } else {
            return null;
        }
        return playbackInfo;
    }
}
