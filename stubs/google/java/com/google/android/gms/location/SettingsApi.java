/* Stand-in for Google Play services (location): SettingsApi.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/** Checks that the device's location settings allow a set of location requests. */
public interface SettingsApi {

    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
}
