/*
 * Hosts a web portal page above a media player on phones and tablets, passing the page's bridge
 * calls to the player, a headless casting fragment and library controllers, and player events back
 * to the page. onCreate builds the three fragments in one transaction and registers this activity
 * with the player and the casting fragment; onDestroy unregisters both. postState turns player
 * events into numeric page states carrying the current position, and most events also go to one
 * analytics object. Resume and pause start and stop the portal service, web view timers and
 * network listener. Fields carry state between page calls and player callbacks.
 */
package com.evlazo.android.activity.hybridviews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.DownloadController;
import com.evlazo.android.fokusonlibrary.api.NotificationController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.FoAnalytics;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.fragment.WidgetPortalMultiscreenFragment;
import com.evlazo.android.service.AnalyticsImpl;
import com.evlazo.android.service.DialogService;
import com.evlazo.android.service.NotificationReceiver;
import com.evlazo.android.service.OnWidgetPortalFragmentListener;
import com.evlazo.android.service.PlayerService;
import com.evlazo.fokuson.chromecast.fragment.ChromecastPlayerFragment;
import com.evlazo.fokuson.mediaplayer.FoCastingListener;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;
import com.evlazo.fokuson.widgetportal.fragment.DebugConsoleFragment;
import com.evlazo.fokuson.widgetportal.model.AdSession;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone/tablet host: shows the portal (WidgetPortalMultiscreenFragment) over the player
 * (FoMediaPlayerFragment) and hands the portal's calls to the player, the casting controller and
 * the library's controllers, and the player's events back to the portal.
 */
