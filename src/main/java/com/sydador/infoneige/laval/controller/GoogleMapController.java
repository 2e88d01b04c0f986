/*
 * Drives the road-side snow map. A shared controller waits for the Google map to become ready,
 * configures it, creates the items and camera controllers, and then asks ApiClient for road sides
 * near the camera target. An inner listener stores each result and either draws it or only
 * notifies observers. A one-second handler loop repeats the query once a minute has passed and
 * otherwise signals a redraw. Selecting a road side enters a details state that locks gestures
 * until hideDetails clears it. Observers register Delegate sub-interfaces in one list, and each
 * event is sent by instanceof to a copy of that list.
 */
package com.sydador.infoneige.laval.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sydador.infoneige.laval.InfoNeige;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.MapType;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.services.ApiClient;
import com.sydador.infoneige.laval.utilities.EventLogger;
import com.sydador.infoneige.laval.utilities.PermissionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GoogleMapController {
    private static final String TAG = "GoogleMapController";
    /**
     * Both sub-controllers stay null until the map-ready callback in initMap creates them, so
     * methods that use them must not run before then.
     */
    public GoogleMapItemsController itemsController;
    public GoogleMapCameraController cameraController;

    /**
     * Top padding in pixels passed to GoogleMap.setPadding, which shifts the map's controls and
     * centre below that band.
     */
    public static final int MAP_TOPPADDING = 200;

    // Update every minute (m * s * nb of millis per second)
    public static final int UPDATE_TIME = 1 * 60 * 1000;

    /**
     * When true, the initial query and the recentring on the first location fix are skipped, as is
     * the popup for an empty result. It is reset to false the first time the selected road side is
     * drawn.
     */
    public Boolean showRoadSideOnStart = false;
    private MapMode mapMode;

    private Context context;
    private GoogleMap mGoogleMap;
    private SupportMapFragment mapFragment;
    private Boolean infoWindowShown = false;
    /**
     * A non-null value is what makes isDetailsViewShown true. It is set in showDetails and cleared
     * in hideDetails.
     */
    private RoadSide detailsRoadSide = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this controller, so
     * the auto-update ticks run on that thread.
     */
    private Handler handler = new Handler();
    private boolean isAutoUpdateRunning = false;
    /**
     * Time of the last road-side query. The auto-update loop compares against it to decide when
     * the next query is due.
     */
    private Date lastUpdate;

    private static GoogleMapController instance;

    /**
     * Holds every registered Delegate of any kind. Each dispatch walks a copy, so a delegate may
     * unregister itself from inside its callback without breaking the loop.
     */
    private ArrayList<Delegate> listeners;

    /**
     * Last list returned by the API, replaced on every successful response, including a null one.
     */
    private List<RoadSide> loadedRoadSides;

    /**
     * Lazily creates the single instance. After that, the context argument of later calls is
     * ignored until clearInstance resets it.
     */
    public static GoogleMapController getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMapController(context);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public GoogleMapController(Context context) {
        listeners = new ArrayList<>();
        mapMode = MapMode.getInstance();
        // A mode change reloads the map first (boroughs, clear, new query) and only then stores
        // the mode in MapType. This needs the map to be ready, since it uses both sub-controllers.
        mapMode.setOnMapModeChangeListener(new MapMode.OnMapModeChangeListener() {
            @Override
            public void onMapModeChanged(final int mode) {
                updateMapInformation();
                MapType.getInstance().setValue(mode);
            }
        });
        this.context = context;
    }

    public void initMap(SupportMapFragment mapFragment) {
        this.mapFragment = mapFragment;
        MapsInitializer.initialize(context);
        // Everything that touches the map happens in this asynchronous callback. Until it fires,
        // mGoogleMap and the sub-controllers are null.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap!=null) {
                    mGoogleMap = googleMap;
                    // The blue location dot follows the permission state at the moment the map
                    // becomes ready. getCurrentUserPosition later branches on this setting.
                    mGoogleMap.setMyLocationEnabled(PermissionManager.getInstance(context).getLocationPermissionGranted());
                    mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
                    mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
                    mGoogleMap.setPadding(0, MAP_TOPPADDING, 0,0);
                    // The first tick of the loop runs right here, before cameraController exists.
                    // It is harmless only because a null lastUpdate is first set to now, so that
                    // tick sends a redraw signal instead of a query.
                    enableAutoUpdate();

                    // Listen to map events
                    mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            hideDetails();
                        }
                    });
                    // Returning true in every branch consumes the click, so the map's own marker
                    // behaviour does not run. With details open, a click restores all polylines
                    // and closes details. Otherwise, clicks alternate between showing the marker's
                    // info window and clearing the flag.
                    mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            if (isDetailsViewShown()) {
                                itemsController.showAllPolyline();
                                hideDetails();
                                infoWindowShown = false;
                                return true;
                            }
                            else if (infoWindowShown) {
                                infoWindowShown = false;
                                return true;
                            }
                            if (!marker.isInfoWindowShown()) {
                                marker.showInfoWindow();
                                infoWindowShown = true;
                            }
                            return true;
                        }
                    });

                    // Initialize the map elements
                    itemsController = new GoogleMapItemsController(mapFragment.getActivity(), GoogleMapController.this);
                    cameraController = new GoogleMapCameraController(context, GoogleMapController.this);
                    configureCameraUpdates();
                    itemsController.initItems();
                }
            }
        });
    }

    /**
     * Places the camera on its initial position, asks for one location fix, and queries the
     * initial camera target unless a road side is to be shown on start.
     */
    private void configureCameraUpdates() {
        cameraController.initCameraOnInitialPosition();
        requestLocationUpdate();
        if (!showRoadSideOnStart) {
            getRoadSidesNearCurrentTarget();
        }
    }

    /**
     * Requires the map to be ready. The redraw and query use whatever camera target is current at
     * call time.
     */
    public void updateMapInformation() {
        itemsController.updateBoroughPolygons();
        itemsController.clearMap();
        getRoadSidesNearLocation(cameraController.getCameraTarget());
    }

    /**
     * Does nothing without location permission. The listener stops updates on the first fix, so
     * each call recentres at most once, at MIN_ZOOM_LEVEL. It is also skipped while details are
     * open or a road side is pending for start.
     */
    public void requestLocationUpdate() {
        if (PermissionManager.getInstance(context).getLocationPermissionGranted()) {
            InfoNeige.googleApiController.startLocationUpdates(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    InfoNeige.googleApiController.stopLocationUpdates();
                    if (!showRoadSideOnStart && !isDetailsViewShown()) {
                        cameraController.setPositionInitialized(true);
                        cameraController.updateCameraOnPosition(new LatLng(location.getLatitude(), location.getLongitude()), GoogleMapCameraController.MIN_ZOOM_LEVEL);
                    }
                }
            });
        }
    }

    public void stopAutoUpdates() {
        Log.d(TAG, "stopAutoUpdates");
        // Clearing the flag lets a later enableAutoUpdate call on the same instance start the
        // loop again.
        handler.removeCallbacks(autoUpdateRunnable);
        isAutoUpdateRunning = false;
    }

    /**
     * Resetting this time pushes the next automatic query a full UPDATE_TIME later.
     */
    private void setLastUpdateToNow() {
        lastUpdate = Calendar.getInstance().getTime();
        Log.d(TAG, "Last update was set at " + lastUpdate);
    }


    /**
     * A parking pin only shows its info window. The parked-car marker opens details for the parked
     * road side. Any other marker is looked up as a road-side marker and opens details for its
     * road side.
     */
    public void showDetailsFromMarker(Marker marker) {
        // Check if marker is information marker, hence don't show details view
        if (itemsController.isParkingPinClicked(marker)) {
            marker.showInfoWindow();
        } else if (itemsController.isMyCarMarker(marker)) {
            showDetails(itemsController.getParkedCarRoadSide());
        } else {
            showDetails(itemsController.getMapRoadSideObjectFromMarker(marker).getRoadSide());
        }
    }
    public void showDetailsFromRoadside(RoadSide roadSide) {
        showDetails(roadSide);
    }

    /**
     * Notifies detail delegates first, then restores the camera, markers and gestures. Clearing
     * detailsRoadSide last makes isDetailsViewShown stay true while the delegates run.
     */
    public void hideDetails() {
        // If no details view is shown, ignore request
        if (!isDetailsViewShown()) return;

        ArrayList<Delegate> clonedListeners = new ArrayList<>(listeners);
        for (Delegate delegate : clonedListeners) {
            if (delegate != null && delegate instanceof RoadSideDetailsDelegate) {
                ((RoadSideDetailsDelegate) delegate).onHideRoadSideDetails();
            }
        }
        cameraController.unfocus();
        cameraController.showMarkers(true);
        itemsController.setMarkersVisibility(true);
        toggleMapControlGestures(true);
        detailsRoadSide = null;
        infoWindowShown = false;
    }

    /**
     * Records the selection and locks gestures, then registers a one-shot drawing delegate. That
     * delegate waits for the next redraw signal, either a loop tick or a load result, to isolate
     * the selected polyline. It unregisters itself only on a signal that finds details still
     * shown.
     */
    private void showDetails(RoadSide roadSide) {
        // Don't do anything if the road side is null
        if (roadSide == null) return;
        EventLogger.logSelectedRoadWithID(roadSide.getRoadSideID());
        cameraController.showMarkers(true);
        detailsRoadSide = roadSide;
        toggleMapControlGestures(false);
        registerListener(new RoadSideDrawingDelegate() {
            @Override
            public void onRoadSideDrawn() {
                if (isDetailsViewShown()) {
                    itemsController.setMarkersVisibility(false);
                    itemsController.showOnePolylineAndMarker(detailsRoadSide);
                    if (showRoadSideOnStart) {
                        InfoNeige.googleApiController.stopLocationUpdates();
                        showRoadSideOnStart = false;
                    }
                    unregisterListener(this);
                }
            }
        });
        cameraController.focus(roadSide.getMiddleCoordinate());
        // The parking-spot flag is true when this road side's ID equals the stored parked ID;
        // equals is called on the road side's ID, so that ID must be non-null.
        onShowRoadSideDetails(roadSide, roadSide.getRoadSideID().equals(UserModel.getParkedRoadSideID(context)));
    }

    private void onShowRoadSideDetails(final RoadSide roadSide, final Boolean isParkingSpot) {
        if (listeners != null) {
            ArrayList<Delegate> clonedListeners = new ArrayList<>(listeners);
            for (Delegate delegate : clonedListeners) {
                if (delegate != null && delegate instanceof RoadSideDetailsDelegate) {
                    ((RoadSideDetailsDelegate) delegate).onShowRoadSideDetails(roadSide, isParkingSpot);
                }
            }
        }
    }

    public RoadSide getDetailsRoadSide() {
        return detailsRoadSide;
    }

    /**
     * Disabled while details are open so the focused road side stays in view. Tilt is never
     * re-enabled here, since initMap turned it off.
     */
    private void toggleMapControlGestures(Boolean value) {
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(value);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(value);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(value);
    }

    /**
     * Does nothing before the map is ready. Enabling without either fine or coarse permission asks
     * for permission instead, which casts context to Activity. Disabling always applies.
     */
    public void setLocationUpdates(Boolean value) {
        if(mGoogleMap != null) {
            if (value && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                PermissionManager.getInstance(context).checkLocationPermission((Activity) context);
            } else {
                mGoogleMap.setMyLocationEnabled(value);
            }
        }
    }

    /**
     * Ticks every 1000 ms. With UPDATE_TIME = 60000, a query made at t = 0 leads to redraw signals
     * on the ticks up to t = 60000, because the test is strictly greater. The tick at t = 61000
     * queries again, which resets lastUpdate. The next tick is scheduled after the work is done,
     * whichever branch ran.
     */
    private Runnable autoUpdateRunnable = new Runnable() {
        public void run() {
            Date now = Calendar.getInstance().getTime();
            if (lastUpdate == null) setLastUpdateToNow();
            if (now.getTime() > (lastUpdate.getTime() + UPDATE_TIME)) {
                getRoadSidesNearCurrentTarget();
            } else {
                onRoadSideDrawn();
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Notifies search delegates, logs the query, and sends it. The response arrives later in
     * GetRoadSidesNearLocationListener. lastUpdate is reset when the request is made, not when it
     * succeeds.
     */
    public void getRoadSidesNearLocation(LatLng location) {
        if (listeners != null) {
            ArrayList<Delegate> clonedListeners = new ArrayList<>(listeners);
            for (Delegate delegate : clonedListeners) {
                if (delegate != null && delegate instanceof SearchDelegate) {
                    ((SearchDelegate) delegate).onSearchStarted();
                }
            }
        }
        EventLogger.logRoadSideQuery(location, getCurrentUserPosition());
        Log.d(TAG, "getRoadSidesNearLocation: " + location.toString());
        ApiClient.getInstance(context).getRoadSidesNearLocation(location, new GetRoadSidesNearLocationListener());
        setLastUpdateToNow();
    }

    /**
     * Same flow as getRoadSidesNearLocation, with the location taken from the camera at call time.
     * Requires cameraController to exist.
     */
    public void getRoadSidesNearCurrentTarget() {
        onSearchStarted();
        EventLogger.logRoadSideQuery(cameraController.getCameraTarget(), getCurrentUserPosition());
        Log.d(TAG, "getRoadSidesNearCurrentTarget: " + cameraController.getCameraTarget().toString());
        ApiClient.getInstance(context).getRoadSidesNearLocation(cameraController.getCameraTarget(), new GetRoadSidesNearLocationListener());
        setLastUpdateToNow();
    }

    /**
     * Detaches the map's click handlers and stops location updates. It does not stop the
     * auto-update loop or clear registered delegates.
     */
    public void removeListeners() {
        if (mGoogleMap !=null) {
            mGoogleMap.setOnMarkerClickListener(null);
            mGoogleMap.setOnCameraIdleListener(null);
            mGoogleMap.setOnMapClickListener(null);
        }
        InfoNeige.googleApiController.stopLocationUpdates();
    }

    /**
     * Every response, including null, is first stored in loadedRoadSides and followed by a
     * search-finished notification. A null or empty result then sends a redraw signal so pending
     * drawing delegates still fire. An empty one also shows the unsupported-borough popup unless a
     * start road side is pending.
     */
    private class GetRoadSidesNearLocationListener implements ApiClient.RoadSidesLoadingListener {

        @Override
        public void onRoadSidesLoaded(List<RoadSide> roadSides) {
            Log.d(TAG, "onRoadSidesLoaded: " + ((roadSides != null) ?roadSides.size() : "0 (null)"));
            loadedRoadSides = roadSides;
            onSearchFinished();
            if (roadSides == null) {
                // Successful, but no results
                onRoadSideDrawn();
                return;
            } else if (roadSides.size() == 0) {
                onRoadSideDrawn();
                Log.d(TAG, "handle this");
                if (!showRoadSideOnStart) {
                    PopupController.getInstance(context).showUnsupportedBoroughPopup();
                }
            } else {
                Log.d(TAG, "Verifying zoom level");
                // Road sides are drawn only at MIN_ZOOM_LEVEL or closer, which matches the zoom used
                // when centering on the user. At lower zoom the results are kept in loadedRoadSides
                // but not drawn.
                if (cameraController.getCameraZoom() >= GoogleMapCameraController.MIN_ZOOM_LEVEL) {
                    Log.d(TAG, "OK to draw roadsides for the current zoom level");
                    itemsController.drawRoadSides(roadSides);
                }
            }
        }

        @Override
        public void onRoadSidesLoadingFailed() {
            Log.d(TAG, "RoadSidesLoader did fail");
            Log.d(TAG, "handle this");
            onSearchFinished();
        }

        private void onSearchFinished() {
            if (listeners != null) {
                ArrayList<Delegate> clonedListeners = new ArrayList<>(listeners);
                for (Delegate delegate : clonedListeners) {
                    // instanceof is false for null, so null entries are skipped without a separate
                    // check.
                    if (delegate instanceof SearchDelegate) {
                        ((SearchDelegate) delegate).onSearchFinished();
                    }
                }
            }
        }

    }

    /**
     * Delivers the signal on the activity's UI thread whatever thread calls it. Nothing is sent
     * before initMap or while the fragment has no activity.
     */
    public void onRoadSideDrawn() {
        if (listeners != null && mapFragment != null && mapFragment.getActivity() != null) {
            mapFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Delegate> clonedListeners = new ArrayList<>(listeners);
                    for (Delegate delegate : clonedListeners) {
                        if (delegate != null && delegate instanceof RoadSideDrawingDelegate) {
                            ((RoadSideDrawingDelegate) delegate).onRoadSideDrawn();
                        }
                    }
                }
            });
        }
    }

    public void onCarPositionRetrieved(RoadSide roadSide) {
        if (listeners != null) {
            ArrayList<Delegate> clonedListeners = new ArrayList<>(listeners);
            for (Delegate delegate : clonedListeners) {
                if (delegate != null && delegate instanceof CarPositionDelegate) {
                    ((CarPositionDelegate) delegate).onCarPositionRetrieved(roadSide);
                }
            }
        }
    }

    public void onCarPositionUpdated(RoadSide roadSide) {
        if (listeners != null) {
            ArrayList<Delegate> clonedListeners = new ArrayList<>(listeners);
            for (Delegate delegate : clonedListeners) {
                if (delegate != null && delegate instanceof CarPositionDelegate) {
                    ((CarPositionDelegate) delegate).onCarPositionUpdated(roadSide);
                }
            }
        }
    }

    public void onCarPositionSaved(final RoadSide roadSide) {
        if (listeners != null) {
            ArrayList<Delegate> clonedListeners = new ArrayList<>(listeners);
            for (Delegate delegate : clonedListeners) {
                if (delegate != null && delegate instanceof CarPositionDelegate) {
                    ((CarPositionDelegate) delegate).onCarPositionSaved(roadSide);
                }
            }
        }
    }

    public void onCarPositionSaveFailed() {
        if (listeners != null) {
            ArrayList<Delegate> clonedListeners = new ArrayList<>(listeners);
            for (Delegate delegate : clonedListeners) {
                if (delegate != null && delegate instanceof CarPositionDelegate) {
                    ((CarPositionDelegate) delegate).onCarPositionSavingFailed();
                }
            }
        }
    }

    public void onSearchStarted() {
        if (listeners != null) {
            ArrayList<Delegate> clonedListeners = new ArrayList<>(listeners);
            for (Delegate delegate : clonedListeners) {
                if (delegate != null && delegate instanceof SearchDelegate) {
                    ((SearchDelegate) delegate).onSearchStarted();
                }
            }
        }
    }

    /**
     * Requires the map to be ready. With the location layer on, it returns the fused provider's
     * last known fix, or null if permission is missing or no fix exists. With the layer off, it
     * falls back to the camera target.
     */
    public LatLng getCurrentUserPosition() {
        if (mGoogleMap.isMyLocationEnabled()) {
            Location userLocation = (PermissionManager.getInstance(context).getLocationPermissionGranted()) ? LocationServices.FusedLocationApi.getLastLocation(InfoNeige.googleApiController.getApiClient()) : null;
            return (userLocation != null) ? new LatLng(userLocation.getLatitude(), userLocation.getLongitude()) : null;
        } else {
            return cameraController.getCameraTarget();
        }
    }

    /**
     * Linear search of the last API result. It returns the first road side whose ID equals the
     * given one, or null if nothing is loaded or nothing matches.
     */
    public RoadSide getLoadedRoadSideById(String id) {
        if (loadedRoadSides != null) {
            for (RoadSide roadSide : loadedRoadSides) {
                if (roadSide.getRoadSideID().equals(id))
                    return roadSide;
            }
        }
        return null;
    }

    public void snapshot(GoogleMap.SnapshotReadyCallback callback) {
        mGoogleMap.snapshot(callback);
    }

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    public Boolean isDetailsViewShown() {
        return detailsRoadSide != null;
    }

    public Boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * The first tick runs synchronously on the caller's thread. After stopAutoUpdates, a new call
     * starts a fresh loop.
     */
    public void enableAutoUpdate() {
        // Ensures we can only have one update loop per instance
        if (!isAutoUpdateRunning) {
            isAutoUpdateRunning = true;
            autoUpdateRunnable.run();
        }
    }

    /**
     * Marker type for everything in the listener list. One object may implement several
     * sub-interfaces, and each dispatch picks delegates by instanceof.
     */
    public interface Delegate { }

    public interface RoadSideDrawingDelegate extends GoogleMapController.Delegate {
        public void onRoadSideDrawn();
    }

    public interface RoadSideDetailsDelegate extends GoogleMapController.Delegate {
        public void onShowRoadSideDetails(final RoadSide roadSide, boolean isParkingSpot);
        public void onUpdateRoadSideDetails();
        public void onHideRoadSideDetails();
    }

    public interface SearchDelegate extends GoogleMapController.Delegate {
        public void onSearchStarted();
        public void onSearchFinished();
    }

    public interface CarPositionDelegate extends GoogleMapController.Delegate {
        public void onCarPositionRetrieved(RoadSide roadSide);
        public void onCarPositionUpdated(RoadSide roadSide);
        public void onCarPositionSaved(RoadSide roadSide);
        public void onCarPositionSavingFailed();
    }

    /**
     * Duplicates are decided by equals, so registering the same object twice keeps one entry and
     * it receives each event once.
     */
    public void registerListener(Delegate listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the first entry equal to the listener. Unknown listeners are ignored.
     */
    public void unregisterListener(Delegate listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
