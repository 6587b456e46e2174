/*
 * Declares the callbacks a host implements so a widget portal fragment can reach native features
 * through one object. The methods cover playback control and timing in milliseconds-style long
 * values, subtitle and audio track selection, key–value storage, video placement and orientation,
 * downloads, scheduled notifications and casting devices and sessions. Most return void or a
 * simple value, so callers expect synchronous answers. Feature checks such as the ...Supported and
 * ...Version methods return booleans or longs the caller can test before using the related calls.
 */
package com.evlazo.android.service;

import android.view.MotionEvent;
import android.view.View;

import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;

import java.util.List;
import java.util.Map;

public interface OnWidgetPortalFragmentListener {
    void onWidgetPortalFragmentFullScreen();

    void onWidgetPortalFragmentFinishActivity();

    String onWidgetPortalFragmentGetName();

    void onWidgetPortalFragmentOpenDebugSettings();

    long onWidgetPortalFragmentGetPosition();

    boolean onWidgetPortalFragmentIsPlaying();

    void onWidgetPortalFragmentSubtitleEnable(boolean enableSubtitle);

    /**
     * Position is a long, matching onWidgetPortalFragmentGetPosition and
     * onWidgetPortalFragmentGetDuration, so set, get and duration values are in one unit.
     */
    void onWidgetPortalFragmentSetPosition(long position);

    long onWidgetPortalFragmentGetDuration();

    void onWidgetPortalFragmentResume(long position);

    /**
     * The caller supplies defaultValue, which is returned when no value is stored for key, paired
     * with onWidgetPortalFragmentSetValue.
     */
    String onWidgetPortalFragmentGetValue(String key, String defaultValue);

    void onWidgetPortalFragmentError(int errorCode, String failingUrl);

    void onWidgetPortalFragmentSetValue(String key, String value);

    void onWidgetPortalFragmentPause();

    void onWidgetPortalFragmentStop();

    void onWidgetPortalFragmentSetExternalSubtitlePath(String path);

    List<FoMediaPlayerSubtitle> onWidgetPortalFragmentGetSubtitles();

    void onWidgetPortalFragmentPlay(String url);

    /**
     * Overload that adds an options string to the plain play(url) form.
     */
    void onWidgetPortalFragmentPlay(String url, String options);

    void onWidgetPortalFragmentSetVideo(int left, int top, int width, int height);

    /**
     * Same rectangle as the four-int overload, with immersiveMode also requested.
     */
    void onWidgetPortalFragmentSetVideo(int left, int top, int width, int height, boolean immersiveMode);

    void onWidgetPortalFragmentSetOrientation(String orientation, boolean lockCurrentOrientation);

    void onWidgetPortalSetSendPlayerToBack();

    void onWidgetPortalSetSendPlayerToFront();

    void onWidgetPortalFragmentShowMenu();

    void onWidgetPortalFragmentHideMenu();

    String onWidgetPortalFragmentGetTypeDetail();

    String onWidgetPortalFragmentGetMacAddress();

    String onWidgetPortalFragmentGetSerial();

    String onWidgetPortalFragmentGetOTTNetworkID();

    void onWidgetPortalFragmentSetNativeUILanguage(String language);

    boolean onWidgetPortalIsOnline();

    void onWidgetPortalLoadOfflinePortal();

    void onWidgetPortalFragmentLoadExternalUri(String uri, String packageName, String extraJson);

    String onWidgetPortalFragmentGetWebloginPassword();

    void onWidgetPortalFragmentSendMediaInfo(String data);

    boolean onWidgetPortalFragmentSubtitlesSupported();

    boolean onWidgetPortalFragmentAudioTracksSupported();

    void onWidgetPortalFragmentShowNavigationMenu();

    void onWidgetPortalFragmentHideNavigationMenu();

    void onWidgetPortalSetSystemProperties(String jsonSystemProperties);

    void onWidgetPortalLoadOnlinePortal();

    void onWidgetPortalFragmentOnPortalLoaded();

    void onWidgetPortalFragmentShowDebugConsole();

    void onWidgetPortalShowNativeLicenses();

    void onWidgetPortalSetDrmInfo(Map<String, String> drmParameterMap);

    /**
     * Both setSubtitleLanguage overloads and setAudioLanguage return a boolean, so the fragment
     * can tell whether the selection took effect.
     */
    boolean onWidgetPortalFragmentSetSubtitleLanguage(String subtitleId, String subtitleLanguage);

    boolean onWidgetPortalFragmentSetAudioLanguage(String audioId, String audioLanguage);

    List<FoMediaPlayerAudioTrack> onWidgetPortalFragmentGetAudioTracks();

    /**
     * Takes a track object from onWidgetPortalFragmentGetSubtitles instead of an id and language
     * pair.
     */
    boolean onWidgetPortalFragmentSetSubtitleLanguage(FoMediaPlayerSubtitle subtitle);

    boolean onWidgetPortalFragmentSetClosedCaption(String closedCaptionId);

    void onWidgetPortalFragmentAdConsent(String optInOrOut);

    boolean onWidgetPortalFragmentOnTouch(View view, MotionEvent motionEvent);

    void onWidgetPortalSetMetadata(String jsonMetadata);

    /**
     * Returns a Download rather than void, so the implementation can hand back the entry as it
     * stored it.
     */
    Download onWidgetPortalStartDownload(Download download);

    void onWidgetPortalUpdateDownload(Download download);

    void onWidgetPortalDeleteDownload(Download download);

    List<Download> onWidgetPortalListDownloads();

    /**
     * Scheduled notifications are later addressed by a string id through has, cancel and list.
     */
    void onWidgetPortalFragmentScheduleNotification(Notification notification);

    boolean onWidgetPortalFragmentSupportsNotifications();

    boolean onWidgetPortalFragmentHasNotification(String notificationId);

    void onWidgetPortalFragmentCancelNotification(String notificationId);

    List<Notification> onWidgetPortalFragmentListNotification();

    boolean onWidgetPortalIsImmersiveMode();

    void onWidgetPortalFragmentSetImmersiveMode(boolean enable);

    long onWidgetPortalGetCastingManagerVersion();

    void onWidgetPortalFragmentDisconnectFromCastingDevice();

    List<CastingDevice> onWidgetPortalFragmentGetAvailableCastingDevices();

    /**
     * playOnConnect lets the connect call also start playback on the chosen device.
     */
    void onWidgetPortalFragmentConnectToCastingDevice(String deviceId, boolean playOnConnect);

    CastingConnectionState onWidgetPortalFragmentGetCastingConnectionState();

    CastingDevice onWidgetPortalFragmentGetCastingDevice();

    CastingSession onWidgetPortalFragmentGetCastingSession();

    /**
     * Like the casting version, a long the caller can compare before using the download methods.
     */
    long onWidgetPortalGetDownloadManagerVersion();

    ConnectionType onWidgetPortalGetConnectionType();
}
