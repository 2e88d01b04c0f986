/*
 * Wraps one Google Play services client used for fused location and settings checks, plus a Places
 * SDK client. The constructor builds the API client, creates a high-accuracy location request and
 * makes sure Places is initialized. Callers connect() the client; startLocationUpdates stores its
 * listener, and onConnected registers a stored listener that is not yet registered.
 * checkLocationSettings keeps the given activity so that the asynchronous onResult can show the
 * settings dialog on it. The autocomplete session token is reused until it is replaced or grows
 * older than three minutes.
 */
package com.sydador.infoneige.laval.controller;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.utilities.PermissionManager;

import java.util.Date;

public class GoogleApiController implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult> {

    private static final String TAG = "GoogleApiController";
    /**
     * 3 * 60 * 1000 = 180000 milliseconds.
     */
    private static final long MAX_AUTOCOMPLETE_SESSION_DURATION = 3 * 60 * 1000; // 3 mins

    private Context context;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest locationRequest;

    private Activity activity;

    private PlacesClient placesClient;
    private AutocompleteSessionToken placesAutocompleteSessionToken = null;
    /**
     * Starting at 0 makes the first getPlacesAutocompleteSessionToken call see a very large age,
     * so it creates a token.
     */
    private long placesAutocompleteSessionCreationTimestamp = 0;

    private LocationListener locationListener = null;
    /**
     * Set only after requestLocationUpdates has been issued, so onConnected does not register the
     * same listener a second time.
     */
    private boolean locationUpdatesRequested = false;

    /**
     * Request code passed to startResolutionForResult; the activity gets it back with the outcome
     * of the settings dialog.
     */
    static final int SETTINGS_REQUEST_ID = 1338;

    public GoogleApiController(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Create location request
        createLocationRequest();

        // Initialize the Places SDK
        if (!Places.isInitialized()) {
            // Places initialization applies to the whole process, so the guard skips it when
            // another instance has already done it.
            Places.initialize(context, context.getString(R.string.api_key));
        }

        // Create a new Places client instance
        placesClient = Places.createClient(context);
    }

    private void createLocationRequest() {
        // Asks for a fix every 1000 ms.
        locationRequest = new LocationRequest()
                .setInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void connect() {
        if (!isConnected())
            mGoogleApiClient.connect();
    }

    public void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            // Updates are removed first because stopLocationUpdates only calls
            // removeLocationUpdates while the client is still connected.
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    public PlacesClient getPlacesClient() {
        return placesClient;
    }

    public AutocompleteSessionToken getPlacesAutocompleteSessionToken() {
        // Special management for Places autocomplete session
        // The same session is re-used until it is replaced
        // or until it was created too long ago.
        Date date = new Date();
        // Example: a token created at t = 0 and requested at t = 200000 gives diff 200000 >
        // 180000, so a new token replaces it; at exactly 180000 the old token is kept.
        long diff = date.getTime() - placesAutocompleteSessionCreationTimestamp;

        if (diff > MAX_AUTOCOMPLETE_SESSION_DURATION)
            setPlacesAutocompleteSessionToken(AutocompleteSessionToken.newInstance());

        return placesAutocompleteSessionToken;
    }

    public void setPlacesAutocompleteSessionToken(AutocompleteSessionToken token) {
        // The timestamp is reset on every set, so a token supplied by a caller also lasts three
        // minutes from that moment.
        placesAutocompleteSessionCreationTimestamp = (new Date()).getTime();
        placesAutocompleteSessionToken = token;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "CONNECTION SUCCESS !");
        // Handles a startLocationUpdates call made before the connection finished, which stored
        // the listener without registering it.
        if (!locationUpdatesRequested && locationListener != null)
            startLocationUpdates(locationListener);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "CONNECTION SUSPENDED !");
    }

    public Boolean isConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "CONNECTION FAILED !");
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public void checkLocationSettings(Activity activity) {
        // Kept for onResult, which runs later and needs an activity to launch the resolution
        // dialog.
        this.activity = activity;

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                // ADD LOCATION REQUEST HERE
                .addLocationRequest(locationRequest);

        // The check runs asynchronously and its result is delivered to onResult through the
        // callback set below.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        // assign callback
        result.setResultCallback(this);
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        final Status status = result.getStatus();

        switch (status.getStatusCode()) {
            // Only this status code is handled; every other status code produces no action.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied, but the user can fix them from a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult().
                    status.startResolutionForResult(activity, SETTINGS_REQUEST_ID);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
        }
    }

    public void startLocationUpdates(LocationListener locationListener) {
        // Stored even when it cannot be registered yet, so onConnected can register it later.
        this.locationListener = locationListener;

        // Without a connection or the location permission, nothing is registered and
        // locationUpdatesRequested stays false.
        if (mGoogleApiClient.isConnected() && PermissionManager.getInstance(context)
                .getLocationPermissionGranted()) {

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    locationRequest, this.locationListener);

            locationUpdatesRequested = true;
        }
    }

    public void stopLocationUpdates() {
        if (locationListener != null && mGoogleApiClient != null) {
            // The flag is cleared and the listener stays stored, so a later onConnected registers
            // the listener again.
            locationUpdatesRequested = false;

            if (isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
        }
    }
}
