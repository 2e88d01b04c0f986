/* Stand-in for Google Play services (Maps SDK): OnMapReadyCallback.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps;

/** Receives the {@link GoogleMap} of a {@link SupportMapFragment} once it is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
