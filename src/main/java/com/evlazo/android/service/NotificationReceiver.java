/*
 * Turns a broadcast carrying a serialised Notification into a system notification. onReceive reads
 * the byte array, deserialises it and, if that worked, builds a NotificationCompat notification
 * that opens StartupActivity when tapped. On Android 8 and later it first registers the
 * REMINDER_CHANNEL channel. The notification is posted under the Notification's request code, so a
 * later broadcast with the same code replaces the one already shown rather than adding a second.
 */
package com.evlazo.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.StartupActivity;
import com.evlazo.android.fokusonlibrary.model.Notification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Used both as the builder's channel and as the channel ID created on Android 8+, so the two
     * must stay equal or the notification is posted to a channel that does not exist.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "REMINDER_CHANNEL";
    private static final String TAG = "NotificationReceiver";
    /**
     * Set in onReceive before createNotification runs; the builder and the channel name read it,
     * so calling createNotification first would hit a null context.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra must hold the Java-serialised form of a Notification under this key.
        byte[] bytes = intent.getByteArrayExtra("BUNDLE_KEY_NOTIFICATION");
        Notification notification = convertByteArrayToNotification(bytes);
        // A failed deserialisation yields null here, and the broadcast is then dropped without
        // showing anything.
        if (notification == null) {
            return;
        }
        // Must come before createNotification, which reads mContext.
        mContext = context;
        createNotification(notification, context);
    }

    /**
     * This methode will create the notification and show it.
     */
    private void createNotification(Notification notification, Context context) {
        //Sets the intent
        Intent intent = new Intent(context, StartupActivity.class);
        // Request code 0 and flags 0 mean every notification from this receiver shares one
        // PendingIntent for StartupActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        //setup of the sound and vibration
        android.app.Notification not = new android.app.Notification();
        // The two defaults are ORed into one bit mask so that a single setDefaults call enables
        // both sound and vibration.
        not.defaults |= android.app.Notification.DEFAULT_SOUND;
        not.defaults |= android.app.Notification.DEFAULT_VIBRATE;

        // create notification
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(notification.getTitle())
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setBadgeIconType(android.app.Notification.BADGE_ICON_SMALL)
                        .setContentText(notification.getDescription());

        // set sound and vibration
        builder.setDefaults(not.defaults);

        //Create notification manager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8 on we have to create a notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is rebuilt on every broadcast with the app name as its user-visible
            // name.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            //Setup notification channel setting defaults
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            // The channel description is overwritten with the latest notification's text each time
            // one arrives.
            notificationChannel.setDescription(notification.getDescription());

            //Creates a notification channel and sets its properties
            notificationManager.createNotificationChannel(notificationChannel);
        }

        //notify
        notificationManager.notify(notification.getRequestCode(), builder.build());
    }

    /**
     * Converts the notification byte array to a notification object.
     */
    private Notification convertByteArrayToNotification(byte[] notificationByteArray) {

        // The stream reads straight from the intent's bytes; nothing is copied to disk.
        ByteArrayInputStream bis = new ByteArrayInputStream(notificationByteArray);
        ObjectInput in = null;
        Notification notification = null;
        try {
            in = new ObjectInputStream(bis);
            // readObject returns whatever object was serialised, and the cast assumes it was a
            // Notification.
            notification = (Notification) in.readObject();
        } catch (ClassNotFoundException e) {
            // Errors are only printed, and notification stays null, which onReceive treats as
            // "show nothing".
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // in is null when the ObjectInputStream constructor itself threw, for example on a
                // bad stream header.
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } 
        }
        // Returns null on any caught failure and the decoded Notification otherwise.
        return notification;
    }

}
