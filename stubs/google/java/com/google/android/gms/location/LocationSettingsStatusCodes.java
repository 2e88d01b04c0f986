/* Stand-in for Google Play services (location): LocationSettingsStatusCodes.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.location;

/** Status codes of a {@link LocationSettingsResult}. */
public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
