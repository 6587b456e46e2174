/*
 * Checks SystemNotificationController against the TV launcher's notification content provider as
 * registered in Robolectric: rows go in through the ContentResolver and are read back both as a
 * list and as a live count. The first test registers TvNotificationsProvider before it builds the
 * controller, so the controller's queries reach it. The second registers nothing, to show what the
 * controller answers when the provider is absent. Both callbacks arrive asynchronously, so results
 * go into CopyOnWriteArrayLists that the callback thread can append to while Await polls them.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;

import com.evlazo.android.fokusonlibrary.model.SystemNotification;
import com.evlazo.stubtv.TvNotificationsProvider;
import com.evlazo.testsupport.Await;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Android TV launcher's system notifications, read through its content provider. */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificationControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts one notification row using the provider's column names. Every row is dismissible,
     * has a progress maximum of 100 and has the same button label, so only the key, title and
     * progress differ between calls.
     */
    private void add(String key, String title, int progress) {
        ContentValues values = new ContentValues();
        values.put("sbn_key", key);
        values.put("package_name", "com.example.tv");
        values.put("title", title);
        values.put("text", "Details of " + title);
        values.put("dismissible", 1);
        values.put("progress", progress);
        values.put("progress_max", 100);
        values.put("dismiss_button_label", "Close");
        app.getContentResolver().insert(TvNotificationsProvider.NOTIFICATIONS_URI, values);
    }

    @Test
    public void listsNotificationsAndReportsEveryChangeOfTheirCount() {
        // Registration has to come first: rows added before it have no provider to go to, and a
        // controller built before it would find no provider.
        Robolectric.setupContentProvider(TvNotificationsProvider.class, TvNotificationsProvider.AUTHORITY);
        add("k1", "Update ready", 40);
        add("k2", "Storage low", 0);
        SystemNotificationController controller = new SystemNotificationController(app);

        List<List<SystemNotification>> lists = new CopyOnWriteArrayList<>();
        controller.getSystemNotificationList(lists::add);
        Await.until(() -> !lists.isEmpty());
        assertEquals(2, lists.get(0).size());
        assertEquals("k1", lists.get(0).get(0).getSbnKey());
        // With excludeFieldsWithoutExposeAnnotation, Gson serialises only the @Expose fields. The
        // checks below therefore show how columns map to field names: "dismissible" becomes
        // "dismissable", "progress_max" becomes "progressMax", and "dismiss_button_label" becomes
        // "dismissButtonLabel".
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(lists.get(0).get(0));
        assertTrue(json, json.contains("\"title\":\"Update ready\"") && json.contains("\"text\":\"Details of Update ready\"")
                && json.contains("\"dismissable\":1") && json.contains("\"progress\":40") && json.contains("\"progressMax\":100")
                && json.contains("\"dismissButtonLabel\":\"Close\""));

        // The count listener is tied to an activity, so a fully set-up activity is built to
        // register it against and later unregister it from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> counts = new CopyOnWriteArrayList<>();
        controller.registerNotificationCountListener(activity, counts::add);
        // The wait is for the value 2 rather than for the first report, because the listener may
        // fire more than once. The test only needs 2 to appear, and then 3 once k3 is inserted.
        Await.until(() -> counts.contains(2));
        add("k3", "New message", 0);
        Await.until(() -> counts.contains(3));
        controller.unregisterNotificationCountListener(activity);
    }

    /** A device without the launcher's provider has no notifications. */
    @Test
    public void withoutTheLaunchersProviderThereAreNone() {
        // No provider is registered in this test. The expected answers are a count of 0 and an
        // empty list, delivered through the callbacks as usual rather than as an error.
        SystemNotificationController controller = new SystemNotificationController(app);
        List<Integer> counts = new CopyOnWriteArrayList<>();
        List<List<SystemNotification>> lists = new CopyOnWriteArrayList<>();
        controller.getNotificationCount(counts::add);
        controller.getSystemNotificationList(lists::add);
        Await.until(() -> !counts.isEmpty() && !lists.isEmpty());
        assertEquals(0, (int) counts.get(0));
        assertTrue(lists.get(0).isEmpty());
    }
}
