/* Stand-in for Google Play services (Maps SDK): Polyline.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a map. Only {@code GoogleMap.addPolyline} makes polylines; it supplies {@link #remove()}. */
public abstract class Polyline {

    private final List<LatLng> points;
    private int color;

    protected Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /** Takes the polyline off its map. */
    public abstract void remove();
}
