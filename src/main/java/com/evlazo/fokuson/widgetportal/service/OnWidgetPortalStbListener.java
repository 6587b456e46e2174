package com.evlazo.fokuson.widgetportal.service;

import com.evlazo.android.fokusonlibrary.api.AppsController;
import com.evlazo.android.fokusonlibrary.api.SystemNotificationController;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.SystemNotification;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.widgetportal.model.AppLifecycle;

import java.util.List;
import java.util.Map;

/**
 * Callbacks from the widget portal to its set-top box host, in three sections: system, portal
 * messages and media player. Getters answer synchronously. Notification count, notification list
 * and app list queries answer through the callback they are given, so the host can reply after the
 * call returns.
 */
public interface OnWidgetPortalStbListener {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // - System listeners

    void onWpDismissSystemNotification(SystemNotification notification);

    void onWpOpenSystemNotification(SystemNotification notification);

    void onWpGetSystemNotificationCount(SystemNotificationController.OnSystemNotificationCountCallback callback);

    void onWpGetSystemNotificationList(SystemNotificationController.OnSystemNotificationListCallback callback);

    void onWpOnPortalLoaded();

    int onWpSystemNotificationVersion();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // - Portal Message Listeners

    void onWpOnPortalLoading();

    /**
     * Reload portal
     */
    void onWpReloadPortal();

    /**
     * Exit app
     */
    void onWpOnExitApp();

    /**
     * @return the type detail of the device
     */
    String onWpGetTypeDetail();

    /**
     * Store a value for the given key.
     */
    void onWpSetValue(String key, String value);

    /**
     * @param key          : key for value to store
     * @param defaultValue : default value to use if value for given key not set
     * @return : value stored for the given key
     */
    String onWpGetValue(String key, String defaultValue);

    /**
     * @return maximum supported portal version
     */
    int onWpAppSupportVersion();
    /**
     * Get the connection type (WiFi, ethernet, etc.).
     * @return connection type
     */
    ConnectionType onWpGetConnectionType();

    /**
     * Get the IP address of the device.
     * @return IP address, e.g. 10.0.2.15
     */
    String onWpGetIpAddress();

    /**
     * Get MAC address of the device.
     * @return MAC address
     */
    String onWpGetMacAddress();

    /**
     * Get the serial number of the device.
     */
    String onWpGetSerial();

    /**
     * @return - build time as String
     */
    String onWpGetBuildTime();

    String onWpGetVersionName();

    /**
     * Get name of application.
     */
    String onWpGetName();

    String onWpGetModel();

    /**
     * Open debug setting for the device
     */
    void onWpOpenDebugSettings();

    /**
     * @return : true if the device state is debug, otherwise false
     */
    boolean onWpIsDebug();

    /**
     * Put the device to sleep
     */
    void onWpGoToSleep();

    void onWpReboot();

    /**
     * Launch a given application
     *
     * @param packageName : package name of the application to start
     * @return true if the application was started, otherwise false
     */
    boolean onWpLaunchApp(String packageName);

    /**
     * Delete a given application
     *
     * @param packageName : package name of the application to delete
     * @return true if the application was deleted, otherwise false
     */
    boolean onWpDeleteApp(String packageName);

    /**
     * Show the debug console
     */
    void onWpShowDebugConsole();

    /**
     * Hide the debug console
     */
    void onWpHideDebugConsole();

    void onWpSetTvFormat(int format);

    /**
     * @return iptv_network_id value
     */
    String getWpIPTVNetworkID();


    /**
     * @return OTT network id
     */
    String onWpGetOTTNetworkID();

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Media player listeners
    //
    void onWidgetPortalSetDrmInfo(Map<String, String> drmInfoMap);
    String getWpModelSubType();

    Map<String, String>  getDrmInfo();

    boolean getWpIsOverwriteModelSubType();

    /**
     * This single-argument overload receives only the stream URL.
     */
    void onWpPlay(String url);

    /**
     * Here the stream URL and the play options arrive as separate strings.
     */
    void onWpPlay(String url, String options);

    void onWpPause();

    void onWpStop();

    boolean onWpFastForward(int speed);

    boolean onWpRewind(int speed);

    void onWpResume(long startPosition);

    long onWpGetPosition();

    float getWpFramerate();

    String getWpAspect();

    boolean isWpFallbackPortalEmbedded();

    String getWpEncoding();


    boolean isTeletextInStream();

    void onWpMute();

    void onWpUnMute();

    void onWpVideoFullScreen();

    void onWpSetVideo(int x, int y, int width, int height);

    boolean onWpIsCloseCaptionSupported();

    boolean onWpIsTimeshiftSupported();

    boolean onWpIsMuted();

    boolean onWpIsUiVisible();

    boolean onWpIsSubtitlesSupported();

    void onWpLoadOnlinePortal();

    long onWpGetDuration();

    boolean onWpIsOnline();

    boolean onWpIsPlaying();

    /**
     * The reason string is the only data passed with the request.
     */
    void onWpLoadOfflinePortal(String reason);

    boolean onWpEnableTeletext();

    boolean onWpDisableTeletext();

    boolean onWpSetAudioLanguage(String language, String type);

    boolean onWpSetSubtitleLanguage(String language, String type);

    void onWpSetCapabilities(String value);

    boolean onWpSetClosedCaption(String value);

    AppLifecycle onWpGetAppLifecycle();

    void onWpError(int errorCode);

    void onWpSendMediaInfo(String json);

/////////////////////////////////////////////////////////////////////////////////////////////////

    List<FoMediaPlayerAudioTrack> onWpGetAudioTracks();

    /**
     * Volume is a plain int in both directions. This interface sets no range, so the host decides
     * what happens to out-of-range values.
     */
    void onWpSetAudioVolume(int value);

    int onWpGetAudioVolume();

    List<FoMediaPlayerSubtitle> onWpGetSubtitles();

    void onWpSubtitleEnabled(boolean enable);

    void onWpShowNativeLicenses();

    void onWpWidgetPageFinishedLoaded();

    void onWpLoadExternalUri(String uri, String overlayImageUrl, String tvChannelId);

    /**
     * Like the notification queries, the app list comes back through the callback rather than as a
     * return value.
     */
    void onWpGetAppList(AppsController.OnAppControllerAppListCallback callback);
}
