/* Stand-in for the Google Places SDK: PlacesClient.
 * Runs in place of the real Places service on this machine. */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/** Answers place searches; made by {@code Places.createClient}. */
public interface PlacesClient {

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
