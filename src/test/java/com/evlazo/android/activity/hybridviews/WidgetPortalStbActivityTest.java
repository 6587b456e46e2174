/*
 * Runs the set-top-box portal activity under Robolectric, with a shadow WebView that records every
 * loaded URL, and checks each bridge method of the page against the player, controllers and
 * platform services. setUp grants the phone-state permission, registers a notifications provider
 * holding two notifications, and installs one leanback app. It then builds the activity on a fixed
 * portal URL. tearDown stops any served stream and destroys the activity unless it is already
 * destroyed. Async answers are read from the recorded URLs: answer extracts them, awaitPage waits
 * for a fragment, and pageCount counts exact portal loads.
 */
package com.evlazo.android.activity.hybridviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.tv.TvContract;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.fokusonlibrary.api.AppsController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.service.TifServiceTest;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;
import com.evlazo.fokuson.widgetportal.fragment.DebugConsoleFragment;
import com.evlazo.stubtv.TvInputManagerService;
import com.evlazo.stubtv.TvNotificationsProvider;
import com.evlazo.testsupport.Await;
import com.evlazo.testsupport.Bridge;
import com.evlazo.testsupport.HlsStream;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The set-top-box portal joined to its host. Each test calls the page's JavaScript interface
 * ("androidstb") the way the page does and checks what reached the player, controller or screen,
 * and what the page got back (the javascript: URLs loaded into the WebView).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetPortalStbActivityTest.RecordingWebView.class)
public class WidgetPortalStbActivityTest {
    /**
     * The URL the activity is started with; reloads are counted by exact matches of it.
     */
    private static final String PORTAL = "http://localhost:18080/stb/index.html";
    private static final String APP = "com.example.tvapp";

    /** Keeps every URL loaded into a WebView, in order, since the page learns everything through them. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static, so it is shared by every shadow instance and outlives a test, which
         * is why setUp clears it. The copy-on-write list lets tests stream over it while loads are
         * still being added.
         */
        static final List<String> URLS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recording happens before the default shadow runs, so every call counts, javascript:
            // URLs included.
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    private Application app;
    private ActivityController<WidgetPortalStbActivity> controller;
    private WidgetPortalStbActivity activity;
    private WebView webView;
    private HlsStream stream;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared first, otherwise pageCount and answer would also see the previous test's loads.
        RecordingWebView.URLS.clear();
        // Granted before the activity is built, so anything it reads at start-up already has the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The provider is registered and filled before the activity exists, which is why the count
        // pushed at start-up is 2.
        Robolectric.setupContentProvider(TvNotificationsProvider.class, TvNotificationsProvider.AUTHORITY);
        addNotification("k1", "Update ready");
        addNotification("k2", "Storage low");
        installTvApp();

