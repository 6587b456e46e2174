/*
 * Checks that launching an app through AppsController raises its open count by one per launch, and
 * that each launch sends the registered listener one refreshed list. count finds an app by id in a
 * list, and the test compares counts against a baseline taken from the first getApps result.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evlazo.android.fokusonlibrary.model.AppItem;
import com.evlazo.testsupport.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsControllerTest {

    private static long count(List<AppItem> apps, String appId) {
        for (AppItem app : apps) {
            if (app.getAppId().equals(appId)) {
                return app.getNoOfTimesOpened();
            }
        }
        // Throwing, rather than returning 0, makes a missing app fail the test instead of passing
        // as an unopened one.
        throw new AssertionError(appId + " not listed");
    }

    /** Each launch adds one to the app's count in Room, and the refreshed list carries it. */
    @Test
    public void launchCountsAreStoredAndMergedIntoTheList() {
        final List<List<AppItem>> changes = new ArrayList<>();
        AppsController controller = AppsController.getInstance(RuntimeEnvironment.getApplication());
        controller.registerAppsListener(changes::add);
        final List<List<AppItem>> loaded = new ArrayList<>();
        controller.getApps(loaded::add);
        Await.until(() -> !loaded.isEmpty());
        String voice = Intent.ACTION_ASSIST + ".voice";
        // A baseline from the loaded list lets the test pass whatever count is already stored.
        long before = count(loaded.get(0), voice);

        assertTrue(controller.launchApp(voice));
        // Each launch is expected to produce exactly one listener call, whose list carries the new
        // count.
        Await.until(() -> changes.size() == 1);
        assertEquals(before + 1, count(changes.get(0), voice));

        assertTrue(controller.launchApp(voice));
        Await.until(() -> changes.size() == 2);
        assertEquals(before + 2, count(changes.get(1), voice));
        controller.unregisterAppsListener();
    }
}
