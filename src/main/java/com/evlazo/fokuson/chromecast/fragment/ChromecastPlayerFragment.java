/*
 * Implements both the FoMediaPlayer and FoCastingController contracts as a Fragment that answers
 * every call with a fixed result. Casting reports no devices, no connected device and no session,
 * and the playback, seek and track calls change no state. The class holds no fields, so no method
 * depends on another having been called first, and no call order matters. The only link between
 * methods is play(String, JSONObject) forwarding to play(String). The static factory puts the
 * player properties into the arguments bundle before the fragment is attached.
 */
package com.evlazo.fokuson.chromecast.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;
import com.evlazo.fokuson.mediaplayer.FoCastingController;
import com.evlazo.fokuson.mediaplayer.FoCastingListener;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerMetadata;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerTVFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChromecastPlayerFragment extends Fragment implements FoMediaPlayer, FoCastingController {

    private static final String BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES = "BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES";

    /**
     * Stores the properties as a Serializable under BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES.
     * Arguments can only be set before the fragment is added, so create instances through this
     * method rather than the bare constructor.
     */
    public static ChromecastPlayerFragment newInstance(FoMediaPlayerProperties foMediaPlayerProperties){
        ChromecastPlayerFragment fragment = new ChromecastPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES, foMediaPlayerProperties);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CastingConnectionState getCastingConnectionState() {
        // Always NO_DEVICES_AVAILABLE, which agrees with getAvailableDevices returning an empty
        // list and getCastingDevice returning null.
        return CastingConnectionState.NO_DEVICES_AVAILABLE;
    }

    @Override
    public List<CastingDevice> getAvailableDevices() {
        // A new empty list on each call, so a caller may modify the result without affecting later
        // calls.
        return new ArrayList<>();
    }

    @Override
    public void registerCastingStateListener(FoCastingListener listener) {

    }

    @Override
    public void unregisterCastingStateListener() {

    }

    @Override
    public void debug(boolean enable) {

    }

    /**
     * Drops the metadata and passes only the URL to play(String). That method's body is empty, so
     * no playback starts.
     */
    @Override
    public void play(String url, JSONObject metadata) {
        play(url);
    }

    @Override
    public CastingDevice getCastingDevice() {
        // Returns null, so callers must check the result before using it.
        return null;
    }

    @Override
    public CastingSession getCastingSession() {
        // Returns null, the same as getCastingDevice, so callers need a null check here too.
        return null;
    }

    @Override
    public void connect(String deviceId) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public boolean isPaused() {
        // Both state queries answer false, so a caller polling for state never sees paused or
        // playing.
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void play(String streamUrl) {

    }

    @Override
    public void play(int resid) {

    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void registerFoMediaPlayerCallbackListener(FoMediaPlayerCallback callbackListener) {

    }

    @Override
    public void unregisterFoMediaPlayerCallbackListener() {

    }

    @Override
    public boolean fastForward(int windsize) {
        return false;
    }

    @Override
    public boolean rewind(int windsize) {
        return false;
    }

    @Override
    public boolean isAudioTracksSupported() {
        // Answers true, yet getAudioTracks below returns null, so callers must not assume a list
        // follows.
        return true;
    }

    @Override
    public List<FoMediaPlayerAudioTrack> getAudioTracks() {
        // Returns null rather than an empty list, so callers iterating the tracks must check for
        // null first.
        return null;
    }

    @Override
    public boolean setAudioTrack(FoMediaPlayerAudioTrack audioTrack) {
        return false;
    }

    @Override
    public boolean isSubtitlesSupported() {
        return true;
    }

    /**
     * Returns null like getAudioTracks, so the same null check applies before iterating subtitles.
     */
    @Override
    public List<FoMediaPlayerSubtitle> getSubtitles(){return null;}

    @Override
    public boolean setSubtitles(FoMediaPlayerSubtitle subtitle) {
        return false;
    }

    @Override
    public boolean isClosedCaptionsSupported() {
        return false;
    }

    @Override
    public boolean enableTeletext() {
        return false;
    }

    @Override
    public boolean isTeletextInStream() {
        return false;
    }

    @Override
    public boolean isTimeshiftSupported() {
        return false;
    }

    @Override
    public boolean disableTeletext() {
        return false;
    }

    @Override
    public boolean toggleTeletext() {
        return false;
    }

    @Override
    public long getPosition() {
        // Position and duration both read 0, so any progress computed from them stays at the
        // start.
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void setPosition(long msec) {

    }

    @Override
    public float getFramerate() {
        // Reports -1f rather than 0 for the frame rate.
        return -1f;
    }

    @Override
    public String getEncoding() {
        return "";
    }

    @Override
    public String getAspect() {
        return "";
    }

    @Override
    public Rect getVideoViewSize() {
        // Returns null, so callers must check for null before reading the bounds.
        return null;
    }

    @Override
    public void setVideo(int x, int y, int width, int height) {

    }

    @Override
    public void setStreamingProfile(FoMediaPlayerStreamingProfile streamingProfile) {

    }

    @Override
    public FoMediaPlayerStreamingProfile getStreamingProfile() {
        return null;
    }

    @Override
    public void setTvFormat(FoMediaPlayerTVFormat tvStandard) {

    }

    @Override
    public String getPlayerVersion() {
        return null;
    }

    @Override
    public String getFoPlayerVersion() {
        return null;
    }

    @Override
    public boolean isPlayerInitialized() {
        return false;
    }

    @Override
    public void setMetadata(FoMediaPlayerMetadata metadataProvider, String streamingUrl) {

    }

    @Override
    public String getDrmUniqueIdentifier(Context context) {
        // Returns null, while getIPTVNetworkID below returns an empty string instead, so the two
        // identifiers need different checks.
        return null;
    }

    @Override
    public void fullscreen() {

    }

    @Override
    public void enableSubtitles(boolean enable) {

    }

    @Override
    public void setExternalSubtitlePath(String path) {

    }
    @Override
    public String getIPTVNetworkID(Context context) {
        return "";
    }
}
