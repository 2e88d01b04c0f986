/*
 * Decides when to ask the user to take a survey and records how they answered. setupSurveyPrompt
 * reads the launch count, the last stored answer and its timestamp from AppPreferences. It then
 * starts a background wait that shows the prompt through PopupController on the UI thread. The
 * button listeners write the answer and the current time back to preferences, which the next
 * setupSurveyPrompt reads; the "later" button also schedules a local notification for the next
 * morning.
 */
package com.sydador.infoneige.laval.controller;

import android.app.Activity;
import android.content.DialogInterface;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.utilities.AppPreferences;
import com.sydador.infoneige.laval.utilities.NotificationUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SurveyController {

    /**
     * Integer codes stored in preferences for the user's last survey answer; NO_ACTION is also the
     * value resetUserAction writes.
     */
    public static class UserAction {
        public static final int NO_ACTION = 0;
        public static final int STARTED_SURVEY = 1;
        public static final int DISMISSED_SURVEY = 2;
        public static final int REMIND_ME_LATER = 3;
    }

    private static final String TAG = SurveyController.class.getSimpleName();

    private static SurveyController instance = null;
    private Activity activity;

    private AppPreferences prefs;
    /**
     * 15 seconds, in milliseconds, between setupSurveyPrompt and the prompt appearing.
     */
    private final long SURVEY_PROMPT_SCHEDULED_DELAY = 15 * 1000;
    /**
     * Fourteen days in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000, which still fits in
     * an int before being widened to long.
     */
    private final long DISMISSED_SURVEY_PROMPT_RETRY_DELAY = 14 * 24 * 60 * 60 * 1000;

    public SurveyController(Activity activity) {
        this.activity = activity;
        prefs = new AppPreferences(activity);
    }

    /**
     * Keeps the first activity passed in; later calls ignore theirs until clearInstance is called.
     */
    public static SurveyController getInstance(Activity activity) {
        if (instance == null) {
            instance = new SurveyController(activity);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void setupSurveyPrompt() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        //Initial Wait
        if (prefs.getLaunchCount() < 2) {
            // Nothing is scheduled until the stored launch count reaches 2.
            return;
        }

        int userAction = prefs.getSurveyUserAction();
        // STARTED_SURVEY has no case here, so once it is stored the prompt is never scheduled
        // again.
        switch (userAction) {
            case UserAction.NO_ACTION:
                scheduleSurveyPrompt(SURVEY_PROMPT_SCHEDULED_DELAY);
                break;
            case UserAction.DISMISSED_SURVEY:
            case UserAction.REMIND_ME_LATER:
                // Example: an answer stored at time T lets the prompt return on the first setup at
                // or after T + 1,209,600,000 ms. Resetting first means that if the user leaves
                // without answering, the next launch takes the NO_ACTION path.
                if (prefs.getSurveyUserActionDate() + DISMISSED_SURVEY_PROMPT_RETRY_DELAY <= new Date().getTime()) {
                    resetUserAction();
                    scheduleSurveyPrompt(SURVEY_PROMPT_SCHEDULED_DELAY);
                }
                break;
        }
    }

    public void resetUserAction() {
        prefs.setSurveyUserAction(UserAction.NO_ACTION);
        prefs.setSurveyUserActionDate(0);
    }

    //region =========================================================== Private Methods

    private void scheduleSurveyPrompt(final long delay) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the wait short; the prompt still goes ahead.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    //Do Nothing if there is an exception
                }

                // Checked again after the wait, because the activity may have finished during
                // those 15 seconds.
                if (activity != null && !activity.isFinishing()) {

                    // The dialog has to be built on the UI thread, so the work moves there from
                    // the waiting thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PopupController.getInstance(activity).showSurveyPromptPopup(
                                    surveyYesClickListener,
                                    surveyNoClickListener,
                                    surveyLaterClickListener
                            );
                        }
                    });
                }
            }
        }.start();
    }

    private DialogInterface.OnClickListener surveyYesClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            prefs.setSurveyUserAction(UserAction.STARTED_SURVEY);
            prefs.setSurveyUserActionDate(new Date().getTime());
        }
    };

    /**
     * Stores a dismissal with the current time, from which setupSurveyPrompt measures the 14-day
     * retry.
     */
    private DialogInterface.OnClickListener surveyNoClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            prefs.setSurveyUserAction(UserAction.DISMISSED_SURVEY);
            prefs.setSurveyUserActionDate(new Date().getTime());
        }
    };

    private DialogInterface.OnClickListener surveyLaterClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stored as DISMISSED_SURVEY; setupSurveyPrompt handles that exactly like
            // REMIND_ME_LATER, so the same 14-day retry applies.
            prefs.setSurveyUserAction(UserAction.DISMISSED_SURVEY);
            prefs.setSurveyUserActionDate(new Date().getTime());
            scheduleRemindMeLaterNotification();
        }
    };

    private void scheduleRemindMeLaterNotification() {

        NotificationUtility notificationUtility = new NotificationUtility(activity);
        // Set to 09:00:00.000 today, then moved one day ahead, so the reminder is always the next
        // day at 9 a.m. local time: from 07:00 or from 22:30 on a given day it fires at 09:00 the
        // following day.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);

        // Scheduled for that time in milliseconds, with HomeActivity and ACTION_SHOW_SURVEY passed
        // along with the localized title and message.
        notificationUtility.scheduleLocalNotification(
                calendar.getTime().getTime(),
                HomeActivity.class,
                AppConstants.ACTION_SHOW_SURVEY,
                activity.getString(R.string.notification_survey_title),
                activity.getString(R.string.notification_survey_message)
        );

    }

    //endregion
}
