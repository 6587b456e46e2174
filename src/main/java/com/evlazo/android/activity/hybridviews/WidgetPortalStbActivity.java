/*
 * Runs the portal page above the media player on a TV device, answering the page's bridge calls
 * from the player, library controllers and platform audio, power and package services, and pushing
 * player states, lifecycle states, remote keys, app-list, notification-count and network changes
 * back to the page. onCreate adds both fragments and registers this activity with the player and
 * the app, notification and network sources; onDestroy unregisters them. Each lifecycle callback
 * records and announces its state through setAppLifecycle. dispatchKeyEvent turns mapped remote
 * keys into page key names, and sendPlayerState pairs each player state with the current position.
 */
package com.evlazo.android.activity.hybridviews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.fokusonlibrary.api.AppsController;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.SystemNotificationController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.AppItem;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.SystemNotification;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.service.AnalyticsImpl;
import com.evlazo.android.service.DialogService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerTVFormat;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;
import com.evlazo.fokuson.widgetportal.fragment.DebugConsoleFragment;
import com.evlazo.fokuson.widgetportal.fragment.WidgetPortalStbFragment;
import com.evlazo.fokuson.widgetportal.model.AdSession;
import com.evlazo.fokuson.widgetportal.model.AppLifecycle;
import com.evlazo.fokuson.widgetportal.model.FoKeyEvents;
import com.evlazo.fokuson.widgetportal.service.OnWidgetPortalStbListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set-top-box host: the widget portal page (JavaScript bridge "androidstb") over the media player.
 * Every portal request is handed on to the player, the library controllers or the platform
 * services; player, app list, notification count and network events go back to the page.
 */
