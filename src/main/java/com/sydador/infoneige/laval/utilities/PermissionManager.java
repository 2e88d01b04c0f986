package com.sydador.infoneige.laval.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for the location permission. The popup flag stays set from the request until
 * its result arrives, so callers can leave location alone while the user answers.
 */
public class PermissionManager {

    private static final int RC_LOCATION_PERMISSION = 100;
    private static PermissionManager instance;

    private Context context;
    private boolean isPopupShown = false;

    private PermissionManager(Context context) {
        this.context = context;
    }

    /**
     * Built on the application context, so the shared manager does not hold on to an activity.
     */
    public static PermissionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Either fine or coarse location is enough.
     */
    public boolean getLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for fine and coarse location when neither is granted and no request is open yet.
     */
    public void checkLocationPermission(Activity activity) {
        if (!getLocationPermissionGranted() && !isPopupShown) {
            isPopupShown = true;
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, RC_LOCATION_PERMISSION);
        }
    }

    public boolean isPopupShown() {
        return isPopupShown;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RC_LOCATION_PERMISSION) {
            isPopupShown = false;
        }
    }
}
