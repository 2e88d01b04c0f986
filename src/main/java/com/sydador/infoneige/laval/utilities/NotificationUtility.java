/*
 * Tracks the push registration id and schedules local notifications. A new id is stored through
 * UserModel with a flag that says the server does not have it yet. sendRegistrationToServer
 * uploads the id only when one exists, the server does not have it, and the user is signed in; it
 * sets the flag only on success. scheduleLocalNotification builds a notification from the user's
 * sound, LED and vibrate settings, takes a new id from a counter kept in the default shared
 * preferences, and sets an alarm that broadcasts the notification to LocalNotificationReceiver at
 * the requested time.
 */
package com.sydador.infoneige.laval.utilities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.receivers.LocalNotificationReceiver;
import com.sydador.infoneige.laval.services.ApiClient;

import java.util.Date;

public class NotificationUtility {

    private static final String TAG = "NotificationUtility";
    /**
     * Android reads this pattern as wait 1000 ms, vibrate 600 ms, then pause 1000 ms.
     */
    private static final long[] VIBRATION_PATTERN = new long[]{1000, 600, 1000};
    private static String NOTIFICATION_ID_KEY = "NOTIFICATION_ID_KEY";
    Context context;

    public NotificationUtility(Context context) {
        this.context = context;
    }

    public void subscribeToTopics() {
        // No topics to subscribe to
    }

    /**
     * An empty id is ignored, and the id must not be null. Storing a new id resets the server flag
     * so the next sendRegistrationToServer uploads it.
     */
    public void saveRegistrationID(String registrationID) {
        if (!registrationID.isEmpty()) {
            UserModel.setRegistrationID(context, registrationID);
            UserModel.setSavedRegistrationIDOnServer(context, false);
        }
    }

    public void sendRegistrationToServer() {

        if (UserModel.hasRegistrationID(context) &&
                !UserModel.hasSavedRegistrationIDOnServer(context)
                && UserModel.isUserSignedIn(context)) {

            String registrationID = UserModel.getRegistrationID(context);

            ApiClient.getInstance(context).saveUserNotificationToken(registrationID, new ApiClient.UserNotificationTokenSavedListener() {
                @Override
                public void onUserNotificationTokenSaved() {
                    Log.d(TAG, "User Notification Token Saved!");

                    // The flag is set only on success, so after a failure it stays false and a
                    // later call tries the upload again.
                    UserModel.setSavedRegistrationIDOnServer(context, true);
                }

                @Override
                public void onUserNotificationTokenSavingFailed() {
                    Log.d(TAG, "User Notification Token Saving Failed!");
                }
            });
        }
    }

    /**
     * A value of 0 when the counter has never been written means the first generated id is 1.
     */
    private static int getNotificationID(Context context) {
        //Return 0 by default if notification not set
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(NOTIFICATION_ID_KEY, 0);
    }

    private static void setNotificationID(Context context, int id) {
        Log.d(TAG, "setNotificationID:: notificationID : " + id);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(NOTIFICATION_ID_KEY, id);
        // apply updates the in-memory value at once and writes to disk later, so the next
        // getNotificationID in the same process already sees the new value.
        editor.apply();
    }

    /**
     * Increments the stored counter and returns the new value; for example, a stored 4 becomes 5
     * and the method returns 5.
     */
    public static int generateNotificationID(Context context) {
        int currentID = getNotificationID(context);
        setNotificationID(context, currentID + 1);
        return currentID + 1;
    }

    public void scheduleLocalNotification(long datetime,
                                          Class intentClass,
                                          String intentAction,
                                          String notificationTitle,
                                          String notificationMessage) {

        //ringtone, led and vibrate settings
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Each of the three settings defaults to true until the user changes it.
        Boolean ringtoneEnabled = sharedPref.getBoolean(AppConstants.PREF_KEY_RINGTONE, true);
        Boolean ledEnabled = sharedPref.getBoolean(AppConstants.PREF_KEY_LED, true);
        Boolean vibrateEnabled = sharedPref.getBoolean(AppConstants.PREF_KEY_VIBRATE, true);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        //building notification
        Uri alarmSound = ringtoneEnabled ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null;
        // When the ringtone setting is off, alarmSound is null and the builder adds no sound.
        // BigTextStyle shows the whole message when the notification is expanded, and auto-cancel
        // removes it once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(largeIcon)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMessage))
                        .setSound(alarmSound);

        if (ledEnabled) {
            // The light uses the app's main color and blinks 600 ms on, 300 ms off.
            mBuilder.setLights(context.getResources().getColor(R.color.app_main_color), 600, 300);
        }
        if (vibrateEnabled) {
            mBuilder.setVibrate(VIBRATION_PATTERN);
        }
        //each notification gets its own ID so that all of them are displayed
        int notificationId = generateNotificationID(context);
        Intent notifyIntent = new Intent(context, intentClass);

        notifyIntent.setAction(intentAction);
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // creating another one.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // notificationId doubles as the request code of both pending intents. Without distinct
        // codes, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification that
        // has not fired yet.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();

        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        notificationIntent.putExtra(LocalNotificationReceiver.NOTIFICATION_ID, notificationId);
        // The id and the fully built notification travel as extras of the broadcast that fires
        // when the alarm goes off.
        notificationIntent.putExtra(LocalNotificationReceiver.NOTIFICATION, notification);

        PendingIntent localNotificationIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Converts the wall-clock target into elapsed-realtime by adding its offset from now. For
        // example, a target 90000 ms ahead with elapsedRealtime at 5000000 gives 5090000. A target
        // already in the past gives a time before now, and the alarm then fires right away.
        long futureInMillis = SystemClock.elapsedRealtime() + (datetime - (new Date().getTime()));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, so wall-clock changes after scheduling
        // do not shift the alarm, and it wakes the device when it fires.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, localNotificationIntent);
    }

}
