/* Stand-in for Google Play services (location): LocationSettingsResult.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** Outcome of a location settings check; see {@link LocationSettingsStatusCodes}. */
public final class LocationSettingsResult implements Result {

    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
