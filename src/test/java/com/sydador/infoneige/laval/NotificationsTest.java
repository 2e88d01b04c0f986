/*
 * Feeds push messages straight into the messaging service and checks the notifications it posts
 * and the token it stores. It also checks what the map screen does for each notification action,
 * and the survey prompt and its reminder. deliver builds a new service for each intent and calls
 * onStartCommand, and the notifications are read back through the shadow notification manager. The
 * survey tests share promptSurvey, which sets the server's survey flag and the launch count before
 * the home screen starts, and then waits for the prompt dialogs.
 */
package com.sydador.infoneige.laval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sydador.infoneige.laval.activities.FavoritesActivity;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.controller.SurveyController;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.services.ApiClient;
import com.sydador.infoneige.laval.services.AppFirebaseMessagingService;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.utilities.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Push messages, the actions their notifications open on the map screen, and the survey.
 */
public class NotificationsTest extends AppTestBase {

    @Test
    public void dataMessagesArePostedAsLocalizedNotificationsWithTheirColourAndAction() {
        // One plain message with a body, then three localized ones that each carry a loc-key and a
        // JSON array of loc-args. The posted list is read back in delivery order.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", "Tempête ce soir"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("loc-key", "FAV_ROAD_STATUS_CHANGED_PLANNED")
                .putExtra("loc-args", "[\"rue Claude-Gagné\"]"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("loc-key", "SNOW_REMOVAL_WARNING")
                .putExtra("loc-args", "[\"rue Claude-Gagné\"]"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("loc-key", "OPERATION_STARTING_WARNING")
                .putExtra("loc-args", "[\"rue Claude-Gagné\"]"));

        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(4, posted.size());
        // The plain message's body becomes the notification title, and the notification takes the
        // app's main colour.
        Notification plain = posted.get(0);
        assertEquals("Tempête ce soir", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app().getColor(R.color.app_main_color), plain.color);
        // The planned-change key picks its own title and message strings, fills the first loc-arg
        // into the message and uses the orange colour. A tap opens HomeActivity with
        // ACTION_SHOW_FAVORITES.
        Notification localized = posted.get(1);
        assertEquals(app().getString(R.string.notification_favorite_road_status_changed_planned_title),
                localized.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app().getString(R.string.notification_favorite_road_status_changed_planned_message, "rue Claude-Gagné"),
                localized.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app().getColor(R.color.orange), localized.color);
        Intent tap = shadowOf(localized.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(AppConstants.ACTION_SHOW_FAVORITES, tap.getAction());
        // Each warning shows its own message, with the road side named by the server.
        assertEquals(app().getString(R.string.notification_snow_removal_warning_message, "rue Claude-Gagné"),
                posted.get(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app().getString(R.string.notification_operation_starting_warning_message, "rue Claude-Gagné"),
                posted.get(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aNewTokenIsStoredAndSentOnceAUserExists() throws Exception {
        // A new token is stored at once, but it is not marked as saved on the server, since no
        // user exists yet.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        assertEquals("token-1", UserModel.getRegistrationID(app()));
        assertFalse(UserModel.hasSavedRegistrationIDOnServer(app()));

        final boolean[] created = {false};
        // Creating a user sends the stored token. The wait holds until both the success callback
        // has run and the saved-on-server flag is set.
        ApiClient.getInstance(app()).createUser(app(), new ApiClient.CreateUserListener() {
            @Override
            public void onUserCreated() {
                created[0] = true;
            }

            @Override
            public void onUserCreationFailed() {
            }
        });
        waitFor(() -> created[0] && UserModel.hasSavedRegistrationIDOnServer(app()));
    }

    @Test
    public void notificationActionsOpenTheCarDetailsOrTheFavoritesScreen() throws Exception {
        // The car is parked on road side 1009 both on the server and in local state. The screen
        // opened with ACTION_SHOW_CAR_POSITION must then load that road side's details and
        // recognise it as the car's.
        String userId = signInWithFavorites();
        callServer("POST", "roadsides/1009/park", userId);
        UserModel.setParkedRoadSideID(app(), "1009");
        UserModel.setTutorialCompleted(app());
        Intent showCar = new Intent(app(), HomeActivity.class).setAction(AppConstants.ACTION_SHOW_CAR_POSITION);
        homeController = Robolectric.buildActivity(HomeActivity.class, showCar).setup();
        waitFor(() -> map().getDetailsRoadSide() != null);
        assertEquals("1009", map().getDetailsRoadSide().getRoadSideID());
        assertTrue(map().itemsController.isMyCarRoadSide(map().getDetailsRoadSide()));
        // The first screen is torn down before the favorites action is tried on a new one.
        homeController.pause().stop().destroy();

        Intent showFavorites = new Intent(app(), HomeActivity.class).setAction(AppConstants.ACTION_SHOW_FAVORITES);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, showFavorites).setup().get();
        // The favorites screen is started for a result, so it is read from the for-result queue.
        Intent favorites = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(FavoritesActivity.class.getName(), favorites.getComponent().getClassName());
    }

    @Test
    public void theSurveyPromptAppearsFromTheSecondLaunchAndLaterSchedulesTheReminderForNineTomorrow() throws Exception {
        AlertDialog prompt = promptSurvey(1).get(0);
        // The time is taken before the click, so the expected delay is measured from about the
        // moment the alarm is set.
        long now = System.currentTimeMillis();
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> true);
        assertEquals(SurveyController.UserAction.DISMISSED_SURVEY, new AppPreferences(app()).getSurveyUserAction());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The expected trigger is tomorrow at 9:00:00.000 local time. The alarm's trigger is on
        // the elapsed-realtime clock, so both sides are compared as delays from now, within one
        // minute; run at 18:00, for example, both come to about fifteen hours.
        Calendar nineTomorrow = Calendar.getInstance();
        nineTomorrow.add(Calendar.DATE, 1);
        nineTomorrow.set(Calendar.HOUR_OF_DAY, 9);
        nineTomorrow.set(Calendar.MINUTE, 0);
        nineTomorrow.set(Calendar.SECOND, 0);
        nineTomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(nineTomorrow.getTimeInMillis() - now, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 60000);

        // Sending the alarm's pending intent posts the reminder, whose tap action is
        // ACTION_SHOW_SURVEY.
        alarm.operation.send();
        waitFor(() -> shadowOf(notificationManager()).size() == 1);
        Notification reminder = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.notification_survey_title), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppConstants.ACTION_SHOW_SURVEY, shadowOf(reminder.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void noAndYesOnTheSurveyPromptAreRecorded() throws Exception {
        List<AlertDialog> prompts = promptSurvey(2);
        AppPreferences prefs = new AppPreferences(app());
        // No on the first prompt stores DISMISSED_SURVEY, stamped with the current time to within
        // five seconds. Yes on the second prompt then replaces it with STARTED_SURVEY.
        prompts.get(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertEquals(SurveyController.UserAction.DISMISSED_SURVEY, prefs.getSurveyUserAction());
        assertEquals(System.currentTimeMillis(), prefs.getSurveyUserActionDate(), 5000);
        prompts.get(1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(SurveyController.UserAction.STARTED_SURVEY, prefs.getSurveyUserAction());
    }

    /**
     * Second launch with the server's survey flag on; the prompt comes 15 s after the start. A
     * second prompt, set up beside the app's own, lets one wait serve two answers.
     */
    private List<AlertDialog> promptSurvey(int count) throws Exception {
        server.setSurveyEnabled(true);
        // With the stored count at one, the screen counts its own launch and reaches two, the
        // launch from which the prompt may appear.
        new AppPreferences(app()).setLaunchCount(1);
        HomeActivity home = startHome();
        assertEquals(2, new AppPreferences(home).getLaunchCount());
        if (count == 2) {
            new SurveyController(home).setupSurveyPrompt();
        }
        // The 20-second limit is longer than the prompt's 15-second delay. Every dialog shown must
        // be a survey prompt, so any other dialog fails the title check.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == count, 20000);
        List<AlertDialog> prompts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertEquals(home.getString(R.string.survey_title), shadowOf((AlertDialog) dialog).getTitle());
            prompts.add((AlertDialog) dialog);
        }
        return prompts;
    }

    /**
     * Each intent gets its own newly created service instance with start id 1.
     */
    private static void deliver(Intent intent) {
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onStartCommand(intent, 0, 1);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
