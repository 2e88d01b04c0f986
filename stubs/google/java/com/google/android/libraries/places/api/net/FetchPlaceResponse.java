/* Stand-in for the Google Places SDK: FetchPlaceResponse.
 * Runs in place of the real Places service on this machine. */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

/** The place asked for by a {@link FetchPlaceRequest}. */
public final class FetchPlaceResponse {

    private final Place place;

    private FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public static FetchPlaceResponse newInstance(Place place) {
        return new FetchPlaceResponse(place);
    }

    public Place getPlace() {
        return place;
    }
}
