/*
 * Exercises AppsController against packages registered in Robolectric's package manager for the
 * leanback launcher intent. install builds a ResolveInfo whose label is the last dot-separated
 * part of the package name and whose application flags decide the reported type. The test loads
 * the app list, checks types, labels, image URLs and two entries that no installed package
 * supplies, then removes one package and sends the removal broadcast. The listener registered
 * before loading is what observes the refreshed list. Room lookups go through stored, which moves
 * them off the main thread.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evlazo.android.fokusonlibrary.model.AppItem;
import com.evlazo.android.fokusonlibrary.service.AppService;
import com.evlazo.testsupport.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The TV's leanback apps are listed with their type and image URLs, and a removed app leaves the list and Room. */
@RunWith(RobolectricTestRunner.class)
public class AppsControllerTvAppsTest {
    /**
     * The same intent is used to register and to remove resolve infos, so removal only matches
     * entries added through install.
     */
    private static final Intent LEANBACK = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);

    private final Application app = RuntimeEnvironment.getApplication();

    private ResolveInfo install(String packageName, int flags) {
        ResolveInfo info = new ResolveInfo();
        // For "com.example.news" the last dot is at index 11, so substring(12) gives "news", the
        // label the test expects; a name without a dot gives index 0 and keeps the whole name.
        info.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // FLAG_IS_GAME here is what the test expects to surface as type "GAME", while 0 gives
        // "APP".
        info.activityInfo.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(LEANBACK, info);
        return info;
    }

    /**
     * Linear search by appId; returning null for a missing id lets the assertions test absence as
     * well as presence.
     */
    private static AppItem find(List<AppItem> apps, String appId) {
        for (AppItem item : apps) {
            if (item.getAppId().equals(appId)) {
                return item;
            }
        }
        return null;
    }

    /** Room refuses the main thread. */
    private AppItem stored(String appId) throws Exception {
        // Future.get blocks the test thread until the background lookup ends and rethrows its
        // failure wrapped in an ExecutionException.
        Future<AppItem> item = Executors.newSingleThreadExecutor().submit(() -> new AppService(app).getAppItem(appId));
        return item.get();
    }

    @Test
    public void leanbackAppsAreListedAndARemovedAppLeavesTheListAndRoom() throws Exception {
        install("com.example.game", ApplicationInfo.FLAG_IS_GAME);
        install("com.example.news", 0);
        AppsController controller = AppsController.getInstance(app);
        // Copy-on-write lists let listener callbacks add from other threads while the test thread
        // reads.
        List<List<AppItem>> changes = new CopyOnWriteArrayList<>();
        controller.registerAppsListener(changes::add);
        List<List<AppItem>> loaded = new CopyOnWriteArrayList<>();
        // getApps is called again on each check, so several snapshots may pile up; only the newest
        // is inspected, and the wait ends once it contains the news package.
        Await.until(() -> {
            controller.getApps(loaded::add);
            return !loaded.isEmpty() && find(loaded.get(loaded.size() - 1), "com.example.news") != null;
        });
        List<AppItem> apps = loaded.get(loaded.size() - 1);

        assertEquals("GAME", find(apps, "com.example.game").getType());
        AppItem news = find(apps, "com.example.news");
        assertEquals("APP", news.getType());
        assertEquals("news", news.getLabel());
        assertEquals("http://androidplatform.net/icon?id=com.example.news", news.getIconUrl());
        assertEquals("http://androidplatform.net/banner?id=com.example.news", news.getBannerUrl());
        // These entries are keyed by action strings, not packages, yet appear in the list without
        // being registered.
        assertNotNull(find(apps, Intent.ACTION_ASSIST + ".voice"));
        assertNotNull(find(apps, "com.android.tv.action.OPEN_NOTIFICATIONS_PANEL"));
        // A package that was never installed cannot be launched, so launchApp returns false.
        assertFalse(controller.launchApp("com.example.unknown"));
        // The row may be written after the list is delivered, so the test waits for it before
        // removing the package; checked exceptions from the lookup are rethrown as AssertionError
        // inside the lambda.
        Await.until(() -> {
            try {
                return stored("com.example.news") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The package is removed: the system broadcasts it, the list is refreshed and its row deleted.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(LEANBACK, "com.example.news");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.news")));
        // The first delivered change is taken as the list after removal, so the listener must not
        // have fired during the initial load.
        Await.until(() -> !changes.isEmpty());
        assertNull(find(changes.get(0), "com.example.news"));
        assertTrue(find(changes.get(0), "com.example.game") != null);
        assertNull(stored("com.example.news"));
        // The controller comes from getInstance, so the listener is removed to keep later tests
        // from feeding this list.
        controller.unregisterAppsListener();
    }
}
