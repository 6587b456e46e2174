package com.evlazo.android.fokusonlibrary.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.widgetportal.model.AdSession;

import org.json.JSONObject;

/**
 * Analytics methods
 *
 */

public interface FoAnalytics {

    /**
     * Constant key strings whose values are the same text as their names. As interface fields they
     * are implicitly public static final and shared by every implementation and caller.
     */
    String HOST_URL = "HOST_URL";
    /**
     * Same pattern as HOST_URL. The string is the key's name, not a key value.
     */
    String API_KEY = "API_KEY";

    /**
     * Get called when an activity is initially created
     */
    void onActivityCreate(Activity activity, JSONObject initParams);

    /**
     * Get called when the activity becomes visible to the user
     */
    void onActivityStart(Activity activity);

    /**
     * Get called when the activity starts interacting with the user
     */
    void onActivityResume(Activity activity);

    /**
     * Get called when the activity stops interacting with the user
     */
    void onActivityPause(Activity activity);

    /**
     * Get called when the activity returns from a stopped state
     */
    void onActivityRestart(Activity activity);

    /**
     * Get called when the activity is no longer visible to the user
     */
    void onActivityStop(Activity activity);

    /**
     * Get called before the activity is destroyed
     */
    void onActivityDestroy(Activity activity);

    /**
     * Get called when the application is starting, before any activity
     */
    void onApplicationCreate(Application application, JSONObject initParams);

    /**
     * Get called when the application was created
     */
    void onAppLaunch(boolean applicationCreated, String buildVersion);

    /**
     * Pass the ad consent of the current user to Analytics
     */
    void onAdConsent(String consent);

    /**
     * Pass Listener data to Analytics for Media playback
     */
    void onMediaPlayerReady(Object listenerData);

    /**
     * Get called when a new media player is created
     *
     * @param context the context of the MediaPlayerController
     */
    void onPlayerCreate(Context context, FoMediaPlayer mediaPlayer);

    /**
     * Get called when the media player destroyed
     */
    void onPlayerDestroy();

    /**
     * Get called when a media play is about to start
     */
    void onPlaybackStart(FoMediaPlayer mediaPlayer, String url, JSONObject adDictionary);

    /**
     * Get called when an in-stream ad session is started
     */
    void onAdSession(AdSession adSession, JSONObject adDictionary, FoMediaPlayer mediaPlayer);

    /**
     * Get called when an in-stream ad break starts
     *
     * @param adDictionary the wrapped ad dictionary
     * @param mediaPlayer  the media player
     */
    void onAdBreakStart(JSONObject adDictionary, FoMediaPlayer mediaPlayer);

    /**
     * Get called when an in-stream ad start
     *
     * @param adDictionary the wrapped ad dictionary
     * @param mediaPlayer  the media player
     */
    void onAdStart(JSONObject adDictionary, FoMediaPlayer mediaPlayer);

    /**
     * Get called when an in-stream ad finish
     *
     * @param adDictionary the wrapped ad dictionary
     * @param mediaPlayer  the media player
     */
    void onAdEnd(JSONObject adDictionary, FoMediaPlayer mediaPlayer);

    /**
     * Get called when an in-stream ad break finishes
     *
     * @param adDictionary the wrapped ad dictionary
     * @param mediaPlayer  the media player
     */
    void onAdBreakEnd(JSONObject adDictionary, FoMediaPlayer mediaPlayer);

    /**
     * Get called when a starting a new stream
     */
    void onStreamOpened(FoMediaPlayer mediaPlayer);

    /**
     * Get called when the playback started after a stopped state
     */
    void onPlaybackStarted(FoMediaPlayer mediaPlayer);

    /**
     * Get called when the playback paused
     */
    void onPlaybackPaused(FoMediaPlayer mediaPlayer);

    /**
     * Get called when the playback stopped
     */
    void onPlaybackStopped(FoMediaPlayer mediaPlayer);

    /**
     * Get called when the playback is stopped
     */
    void onPlaybackStop(FoMediaPlayer mediaPlayer);

    /**
     * Get called when the playback fails
     */
    void onPlaybackFailed(FoMediaPlayerError error, String description);

    /**
     * Pass the Channel object to the Analytics for Chromecast
     */
    void onSendMediaInfo(Context context, Channel channel);

    /**
     * Pass the media path url to the Analytics for Chromecast
     */
    void onSendMediaInfo(Context context, String pathUrl);

    /**
     * Get called when the Chromecast device has connected
     */
    void onChromecastConnected();

    /**
     * Get called when the Chromecast device has disconnected
     */
    void onChromecastDisconnected();


    /**
     * Get called when a device rebooted
     */
    void onDeviceReboot();

    /**
     * Get called when an error occurs while the Chromecast playback
     */
    void onRemotePlaybackError();

    /**
     * Pass Chrome Cast WidgetPortal properties to the Analytics
     */
    void onWidgetPortalSetSystemProperties(String jsonProperties);

    /**
     * Get called when the playback started to buffer
     */
    void onPlayerBuffering(FoMediaPlayer mediaPlayer);

    /**
     * Get called when the playback stopped to buffer
     */
    void onPlayerBufferingEnded(FoMediaPlayer mediaPlayer);

    /**
     * Pass the player position to the Analytics
     */
    void onPlayerSetPosition(long position, FoMediaPlayer mediaPlayer);
}
