package com.sydador.infoneige.laval.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.network.NetworkConnectivity;

/**
 * Manages the camera on the google map
 * Refreshes the map items when the camera stops moving
 * Clears the map when zoomed out if markers aren't necessary
 * Hides the parking pins when zoomed out too far
 */
public class GoogleMapCameraController {

    private static final String TAG = "CameraController";

    /**
     * Default target for the first camera move and for a return to the initial position.
     */
    public static final LatLng INITIAL_COORDINATES = new LatLng(45.549080, -73.757447);
    public static final float INITIAL_LEVEL = 15;
    public static final float MIN_ZOOM_LEVEL = 15;
    /**
     * Latitude offset added to a focus target before moving the camera. A negative value places
     * the camera target south of the point.
     */
    public static final double CORRECTION = -0.0005;
    public static final int ANIMATE_DURATION = 400;
    /**
     * Rectangle used by isOutsideCity. A point outside it counts as outside the city.
     */
    public static final LatLngBounds INITIAL_BOUNDS = new LatLngBounds(
            new LatLng(45.502266, -73.815960), new LatLng(45.592670, -73.717426));
    public static final int ZOOMED_LEVEL = 18;
    public static final int DEZOOMED_LEVEL = 17;

    private Context context;
    private LatLng previousCameraTarget;
    private GoogleMapController mapController;
    private boolean isFocussed = false;
    /**
     * True while parking pins are shown, meaning zoom is at least 12. It only flips on crossing
     * that threshold.
     */
    private boolean isVeryHigh = true; //TODO use cameraviewport onMove
    /**
     * True while markers are shown through showMarkers. It makes show and hide happen only on
     * crossing MIN_ZOOM_LEVEL.
     */
    private boolean isHigh = true;
    private boolean positionInitialized = false;
    private GoogleMap mGoogleMap;

    // True while the camera is moving; `onCameraIdle` resets it and calls `onCameraChanged`
    private boolean isMoving = false;

