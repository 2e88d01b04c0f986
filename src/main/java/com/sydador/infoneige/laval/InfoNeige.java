package com.sydador.infoneige.laval;

import android.app.Activity;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sydador.infoneige.laval.controller.GoogleApiController;
import com.sydador.infoneige.laval.utilities.AppConstants;

/**
 * This is the main Application, it stores all the initialization logic
 */
public class InfoNeige extends MultiDexApplication {
    private static final String TAG = "InfoNeige";
    public static GoogleApiController googleApiController;

    /**
     * The controller is created and connected before super.onCreate(), so the static field is
     * already set when anything the framework starts after that reads it.
     */
    @Override
    public void onCreate() {
        googleApiController = new GoogleApiController(this);
        googleApiController.connect();

        super.onCreate();
    }

    /**
     * Checks whether Google Play Services are available, showing the resolution dialog when possible.
     *
     * @param c the activity used to show the error dialog
     * @return true if Google Play Services are available
     */
    public static boolean checkPlayServices(Activity c) {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(c);
        // Any result other than SUCCESS returns false, whether or not a dialog could be shown.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // The request code passed with the dialog lets a result handler tell this
                // resolution apart from other requests.
                googleAPI.getErrorDialog(c, result, AppConstants.RC_PLAY_SERVICES_RESOLUTION).show();
            }
            return false;
        }

        return true;
    }
}
