/* Stand-in for Google Play services (Maps SDK): Projection.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between screen pixels of the map view and the earth, for the camera at the time the
 * projection was obtained: Web-Mercator, the world being 256 dp × 2^zoom wide, the camera target
 * at the centre of the visible area (the map view less the map's padding).
 */
public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final Rect visibleArea;
    private final double centerX;
    private final double centerY;
    private final double worldSize;

    /** visibleArea is in pixels of the map view. */
    Projection(CameraPosition camera, Rect visibleArea, float density) {
        this.camera = camera;
        this.visibleArea = visibleArea;
        this.centerX = visibleArea.exactCenterX();
        this.centerY = visibleArea.exactCenterY();
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double x = centerX + (mercatorX(location.longitude) - mercatorX(camera.target.longitude)) * worldSize;
        double y = centerY + (mercatorY(location.latitude) - mercatorY(camera.target.latitude)) * worldSize;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mercatorX(camera.target.longitude) + (point.x - centerX) / worldSize;
        double y = mercatorY(camera.target.latitude) + (point.y - centerY) / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    /** The visible area, from its bottom-left to its top-right corner. */
    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(visibleArea.left, visibleArea.bottom));
        LatLng northeast = fromScreenLocation(new Point(visibleArea.right, visibleArea.top));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** 0..1 from west to east. */
    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 0..1 from north to south. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
