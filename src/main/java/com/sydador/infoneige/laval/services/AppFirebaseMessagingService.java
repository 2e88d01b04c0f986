/*
 * Receives Firebase Cloud Messaging callbacks and turns them into system notifications that open
 * HomeActivity. A refreshed token is stored and reported through NotificationUtility. A data
 * message carries either plain "body" text, or a "loc-key" naming one of the NotificationTypes
 * keys plus a JSON "loc-args" array. sendNotification maps that key to a title, a message and an
 * activity action through getNotificationObjectFromNotificationKey, picks an accent color from the
 * same key, and applies the user's show, sound, light and vibrate preferences before posting.
 * Unknown keys, and the texts built for deleted messages and send errors, reach the default case
 * and appear verbatim as both title and text.
 */
package com.sydador.infoneige.laval.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.utilities.NotificationObject;
import com.sydador.infoneige.laval.utilities.NotificationUtility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each callback below ends in sendNotification, except onNewToken and messages whose data has no
 * usable entry.
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "AppFirebaseMsgService";
    /**
     * Android reads the pattern as alternating off and on durations in milliseconds: wait 1000,
     * vibrate 600, then stay off for 1000.
     */
    private static final long[] VIBRATION_PATTERN = new long[] { 1000L, 600L, 1000L };
    /**
     * Reassigned from getSystemService on every sendNotification call, and used only inside that
     * call.
     */
    private NotificationManager mNotificationManager;

    /**
     * Called by Firebase when the registration token changes.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        NotificationUtility util = new NotificationUtility(getApplicationContext());
        // The token is stored before sendRegistrationToServer runs, and that call takes no
        // argument.
        util.saveRegistrationID(token);
        util.sendRegistrationToServer();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "Message Received!");

        // Only the data payload is read. A message whose data map is empty produces no
        // notification.
        final Map<String, String> messageData = remoteMessage.getData();
        if (!messageData.isEmpty())
        {
            try
            {
                // A "body" entry is shown as is; otherwise the "loc-key" is a notification key
                // whose first "loc-args" entry is passed as the message argument.
                if (messageData.containsKey("body"))
                    sendNotification(messageData.get("body"), null);
                else if (messageData.containsKey("loc-key"))
                {
                    String notificationKey = messageData.get("loc-key");
                    String carPositionId = null;
                    if (messageData.containsKey("loc-args"))
                    {
                        // loc-args must be a JSON array string. For example, ["1234"] gives
                        // carPositionId "1234", and any later entries are ignored.
                        final String locArgsString = messageData.get("loc-args");
                        JSONArray locArgsJson = new JSONArray(locArgsString);
                        // An empty array, or text that is not a JSON array, throws JSONException
                        // here. The catch below then swallows it, so no notification is posted for
                        // that message.
                        carPositionId = locArgsJson.getString(0);
                    }
                    // With no loc-args entry, carPositionId stays null, and the key is still
                    // turned into a notification.
                    sendNotification(notificationKey, carPositionId);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Firebase calls this when the server dropped pending messages. The text below matches no
     * NotificationTypes key, so it is shown as is through the default case.
     */
    @Override
    public void onDeletedMessages()
    {
        super.onDeletedMessages();
        sendNotification("Deleted messages on server.", null);
    }

    @Override
    public void onSendError(String msgID, Exception exception)
    {
        super.onSendError(msgID, exception);
        // The message id is appended to fixed text, which likewise falls to the default case and
        // is shown verbatim as both title and text.
        sendNotification("Send error: " + msgID, null);
    }

    /**
     * Create and show a notification for the received FCM message.
     *
     * @param notificationMessage notification key or message text received.
     * @param carPositionId argument inserted into the notification message.
     */
    private void sendNotification(String notificationMessage, String carPositionId)
    {
        // The lookup runs before the preference check, so it happens even when notifications are
        // switched off.
        NotificationObject notif = getNotificationObjectFromNotificationKey(this, notificationMessage, carPositionId);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Every preference read here defaults to true, so notifications, sound, light and
        // vibration are all on until the user changes them.
        boolean showNotifs = prefs.getBoolean(AppConstants.PREF_KEY_SHOW_NOTIFICATIONS, true);
        if (!showNotifs)
            return;

        boolean notifRingtone = prefs.getBoolean(AppConstants.PREF_KEY_RINGTONE, true);
        boolean notifLight = prefs.getBoolean(AppConstants.PREF_KEY_LED, true);
        boolean notifVibrate = prefs.getBoolean(AppConstants.PREF_KEY_VIBRATE, true);

        // REORDER_TO_FRONT brings an existing HomeActivity in the task forward instead of stacking
        // a new one. HomeActivity receives the chosen key's meaning only through the intent
        // action.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction(notif.action);
        // Request code 0 is shared by every notification. Android matches PendingIntents by
        // action, so notifications with the same action share one PendingIntent, and
        // UPDATE_CURRENT refreshes it. FLAG_IMMUTABLE is the mutability flag that Android 12 and
        // later require.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE
                | PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the notification large icon
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The color is chosen from the raw key or text, not from the built NotificationObject.
        // Plain "body" messages therefore get the default app color.
        int accentColor = getAccentColor(notificationMessage);

        // A null sound leaves the notification silent when the ringtone preference is off.
        Uri notificationSound = null;
        if (notifRingtone)
            notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build the notification.
        String channelId = getString(R.string.default_notifications_channel_id);
        // Builder priority, sound, lights and vibration only take effect before Android 8. From
        // Android 8 on, the settings of the channel created below apply instead.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(accentColor)
                        .setLargeIcon(largeIconBitmap)
                        .setContentTitle(notif.title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notif.message))
                        .setSound(notificationSound)
                        .setContentIntent(contentIntent)
                        .setContentText(notif.message);

        // The LED blinks 600 ms on and 300 ms off in the app's main color.
        if (notifLight)
            notificationBuilder.setLights(getResources().getColor(R.color.app_main_color), 600, 300);
        if (notifVibrate)
            notificationBuilder.setVibrate(VIBRATION_PATTERN);

        // notify replaces any notification already shown with the same id, so distinct ids from
        // NotificationUtility keep several alerts visible at once.
        int notifyID = NotificationUtility.generateNotificationID(this);

        // Channels exist only from Android 8. Creating a channel whose id already exists does not
        // reset the settings the user has changed. The channel id string is also used as its
        // visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.default_notifications_channel_id), NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
        // The channel is created before notify, so the builder's channel id refers to an existing
        // channel.
        mNotificationManager.notify(notifyID, notificationBuilder.build());
    }

    /**
     * Maps a notification key to an accent color. Warnings about snow removal and starting
     * operations are red, and planned or replanned road states are orange. In-progress states are
     * purple, snowed roads blue and cleared roads green, for general and favorite roads alike.
     */
    private int getAccentColor(String notificationMessage) {
        // Switching on a String uses equals(), so the text must match a key exactly, including
        // case.
        switch (notificationMessage) {
            case NotificationTypes.SNOW_REMOVAL_WARNING:
            case NotificationTypes.SNOW_REMOVAL_PERIOD_STARTING_WARNING:
            case NotificationTypes.OPERATION_STARTING_WARNING:
                return getResources().getColor(R.color.red);
            case NotificationTypes.ROAD_STATUS_CHANGED_PLANNED:
            case NotificationTypes.ROAD_STATUS_CHANGED_WILLBEREPLANNED:
            case NotificationTypes.ROAD_STATUS_CHANGED_REPLANNED:
                return getResources().getColor(R.color.orange);
            case NotificationTypes.ROAD_STATUS_CHANGED_IN_PROGRESS:
                return getResources().getColor(R.color.purple);
            case NotificationTypes.ROAD_STATUS_CHANGED_SNOWED:
                return getResources().getColor(R.color.blue);
            case NotificationTypes.ROAD_STATUS_CHANGED_CLEARED:
                return getResources().getColor(R.color.green);
            // Favorite road statuses
            case NotificationTypes.FAV_ROAD_STATUS_CHANGED_PLANNED:
            case NotificationTypes.FAV_ROAD_STATUS_CHANGED_WILLBEREPLANNED:
            case NotificationTypes.FAV_ROAD_STATUS_CHANGED_REPLANNED:
                return getResources().getColor(R.color.orange);
            case NotificationTypes.FAV_ROAD_STATUS_CHANGED_IN_PROGRESS:
                return getResources().getColor(R.color.purple);
            case NotificationTypes.FAV_ROAD_STATUS_CHANGED_CLEARED:
                return getResources().getColor(R.color.green);
            // The move-car warnings, STORM_WARNING, FAV_MOVE_CAR_WARNING_1HOUR and any free text,
            // such as a "body" message, all use the main app color.
            default:
                return getResources().getColor(R.color.app_main_color);
        }
    }

    /**
     * Keys that a data message's "loc-key" may carry. Each value equals its constant name. Both
     * switches compare against these keys, and a new key needs a case in each of them, or it is
     * shown as its raw text in the default color.
     */
    public static class NotificationTypes {
        public static final String MOVE_CAR_WARNING_1HOUR = "MOVE_CAR_WARNING_1HOUR";
        public static final String MOVE_CAR_WARNING_MINUTES = "MOVE_CAR_WARNING_MINUTES";
        public static final String MOVE_CAR_WARNING_HOURS = "MOVE_CAR_WARNING_HOURS";
        public static final String SNOW_REMOVAL_PERIOD_STARTING_WARNING = "SNOW_REMOVAL_PERIOD_STARTING_WARNING";
        public static final String SNOW_REMOVAL_WARNING = "SNOW_REMOVAL_WARNING";
        public static final String STORM_WARNING = "STORM_WARNING";
        public static final String OPERATION_STARTING_WARNING = "OPERATION_STARTING_WARNING";
        public static final String ROAD_STATUS_CHANGED_PLANNED = "ROAD_STATUS_CHANGED_PLANNED";
        public static final String ROAD_STATUS_CHANGED_WILLBEREPLANNED = "ROAD_STATUS_CHANGED_WILLBEREPLANNED";
        public static final String ROAD_STATUS_CHANGED_REPLANNED = "ROAD_STATUS_CHANGED_REPLANNED";
        public static final String ROAD_STATUS_CHANGED_IN_PROGRESS = "ROAD_STATUS_CHANGED_IN_PROGRESS";
        public static final String ROAD_STATUS_CHANGED_SNOWED = "ROAD_STATUS_CHANGED_SNOWED";
        public static final String ROAD_STATUS_CHANGED_CLEARED = "ROAD_STATUS_CHANGED_CLEARED";
        public static final String FAV_MOVE_CAR_WARNING_1HOUR = "FAV_MOVE_CAR_WARNING_1HOUR";
        public static final String FAV_ROAD_STATUS_CHANGED_PLANNED = "FAV_ROAD_STATUS_CHANGED_PLANNED";
        public static final String FAV_ROAD_STATUS_CHANGED_WILLBEREPLANNED = "FAV_ROAD_STATUS_CHANGED_WILLBEREPLANNED";
        public static final String FAV_ROAD_STATUS_CHANGED_REPLANNED = "FAV_ROAD_STATUS_CHANGED_REPLANNED";
        public static final String FAV_ROAD_STATUS_CHANGED_IN_PROGRESS = "FAV_ROAD_STATUS_CHANGED_IN_PROGRESS";
        public static final String FAV_ROAD_STATUS_CHANGED_CLEARED = "FAV_ROAD_STATUS_CHANGED_CLEARED";
    }

    /**
     * This builds the title, the message and the HomeActivity action for a key. carPositionId
     * fills the format argument of each message string. The action is one of
     * ACTION_SHOW_CAR_POSITION, ACTION_INITIALIZE_MAP or ACTION_SHOW_FAVORITES.
     */
    public static NotificationObject getNotificationObjectFromNotificationKey(Context context,
                                                                              String notificationKey,
                                                                              String carPositionId) {
        // Every NotificationTypes constant has a case here. Each case reads the title string as
        // is, and passes carPositionId as the single format argument of the message string. If
        // carPositionId is null, Java formatting renders a %s placeholder as the text null.
        switch(notificationKey)
        {
            // The three move-car warnings differ only in which string pair they use, and all three
            // open the car position.
            case NotificationTypes.MOVE_CAR_WARNING_1HOUR:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_move_car_warning_hour_title),
                        context.getResources().getString(R.string.notification_move_car_warning_hour_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            case NotificationTypes.MOVE_CAR_WARNING_MINUTES:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_move_car_warning_minutes_title),
                        context.getResources().getString(R.string.notification_move_car_warning_minutes_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            case NotificationTypes.MOVE_CAR_WARNING_HOURS:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_move_car_warning_hours_title),
                        context.getResources().getString(R.string.notification_move_car_warning_hours_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            case NotificationTypes.SNOW_REMOVAL_WARNING:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_snow_removal_warning_title),
                        context.getResources().getString(R.string.notification_snow_removal_warning_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            case NotificationTypes.SNOW_REMOVAL_PERIOD_STARTING_WARNING:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_snow_removal_period_starting_warning_title),
                        context.getResources().getString(R.string.notification_snow_removal_period_starting_warning_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            case NotificationTypes.STORM_WARNING:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_storm_warning_title),
                        context.getResources().getString(R.string.notification_storm_warning_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            // This is the only key that uses ACTION_INITIALIZE_MAP.
            case NotificationTypes.OPERATION_STARTING_WARNING:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_operation_starting_warning_title),
                        context.getResources().getString(R.string.notification_operation_starting_warning_message, carPositionId),
                        AppConstants.ACTION_INITIALIZE_MAP);
            case NotificationTypes.ROAD_STATUS_CHANGED_PLANNED:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_road_status_changed_planned_title),
                        context.getResources().getString(R.string.notification_road_status_changed_planned_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            case NotificationTypes.ROAD_STATUS_CHANGED_WILLBEREPLANNED:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_road_status_changed_willbereplanned_title),
                        context.getResources().getString(R.string.notification_road_status_changed_willbereplanned_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            case NotificationTypes.ROAD_STATUS_CHANGED_REPLANNED:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_road_status_changed_replanned_title),
                        context.getResources().getString(R.string.notification_road_status_changed_replanned_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            case NotificationTypes.ROAD_STATUS_CHANGED_IN_PROGRESS:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_road_status_changed_in_progress_title),
                        context.getResources().getString(R.string.notification_road_status_changed_in_progress_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            case NotificationTypes.ROAD_STATUS_CHANGED_SNOWED:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_road_status_changed_snowed_title),
                        context.getResources().getString(R.string.notification_road_status_changed_snowed_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            case NotificationTypes.ROAD_STATUS_CHANGED_CLEARED:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_road_status_changed_cleared_title),
                        context.getResources().getString(R.string.notification_road_status_changed_cleared_message, carPositionId),
                        AppConstants.ACTION_SHOW_CAR_POSITION);
            // All favorite-road keys, including FAV_MOVE_CAR_WARNING_1HOUR below, open the
            // favorites list.
            case NotificationTypes.FAV_ROAD_STATUS_CHANGED_PLANNED:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_favorite_road_status_changed_planned_title),
                        context.getResources().getString(R.string.notification_favorite_road_status_changed_planned_message, carPositionId),
                        AppConstants.ACTION_SHOW_FAVORITES);
            case NotificationTypes.FAV_ROAD_STATUS_CHANGED_WILLBEREPLANNED:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_favorite_road_status_changed_willbereplanned_title),
                        context.getResources().getString(R.string.notification_favorite_road_status_changed_willbereplanned_message, carPositionId),
                        AppConstants.ACTION_SHOW_FAVORITES);
            case NotificationTypes.FAV_ROAD_STATUS_CHANGED_REPLANNED:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_favorite_road_status_changed_replanned_title),
                        context.getResources().getString(R.string.notification_favorite_road_status_changed_replanned_message, carPositionId),
                        AppConstants.ACTION_SHOW_FAVORITES);
            case NotificationTypes.FAV_ROAD_STATUS_CHANGED_IN_PROGRESS:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_favorite_road_status_changed_in_progress_title),
                        context.getResources().getString(R.string.notification_favorite_road_status_changed_in_progress_message, carPositionId),
                        AppConstants.ACTION_SHOW_FAVORITES);
            case NotificationTypes.FAV_ROAD_STATUS_CHANGED_CLEARED:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_favorite_road_status_changed_cleared_title),
                        context.getResources().getString(R.string.notification_favorite_road_status_changed_cleared_message, carPositionId),
                        AppConstants.ACTION_SHOW_FAVORITES);
            case NotificationTypes.FAV_MOVE_CAR_WARNING_1HOUR:
                return new NotificationObject(
                        context.getResources().getString(R.string.notification_favorite_move_car_warning_hour_title),
                        context.getResources().getString(R.string.notification_favorite_move_car_warning_hour_message, carPositionId),
                        AppConstants.ACTION_SHOW_FAVORITES);
            // The fallback also uses ACTION_SHOW_FAVORITES, so deleted-message, send-error and
            // "body" notifications open the favorites view.
            default:
                // In case the notificationKey was not handled,
                // the message will simply be the key itself.
                return new NotificationObject(notificationKey, notificationKey, AppConstants.ACTION_SHOW_FAVORITES);
        }
    }
}
