package com.evlazo.android.fokusonlibrary.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractNotifications;
import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.android.fokusonlibrary.transformer.NotificationTransformer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * This service provides access methods for local notifications using content provider,
 * scheduling a new notification and canceling a scheduled notification.
 */
public class NotificationService extends BaseService {

    private static final String TAG = NotificationService.class.getSimpleName();

    private Context mContext;
    /**
     * Fetched again from the context in schedule and delete rather than once in the constructor.
     */
    private AlarmManager mAlarmManager;

    public NotificationService(Context context) {
        mContext = context;
    }

    /**
     * Schedule local notification that will be fired at the given trigger time
     *
     * @param intent intent broadcast when the notification fires
     * @param notification notification to schedule
     */
    public void schedule(Intent intent, Notification notification) {

        Calendar.getInstance().setTimeInMillis(notification.getTriggerDate());

        // assign a request code if the notification has none yet
        if (notification.getRequestCode() == -1) {
            // -1 means no request code has been assigned yet. An existing code is kept, so
            // scheduling again targets the same PendingIntent.
            notification.setRequestCode(generateRequestCode());
        }

        // set notification as intent extra
        intent.putExtra("BUNDLE_KEY_NOTIFICATION", convertToByteArray(notification));

        // insert notification in local db
        insert(notification);

        // setup pending intent
        PendingIntent pendingIntent = getPendingIntent(mContext, intent, notification.getRequestCode());

        // setup an alarm manager to trigger pending intent at given time
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // API 23+ fires exactly even in Doze. On API 19–22 setExact is needed because set() became
        // inexact from API 19. Before API 19, set() is exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    notification.getTriggerDate(), pendingIntent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    notification.getTriggerDate(), pendingIntent);
        }else{
            mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                    notification.getTriggerDate(), pendingIntent);
        }
    }

    /**
     * Insert notification in the local db
     *
     * @param notification notification to insert
     * @return id of the inserted row
     */
    private long insert(Notification notification) {

        NotificationTransformer notificationTransformer = new NotificationTransformer();

        // provide ContentValues with the information to be inserted
        ContentValues values = notificationTransformer.notificationToContentValues(notification);

        // insert the ContentValues in the local db
        Uri insertedEventUri = mContext.getContentResolver().insert(
                ContentProviderContractNotifications.CONTENT_URI, values);

        // parseId reads the numeric last path segment of the inserted row's URI as its row id.
        return ContentUris.parseId(insertedEventUri);
    }

    /**
     * Convert the notification object into a byte array
     *
     * @param notification notification to convert
     */
    private byte[] convertToByteArray(Notification notification) {

        // create new BAOS for saving the notification
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // On IOException the stack trace is printed and null is returned, so the intent extra
        // holds null.
        try {

            // create output stream
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(bos);

            // write notification object to byte array
            objectOutputStream.writeObject(notification);

            // flush stream
            objectOutputStream.flush();

            // return byte array of the saved object
            return bos.toByteArray();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            try {

                // Closing a ByteArrayOutputStream has no effect. The object stream was already
                // flushed, so the bytes are complete.
                bos.close();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // object not converted to byte array, return null
        return null;
    }

    /**
     * Cancel the scheduled notification and delete it from local db
     *
     * @param intent intent the notification was scheduled with
     * @param notification notification to delete
     */
    public int delete(Intent intent, Notification notification) {

        // cancel system notification
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // cancel matches the PendingIntent by request code and Intent.filterEquals, which ignores
        // extras, so this extra does not change which alarm is cancelled.
        intent.putExtra("BUNDLE_KEY_NOTIFICATION", notification);
        // The request code must be the same one schedule used, or no alarm matches.
        mAlarmManager.cancel(getPendingIntent(mContext, intent, notification.getRequestCode()));

        // remove notification from local db
        String selection = "notification_id=?";
        // Rows are deleted by the notification's db id, not by its request code.
        String[] selectionArgs = {"" + notification.getId()};

        return mContext.getContentResolver().delete(
                ContentProviderContractNotifications.CONTENT_URI, selection, selectionArgs);
    }

    public List<Notification> getList() {

        NotificationTransformer notificationTransformer = new NotificationTransformer();

        // create a new Cursor to hold the results from querying the local db
        Cursor notificationsCursor = mContext.getContentResolver().query(
                ContentProviderContractNotifications.CONTENT_URI,
                ContentProviderContractNotifications.PROJECTION, null, null, null);

        List<Notification> notifications = new ArrayList<Notification>();

        while (notificationsCursor.moveToNext()) {

            // transform the notification details from the cursor to a local Notification object:
            Notification notification = notificationTransformer.cursorToNotification(notificationsCursor);

            notifications.add(notification);
        }

        notificationsCursor.close();
        return notifications;
    }

    /**
     * Get notification from local db
     *
     * @param id notification id
     * @return the notification, or null if not found
     */
    public Notification get(String id) {

        // Stays null when no row matches.
        Notification notification = null;

        // set up query arguments
        String selection = "notification_id=?";
        String[] selectionArgs = {"" + id};

        NotificationTransformer notificationTransformer = new NotificationTransformer();

        // create a new Cursor to hold the results from querying the local db
        Cursor notificationCursor = mContext.getContentResolver().query(
                ContentProviderContractNotifications.CONTENT_URI,
                ContentProviderContractNotifications.PROJECTION, selection, selectionArgs, null);

        // make sure notification was found
        if (notificationCursor.getCount() > 0) {

            // move to first row
            notificationCursor.moveToFirst();

            // get the notification details from the cursor to a Notification object:
            notification = notificationTransformer.cursorToNotification(notificationCursor);
        }

        notificationCursor.close();
        return notification;
    }

    /**
     * Return true if notification is found in the local db, otherwise return false
     *
     * @param id notification id
     */
    public boolean contains(String id) {

        boolean contains = false;

        // set up query arguments
        String selection = "notification_id=?";
        String[] selectionArgs = {"" + id};

        // create a new Cursor to hold the results from querying the local db
        Cursor notificationCursor = mContext.getContentResolver().query(
                ContentProviderContractNotifications.CONTENT_URI,
                ContentProviderContractNotifications.PROJECTION, selection, selectionArgs, null);

        // update boolean if notification was found
        if (notificationCursor.getCount() > 0) {
            contains = true;
        }

        notificationCursor.close();

        return contains;
    }

    /**
     * Generate a random request code - used as unique identifier for the system notification
     */
    private int generateRequestCode() {

        int requestCode = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gives a value in the range [0, Integer.MAX_VALUE), so the code is never negative and
            // never -1, the "unassigned" marker.
            requestCode = ThreadLocalRandom.current().nextInt(requestCode, Integer.MAX_VALUE);
        } else {
            // Seeded from the clock, so two calls in the same millisecond produce the same code.
            Random random = new Random(System.currentTimeMillis());
            requestCode = random.nextInt(Integer.MAX_VALUE) + requestCode;
        }

        return requestCode;
    }

    /**
     * Remove all expired notifications from local db
     *
     * @return number of deleted notifications
     */
    public int removeExpiredNotifications() {

        // Deletes notifications whose date is strictly before the current time.
        String selection = "notification_date<?";
        String[] selectionArgs = {"" + System.currentTimeMillis()};

        return mContext.getContentResolver().delete(
                ContentProviderContractNotifications.CONTENT_URI, selection, selectionArgs);
    }

    private PendingIntent getPendingIntent(Context context, Intent intent, int requestCode) {
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras, so
        // rescheduling with the same code updates the same alarm.
        return PendingIntent.getBroadcast(context, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
