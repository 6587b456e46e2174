/*
 * Checks NotificationController scheduling against Robolectric's alarm manager. Notifications are
 * built from the JSON the portal sends, scheduled with an intent to NotificationReceiver, then
 * read back through contains and list and through the alarm's saved intent, whose extra holds the
 * notification in Java serialized form. Deleting removes both the stored entry and the alarm, and
 * list also prunes entries whose trigger time has passed.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.android.service.NotificationReceiver;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final NotificationController mController = new NotificationController(mApp);

    /** The notification as the portal sends it (WidgetPortalMultiscreenFragment.scheduleNotification). */
    private Notification fromPortal(String id, long triggerDate) {
        // The id is spliced into a quoted JSON string and the trigger time as a bare number, so
        // ids must not contain quotes.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"title\":\"Match\",\"description\":\"starts\",\"triggerDate\":"
                + triggerDate + "}", Notification.class);
    }

    @Test
    public void scheduleStoresItAndSetsTheAlarmThatCarriesIt() throws Exception {
        // One hour ahead (3,600,000 ms), so the notification is not yet expired when list runs.
        long trigger = System.currentTimeMillis() + 3600000;
        mController.schedule(new Intent(mApp, NotificationReceiver.class), fromPortal("n1", trigger));

        assertTrue(mController.contains("n1"));
        List<Notification> list = mController.list();
        assertEquals(1, list.size());
        assertEquals("Match", list.get(0).getTitle());
        assertEquals(trigger, list.get(0).getTriggerDate());
        // Scheduling must assign a request code other than -1.
        assertNotEquals(-1, list.get(0).getRequestCode());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(trigger, alarm.triggerAtTime);
        // The notification travels as a byte-array extra on the intent saved inside the alarm's
        // PendingIntent.
        byte[] bytes = shadowOf(alarm.operation).getSavedIntent().getByteArrayExtra(NotificationController.BUNDLE_KEY_NOTIFICATION);
        // Reading it with ObjectInputStream requires Notification to be Serializable.
        Notification carried = (Notification) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        assertEquals("n1", carried.getId());
        // The stored entry and the one carried by the alarm share a request code, which ties the
        // alarm to the stored notification.
        assertEquals(list.get(0).getRequestCode(), carried.getRequestCode());

        mController.delete(new Intent(mApp, NotificationReceiver.class), "n1");
        assertFalse(mController.contains("n1"));
        // No next alarm remains, so the delete cancelled the only one scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void listDropsExpiredNotifications() {
        Intent intent = new Intent(mApp, NotificationReceiver.class);
        // One notification expired 1000 ms ago, the other is due in 60000 ms.
        mController.schedule(intent, fromPortal("old", System.currentTimeMillis() - 1000));
        mController.schedule(intent, fromPortal("new", System.currentTimeMillis() + 60000));

        List<Notification> list = mController.list();
        assertEquals(1, list.size());
        assertEquals("new", list.get(0).getId());
        // contains is false after list, so list removed the expired entry from storage instead of
        // only hiding it.
        assertFalse(mController.contains("old"));
    }
}