    /**
     * Creates a GoogleMapCameraController and registers the camera listeners
     */
    public GoogleMapCameraController(Context context,
                                     GoogleMapController mapController) {
        this.context = context;
        this.mapController = mapController;
        this.mGoogleMap = mapController.getGoogleMap();
        mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Raised for any move reason, including gestures and animations.
                isMoving = true;
            }
        });
        mGoogleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                isMoving = false;
            }
        });
        mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                isMoving = false;
                // A refresh happens only when the camera settles, not on every frame of a move.
                onCameraChanged();
            }
        });
    }

    public void initCameraOnInitialPosition() {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(INITIAL_COORDINATES)
                .zoom(MIN_ZOOM_LEVEL)
                .bearing(0)
                .build();

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        mGoogleMap.moveCamera(cameraUpdate);
    }

    /**
     * Moves the camera back to the initial position (the city center)
     */
    public void updateCameraOnInitialPosition() {
        updateCameraOnPosition(INITIAL_COORDINATES, INITIAL_LEVEL);
    }

    public void updateCameraOnPosition(LatLng cameraPosition, float cameraZoomLevel) {
        // Saved before animating, so onCameraChanged can tell whether the target moved and new
        // road sides should be fetched.
        previousCameraTarget = getCameraTarget();
        CameraPosition pos = new CameraPosition.Builder()
                .target(cameraPosition)
                .zoom(cameraZoomLevel)
                .bearing(0)
                .build();

        CameraUpdate update = CameraUpdateFactory.newCameraPosition(pos);
        mGoogleMap.animateCamera(update, ANIMATE_DURATION, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Update the camera view to focus everything correctly on the given position
     */
    public void updateCameraOnPosition(LatLng cameraPosition, float cameraZoomLevel, double correction) {
        // For example, with correction = -0.0005, latitude 45.5500 becomes 45.5495 and the
        // longitude stays the same.
        LatLng correctedPosition = new LatLng(cameraPosition.latitude + correction, cameraPosition.longitude);
        updateCameraOnPosition(correctedPosition, cameraZoomLevel);
    }

    /**
     * Focuses the camera on a given position zoomed and lock it in pace
     */
    public void focus(LatLng lastPosition) {
        LatLng correctedPosition = new LatLng(lastPosition.latitude + CORRECTION, lastPosition.longitude); // centered with correction
        isFocussed = true;
        // Scroll gestures stay disabled until one of the unfocus methods turns them back on.
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(false); // lock the camera position
        updateCameraOnPosition(correctedPosition, ZOOMED_LEVEL);
    }

    /**
     * Unfocuses the camera on its current target, zoomed out, and unlocks it
     */
    public void unfocus() {
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(true); // unlock camera position
        isFocussed = false;
        // getCameraTarget() is read before the animation starts, so the zoom-out stays on the
        // current center.
        updateCameraOnPosition(getCameraTarget(), DEZOOMED_LEVEL);
    }

    /**
     * Unfocuses the camera on a given position, zoomed out, and unlocks it
     */
    public void unfocus(LatLng lastPosition) {
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(true); // unlock camera position
        isFocussed = false;
        updateCameraOnPosition(lastPosition, DEZOOMED_LEVEL);
    }

    /**
     * When the camera stops moving, refreshes the markers, polylines and pins
     */
    public void onCameraChanged() {
        float cameraZoom = getCameraZoom();

        Log.d(TAG, "onCameraChanged");

        // The first call only marks the position as initialized
        if (!positionInitialized) {
            positionInitialized = true;
            return;
        }

        // With the details view open, only the detail road side is drawn, so the wider markers
        // don't clutter it.
        if (isFocussed && mapController.isDetailsViewShown()) {

            // If details view is already shown, do not
            // show polyline wayout but only the details
            // polyline one
            mapController.itemsController.setMarkersVisibility(false);
            mapController.itemsController.showOnePolylineAndMarker(
                    mapController.getDetailsRoadSide());

        } else {

            // Show markers only when zoomed in enough
            mapController.itemsController.setMarkersVisibility(cameraZoom >= MIN_ZOOM_LEVEL);

            mapController.itemsController.updateBoroughPolygonsColor();

            if (cameraZoom < MIN_ZOOM_LEVEL) {
                // Clear the map when zoomed out
                mapController.itemsController.clearMap();
            }
        }

        // Fetch new road sides only if the camera target changed,
        // otherwise show back the ones already loaded
        if (!getCameraTarget().equals(previousCameraTarget)) {

            if (NetworkConnectivity.isConnectingToInternet(context)) {
                // Road sides are fetched only at MIN_ZOOM_LEVEL or closer. At lower zoom the map
                // has just been cleared.
                if (cameraZoom >= MIN_ZOOM_LEVEL)
                    mapController.getRoadSidesNearLocation(getCameraTarget());
            } else {
                if (context != null) {
                    PopupController popupController = PopupController.getInstance(context);
                    // Assumes the context is an Activity. Any other Context type throws a
                    // ClassCastException here.
                    popupController.displayNetworkUnavailablePopUp((Activity) context);
                }
            }

        } else {

            // No need to get markers or whatever, we already have the needed data,
            // we can just show them back again
            if (cameraZoom >= MIN_ZOOM_LEVEL && !mapController.isDetailsViewShown()) {
                mapController.itemsController.showAllPolyline();
            }
        }

        // Hide markers if too far away from them
        if (cameraZoom < MIN_ZOOM_LEVEL && isHigh) { //TODO use cameraviewport
            showMarkers(false);
        } else if (mGoogleMap.getCameraPosition().zoom >= MIN_ZOOM_LEVEL && !isHigh) {
            showMarkers(true);
        }

        // Hide parking pins if too far away from them
        if (cameraZoom < 12 && isVeryHigh) {
            mapController.itemsController.setParkingPinsVisibility(false);
            isVeryHigh = false;
        } else if (cameraZoom >= 12 && !isVeryHigh) {
            mapController.itemsController.setParkingPinsVisibility(true);
            isVeryHigh = true;
        }
    }

    /**
     * Shows the details of the road side where the car is parked, if it is set
     */
    public void focusOnMyCar() {

        // With no parked car set, this only logs and the camera stays where it is.
        if (mapController.itemsController.isMyCarSet()) {

            RoadSide roadSide = mapController.itemsController.getParkedCarRoadSide();
            mapController.showDetailsFromRoadside(roadSide);
            Log.d(TAG, "focusOnMyCar!! " + roadSide.toString());

        } else {
            Log.d(TAG, "focusOnMyCar::But car is not set yet");
        }
    }

    /**
     * Centers the camera on the user's current position, if known
     */
    public void focusOnMyPosition() {
        // Clearing focus here leaves scroll gestures as they are. Only the unfocus methods
        // re-enable them.
        isFocussed = false;

        LatLng currentUserPosition = mapController.getCurrentUserPosition();
        // If the user position is not known yet, the camera does not move.
        if (currentUserPosition != null)
            updateCameraOnPosition(currentUserPosition, DEZOOMED_LEVEL);
    }

    /**
     * Shows or hides all markers
     */
    public void showMarkers(boolean show) {
        mapController.itemsController.setMarkerVisibility(show);
        isHigh = show;
    }

    public float getCameraZoom() {
        return mGoogleMap.getCameraPosition().zoom;
    }

    public LatLng getCameraTarget() {
        return mGoogleMap.getCameraPosition().target;
    }

    public LatLngBounds getCameraTargetBounds() {
        return mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
    }

    public boolean isFocussed() {
        return isFocussed;
    }

    public boolean isOutsideCity(LatLng latLng) {
        return !INITIAL_BOUNDS.contains(latLng);
    }

    public boolean isPositionInitialized() {
        return positionInitialized;
    }

    public void setPositionInitialized(boolean positionInitialized) {
        this.positionInitialized = positionInitialized;
    }

    public float getCameraLevel() {
        return mGoogleMap.getCameraPosition().zoom;
    }

    public boolean isMoving() {
        return isMoving;
    }
}
