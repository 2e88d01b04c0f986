/* Stand-in for Google Play services (Maps SDK): Marker.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps.model;

/**
 * A marker on a map. Only {@code GoogleMap.addMarker} makes markers: it supplies
 * {@link #remove()} and {@link #showInfoWindow()}, which need the map.
 */
public abstract class Marker {

    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private float alpha;
    private boolean visible = true;
    private boolean infoWindowShown;

    protected Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.alpha = options.alpha;
    }

    /** Unique on its map, e.g. "m0", "m1". */
    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    /** An invisible marker cannot be tapped and shows no info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Takes the marker off its map. */
    public abstract void remove();

    /**
     * Shows the info window: the map's InfoWindowAdapter's getInfoWindow, else its
     * getInfoContents, else the default window, which needs a title.
     */
    public abstract void showInfoWindow();

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Called by the map once it has shown (or hidden) this marker's window. */
    protected void setInfoWindowShown(boolean shown) {
        this.infoWindowShown = shown;
    }
}
