/* Stand-in for Google Play services (location): LocationListener.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.location;

import android.location.Location;

/** Receives location fixes from {@link FusedLocationProviderApi}. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