public class WidgetPortalActivity extends Activity implements OnWidgetPortalFragmentListener, FoMediaPlayerCallback,
        FoCastingListener, ApplicationController.OnApplicationNetworkListener {

    private static final String TAG = WidgetPortalActivity.class.getSimpleName();
    /**
     * Intent extra holding the portal URL read in onCreate; the set-top-box host uses the same
     * string "url", so the startup activity sets one key for either host.
     */
    public static final String EXTRA_URL = "url";
    /**
     * Tag of the casting fragment, which is added without a container and so has no view in this
     * layout.
     */
    private static final String FRAGMENT_CASTING_TAG = "FRAGMENT_CASTING_TAG";

    /* Player states sent to the page, the same codes as the set-top-box host sends */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_BUFFERING = 3;
    /**
     * Sent from onCompletion when the stream reaches its end, distinct from STOPPED, which follows
     * a stop request.
     */
    private static final int STATE_FINISHED = 4;
    /**
     * The only state posted with a non-empty description: onPlayerError passes the player's reason
     * along with it.
     */
    private static final int STATE_ERROR = 5;

    /**
     * Replaces the whole visibility word when immersive mode is on: status and navigation bars are
     * hidden, stay hidden after a swipe reveals them briefly (sticky), and the LAYOUT flags let
     * content lay out as if the bars were absent, so the views do not jump when the bars come and
     * go.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /**
     * One analytics instance for the activity's life; lifecycle, playback, seek, ad and media-info
     * events all go through it, and onCreate hands it the player once.
     */
    FoAnalytics mAnalytics = new AnalyticsImpl();
    private ApplicationController mApplicationController;
    private WidgetPortalController mWidgetPortalController;
    private DownloadController mDownloadController;
    private NotificationController mNotificationController;
    /**
     * The three fragments below are made fresh in onCreate and used by nearly every bridge method,
     * so those methods assume onCreate has run.
     */
    private FoMediaPlayerFragment mPlayer;
    private ChromecastPlayerFragment mCasting;
    private WidgetPortalMultiscreenFragment mPortal;
    /**
     * Null until the page first asks for the debug console; onDebug drops lines while it is null.
     */
    private DebugConsoleFragment mDebugConsole;
    /**
     * DRM parameters from the page, handed to the player on request through getDrmInfo; null until
     * the page sends them, and replaced, not merged, on each send.
     */
    private Map<String, String> mDrmInfo;
    /**
     * Volatile so a write on one thread is seen by reads on any other, since bridge calls and
     * lifecycle callbacks need not share a thread.
     */
    private volatile boolean mImmersiveMode = false;
    /**
     * Set once the portal reports its first load and never reset by this class; it keeps onResume
     * from reloading a portal that has not finished loading the first time.
     */
    private volatile boolean mPortalLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide player_container, portal_container and debug_console_container,
        // which the fragment adds and the bringToFront calls refer to.
        setContentView(R.layout.activity_widget_portal);
        mApplicationController = ApplicationController.getInstance(this);
        mWidgetPortalController = WidgetPortalController.getInstance(this);
        mDownloadController = DownloadController.getInstance(this);
        mNotificationController = new NotificationController(this);

        // The player and the casting fragment share the same properties, so local and cast
        // playback start from one configuration.
        FoMediaPlayerProperties properties = mApplicationController.getFoMediaPlayerProperties();
        mPlayer = FoMediaPlayerFragment.newInstance(properties);
        mPlayer.registerFoMediaPlayerCallbackListener(this);
        mCasting = ChromecastPlayerFragment.newInstance(properties);
        mCasting.registerCastingStateListener(this);
        mPortal = WidgetPortalMultiscreenFragment.newInstance(getIntent().getStringExtra(EXTRA_URL), true);
        // One commit adds all three; it runs asynchronously, so the fragments are not yet attached
        // when the analytics calls below receive the player.
        getFragmentManager().beginTransaction()
                .add(R.id.player_container, mPlayer)
                .add(mCasting, FRAGMENT_CASTING_TAG)
                .add(R.id.portal_container, mPortal)
                .commit();

        mAnalytics.onActivityCreate(this, null);
        mAnalytics.onPlayerCreate(this, mPlayer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAnalytics.onActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mAnalytics.onActivityRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Network changes reach the page only between onResume and onPause, where the listener is
        // removed again.
        mApplicationController.registerOnApplicationNetworkListener(this);
        // A portal left in the background longer than the controller allows is loaded again.
        if (mPortalLoaded && mWidgetPortalController.isWidgetPortalInvalidated()) {
            mPortal.reloadPortal();
        }
        // The portal service runs only while the activity is in the foreground; onPause stops it.
        mWidgetPortalController.startWidgetPortalService();
        // Paired with pauseWebviewTimers in onPause, so the page's timers stand still while the
        // activity is in the background.
        mPortal.resumeWebviewTimers();
        mAnalytics.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mApplicationController.unRegisterOnApplicationNetworkListener();
        mWidgetPortalController.stopWidgetPortalService();
        mPortal.pauseWebviewTimers();
        mAnalytics.onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAnalytics.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Listeners are dropped before super.onDestroy so no player or casting event reaches this
        // activity during teardown; analytics hears of the player's end before the activity's.
        mPlayer.unregisterFoMediaPlayerCallbackListener();
        mCasting.unregisterCastingStateListener();
        mAnalytics.onPlayerDestroy();
        mAnalytics.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes only to the portal and super is not called, so the back key alone does not
        // finish the activity; the page ends it through onWidgetPortalFragmentFinishActivity.
        mPortal.backPressed();
    }

    private void postState(int state, long buffered, String errorDescription) {
        // Position is read from the player when the state is posted; buffered is non-zero only for
        // BUFFERING and the description only for ERROR, e.g. buffering at 40 posts (3, 40,
        // position, "").
        mPortal.onStateChanged(state, buffered, mPlayer.getPosition(), errorDescription);
    }

    private void setSystemUiFlag(int flag, boolean set) {
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Read-modify-write of one bit that keeps the others: with FULLSCREEN and HIDE_NAVIGATION
        // set, clearing FULLSCREEN leaves only HIDE_NAVIGATION.
        decorView.setSystemUiVisibility(set ? flags | flag : flags & ~flag);
    }

    // ---- OnWidgetPortalFragmentListener: playback ----

    @Override
    public void onWidgetPortalFragmentPlay(String url) {
        // Analytics hears of the start before play, ahead of any event the player sends for this
        // stream.
        mAnalytics.onPlaybackStart(mPlayer, url, null);
        mPlayer.play(url);
    }

    @Override
    public void onWidgetPortalFragmentPlay(String url, String options) {
        try {
            // A malformed options string throws here before analytics is called, so the fallback
            // below reports the start exactly once, with null properties.
            JSONObject properties = new JSONObject(options);
            mAnalytics.onPlaybackStart(mPlayer, url, properties);
            mPlayer.play(url, properties);
        } catch (JSONException e) {
            onWidgetPortalFragmentPlay(url);
        }
    }

    @Override
    public void onWidgetPortalFragmentPause() {
        // pause reports whether the player paused; only then is the page told, through the same
        // method that handles the player's paused event, which also logs analytics.
        if (mPlayer.pause()) {
            onPlaybackPaused();
        }
    }

    @Override
    public void onWidgetPortalFragmentResume(long position) {
        mPlayer.resume();
        // A position of 0 or less resumes where playback stopped; a positive one seeks through
        // onWidgetPortalFragmentSetPosition so analytics records the seek too.
        if (position > 0) {
            onWidgetPortalFragmentSetPosition(position);
        }
    }

    @Override
    public void onWidgetPortalFragmentStop() {
        mPlayer.stop();
        // The page is told STOPPED right after the stop call rather than waiting for a player
        // callback.
        onPlaybackStopped();
    }

    @Override
    public void onWidgetPortalFragmentSetPosition(long position) {
        mAnalytics.onPlayerSetPosition(position, mPlayer);
        mPlayer.setPosition(position);
    }

    @Override
    public long onWidgetPortalFragmentGetPosition() {
        return mPlayer.getPosition();
    }

    @Override
    public long onWidgetPortalFragmentGetDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public boolean onWidgetPortalFragmentIsPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void onWidgetPortalFragmentSetVideo(int left, int top, int width, int height) {
        mPlayer.setVideo(left, top, width, height);
    }

    @Override
    public void onWidgetPortalFragmentSetVideo(int left, int top, int width, int height, boolean immersiveMode) {
        // Same as the four-argument form, then applies the immersive choice, which rewrites the
        // whole system UI visibility.
        mPlayer.setVideo(left, top, width, height);
        onWidgetPortalFragmentSetImmersiveMode(immersiveMode);
    }

    @Override
    public void onWidgetPortalFragmentFullScreen() {
        mPlayer.fullscreen();
    }

    @Override
    public void onWidgetPortalSetSendPlayerToFront() {
        // Raising the player container puts the video above its sibling containers.
        findViewById(R.id.player_container).bringToFront();
    }

    @Override
    public void onWidgetPortalSetSendPlayerToBack() {
        // The portal is raised first, then the debug console, so the console stays above the
        // portal and the player ends up behind both.
        findViewById(R.id.portal_container).bringToFront();
        findViewById(R.id.debug_console_container).bringToFront();
    }

    @Override
    public void onWidgetPortalSetDrmInfo(Map<String, String> drmParameterMap) {
        // Kept for the player, which reads it through getDrmInfo at the end of this class.
        mDrmInfo = drmParameterMap;
    }

    // ---- subtitles and audio tracks ----

    @Override
    public void onWidgetPortalFragmentSubtitleEnable(boolean enableSubtitle) {
        mPlayer.enableSubtitles(enableSubtitle);
    }

    @Override
    public List<FoMediaPlayerSubtitle> onWidgetPortalFragmentGetSubtitles() {
        return mPlayer.getSubtitles();
    }

    @Override
    public boolean onWidgetPortalFragmentSetSubtitleLanguage(String subtitleId, String subtitleLanguage) {
        // Picks the first subtitle whose id equals either argument, case-sensitively; tracks with
        // a null id are skipped. With ids "en" and "de", ("x", "de") selects "de"; with no match
        // it returns false without touching the player.
        for (FoMediaPlayerSubtitle subtitle : mPlayer.getSubtitles()) {
            String id = subtitle.getId();
            if (id != null && (id.equals(subtitleId) || id.equals(subtitleLanguage))) {
                return mPlayer.setSubtitles(subtitle);
            }
        }
        return false;
    }

    @Override
    public boolean onWidgetPortalFragmentSetSubtitleLanguage(FoMediaPlayerSubtitle subtitle) {
        return mPlayer.setSubtitles(subtitle);
    }

    @Override
    public boolean onWidgetPortalFragmentSetClosedCaption(String closedCaptionId) {
        // Closed captions are looked up among the subtitles by id; the empty second argument only
        // matches a track whose id is empty.
        return onWidgetPortalFragmentSetSubtitleLanguage(closedCaptionId, "");
    }

    @Override
    public void onWidgetPortalFragmentSetExternalSubtitlePath(String path) {
        mPlayer.setExternalSubtitlePath(path);
    }

    @Override
    public boolean onWidgetPortalFragmentSubtitlesSupported() {
        return mPlayer.isSubtitlesSupported();
    }

    @Override
    public List<FoMediaPlayerAudioTrack> onWidgetPortalFragmentGetAudioTracks() {
        return mPlayer.getAudioTracks();
    }

    @Override
    public boolean onWidgetPortalFragmentSetAudioLanguage(String audioId, String audioLanguage) {
        // Same lookup as subtitles, on the audio track code: first track whose code equals either
        // argument, case-sensitively, else false.
        for (FoMediaPlayerAudioTrack track : mPlayer.getAudioTracks()) {
            String code = track.getCode();
            if (code != null && (code.equals(audioId) || code.equals(audioLanguage))) {
                return mPlayer.setAudioTrack(track);
            }
        }
        return false;
    }

    @Override
    public boolean onWidgetPortalFragmentAudioTracksSupported() {
        return mPlayer.isAudioTracksSupported();
    }

    // ---- downloads ----

    @Override
    public List<Download> onWidgetPortalListDownloads() {
        return mDownloadController.getDownloads(0);
    }

    @Override
    public Download onWidgetPortalStartDownload(Download download) {
        return mDownloadController.startDownload(download);
    }

    @Override
    public void onWidgetPortalUpdateDownload(Download download) {
        // Only position, last-viewed time, expiry and title are passed on, keyed by the download's
        // uuid; other fields of the page's object are not passed.
        mDownloadController.updateDownload(download.getUuid(), download.getLastPosition(), download.getLastViewed(),
                download.getExpire(), download.getTitle());
    }

    @Override
    public void onWidgetPortalDeleteDownload(Download download) {
        mDownloadController.deleteDownload(download);
    }

    @Override
    public long onWidgetPortalGetDownloadManagerVersion() {
        return mDownloadController.getDownloadControllerVersion();
    }

    // ---- local notifications ----

    @Override
    public void onWidgetPortalFragmentScheduleNotification(Notification notification) {
        // Scheduling and cancelling both hand the controller a fresh intent aimed at
        // NotificationReceiver.
        mNotificationController.schedule(new Intent(this, NotificationReceiver.class), notification);
    }

    @Override
    public void onWidgetPortalFragmentCancelNotification(String notificationId) {
        mNotificationController.delete(new Intent(this, NotificationReceiver.class), notificationId);
    }

    @Override
    public List<Notification> onWidgetPortalFragmentListNotification() {
        return mNotificationController.list();
    }

    @Override
    public boolean onWidgetPortalFragmentHasNotification(String notificationId) {
        return mNotificationController.contains(notificationId);
    }

    @Override
    public boolean onWidgetPortalFragmentSupportsNotifications() {
        return mNotificationController.isSupported();
    }

    // ---- casting ----

    @Override
    public List<CastingDevice> onWidgetPortalFragmentGetAvailableCastingDevices() {
        return mCasting.getAvailableDevices();
    }

    @Override
    public CastingConnectionState onWidgetPortalFragmentGetCastingConnectionState() {
        return mCasting.getCastingConnectionState();
    }

    @Override
    public CastingDevice onWidgetPortalFragmentGetCastingDevice() {
        return mCasting.getCastingDevice();
    }

    @Override
    public CastingSession onWidgetPortalFragmentGetCastingSession() {
        return mCasting.getCastingSession();
    }

    @Override
    public void onWidgetPortalFragmentConnectToCastingDevice(String deviceId, boolean playOnConnect) {
        mCasting.connect(deviceId);
    }

    @Override
    public void onWidgetPortalFragmentDisconnectFromCastingDevice() {
        mCasting.disconnect();
    }

    @Override
    public void onWidgetPortalSetMetadata(String jsonMetadata) {
        mCasting.setMetadata(null, jsonMetadata);
    }

    @Override
    public long onWidgetPortalGetCastingManagerVersion() {
        // Fixed at 1; this host reports no other version of the casting interface.
        return 1;
    }

    // ---- values, language, system properties ----

    @Override
    public String onWidgetPortalFragmentGetValue(String key, String defaultValue) {
        return mWidgetPortalController.getKeyValue(key, defaultValue);
    }

    @Override
    public void onWidgetPortalFragmentSetValue(String key, String value) {
        mWidgetPortalController.setKeyValue(key, value);
    }

    @Override
    public void onWidgetPortalFragmentSetNativeUILanguage(String language) {
        mApplicationController.setPreferredNativeUILanguage(this, language);
    }

    @Override
    public void onWidgetPortalSetSystemProperties(String jsonSystemProperties) {
        mApplicationController.putString(ApplicationController.KEY_SYSTEM_PROPERTIES, jsonSystemProperties);
        mAnalytics.onWidgetPortalSetSystemProperties(jsonSystemProperties);
    }

    // ---- device and network info ----

    @Override
    public String onWidgetPortalFragmentGetMacAddress() {
        return mWidgetPortalController.getMac();
    }

    @Override
    public String onWidgetPortalFragmentGetSerial() {
        return Util.getSerial(this);
    }

    @Override
    public String onWidgetPortalFragmentGetName() {
        return mWidgetPortalController.getDeviceName();
    }

    @Override
    public String onWidgetPortalFragmentGetTypeDetail() {
        // Smallest screen width in dp decides: 600 or more gives "tablet", e.g. 800 dp, while a
        // 411 dp phone gives "phone"; the answer does not change with rotation, since
        // smallestScreenWidthDp is the smaller side.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    @Override
    public String onWidgetPortalFragmentGetOTTNetworkID() {
        // The page's OTT network id is the player's DRM unique identifier.
        return mPlayer.getDrmUniqueIdentifier(this);
    }

    @Override
    public String onWidgetPortalFragmentGetWebloginPassword() {
        User user = UserController.getInstance(this).getActiveUser();
        // Empty string, not null, when no user is active.
        return user != null ? user.getPassword() : "";
    }

    @Override
    public boolean onWidgetPortalIsOnline() {
        return mApplicationController.isOnline();
    }

    @Override
    public ConnectionType onWidgetPortalGetConnectionType() {
        return mApplicationController.getConnectionType();
    }

    @Override
    public void onApplicationServiceNetworkChange(boolean online, ConnectionType connectionType) {
        // Called only while this listener is registered, between onResume and onPause.
        mPortal.onNetworkChangedEvent(online, connectionType);
    }

    // ---- navigation and UI ----

    @Override
    public void onWidgetPortalFragmentSetImmersiveMode(boolean enable) {
        // The flag is stored for onWidgetPortalIsImmersiveMode; turning immersive off sets
        // visibility to 0, which also clears any bit set by the menu show/hide methods.
        mImmersiveMode = enable;
        getWindow().getDecorView().setSystemUiVisibility(enable ? IMMERSIVE_FLAGS : 0);
    }

    @Override
    public boolean onWidgetPortalIsImmersiveMode() {
        return mImmersiveMode;
    }

    @Override
    public void onWidgetPortalFragmentShowMenu() {
        // Showing the menu clears FULLSCREEN so the status bar returns; hiding sets it. The
        // navigation pair below does the same with HIDE_NAVIGATION, leaving other bits as they
        // are.
        setSystemUiFlag(View.SYSTEM_UI_FLAG_FULLSCREEN, false);
    }

    @Override
    public void onWidgetPortalFragmentHideMenu() {
        setSystemUiFlag(View.SYSTEM_UI_FLAG_FULLSCREEN, true);
    }

    @Override
    public void onWidgetPortalFragmentShowNavigationMenu() {
        setSystemUiFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, false);
    }

    @Override
    public void onWidgetPortalFragmentHideNavigationMenu() {
        setSystemUiFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, true);
    }

    @Override
    public void onWidgetPortalFragmentSetOrientation(final String orientation, final boolean lockCurrentOrientation) {
        final int requested;
        // Without a lock the system picks the orientation; with one, the string is tested for the
        // landscape constant first, so a value containing both words locks to landscape, and one
        // containing neither locks the current orientation.
        if (!lockCurrentOrientation) {
            requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (orientation.contains(WidgetPortalController.ORIENTATION_LANDSCAPE)) {
            // Sensor variants allow both directions of the chosen orientation, e.g. landscape
            // either way up.
            requested = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (orientation.contains(WidgetPortalController.ORIENTATION_PORTRAIT)) {
            requested = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            requested = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        }
        // Posted to the UI thread, with the choice captured in the final local, so the call works
        // when the bridge calls in from another thread.
        runOnUiThread(() -> setRequestedOrientation(requested));
    }

    @Override
    public void onWidgetPortalFragmentLoadExternalUri(String uri, String packageName, String extraJson) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A non-empty package name restricts the intent to that app; null or empty lets the system
        // choose any handler.
        if (packageName != null && !packageName.isEmpty()) {
            intent.setPackage(packageName);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no matching app the error is only logged; the page is not told.
            Log.e(TAG, "No activity for " + uri, e);
        }
    }

    @Override
    public void onWidgetPortalShowNativeLicenses() {
        runOnUiThread(() -> DialogService.getAlertDialog(getString(R.string.native_licenses_title),
                getString(R.string.native_licenses_text)).show(getFragmentManager(), "licenses"));
    }

    @Override
    public boolean onWidgetPortalFragmentOnTouch(View view, MotionEvent motionEvent) {
        // The portal's web view handles its own touches.
        return false;
    }

    @Override
    public void onWidgetPortalFragmentFinishActivity() {
        finish();
    }

    // ---- portal lifecycle ----

    @Override
    public void onWidgetPortalFragmentOnPortalLoaded() {
        // Enables the portal reload check in onResume.
        mPortalLoaded = true;
    }

    @Override
    public void onWidgetPortalLoadOnlinePortal() {
        mPortal.loadUrl(mWidgetPortalController.getPortalWidgetUrl(), true, false);
    }

    @Override
    public void onWidgetPortalLoadOfflinePortal() {
        mPortal.loadUrl(mWidgetPortalController.getOfflinePortalWidgetUrl(), true, false);
    }

    @Override
    public void onWidgetPortalFragmentError(int errorCode, String failingUrl) {
        Log.e(TAG, "Portal error " + errorCode + ": " + failingUrl);
    }

    // ---- debug ----

    @Override
    public void onWidgetPortalFragmentShowDebugConsole() {
        // Created once; later calls do nothing, and this host has no call that removes it. Showing
        // it also switches on the player's debug output, which onDebug feeds in.
        if (mDebugConsole == null) {
            mDebugConsole = DebugConsoleFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.debug_console_container, mDebugConsole).commit();
            mPlayer.debug(true);
        }
    }

    @Override
    public void onWidgetPortalFragmentOpenDebugSettings() {
        startActivity(new Intent(this, DebugSettingActivity.class)
                .putExtra(DebugSettingActivity.BUNDLE_KEY_REQUEST_PASSWORD, true));
    }

    // ---- analytics ----

    @Override
    public void onWidgetPortalFragmentSendMediaInfo(String data) {
        mAnalytics.onSendMediaInfo(this, data);
    }

    @Override
    public void onWidgetPortalFragmentAdConsent(String optInOrOut) {
        mAnalytics.onAdConsent(optInOrOut);
    }

    // ---- FoMediaPlayerCallback: the player's events go to the portal and to analytics ----

    @Override
    public void onDebug(String debug) {
        // Debug text is dropped when the console was never shown or its view is not yet created,
        // as happens right after the add is committed.
        if (mDebugConsole != null && mDebugConsole.getView() != null) {
            mDebugConsole.addDebug(debug);
        }
    }

    @Override
    public void onPlaybackStarted() {
        mAnalytics.onPlaybackStarted(mPlayer);
        // Started, paused, stopped and completed states carry 0 as the buffered value.
        postState(STATE_PLAYING, 0, "");
    }

    @Override
    public void onPlaybackPaused() {
        mAnalytics.onPlaybackPaused(mPlayer);
        postState(STATE_PAUSED, 0, "");
    }

    @Override
    public void onPlaybackStop() {
        // Only analytics hears of this; the page gets STOPPED from onPlaybackStopped or from
        // onWidgetPortalFragmentStop.
        mAnalytics.onPlaybackStop(mPlayer);
    }

    @Override
    public void onPlaybackStopped() {
        mAnalytics.onPlaybackStopped(mPlayer);
        postState(STATE_STOPPED, 0, "");
    }

    @Override
    public void onPlayerBuffering(int bufPos) {
        mAnalytics.onPlayerBuffering(mPlayer);
        // The player's buffer value goes to the page as the buffered argument.
        postState(STATE_BUFFERING, bufPos, "");
    }

    @Override
    public void onPlayerBufferingEnded() {
        // No state is posted here; the page learns that playback continues from the next state the
        // player sends.
        mAnalytics.onPlayerBufferingEnded(mPlayer);
    }

    @Override
    public void onPlayerError(FoMediaPlayerError error, String reason) {
        mAnalytics.onPlaybackFailed(error, reason);
        // The page gets the raw reason as its description, while the user sees the text
        // PlayerService builds from the error and reason in a dialog.
        postState(STATE_ERROR, 0, reason);
        String text = new PlayerService().getPlayerErrorDescription(this, error, reason);
        DialogService.getAlertDialog(getString(R.string.app_name), text).show(getFragmentManager(), "player_error");
    }

    @Override
    public String getPlayerMac() {
        return mWidgetPortalController.getMac();
    }

    @Override
    public void onPlayerLifeCycleResume() {
        // The portal drives playback again after a resume; nothing to restore here.
    }

    @Override
    public void onSubtitlesUpdated(List<FoMediaPlayerSubtitle> subs, int currentSubTitle) {
        mPortal.onSubtitlesUpdatedEvent(subs);
    }

    @Override
    public void onCompletion() {
        // Completion goes to the page only; analytics is not called for it.
        postState(STATE_FINISHED, 0, "");
    }

    @Override
    public void requestMetaData() {
        // The player's request for metadata is passed on to the page.
        mPortal.onMetaDataRequested();
    }

    @Override
    public void onStreamOpened() {
        mAnalytics.onStreamOpened(mPlayer);
    }

    @Override
    public void onMediaPlayerReady(Object mediaPlayerInstance) {
        mAnalytics.onMediaPlayerReady(mediaPlayerInstance);
    }

    @Override
    public void onAdStart(JSONObject adInfo) {
        mAnalytics.onAdStart(adInfo, mPlayer);
    }

    @Override
    public void onAdEnd(JSONObject adInfo) {
        mAnalytics.onAdEnd(adInfo, mPlayer);
    }

    @Override
    public void onAdBreakStart(JSONObject adBreakInfo) {
        mAnalytics.onAdBreakStart(adBreakInfo, mPlayer);
    }

    @Override
    public void onAdBreakEnd(JSONObject adBreakInfo) {
        mAnalytics.onAdBreakEnd(adBreakInfo, mPlayer);
    }

    @Override
    public void onAdSession(AdSession adSession, JSONObject adSessionInfo) {
        mAnalytics.onAdSession(adSession, adSessionInfo, mPlayer);
    }

    @Override
    public Map<String, String> getDrmInfo() {
        // Null until the page calls onWidgetPortalSetDrmInfo.
        return mDrmInfo;
    }
}
