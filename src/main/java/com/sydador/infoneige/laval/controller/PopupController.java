/*
 * Shows the app's modal alert dialogs and builds a small notification-state popup window. A shared
 * instance holds a Context, which is used for string lookups and the map camera call. It also
 * holds an AlertDialog.Builder that each method builds anew, on the Activity or Context it is
 * given or on the stored one. The isPopupShown flag is set right after a guarded dialog is shown
 * and cleared when that dialog goes away, so while one is open every other guarded call returns
 * without showing anything. The static PopupWindow helpers share no state with the dialogs.
 */
package com.sydador.infoneige.laval.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.utilities.AppConstants;

public class PopupController {

    private static final String TAG = PopupController.class.getSimpleName();

    /**
     * Shared instance created by getInstance; clearInstance drops it, so the next getInstance
     * builds a new one around the context it is given.
     */
    private static PopupController instance = null;
    /**
     * Guard against stacking the alert dialogs: true from show() until that dialog is dismissed.
     */
    private boolean isPopupShown = false;
    private Context context;
    /**
     * showFirstParkingPopup, showUnsupportedBoroughPopup and showSurveyPromptPopup build this
     * builder anew on the stored context, so no earlier dialog's buttons or listeners carry over.
     */
    private AlertDialog.Builder alertDialogBuilder;

    /**
     * Clears the guard however a cancelable dialog goes away: a button, back or a tap outside.
     */
    private final DialogInterface.OnDismissListener onPopupDismissed = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            isPopupShown = false;
        }
    };

    public PopupController(Context context) {
        this.context = context;
        alertDialogBuilder = new AlertDialog.Builder(context);
    }

    /**
     * Only the context from the first call is kept; later calls return the existing instance and
     * ignore their argument until clearInstance or setContext is called.
     */
    public static PopupController getInstance(Context context) {
        if (instance == null) {
            instance = new PopupController(context);
        }

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void displayNetworkUnavailablePopUp(final Activity activity) {

        if (isPopupShown) {
            return;
        }

        // Rebuilt on the given activity so the dialog attaches to it.
        alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(R.string.alert_network_unavailable_title)
                .setMessage(R.string.alert_network_unavailable_text)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        //Open Wi-Fi Settings menu
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Opens the system Wi-Fi settings; the result comes back to this
                        // activity's onActivityResult under RC_WIFI.
                        activity.startActivityForResult(intent, AppConstants.RC_WIFI);
                        isPopupShown = false;
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        isPopupShown = false;
                    }
                })
                .create()
                .show();

        // show() does not block, so the flag is set while the dialog is already on screen, before
        // any button can clear it.
        isPopupShown = true;

    }

    public void showFirstParkingPopup() {

        if (isPopupShown) {
            return;
        }

        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.alert_first_parking_title)
                .setMessage(R.string.alert_first_parking_message)
                .setCancelable(true)
                .setOnDismissListener(onPopupDismissed)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        isPopupShown = false;
                    }
                }).create().show();

        isPopupShown = true;
    }

    public void showUnsupportedBoroughPopup() {

        if (isPopupShown) {
            return;
        }

        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.alert_out_of_bounds_title)
                .setMessage(R.string.alert_out_of_bounds_text)
                .setCancelable(true)
                .setOnDismissListener(onPopupDismissed)
                .setPositiveButton(context.getResources().getString(R.string.alert_out_of_bounds_confirmation), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        isPopupShown = false;
                        // Moves the map camera back to the initial position and level, through the
                        // controller obtained with the application context.
                        GoogleMapController.getInstance(context.getApplicationContext()).cameraController.updateCameraOnPosition(GoogleMapCameraController.INITIAL_COORDINATES, GoogleMapCameraController.INITIAL_LEVEL);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        isPopupShown = false;
                    }
                })
                .create()
                .show();

        isPopupShown = true;
    }

    public void showUnsupportedAreaPopup(Context currentContext) {

        if (isPopupShown) {
            return;
        }

        // Builds on the caller's current context instead of reusing the stored builder, while the
        // button labels still come from the stored context.
        alertDialogBuilder = new AlertDialog.Builder(currentContext);
        alertDialogBuilder.setTitle(R.string.alert_out_of_bounds_title)
                .setMessage(R.string.alert_out_of_bounds_text)
                .setCancelable(true)
                .setOnDismissListener(onPopupDismissed)
                .setPositiveButton(context.getResources().getString(R.string.alert_out_of_bounds_confirmation), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        isPopupShown = false;
                        GoogleMapController.getInstance(PopupController.this.context.getApplicationContext()).cameraController.updateCameraOnPosition(GoogleMapCameraController.INITIAL_COORDINATES, GoogleMapCameraController.INITIAL_LEVEL);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        isPopupShown = false;
                    }
                })
                .create()
                .show();

        isPopupShown = true;

    }

    /**
     * Neither checks nor sets isPopupShown, so this prompt can appear while a guarded dialog is
     * open; the three listeners passed in decide what each button does.
     */
    public void showSurveyPromptPopup(DialogInterface.OnClickListener surveyYesClickListener, DialogInterface.OnClickListener surveyNoClickListener, DialogInterface.OnClickListener surveyLaterClickListener) {

        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.survey_title)
                .setMessage(R.string.survey_message)
                .setPositiveButton(context.getResources().getString(R.string.yes), surveyYesClickListener)
                .setNeutralButton(R.string.answer_later, surveyLaterClickListener)
                .setNegativeButton(R.string.no_thanks, surveyNoClickListener)
                .create()
                .show();
    }

    /**
     * Builds, but does not show, a popup whose icon, title and description follow
     * isNotificationEnabled: true picks the active drawable and the enabled strings, false the
     * inactive ones. The caller shows it with showPopupWindow and closes it with closePopupWindow.
     */
    public static PopupWindow buildNotificationStateChangePopup(Context context, boolean isNotificationEnabled) {

        // Inflated with a null parent, so the root's own layout parameters are not applied; the
        // window's size comes from the WRAP_CONTENT values below.
        View popupNotifState = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_notification_state, null);

        ImageView img = popupNotifState.findViewById(R.id.img_notification);
        TextView txtTitle = popupNotifState.findViewById(R.id.txt_title);
        TextView txtDescription = popupNotifState.findViewById(R.id.txt_description);

        img.setImageResource(isNotificationEnabled ?
                R.drawable.notification_active : R.drawable.notification_inactive);
        txtTitle.setText(isNotificationEnabled ?
                R.string.popup_notif_enabled_title : R.string.popup_notif_disabled_title);
        txtDescription.setText(isNotificationEnabled ?
                R.string.popup_notif_enabled_description : R.string.popup_notif_disabled_description);

        PopupWindow notificationStatePopupWindow = new PopupWindow(
                popupNotifState,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        notificationStatePopupWindow.setContentView(popupNotifState);

        return notificationStatePopupWindow;
    }

    public static void showPopupWindow(PopupWindow popupWindow, View anchorView) {
        if (popupWindow != null) {
            // Centers the window over the anchor view's window with no x or y offset; a null
            // window is ignored.
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    public static void closePopupWindow(PopupWindow popupWindow) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Replaces the context used for string lookups, the camera call and the next builders.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
