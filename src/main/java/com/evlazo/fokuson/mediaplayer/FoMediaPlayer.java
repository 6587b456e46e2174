/*
 * Declares what a player implementation must offer. This covers starting a stream from a URL, a
 * resource id or a URL with JSON properties, along with pause, resume, stop and seeking. It also
 * covers audio track, subtitle and teletext selection, video geometry, streaming profile and TV
 * format settings, and version and identifier queries. Events go back through a
 * FoMediaPlayerCallback passed to registerFoMediaPlayerCallbackListener. The unregister method
 * takes no argument, so it cannot name which listener to drop.
 */
package com.evlazo.fokuson.mediaplayer;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

public interface FoMediaPlayer {

	void play(String streamUrl);
	void play(int resid);
    void play(String streamUrl, JSONObject properties);
	boolean pause(); // returns true if paused is successful
	void resume();
	void stop();
    void setOnTouchListener(View.OnTouchListener onTouchListener);
    boolean dispatchKeyEvent(KeyEvent event);

    boolean isPaused();
    boolean isPlaying();
	void debug(boolean enable);
    void registerFoMediaPlayerCallbackListener(FoMediaPlayerCallback callbackListener);
    void unregisterFoMediaPlayerCallbackListener();
    /**
     * Returns a boolean, so callers can learn whether the step was taken. The unit of windsize is
     * left to each implementation.
     */
    boolean fastForward(int windsize);
	boolean rewind(int windsize);
	boolean isAudioTracksSupported();
	List<FoMediaPlayerAudioTrack> getAudioTracks();
	boolean setAudioTrack(FoMediaPlayerAudioTrack audioTrack);
	boolean isSubtitlesSupported();
	List<FoMediaPlayerSubtitle> getSubtitles();
	boolean setSubtitles(FoMediaPlayerSubtitle subtitle);
	boolean isClosedCaptionsSupported();
	boolean enableTeletext(); // to show the teletext
	boolean isTeletextInStream();
	boolean isTimeshiftSupported();
	boolean disableTeletext(); // to close teletext again
    boolean toggleTeletext();
	long getPosition();
	long getDuration();
	/**
	 * The argument is in milliseconds, as its name states.
	 */
	void setPosition(long msec);
	float getFramerate();
	String getEncoding();
	String getAspect();
    Rect getVideoViewSize();
	void setVideo(int x, int y, int width, int height);
	void setStreamingProfile(FoMediaPlayerStreamingProfile streamingProfile);
	FoMediaPlayerStreamingProfile getStreamingProfile();
	void setTvFormat(FoMediaPlayerTVFormat tvStandard);
	String getPlayerVersion();
	String getFoPlayerVersion();
	boolean isPlayerInitialized();
    void setMetadata(FoMediaPlayerMetadata metadataProvider, String streamingUrl);
	String getDrmUniqueIdentifier(Context context);
	void fullscreen();
	void enableSubtitles(boolean enable);
	void setExternalSubtitlePath(String path);
	String getIPTVNetworkID(Context context);
}
