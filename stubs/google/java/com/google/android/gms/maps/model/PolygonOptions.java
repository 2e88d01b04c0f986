/* Stand-in for Google Play services (Maps SDK): PolygonOptions.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Describes a polygon for {@code GoogleMap.addPolygon}. */
public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();
    int fillColor = 0x00000000;
    int strokeColor = 0xff000000;
    float strokeWidth = 10f;

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }
}
