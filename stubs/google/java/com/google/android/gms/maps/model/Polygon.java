/* Stand-in for Google Play services (Maps SDK): Polygon.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps.model;

/** An area on a map. Only {@code GoogleMap.addPolygon} makes polygons; it supplies {@link #remove()}. */
public abstract class Polygon {

    private int fillColor;
    private boolean visible = true;

    protected Polygon(PolygonOptions options) {
        this.fillColor = options.fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Takes the polygon off its map. */
    public abstract void remove();
}