        // setup() takes the activity through create, start and resume; EXTRA_URL makes PORTAL the
        // first page loaded.
        controller = Robolectric.buildActivity(WidgetPortalStbActivity.class,
                new Intent(app, WidgetPortalStbActivity.class).putExtra(WidgetPortalStbActivity.EXTRA_URL, PORTAL)).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.widgetPortalWebView);
    }

    @After
    public void tearDown() {
        if (stream != null) {
            stream.stop();
        }
        // Only a live activity is paused, stopped and destroyed here; a test may already have
        // destroyed it.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Calls a method of the page's bridge object, as the WebView does. */
    private Object js(String name, Object... args) {
        return Bridge.call(webView, "androidstb", name, args);
    }

    private static void awaitPage(String part) {
        // Polls until some recorded URL contains the fragment anywhere.
        Await.until(() -> RecordingWebView.URLS.stream().anyMatch(url -> url.contains(part)));
    }

    private static long pageCount(String part) {
        // Uses equality, not contains, so javascript: URLs that merely mention the portal are not
        // counted.
        return RecordingWebView.URLS.stream().filter(url -> url.equals(part)).count();
    }

    /** The data that the page's async request with this id was answered with, once it is. */
    private static String answer(String id) {
        // Only success answers, marked 1, are matched, and the first one wins. The data runs from
        // the prefix to the last ")}". For a URL ending in responseAsync(3, 1,
        // {"notificationcount": 2})}, answer("3") gives {"notificationcount": 2}. A -1 answer is
        // waited for until Await gives up.
        String prefix = "responseAsync(" + id + ", 1, ";
        awaitPage(prefix);
        String url = RecordingWebView.URLS.stream().filter(u -> u.contains(prefix)).findFirst().get();
        return url.substring(url.indexOf(prefix) + prefix.length(), url.lastIndexOf(")}"));
    }

    private void addNotification(String key, String title) {
        ContentValues values = new ContentValues();
        // One row per notification; sbn_key is what the open and dismiss broadcasts carry back.
        values.put("sbn_key", key);
        values.put("package_name", "com.example.tv");
        values.put("title", title);
        values.put("text", title + "!");
        values.put("dismissible", 1);
        app.getContentResolver().insert(TvNotificationsProvider.NOTIFICATIONS_URI, values);
    }

    /** A leanback app with an icon and a banner. */
    private void installTvApp() {
        // Registered for MAIN with the leanback launcher category. Resource ids 1 and 2 are
        // matched by the two addDrawableResolution calls, so the icon resolves to a 48x48 bitmap
        // and the banner to a 320x180 one.
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = "Tv App";
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = APP;
        info.activityInfo.name = APP + ".MainActivity";
        info.activityInfo.icon = 1;
        info.activityInfo.banner = 2;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = APP;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER), info);
        shadowOf(app.getPackageManager()).addDrawableResolution(APP, 1,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        shadowOf(app.getPackageManager()).addDrawableResolution(APP, 2,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888)));
    }

    /** Serves the test stream and lets the window system create the video surface; returns the stream's URL. */
    private String serveStream() throws Exception {
        stream = HlsStream.start();
        // The player fragment is told directly that the VideoSurface holder's surface exists, so
        // play can render.
        FoMediaPlayerFragment player = (FoMediaPlayerFragment) activity.getFragmentManager().findFragmentById(R.id.stbPlayerContainer);
        player.surfaceCreated(activity.<SurfaceView>findViewById(R.id.VideoSurface).getHolder());
        return stream.url();
    }

    private static void idleFor(long millis) {
        // Runs main-looper tasks due within the given time; idleFor(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static JsonElement track(String json, String name) {
        // Linear search by name. When the name is absent, it throws with the whole JSON so the
        // failure shows the list.
        for (JsonElement track : JsonParser.parseString(json).getAsJsonArray()) {
            if (name.equals(track.getAsJsonObject().get("name").getAsString())) {
                return track;
            }
        }
        throw new AssertionError(name + " not in " + json);
    }

    @Test
    public void playbackReachesThePlayerAndItsStatesReachThePage() throws Exception {
        String stream = serveStream();
        js("play", stream);
        Await.until(activity::onWpIsPlaying);
        // State changes reach the page asynchronously, so each is awaited rather than read at
        // once.
        awaitPage("onPlayerStateChanged(" + WidgetPortalStbActivity.PLAYER_STATE_PLAYING + ",");
        assertEquals(30000L, js("getDuration"));

        js("pause");
        assertFalse((Boolean) js("isPlaying"));
        awaitPage("onPlayerStateChanged(" + WidgetPortalStbActivity.PLAYER_STATE_PAUSED + ",");
        js("resume", 12000L);
        assertTrue((Boolean) js("isPlaying"));
        // At least, not equal, since the stream keeps playing after resume.
        assertTrue((Long) js("getPosition") >= 12000L);

        // The page's coordinates are scaled by 1.5 on this model.
        js("setVideoPosition", 100, 40, 640, 360);
        // With the 1.5 scale, left 100 becomes padding 150 and width 640 becomes 960.
        assertEquals(150, activity.findViewById(R.id.frameLayoutContainer).getPaddingLeft());
        assertEquals(960, activity.findViewById(R.id.container).getLayoutParams().width);
        js("setAspectFormat", 2);
        js("setAspectFormat", 4); // no such format: nothing changes
        // The display mode is read by reflection from the player's mMediaPlayer field; it stays 2
        // after the rejected 4.
        Object voPlayer = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.stbPlayerContainer), "mMediaPlayer");
        assertEquals(2, (int) ReflectionHelpers.getField(voPlayer, "mDisplayMode"));
        // On this host setDrmInfo takes only the JSON, with no request id.
        js("setDrmInfo", "{\"licenseUrl\":\"https://drm.example/license\"}");
        assertEquals("https://drm.example/license", activity.getDrmInfo().get("licenseUrl"));

        js("stop");
        assertFalse(activity.onWpIsPlaying());
        awaitPage("onPlayerStateChanged(" + WidgetPortalStbActivity.PLAYER_STATE_STOPPED + ",");
    }

    @Test
    public void subtitlesAndAudioTracksAreListedAndSelectedByLanguage() throws Exception {
        js("play", serveStream());
        Await.until(activity::onWpIsPlaying);

        // With false, only the names come back as a JSON string array; with true, objects with a
        // selected flag come back.
        assertEquals("[\"English\",\"Latviski\"]", js("getSubtitles", false));
        // Subtitles take one language code here; audio takes two.
        js("setSubtitleLanguage", "lv");
        js("setAudioLanguage", "lv", "lav");
        // 2.5 seconds of main-looper time let delayed work from the two language calls run before
        // the lists are read.
        idleFor(2500);
        assertTrue(track((String) js("getSubtitles", true), "Latviski").getAsJsonObject().get("selected").getAsBoolean());
        String audio = (String) js("getAudioTracks", true);
        assertTrue(track(audio, "Latviski").getAsJsonObject().get("selected").getAsBoolean());
        assertFalse(track(audio, "English").getAsJsonObject().get("selected").getAsBoolean());
        assertTrue((Boolean) js("isSubtitlesSupported"));
        // The served HLS stream reports no teletext.
        assertFalse((Boolean) js("isTeletextInStream"));
    }

    @Test
    public void volumeAndMuteGoToTheMusicStream() throws Exception {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        js("setAudioVolume", 60);
        // setAudioVolume takes a percent. This line checks that it becomes percent times max
        // divided by 100, with integer division. If the maximum is 15, 60 gives index 9, and
        // getAudioVolume reads that back as 9*100/15 = 60.
        assertEquals(60 * max / 100, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max, js("getAudioVolume"));
        // A small step from what the page reads moves the volume.
        js("setAudioVolume", 33);
        int volume = (Integer) js("getAudioVolume");
        // If both conversions truncated and the maximum were 15, 33 would read back as 26, and 31
        // would map to index 4 again. This check demands that such a small step still raises the
        // volume.
        js("setAudioVolume", volume + 5);
        assertTrue((Integer) js("getAudioVolume") > volume);

        js("mute");
        // Mute is read back through the bridge; unmute is checked on the music stream itself.
        assertTrue((Boolean) js("isMuted"));
        js("unmute");
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void appsAreListedLaunchedDeletedAndTheirImagesServed() throws Exception {
        // The app name is filled in asynchronously, so the list is requested only once
        // AppsController knows it.
        Await.until(() -> !AppsController.getInstance(app).getAppName(APP).isEmpty());
        js("getAppList", "7", "{}");
        JsonElement tvApp = null;
        // The list may hold other apps; the loop keeps the entry whose appId is APP.
        for (JsonElement item : JsonParser.parseString(answer("7")).getAsJsonArray()) {
            if (APP.equals(item.getAsJsonObject().get("appId").getAsString())) {
                tvApp = item;
            }
        }
        assertEquals("Tv App", tvApp.getAsJsonObject().get("appName").getAsString());
        String iconUrl = tvApp.getAsJsonObject().get("iconUrl").getAsString();
        String bannerUrl = tvApp.getAsJsonObject().get("bannerUrl").getAsString();

        // The page's <img> requests for these URLs are answered by the WebView client.
        WebResourceResponse icon = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(iconUrl));
        WebResourceResponse banner = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(bannerUrl));
        // Both images are served as PNG. An unknown suffix yields null, which leaves the request
        // to the WebView.
        assertEquals("image/png", icon.getMimeType());
        assertTrue(icon.getData().available() > 0);
        assertEquals("image/png", banner.getMimeType());
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(iconUrl + ".unknown")));

        js("launchApp", "8", "{\"appId\":\"" + APP + "\"}");
        // Launching starts the app's main activity from the application context, not the portal
        // activity.
        assertEquals("{\"success\": true}", answer("8"));
        assertEquals(APP + ".MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        js("deleteApp", "9", "{\"appId\":\"" + APP + "\"}");
        // Deletion starts the uninstall screen for a result. Feeding RESULT_OK back is what
        // produces the success answer for id 9.
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:" + APP, uninstall.intent.getDataString());
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals("{\"success\": true, \"reason\":\"\"}", answer("9"));

        // The TV's channels, not its apps, answer the channel list.
        TvInputManagerService.publish("com.example.tuner/.TunerInputService");
        Robolectric.setupContentProvider(TifServiceTest.TvChannelProvider.class, TvContract.AUTHORITY);
        js("getTifChannelList", "10", "{}");
        assertTrue(answer("10").contains("\"displayName\":\"LTV1\""));
    }

    /**
     * A minimal GET request, not for the main frame, for driving the WebView client; only the URL
     * varies.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void systemNotificationsAreCountedListedOpenedAndDismissed() throws Exception {
        // The count from setUp's two rows is pushed to the page without any request.
        awaitPage("onNativeSystemNotificationCountUpdated\", [{\"notificationcount\": 2}]");
        js("getSystemNotificationCount", "3", "{}");
        assertEquals("{\"notificationcount\": 2}", answer("3"));
        js("getSystemNotificationList", "4", "{}");
        JsonArray list = JsonParser.parseString(answer("4")).getAsJsonArray();
        assertEquals(2, list.size());
        assertTrue(list.toString().contains("Update ready"));

        // List entries are passed back as their JSON. Open and dismiss become broadcasts carrying
        // sbn_key, and the last two broadcasts are taken by position.
        js("openSystemNotification", "5", list.get(0).toString());
        js("dismissSystemNotification", "6", list.get(1).toString());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent open = broadcasts.get(broadcasts.size() - 2);
        Intent dismiss = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("k1", open.getStringExtra("sbn_key"));
        assertEquals(Intent.ACTION_DELETE, dismiss.getAction());
        assertEquals("k2", dismiss.getStringExtra("sbn_key"));
        assertEquals("com.google.android.tvrecommendations", dismiss.getPackage());

        // A third row pushes a count of 3 with no request from the page.
        addNotification("k3", "New message");
        awaitPage("[{\"notificationcount\": 3}]");
    }

    @Test
    public void portalIsLoadedAgainOnlineOfflineAndAfterAnError() throws Exception {
        // Start-up loaded the portal exactly once.
        assertEquals(1, pageCount(PORTAL));
        js("loadOfflinePortal", "no network");
        awaitPage("file:///android_asset/offline/index.html");
        // A page from a file URL reaches neither other files nor other origins.
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue((Boolean) js("isFallbackPortalEmbedded"));
        js("loadOnlinePortal");
        // The online portal URL comes from WidgetPortalController and need not be PORTAL.
        awaitPage(WidgetPortalController.getInstance(app).getPortalWidgetUrl());
        js("reloadPortal");
        // reloadPortal loads PORTAL again, making two loads.
        Await.until(() -> pageCount(PORTAL) == 2);

        // A resume does not reload a fresh portal, but does after a page error.
        controller.pause().resume();
        // A plain pause and resume leaves the count at two.
        assertEquals(2, pageCount(PORTAL));
        js("getCurrentAppLifecycle", "12", "{}");
        // Read after resume the state is RESUMED; the PAUSED event from the pause was pushed to
        // the page earlier.
        assertEquals("{\"appLifecycle\":\"RESUMED\"}", answer("12"));
        awaitPage("onAppLifecycleStateChanged(\"PAUSED\"");
        // A missing image is no page error.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(PORTAL + "logo.png"), new WebResourceError() {
            public int getErrorCode() { return -1; }
            public CharSequence getDescription() { return "not found"; }
        });
        controller.pause().resume();
        idleFor(0);
        assertEquals(2, pageCount(PORTAL));
        // The four-argument error for the portal URL itself marks the page failed, so the next
        // resume loads the portal a third time.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", PORTAL);
        controller.pause().resume();
        Await.until(() -> pageCount(PORTAL) == 3);
    }

    @Test
    public void deviceAndNetworkInfoComeFromTheDeviceAndControllers() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        // The name is the manufacturer and model joined by a space; the serial number comes from
        // ANDROID_ID.
        ShadowBuild.setModel("SEI400");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "stb-0042");
        assertEquals("SEI400", js("getModel"));
        assertEquals("Acme SEI400", js("getName"));
        assertEquals("stb-0042", js("getSerialNumber"));
        assertEquals(NetworkUtils.getIpAddress(), js("getIpAddress"));
        assertEquals("1.0", js("getBuildVersion"));
        // The build date has the form yyyy-MM-ddTHH:mmZ.
        assertTrue(((String) js("getBuildDate")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\dZ"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        js("getConnectionState", "11", "{}");
        // The answer is a JavaScript object literal with unquoted keys, not strict JSON.
        assertEquals("{state: \"UP\", type: \"ETHERNET\"}", answer("11"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The network is removed and every registered callback is told it was lost; the page then
        // gets a DOWN, NONE event.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        awaitPage("onConnectionStateChanged\", [{\"state\": \"DOWN\", \"type\": \"NONE\"}]");
    }

    @Test
    public void valuesAreStoredAndTheStoredMacIsTheDevicesMac() throws Exception {
        js("setValue", "lastChannel", "5");
        // Values go to WidgetPortalController's key store; an unknown key reads as an empty
        // string.
        assertEquals("5", js("getValue", "lastChannel"));
        assertEquals("5", WidgetPortalController.getInstance(app).getKeyValue("lastChannel", ""));
        assertEquals("", js("getValue", "unknown"));

        js("setValue", "MAC", "AA:BB:CC:00:11:22");
        // The MAC key is also stored in the settings as given, while getMacAddress returns it in
        // lower case.
        assertEquals("aa:bb:cc:00:11:22", js("getMacAddress"));
        assertEquals("AA:BB:CC:00:11:22", SettingController.getInstance(app).getSetting().getMacAddress());
    }

    @Test
    public void systemAndNavigationRequestsReachThePlatform() throws Exception {
        ShadowActivity shadowActivity = shadowOf(activity);
        // The UI counts as visible while resumed and not after pause.
        assertTrue((Boolean) js("isUiVisible"));

        js("openNativeSettings");
        ShadowActivity.IntentForResult settings = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        // Native settings are started for a result with request code 10001.
        assertEquals(10001, settings.requestCode);
        js("loadExternalUri", "https://tv.example/show/1", "", "");
        // On this host external URIs are started from the application context.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://tv.example/show/1"), view.getData());
        // A link that no app opens is answered as failed.
        shadowOf(app).checkActivities(true);
        js("openExternalDeeplink", "14", "{\"url\":\"nohandler://show/1\"}");
        awaitPage("responseAsync(14, -1, {})");
        // The same unhandled link through loadExternalUri must not throw.
        js("loadExternalUri", "nohandler://show/1", "", "");

        js("goToSleep");
        js("reboot");
        // goToSleep is not checked; reboot is counted once by the PowerManager shadow.
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());

        controller.pause();
        assertFalse((Boolean) js("isUiVisible"));
        js("exitApp");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remoteKeysAndTheHomeButtonReachThePage() {
        // The red key is consumed. The 7 gives one event for its down and up together, and left
        // gives none. The home intent arrives as the portal key.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        idleFor(0);

        List<String> keys = new ArrayList<>();
        for (String url : RecordingWebView.URLS) {
            if (url.contains("broadcastKeyEvent")) {
                // Keeps the argument of new FokusOnEvent(...), up to the first closing
                // parenthesis.
                keys.add(url.replaceAll(".*new FokusOnEvent\\(([^)]*)\\).*", "$1"));
            }
        }
        assertEquals(Arrays.asList("KeyEvent.KEY_RED", "KeyEvent.KEY_7", "KeyEvent.KEY_PORTAL"), keys);
    }

    @Test
    public void logAndDebugConsoleAndDebugSettings() throws Exception {
        js("log", "channel list ready", 2);
        assertTrue(ShadowLog.getLogsForTag("WidgetPortalLogger").stream().anyMatch(item -> item.msg.endsWith("I WidgetPortalLog: channel list ready")));

        js("showDebugConsole");
        js("onPortalLoaded"); // before the console's view exists
        // Runs posted work so the console fragment is in its container.
        idleFor(0);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.stbDebugConsoleContainer) instanceof DebugConsoleFragment);
        js("loadOfflinePortal", "server down");
        idleFor(0);
        TextView console = activity.findViewById(R.id.fragmentDebugTextView);
        assertTrue(console.getText().toString().contains("Offline portal: server down"));
        js("play", serveStream());
        idleFor(0);
        assertTrue(console.getText().toString().contains("Create new instance of player"));
        // A static entry may come from any thread too.
        DebugConsoleFragment consoleFragment = (DebugConsoleFragment) activity.getFragmentManager().findFragmentById(R.id.stbDebugConsoleContainer);
        // Added from another thread, then joined, then the main looper is idled so the posted
        // update shows. The entry fps#S#25 appears in the static view as fps:25 followed by a
        // newline.
        Thread player = new Thread(() -> consoleFragment.addDebug("fps#S#25"));
        player.start();
        player.join();
        idleFor(0);
        assertEquals("fps:25\n", activity.<TextView>findViewById(R.id.fragmentStaticTextView).getText().toString());
        // A console made without the email button keeps it hidden when shown in full.
        DebugConsoleFragment noEmail = DebugConsoleFragment.newInstance(false, true);
        // commitNow replaces the fragment at once, so its view exists for the check.
        activity.getFragmentManager().beginTransaction().replace(R.id.stbDebugConsoleContainer, noEmail).commitNow();
        assertEquals(View.GONE, noEmail.getView().findViewById(R.id.fragmentDebugEmailButton).getVisibility());

        // This host's openDebugSettings returns true and starts the settings from the application
        // context, asking for the password.
        assertTrue((Boolean) js("openDebugSettings"));
        Intent debug = shadowOf(app).getNextStartedActivity();
        assertEquals(DebugSettingActivity.class.getName(), debug.getComponent().getClassName());
        assertTrue(debug.getBooleanExtra(DebugSettingActivity.BUNDLE_KEY_REQUEST_PASSWORD, false));
    }
}