public class WidgetPortalStbActivity extends Activity implements OnWidgetPortalStbListener, FoMediaPlayerCallback,
        AppsController.OnAppsListener, SystemNotificationController.OnSystemNotificationListener,
        ApplicationController.OnApplicationNetworkListener {
    private static final String TAG = WidgetPortalStbActivity.class.getSimpleName();
    /**
     * Read in onCreate; its value matches the phone host's key of the same name, which the startup
     * activity uses for both hosts.
     */
    public static final String EXTRA_URL = "url";
    /** Request code of the uninstall screen that AppsController.deleteApp starts (10001 is the settings screen). */
    private static final int REQUEST_CODE_UNINSTALL = 10002;
    /** Player states sent to the page through WidgetPortalStbFragment.onStateChanged. */
    public static final int PLAYER_STATE_STOPPED = 0;
    public static final int PLAYER_STATE_PLAYING = 1;
    public static final int PLAYER_STATE_PAUSED = 2;
    public static final int PLAYER_STATE_BUFFERING = 3;
    /**
     * Sent from onCompletion; the phone host sends the same code as FINISHED.
     */
    public static final int PLAYER_STATE_COMPLETED = 4;
    /**
     * Unlike the phone host, the error state reaches the page without a description; the reason
     * only goes to the debug console.
     */
    public static final int PLAYER_STATE_ERROR = 5;
    /**
     * Answered for both the system notification version and the app support version.
     */
    private static final int API_VERSION = 1;
    /** setAspectFormat codes, in the order of the player's display modes. */
    private static final FoMediaPlayerTVFormat[] TV_FORMATS = {FoMediaPlayerTVFormat.LETTERBOX,
            FoMediaPlayerTVFormat.STRETCHED, FoMediaPlayerTVFormat.CENTER_CUT_OUT};

    private ApplicationController mApplicationController;
    private WidgetPortalController mWidgetPortalController;
    private AppsController mAppsController;
    private SystemNotificationController mSystemNotificationController;
    private AudioManager mAudioManager;
    private PowerManager mPowerManager;
    /**
     * Held as the player interface; the same object is the fragment added in onCreate.
     */
    private FoMediaPlayer mPlayer;
    private WidgetPortalStbFragment mPortalFragment;
    /**
     * Null whenever the console is hidden; addDebug checks for it.
     */
    private DebugConsoleFragment mDebugConsoleFragment;
    /**
     * DRM parameters the page sends and the player pulls through getDrmInfo; null until sent,
     * replaced on each send.
     */
    private Map<String, String> mDrmInfo;
    /**
     * True between onResume and onPause; the page reads it through onWpIsUiVisible.
     */
    private boolean mUiVisible;
    /**
     * UNDEFINED only until onCreate's first setAppLifecycle; afterwards it holds the last state
     * sent to the page.
     */
    private AppLifecycle mAppLifecycle = AppLifecycle.UNDEFINED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide stbPlayerContainer, stbPortalContainer and
        // stbDebugConsoleContainer.
        setContentView(R.layout.activity_widget_portal_stb);
        mApplicationController = ApplicationController.getInstance(this);
        mWidgetPortalController = WidgetPortalController.getInstance(this);
        mAppsController = AppsController.getInstance(this);
        mSystemNotificationController = new SystemNotificationController(this);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);

        FoMediaPlayerFragment playerFragment = FoMediaPlayerFragment.newInstance(mApplicationController.getFoMediaPlayerProperties());
        mPortalFragment = WidgetPortalStbFragment.newInstance(getIntent().getStringExtra(EXTRA_URL), true, true);
        // Both fragments are added in one asynchronous commit, so they are not attached yet when
        // the registrations below run.
        getFragmentManager().beginTransaction()
                .add(R.id.stbPlayerContainer, playerFragment)
                .add(R.id.stbPortalContainer, mPortalFragment)
                .commit();
        mPlayer = playerFragment;
        mPlayer.registerFoMediaPlayerCallbackListener(this);
        // Unlike the phone host, app, notification-count and network listeners are registered for
        // the whole life of the activity, not only while it is resumed, and removed in onDestroy.
        mAppsController.registerAppsListener(this);
        mSystemNotificationController.registerNotificationCountListener(this, this);
        mApplicationController.registerOnApplicationNetworkListener(this);
        // The stored state is what onWpGetAppLifecycle returns, so the page can also ask for it
        // after the event has passed.
        setAppLifecycle(AppLifecycle.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setAppLifecycle(AppLifecycle.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before RESUMED is announced, so a page that checks onWpIsUiVisible on
        // that event already sees true; onPause clears it before PAUSED for the same reason.
        mUiVisible = true;
        setAppLifecycle(AppLifecycle.RESUMED);
        // A portal that has not been shown for INVALIDATE_PORTAL_DELAY (or never) is loaded again.
        if (mWidgetPortalController.isWidgetPortalInvalidated()) {
            // Reloads the URL the fragment holds; unlike the phone host this check is not gated on
            // a first load having finished.
            mPortalFragment.loadPortal(mPortalFragment.getUrl());
        }
        // The portal service runs only between resume and pause.
        mWidgetPortalController.startWidgetPortalService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUiVisible = false;
        mWidgetPortalController.stopWidgetPortalService();
        setAppLifecycle(AppLifecycle.PAUSED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setAppLifecycle(AppLifecycle.STOPPED);
    }

    @Override
    protected void onDestroy() {
        // DESTROYED is sent first, while the page and all listeners are still in place.
        setAppLifecycle(AppLifecycle.DESTROYED);
        mPlayer.unregisterFoMediaPlayerCallbackListener();
        // The controllers share one context, which the receiver was registered on.
        AppsController.getInstance(this).unregisterAppsListener();
        mSystemNotificationController.unregisterNotificationCountListener(this);
        mApplicationController.unRegisterOnApplicationNetworkListener();
        // The portal controller is told last, after every listener has been removed.
        mWidgetPortalController.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only HOME-category intents matter here: they reach the page as a home button press; this
        // method does nothing else with a new intent.
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            mPortalFragment.onHomeButtonIntentReceived();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The uninstall screen's result code goes to the page's delete handling; other request
        // codes are ignored.
        if (requestCode == REQUEST_CODE_UNINSTALL) {
            mPortalFragment.deleteAppOnActivityResult(resultCode);
        }
    }

    /** Remote-control keys that the page handles go to it as FoKeyEvents; the others go their usual way. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys without a page name take the normal path, so the platform and views still handle
        // them.
        String key = toFoKeyEvent(event.getKeyCode());
        if (key == null) {
            return super.dispatchKeyEvent(event);
        }
        // Mapped keys are consumed on both down and up, but only a down fires the page event, so
        // one press gives one event and a held key gives one per auto-repeat down. Volume and back
        // are mapped too, so they do not reach the usual volume or back handling and the page
        // decides what they do.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            mPortalFragment.fireKeyEvent(key);
        }
        return true;
    }

    private static String toFoKeyEvent(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digits map through one template: KEYCODE_7 gives 7, since digit key codes are
            // consecutive from KEYCODE_0, and that number is formatted into KEY_NO_TEMPLATE.
            return String.format(FoKeyEvents.KEY_NO_TEMPLATE, keyCode - KeyEvent.KEYCODE_0);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: return FoKeyEvents.KEY_BACK;
            case KeyEvent.KEYCODE_PROG_RED: return FoKeyEvents.KEY_RED;
            case KeyEvent.KEYCODE_PROG_GREEN: return FoKeyEvents.KEY_GREEN;
            case KeyEvent.KEYCODE_PROG_YELLOW: return FoKeyEvents.KEY_YELLOW;
            case KeyEvent.KEYCODE_PROG_BLUE: return FoKeyEvents.KEY_BLUE;
            case KeyEvent.KEYCODE_CHANNEL_UP: return FoKeyEvents.KEY_CHANNEL_UP;
            case KeyEvent.KEYCODE_CHANNEL_DOWN: return FoKeyEvents.KEY_CHANNEL_DOWN;
            case KeyEvent.KEYCODE_VOLUME_UP: return FoKeyEvents.KEY_VOLUME_UP;
            case KeyEvent.KEYCODE_VOLUME_DOWN: return FoKeyEvents.KEY_VOLUME_DOWN;
            case KeyEvent.KEYCODE_INFO: return FoKeyEvents.KEY_INFO;
            case KeyEvent.KEYCODE_GUIDE: return FoKeyEvents.KEY_EPG;
            case KeyEvent.KEYCODE_MENU: return FoKeyEvents.KEY_MENU;
            case KeyEvent.KEYCODE_SETTINGS: return FoKeyEvents.KEY_SETTINGS;
            case KeyEvent.KEYCODE_SEARCH: return FoKeyEvents.KEY_UNIFIED_SEARCH;
            case KeyEvent.KEYCODE_BOOKMARK: return FoKeyEvents.KEY_FAVORITES;
            case KeyEvent.KEYCODE_ALL_APPS: return FoKeyEvents.KEY_ALL_APPS;
            case KeyEvent.KEYCODE_CAPTIONS: return FoKeyEvents.KEY_SUB_SETTINGS;
            case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK: return FoKeyEvents.KEY_AUDIO_SETTINGS;
            case KeyEvent.KEYCODE_TV_TELETEXT: return FoKeyEvents.KEY_TEXT;
            case KeyEvent.KEYCODE_TV_RADIO_SERVICE: return FoKeyEvents.KEY_TV_RADIO_TOGGLE;
            case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD: return FoKeyEvents.KEY_MEDIA_SKIP_BACK;
            // Any other key gets null and is left to the platform.
            default: return null;
        }
    }

    private void sendPlayerState(int state) {
        // The position is read when the state is sent, so the page gets both at once.
        mPortalFragment.onStateChanged(state, mPlayer.getPosition());
    }

    /** Keeps the host's lifecycle state, which the page asks for, and tells the page of the change. */
    private void setAppLifecycle(AppLifecycle appLifecycle) {
        mAppLifecycle = appLifecycle;
        // Every call both records and announces the state, so the stored value matches the last
        // state announced.
        mPortalFragment.fireOnAppLifeCycleEvent(appLifecycle, null);
    }

    private void addDebug(String text) {
        // Text is dropped while the console is hidden or its view is not yet created.
        if (mDebugConsoleFragment != null && mDebugConsoleFragment.getView() != null) {
            mDebugConsoleFragment.addDebug(text);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Events from the library back to the page

    @Override
    public void onAppListChanged(List<AppItem> appList) {
        mPortalFragment.onAppListChanged(appList);
    }

    @Override
    public void onSystemNotificationCountUpdated(int count) {
        // Count changes are pushed to the page; onWpGetSystemNotificationCount answers on demand
        // through a callback instead.
        mPortalFragment.fireSystemNotificationCountUpdatedEvent(count);
    }

    @Override
    public void onApplicationServiceNetworkChange(boolean online, ConnectionType connectionType) {
        // Registered for the whole life of the activity, so network changes reach the page even
        // while it is paused.
        mPortalFragment.onNetworkChangedEvent(online, connectionType);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OnWidgetPortalStbListener: system

    @Override
    public void onWpDismissSystemNotification(SystemNotification notification) {
        mSystemNotificationController.dismissSystemNotification(notification);
    }

    @Override
    public void onWpOpenSystemNotification(SystemNotification notification) {
        mSystemNotificationController.openSystemNotification(notification);
    }

    @Override
    public void onWpGetSystemNotificationCount(SystemNotificationController.OnSystemNotificationCountCallback callback) {
        // The controller answers through the callback the page supplied, not through a return
        // value.
        mSystemNotificationController.getNotificationCount(callback);
    }

    @Override
    public void onWpGetSystemNotificationList(SystemNotificationController.OnSystemNotificationListCallback callback) {
        mSystemNotificationController.getSystemNotificationList(callback);
    }

    @Override
    public int onWpSystemNotificationVersion() {
        return API_VERSION;
    }

    @Override
    public void onWpOnPortalLoaded() {
        // Load and loading events only produce debug lines.
        addDebug("Portal loaded: " + mPortalFragment.getUrl());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OnWidgetPortalStbListener: portal

    @Override
    public void onWpOnPortalLoading() {
        addDebug("Portal loading");
    }

    @Override
    public void onWpReloadPortal() {
        // Reloads whatever URL the fragment currently holds, online or offline.
        mPortalFragment.loadPortal(mPortalFragment.getUrl());
    }

    @Override
    public void onWpLoadOnlinePortal() {
        mPortalFragment.loadPortal(mWidgetPortalController.getPortalWidgetUrl());
    }

    @Override
    public void onWpLoadOfflinePortal(String reason) {
        // The reason only reaches the debug console.
        addDebug("Offline portal: " + reason);
        mPortalFragment.loadPortal(mWidgetPortalController.getOfflinePortalWidgetUrl());
    }

    @Override
    public boolean isWpFallbackPortalEmbedded() {
        // Turns an asset URL into an asset path and tries to open it: a path such as
        // /android_asset/portal/index.html becomes portal/index.html. A URL outside the assets
        // keeps its path, which normally fails to open and gives false.
        String path = Uri.parse(mWidgetPortalController.getOfflinePortalWidgetUrl()).getPath().replace("/android_asset/", "");
        try {
            // The stream is closed at once; only whether it opens matters.
            getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onWpWidgetPageFinishedLoaded() {
        addDebug("Page finished: " + mPortalFragment.getUrl());
    }

    @Override
    public void onWpError(int errorCode) {
        // The page failed: it is loaded again at the next resume.
        addDebug("Portal error " + errorCode);
        mWidgetPortalController.invalidateWidgetPortal();
    }

    @Override
    public void onWpSetCapabilities(String value) {
        // Capabilities are only logged; no behaviour depends on them here.
        Log.d(TAG, "Portal capabilities: " + value);
    }

    @Override
    public void onWpOnExitApp() {
        // Closing goes through the normal lifecycle, so onDestroy still unregisters every
        // listener.
        finish();
    }

    @Override
    public boolean onWpIsUiVisible() {
        return mUiVisible;
    }

    @Override
    public AppLifecycle onWpGetAppLifecycle() {
        return mAppLifecycle;
    }

    @Override
    public void onWpSetValue(String key, String value) {
        mWidgetPortalController.setKeyValue(key, value);
    }

    @Override
    public String onWpGetValue(String key, String defaultValue) {
        return mWidgetPortalController.getKeyValue(key, defaultValue);
    }

    @Override
    public int onWpAppSupportVersion() {
        return API_VERSION;
    }

    @Override
    public void onWpSendMediaInfo(String json) {
        // A new analytics object is made for each call; this host keeps no analytics instance.
        new AnalyticsImpl().onSendMediaInfo(this, json);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OnWidgetPortalStbListener: device and network

    @Override
    public String onWpGetTypeDetail() {
        // The rendering-method setting, as text, serves as the type detail here, unlike the phone
        // host's phone/tablet answer.
        return String.valueOf(SettingController.getInstance(this).getSetting().getRenderingMethod());
    }

    @Override
    public ConnectionType onWpGetConnectionType() {
        return mApplicationController.getConnectionType();
    }

    @Override
    public boolean onWpIsOnline() {
        return mApplicationController.isOnline();
    }

    @Override
    public String onWpGetIpAddress() {
        return NetworkUtils.getIpAddress();
    }

    /** The MAC stored by the portal (key "MAC"), else the device's own. */
    @Override
    public String onWpGetMacAddress() {
        String mac = mWidgetPortalController.getMac();
        return TextUtils.isEmpty(mac) ? mWidgetPortalController.getMac(true) : mac;
    }

    @Override
    public String getPlayerMac() {
        // The player gets the same MAC as the page, with the same fallback to the device's own.
        return onWpGetMacAddress();
    }

    @Override
    public String onWpGetSerial() {
        return Util.getSerial(this);
    }

    /** The time this build was installed, in the format of the device registration. */
    @Override
    public String onWpGetBuildTime() {
        // Minute precision in UTC with a literal Z, and US locale so digits are ASCII; the time is
        // the package's lastUpdateTime, which changes with each installed update.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.format(new Date(getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime));
        } catch (PackageManager.NameNotFoundException e) {
            // Empty when the package lookup fails.
            return "";
        }
    }

    @Override
    public String onWpGetVersionName() {
        return Util.getAppVersion(this);
    }

    @Override
    public String onWpGetName() {
        return mWidgetPortalController.getDeviceName();
    }

    @Override
    public String onWpGetModel() {
        return Build.MODEL;
    }

    @Override
    public String getWpModelSubType() {
        // Same value as onWpGetModel.
        return Build.MODEL;
    }

    @Override
    public boolean getWpIsOverwriteModelSubType() {
        // Comes from the device model sub-type detection setting.
        return SettingController.getInstance(this).getSetting().isDeviceModelSubtypeDetection();
    }

    @Override
    public String getWpIPTVNetworkID() {
        return mPlayer.getIPTVNetworkID(this);
    }

    /** The player's DRM id, which the device registration also sends as its OTT plug-in. */
    @Override
    public String onWpGetOTTNetworkID() {
        return mPlayer.getDrmUniqueIdentifier(this);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OnWidgetPortalStbListener: system and navigation

    @Override
    public void onWpOpenDebugSettings() {
        startActivity(new Intent(this, DebugSettingActivity.class).putExtra(DebugSettingActivity.BUNDLE_KEY_REQUEST_PASSWORD, true));
    }

    @Override
    public boolean onWpIsDebug() {
        // True for builds marked debuggable in their manifest.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onWpGoToSleep() {
        // Both power calls need system-level power permissions on the platform; the sleep request
        // carries the current uptime as its event time.
        mPowerManager.goToSleep(SystemClock.uptimeMillis());
    }

    @Override
    public void onWpReboot() {
        // null gives no reboot reason.
        mPowerManager.reboot(null);
    }

    @Override
    public void onWpShowDebugConsole() {
        // Created once per show; also switches the player's debug output on.
        if (mDebugConsoleFragment == null) {
            mDebugConsoleFragment = DebugConsoleFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.stbDebugConsoleContainer, mDebugConsoleFragment).commit();
            mPlayer.debug(true);
        }
    }

    @Override
    public void onWpHideDebugConsole() {
        if (mDebugConsoleFragment != null) {
            getFragmentManager().beginTransaction().remove(mDebugConsoleFragment).commit();
            // Cleared so the next show request creates a new console; the player's debug output is
            // left on, and addDebug drops its lines while this is null.
            mDebugConsoleFragment = null;
        }
    }

    @Override
    public void onWpShowNativeLicenses() {
        runOnUiThread(() -> DialogService.getAlertDialog(getString(R.string.native_licenses_title),
                getString(R.string.native_licenses_text)).show(getFragmentManager(), "licenses"));
    }

    @Override
    public void onWpLoadExternalUri(String uri, String overlayImageUrl, String tvChannelId) {
        try {
            // With no matching app the error is only logged and the page is not told.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity for " + uri, e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OnWidgetPortalStbListener: apps

    @Override
    public void onWpGetAppList(AppsController.OnAppControllerAppListCallback callback) {
        // The list arrives through the page's callback; later changes come unrequested through
        // onAppListChanged.
        mAppsController.getApps(callback);
    }

    @Override
    public boolean onWpLaunchApp(String appId) {
        return mAppsController.launchApp(appId);
    }

    @Override
    public boolean onWpDeleteApp(String appId) {
        // The uninstall screen is started with REQUEST_CODE_UNINSTALL, so its result comes back
        // through onActivityResult.
        return mAppsController.deleteApp(this, REQUEST_CODE_UNINSTALL, appId);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OnWidgetPortalStbListener: player

    @Override
    public void onWidgetPortalSetDrmInfo(Map<String, String> drmInfoMap) {
        mDrmInfo = drmInfoMap;
    }

    @Override
    public Map<String, String> getDrmInfo() {
        return mDrmInfo;
    }

    @Override
    public void onWpPlay(String url) {
        mPlayer.play(url);
    }

    @Override
    public void onWpPlay(String url, String options) {
        try {
            // Options that are not valid JSON are dropped and the stream plays without options.
            mPlayer.play(url, new JSONObject(options));
        } catch (JSONException e) {
            mPlayer.play(url);
        }
    }

    @Override
    public void onWpPause() {
        // The paused state is sent only when the player reports it paused.
        if (mPlayer.pause()) {
            sendPlayerState(PLAYER_STATE_PAUSED);
        }
    }

    @Override
    public void onWpStop() {
        mPlayer.stop();
        // STOPPED is sent right after the stop call.
        sendPlayerState(PLAYER_STATE_STOPPED);
    }

    @Override
    public void onWpResume(long startPosition) {
        mPlayer.resume();
        // 0 or less resumes in place; a positive position is a seek after resume.
        if (startPosition > 0) {
            mPlayer.setPosition(startPosition);
        }
    }

    @Override
    public boolean onWpFastForward(int speed) {
        // Speed is passed as given; the player's boolean tells the page whether it was accepted.
        return mPlayer.fastForward(speed);
    }

    @Override
    public boolean onWpRewind(int speed) {
        return mPlayer.rewind(speed);
    }

    @Override
    public long onWpGetPosition() {
        return mPlayer.getPosition();
    }

    @Override
    public long onWpGetDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public boolean onWpIsPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public float getWpFramerate() {
        return mPlayer.getFramerate();
    }

    @Override
    public String getWpAspect() {
        return mPlayer.getAspect();
    }

    @Override
    public String getWpEncoding() {
        return mPlayer.getEncoding();
    }

    @Override
    public void onWpVideoFullScreen() {
        mPlayer.fullscreen();
    }

    @Override
    public void onWpSetVideo(int x, int y, int width, int height) {
        mPlayer.setVideo(x, y, width, height);
    }

    @Override
    public void onWpSetTvFormat(int format) {
        // Codes index TV_FORMATS: 0 letterbox, 1 stretched, 2 center cut-out; out-of-range values
        // such as 3 or -1 are ignored without a reply.
        if (format >= 0 && format < TV_FORMATS.length) {
            mPlayer.setTvFormat(TV_FORMATS[format]);
        }
    }

    @Override
    public boolean onWpIsTimeshiftSupported() {
        return mPlayer.isTimeshiftSupported();
    }

    @Override
    public boolean onWpIsCloseCaptionSupported() {
        return mPlayer.isClosedCaptionsSupported();
    }

    @Override
    public boolean onWpIsSubtitlesSupported() {
        return mPlayer.isSubtitlesSupported();
    }

    @Override
    public List<FoMediaPlayerSubtitle> onWpGetSubtitles() {
        return mPlayer.getSubtitles();
    }

    @Override
    public List<FoMediaPlayerAudioTrack> onWpGetAudioTracks() {
        return mPlayer.getAudioTracks();
    }

    /** Selects the subtitle track whose id (its language) is either code given. */
    @Override
    public boolean onWpSetSubtitleLanguage(String language, String type) {
        for (FoMediaPlayerSubtitle subtitle : mPlayer.getSubtitles()) {
            // Unlike the phone host the match ignores case, so "EN" selects a track with id "en";
            // the first match wins and no match gives false.
            if (subtitle.getId() != null && (subtitle.getId().equalsIgnoreCase(language) || subtitle.getId().equalsIgnoreCase(type))) {
                return mPlayer.setSubtitles(subtitle);
            }
        }
        return false;
    }

    @Override
    public boolean onWpSetClosedCaption(String value) {
        // The empty second code only matches a track whose id is empty.
        return onWpSetSubtitleLanguage(value, "");
    }

    /** Selects the audio track whose language code is either code given. */
    @Override
    public boolean onWpSetAudioLanguage(String language, String type) {
        for (FoMediaPlayerAudioTrack track : mPlayer.getAudioTracks()) {
            // Same lookup on the audio track code, also case-insensitive.
            if (track.getCode() != null && (track.getCode().equalsIgnoreCase(language) || track.getCode().equalsIgnoreCase(type))) {
                return mPlayer.setAudioTrack(track);
            }
        }
        return false;
    }

    @Override
    public void onWpSubtitleEnabled(boolean enable) {
        mPlayer.enableSubtitles(enable);
    }

    @Override
    public boolean isTeletextInStream() {
        return mPlayer.isTeletextInStream();
    }

    @Override
    public boolean onWpEnableTeletext() {
        return mPlayer.enableTeletext();
    }

    @Override
    public boolean onWpDisableTeletext() {
        return mPlayer.disableTeletext();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OnWidgetPortalStbListener: volume (portal volume 0..100 over the music stream)

    @Override
    public void onWpSetAudioVolume(int value) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales 0..100 to the stream's steps: 50 on a 15-step stream gives round(750 / 100) =
        // round(7.5) = 8. Flag 0 shows no volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(value * max / 100f), 0);
    }

    @Override
    public int onWpGetAudioVolume() {
        // Reverse scaling, so values do not round-trip exactly: 8 of 15 gives round(53.3) = 53,
        // not the 50 that was set.
        return Math.round(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onWpMute() {
        // Mute and unmute act on the music stream's mute state, leaving its volume level in place.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
    }

    @Override
    public void onWpUnMute() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
    }

    @Override
    public boolean onWpIsMuted() {
        // Reports the stream's mute state, which also covers muting done outside this activity.
        return mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // FoMediaPlayerCallback

    @Override
    public void onDebug(String debug) {
        addDebug(debug);
    }

    @Override
    public void onPlaybackStarted() {
        sendPlayerState(PLAYER_STATE_PLAYING);
    }

    @Override
    public void onPlaybackPaused() {
        sendPlayerState(PLAYER_STATE_PAUSED);
    }

    @Override
    public void onPlaybackStop() {
        // Both stop callbacks send STOPPED.
        sendPlayerState(PLAYER_STATE_STOPPED);
    }

    @Override
    public void onPlaybackStopped() {
        sendPlayerState(PLAYER_STATE_STOPPED);
    }

    @Override
    public void onPlayerBuffering(int bufPos) {
        // The buffer value is not passed on; only the state is.
        sendPlayerState(PLAYER_STATE_BUFFERING);
    }

    @Override
    public void onPlayerBufferingEnded() {
        // After buffering the page gets PLAYING or PAUSED depending on whether the player is
        // playing at that moment.
        sendPlayerState(mPlayer.isPlaying() ? PLAYER_STATE_PLAYING : PLAYER_STATE_PAUSED);
    }

    @Override
    public void onCompletion() {
        sendPlayerState(PLAYER_STATE_COMPLETED);
    }

    @Override
    public void onPlayerError(FoMediaPlayerError error, String reason) {
        addDebug("Player error " + error + ": " + reason);
        sendPlayerState(PLAYER_STATE_ERROR);
    }

    // The page learns of these through the states above; the set-top box shows no ads.

    @Override
    public void onPlayerLifeCycleResume() {
    }

    @Override
    public void onSubtitlesUpdated(List<FoMediaPlayerSubtitle> subs, int currentSubTitle) {
    }

    @Override
    public void requestMetaData() {
    }

    @Override
    public void onStreamOpened() {
    }

    @Override
    public void onMediaPlayerReady(Object mediaPlayerInstance) {
    }

    @Override
    public void onAdStart(JSONObject adInfo) {
    }

    @Override
    public void onAdEnd(JSONObject adInfo) {
    }

    @Override
    public void onAdBreakStart(JSONObject adBreakInfo) {
    }

    @Override
    public void onAdBreakEnd(JSONObject adBreakInfo) {
    }

    @Override
    public void onAdSession(AdSession adSession, JSONObject adSessionInfo) {
    }
}
