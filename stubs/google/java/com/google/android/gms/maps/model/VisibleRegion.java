/* Stand-in for Google Play services (Maps SDK): VisibleRegion.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps.model;

/** The part of the world the map view shows. */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
