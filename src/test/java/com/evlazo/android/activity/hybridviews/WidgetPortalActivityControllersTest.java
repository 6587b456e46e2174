/*
 * Exercises the host's bridge against real controllers and Robolectric shadows of DownloadManager,
 * AlarmManager, NotificationManager and ConnectivityManager. Each test calls bridge methods
 * through js, which PortalPage routes to the "Android" object. page() then drains the main looper
 * and returns what the host loaded into the WebView, and assertions are made on that text or on
 * the shadows' state. Asynchronous calls answer with nativeTablet.responseAsync: the first
 * argument echoes the request id passed to js, and the second is 1 on success or -1 when
 * hasNotification finds nothing.
 */
package com.evlazo.android.activity.hybridviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.DownloadController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.service.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;
import java.util.Locale;

/**
 * The library's controllers behind the host: downloads, local notifications and
 * NotificationReceiver, application state and widget portal state, as the page reaches them
 * through the host.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPortalActivityControllersTest extends PortalPage {

    /**
     * Builds one download's JSON, in which metadata is itself a JSON string escaped inside it and
     * expire is one day (86400000 ms) from now. Only title and lastPosition vary, so an update
     * keeps uuid film-1 and the same URLs.
     */
    private static String download(String title, long lastPosition) {
        return "{\"uuid\":\"film-1\",\"duration\":5400,\"metadata\":\"{\\\"genre\\\":\\\"drama\\\"}\",\"title\":\"" + title
                + "\",\"type\":\"movie\",\"originUrl\":\"http://localhost:18080/media/film-1.mp4\",\"extension\":\"mp4\","
                + "\"filename\":\"film\",\"assetUrl\":\"http://localhost:18080/media/film-1.mp4\",\"expire\":" + (System.currentTimeMillis() + 86400000L) + ",\"lastPosition\":" + lastPosition + "}";
    }

    @Test
    public void downloadsAreStartedListedUpdatedAndDeletedThroughTheDownloadManager() {
        js("startDownload", "1", download("Film", 0));
        String started = page();
        assertTrue(started.contains("nativeTablet.responseAsync(1, 1, {"));
        assertTrue(started.contains("\"assetUrl\":\"http://localhost:18080/media/film-1.mp4\""));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        // Starting a download enqueues exactly one DownloadManager request.
        assertEquals(1, shadowManager.getRequestCount());
        List<Download> downloads = DownloadController.getInstance(activity).getDownloads(0);
        assertEquals(1, downloads.size());
        // The controller's download id is the DownloadManager request id as a string, hence the
        // parse before looking the request up.
        long id = Long.parseLong(downloads.get(0).getId());
        assertEquals("http://localhost:18080/media/film-1.mp4", shadowOf(shadowManager.getRequest(id)).getUri().toString());

        // Running, with the total size not yet known to the manager.
        shadowOf(shadowManager.getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(shadowManager.getRequest(id)).setTotalSize(-1);
        shadowOf(shadowManager.getRequest(id)).setBytesSoFar(4096);
        // With the total size -1 and 4096 bytes received, progress is reported as 0 rather than
        // computed from an unknown total.
        assertEquals(0, DownloadController.getInstance(activity).getDownloads(0).get(0).getDownloadProgress());

        shadowOf(shadowManager.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        js("updateDownload", "2", download("Film, part 1", 1200));
        js("listDownloads", "3", "");
        String page = page();
        assertTrue(page.contains("\"title\":\"Film, part 1\""));
        assertTrue(page.contains("\"lastPosition\":1200"));
        // Once the request is marked successful, the listed entry shows progress 100 and
        // downloadStatus 0 together with the updated title and position.
        assertTrue(page.contains("\"downloadProgress\":100,\"downloadStatus\":0"));
        // The bridge returns a boxed long, so the expected value must be 1L; assertEquals(Object,
        // Object) would not match an Integer 1 against a Long.
        assertEquals(1L, js("getDownloadManagerVersion"));

        js("deleteDownload", "4", download("Film", 0));
        assertTrue(page().contains("nativeTablet.responseAsync(4, 1, {})"));
        // Deleting removes the manager request as well as the controller's entry, leaving both
        // empty.
        assertEquals(0, shadowManager.getRequestCount());
        assertTrue(DownloadController.getInstance(activity).getDownloads(0).isEmpty());
    }

    @Test
    public void aScheduledNotificationIsPostedWhenItsAlarmFiresAndCanBeCancelled() {
        // One hour (3600000 ms) ahead, so the alarm is pending and its exact trigger time can be
        // checked.
        long at = System.currentTimeMillis() + 3600000L;
        js("scheduleNotification", "5", "{\"id\":\"match-7\",\"title\":\"Match\",\"description\":\"Kick-off soon\",\"triggerDate\":" + at + "}");
        assertTrue(page().contains("nativeTablet.responseAsync(5, 1, {})"));
        // A synchronous bridge call, whose Boolean result is read directly instead of arriving
        // through page().
        assertTrue((Boolean) js("supportsNotifications"));
        js("hasNotification", "6", "{\"id\":\"match-7\"}");
        js("listNotifications", "7", "");
        String page = page();
        assertTrue(page.contains("nativeTablet.responseAsync(6, 1, {})"));
        assertTrue(page.contains("\"id\":\"match-7\",\"title\":\"Match\",\"description\":\"Kick-off soon\",\"triggerDate\":" + at));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The earliest pending alarm must fire at the requested time and carry a PendingIntent
        // aimed at NotificationReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(NotificationReceiver.class.getName()));
        // Firing the alarm sends that intent, and page() drains the looper so the receiver posts
        // before the count is checked.
        alarms.fireAlarm(alarm);
        page();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Match", posted.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(NotificationReceiver.NOTIFICATION_CHANNEL_ID, posted.getChannelId());
        // An intent whose extra does not describe a scheduled notification posts nothing, so the
        // count stays at 1.
        new NotificationReceiver().onReceive(activity, new Intent().putExtra("BUNDLE_KEY_NOTIFICATION", "stale".getBytes()));
        assertEquals(1, shadowOf(notifications).size());

        // Triggered one millisecond later than the first, so its alarm can be told apart by
        // trigger time in the check after cancelling.
        js("scheduleNotification", "8", "{\"id\":\"match-8\",\"title\":\"Final\",\"description\":\"\",\"triggerDate\":" + (at + 1) + "}");
        js("cancelNotification", "9", "{\"id\":\"match-8\"}");
        js("hasNotification", "10", "{\"id\":\"match-8\"}");
        // After cancelling, hasNotification answers -1, and no alarm remains at that time.
        assertTrue(page().contains("nativeTablet.responseAsync(10, -1, {})"));
        assertTrue(alarms.getScheduledAlarms().stream().noneMatch(a -> a.getTriggerAtMs() == at + 1));
    }

    @Test
    public void valuesLanguageAndSystemPropertiesAreStoredByTheControllers() {
        js("setValue", "lastChannel", "42");
        // getValue is synchronous and returns the string stored by setValue under the same key.
        assertEquals("42", js("getValue", "lastChannel"));
        js("setValue", "MAC", "AA:BB:CC:00:11:22");
        // A MAC stored under the key "MAC" is read back by getMacAddress in lower case:
        // AA:BB:CC:00:11:22 becomes aa:bb:cc:00:11:22.
        assertEquals("aa:bb:cc:00:11:22", js("getMacAddress"));

        js("setNativeUILanguage", "11", "ru");
        ApplicationController application = ApplicationController.getInstance(activity);
        // The language is both saved in ApplicationController and applied to the activity's
        // configuration locale.
        assertEquals("ru", application.getPreferredNativeUILanguage());
        assertEquals(new Locale("ru"), activity.getResources().getConfiguration().locale);

        js("setSystemProperties", "{\"region\":\"riga\"}");
        // The properties object is stored as its raw JSON string under KEY_SYSTEM_PROPERTIES.
        assertEquals("{\"region\":\"riga\"}", application.getString(ApplicationController.KEY_SYSTEM_PROPERTIES, null));
    }

    @Test
    public void deviceAndNetworkInfoAndItsChangesReachThePage() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme Tab 10");
        // The same ANDROID_ID answers both getSerialNumber and getOTTNetworkID, and getName gives
        // the model rather than the manufacturer.
        assertEquals("a1b2c3", js("getSerialNumber"));
        assertEquals("a1b2c3", js("getOTTNetworkID"));
        assertEquals("Acme Tab 10", js("getName"));
        assertEquals("phone", js("getTypeDetail"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        js("getConnectionState", "12", "");
        // The expected type comes from the controller's own getConnectionType, so the check holds
        // whatever network type the environment reports.
        assertTrue(page().contains("nativeTablet.responseAsync(12, 1, {state: \"UP\", type: \""
                + ApplicationController.getInstance(activity).getConnectionType().name() + "\"})"));

        // With no active network and every registered callback told onLost, the host pushes an
        // onConnectionStateChanged event of DOWN/NONE into the page, and a later query reports the
        // same.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        assertTrue(page().contains("fokusEnv.device.fireEvent(\"onConnectionStateChanged\", [{\"state\": \"DOWN\", \"type\": \"NONE\"}], 1)"));
        js("getConnectionState", "13", "");
        assertTrue(page().contains("nativeTablet.responseAsync(13, 1, {state: \"DOWN\", type: \"NONE\"})"));
    }

    @Test
    public void theOnlineAndOfflinePortalsAreLoadedAndAStalePortalIsReloaded() {
        js("loadOfflinePortal", "14", "");
        String page = page();
        // startsWith proves the offline asset page was the first URL loaded, before the response
        // script.
        assertTrue(page.startsWith("file:///android_asset/offline/index.html\n"));
        assertTrue(page.contains("nativeTablet.responseAsync(14, 1, {})"));
        js("loadOnlinePortal", "15", "");
        // Switching back loads portalUrl first.
        assertTrue(page().startsWith(portalUrl + "\n"));

        // Back after the controller's invalidation time: the portal is loaded anew.
        js("loadOfflinePortal", "16", "");
        page();
        WidgetPortalController.getInstance(activity).invalidateWidgetPortal();
        // A pause and resume after invalidation makes the host load portalUrl again, although the
        // offline page was showing.
        host.pause().resume();
        assertEquals(portalUrl, shadowOf(webView).getLastLoadedUrl());
    }
}
