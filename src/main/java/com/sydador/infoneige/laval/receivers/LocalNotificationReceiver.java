/*
 * Runs when the alarm's broadcast arrives. It takes the Notification parcelled under NOTIFICATION
 * and the int under NOTIFICATION_ID from the intent, then posts that notification through the
 * system notification manager.
 */
package com.sydador.infoneige.laval.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification that NotificationUtility.scheduleLocalNotification put in the alarm's
 * intent, under the id it was given.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * These extra keys are shared with the code that builds the alarm intent, and both sides must
     * use the same strings.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // An intent without the id extra posts under 0, so it replaces any notification already
        // shown with id 0.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);
    }
}
