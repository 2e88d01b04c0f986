/* Stand-in for Google Play services (location): LocationServices.
 * Runs in place of the real Play services library on this machine: the fused location provider
 * is Android's own LocationManager with its GPS provider. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/** Entry point of the location APIs. */
public final class LocationServices {

    public static final Api<Void> API = new Api<>();

    /** Hands on to the GPS provider of the client's LocationManager; fixes arrive on the main thread. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {

        /** The Android listener registered for each app listener, so removal can find it. */
        private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            LocationManager manager = locationManager(client);
            android.location.LocationListener previous = forwarders.put(listener, forwarder);
            if (previous != null) manager.removeUpdates(previous);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, forwarder,
                    Looper.getMainLooper());
            return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forwarder = forwarders.remove(listener);
            if (forwarder != null) locationManager(client).removeUpdates(forwarder);
            return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    };

    /** Settings are satisfied when the GPS provider is on at the time of the call. */
    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            int code = locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationSettingsStatusCodes.SUCCESS
                    : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            return new PendingResult<>(new LocationSettingsResult(new Status(code)));
        }
    };

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
