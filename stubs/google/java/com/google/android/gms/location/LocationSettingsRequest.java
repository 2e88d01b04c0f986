/* Stand-in for Google Play services (location): LocationSettingsRequest.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/** The location requests whose settings {@link SettingsApi} checks. */
public final class LocationSettingsRequest {

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests);
        }
    }

    final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = new ArrayList<>(requests);
    }
}
