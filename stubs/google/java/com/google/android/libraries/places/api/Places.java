/* Stand-in for the Google Places SDK: Places.
 * Runs in place of the real Places service on this machine. */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/** Entry point of the Places SDK; its clients answer from the places.json file on the class path. */
public final class Places {

    private static boolean initialized;

    private Places() {
    }

    /** The key is only needed by Google's servers, which the stand-in does not call. */
    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        return new LocalPlacesClient();
    }
}
