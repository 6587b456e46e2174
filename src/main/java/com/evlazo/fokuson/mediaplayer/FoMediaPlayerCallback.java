/*
 * Lists what a media player reports to its listener: playback start, pause and stop, buffering
 * progress, errors with a reason, subtitle changes, completion, stream opening and readiness. It
 * also reports ad and ad-break boundaries with JSON details. getPlayerMac and getDrmInfo work the
 * other way round, with the player pulling values from the listener.
 */
package com.evlazo.fokuson.mediaplayer;

import com.evlazo.fokuson.widgetportal.model.AdSession;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface FoMediaPlayerCallback {
    void onDebug (String debug);
    void onPlaybackStarted();
    void onPlaybackPaused();
    void onPlaybackStop();
    void onPlaybackStopped();
    void onPlayerBuffering(int bufPos);
    void onPlayerBufferingEnded();
    void onPlayerError(FoMediaPlayerError error, String reason);
    String getPlayerMac();
    void onPlayerLifeCycleResume();
    void onSubtitlesUpdated(List<FoMediaPlayerSubtitle> subs, int currentSubTitle);
    void onCompletion();
    void requestMetaData();
    void onStreamOpened();
    void onMediaPlayerReady(Object mediaPlayerInstance);
    void onAdStart(JSONObject adInfo);
    void onAdEnd(JSONObject adInfo);
    void onAdBreakStart(JSONObject adBreakInfo);
    void onAdBreakEnd(JSONObject adBreakInfo);
    void onAdSession(AdSession adSession, JSONObject adSessionInfo);
    Map<String, String> getDrmInfo();
}
