/*
 * Forwards the scheduling, deletion and lookup of notifications to a NotificationService created
 * from the context given to the constructor. Listing first removes expired notifications, so each
 * list call can also change the stored data.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.content.Intent;

import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.android.fokusonlibrary.service.NotificationService;

import java.util.List;

public class NotificationController extends BaseController {

    public static final String BUNDLE_KEY_NOTIFICATION = "BUNDLE_KEY_NOTIFICATION";
    private static final String TAG = NotificationController.class.getSimpleName();

    // Fields

    private NotificationService mNotificationService;

    public NotificationController(Context context) {
        mNotificationService = new NotificationService(context);
     }


    public void schedule(Intent intent, Notification notification) {
        mNotificationService.schedule(intent, notification);
    }

    public void delete(Intent intent, Notification notification) {

        mNotificationService.delete(intent, notification);
    }

    /**
     * Looks the notification up by id first; an unknown id does nothing instead of failing.
     */
    public void delete(Intent intent, String notificationId) {
        Notification notification = getNotification(notificationId);
        if (notification != null) {
            mNotificationService.delete(intent, notification);
        }
    }

    /**
     * Expired entries are purged before reading, so the returned list holds only current
     * notifications.
     */
    public List<Notification> list() {
        mNotificationService.removeExpiredNotifications();

        return mNotificationService.getList();
    }

    public boolean contains(String notificationId) {
        return mNotificationService.contains(notificationId);
    }

    /**
     * Returns true without any check.
     */
    public boolean isSupported() {
        return true;
    }

    public Notification getNotification(String notificationId) {
        return mNotificationService.get(notificationId);
    }
}
