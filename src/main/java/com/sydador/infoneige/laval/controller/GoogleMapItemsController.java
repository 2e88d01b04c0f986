package com.sydador.infoneige.laval.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.adapter.CustomInfoWindowAdapter;
import com.sydador.infoneige.laval.model.BoroughFeatures;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.MapRoadSide;
import com.sydador.infoneige.laval.model.ParkingDocument;
import com.sydador.infoneige.laval.model.ParkingSpot;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.services.ApiClient;
import com.sydador.infoneige.laval.utilities.BoroughLoader;
import com.sydador.infoneige.laval.utilities.EventLogger;
import com.sydador.infoneige.laval.utilities.StatusResourceUtility;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class GoogleMapItemsController {
    private static final String TAG = "MapItemsController";
    public static final int ROADSIDE_WIDTH = 15;

    private ArrayList<MapRoadSide> mapRoadSides = new ArrayList<>();
    private ArrayList<Polygon> boroughPolygonList = new ArrayList<>();
    private GoogleMap mGoogleMap;
    private Activity activity;
    private GoogleMapController mapController;
    private CustomInfoWindowAdapter infoWindowAdapter;

    private MapRoadSide parkedCarMapRoadSide;
    private RoadSide parkedCarRoadSide;
    private ArrayList<ParkingSpot> parkingList;
    private ArrayList<Marker> parkingPinsList;
    private HashMap<String, String> parkingTimes;

    public GoogleMapItemsController(Activity activity, GoogleMapController mapController) {
        this.activity = activity;
        this.mapController = mapController;
        this.mGoogleMap = mapController.getGoogleMap();
    }

    /**
     * Initializes the map items (polygons, infowindows, etc)
     */
    public void initItems() {
        initializeInfoWindowAdapter();
        initializeCarPark();

        setBoroughPolygons();
    }

    /**
     * Clears the map of roadsides and markers
     */
    public void clearMap() {
        Log.d(TAG, "will clear " + mapRoadSides.size() + " roadsides");
        for (MapRoadSide currentMapRoadSide : mapRoadSides) {
            currentMapRoadSide.removeRoadSide();
        }

        // A new list replaces the old one after each roadside has removed its own map objects.
        mapRoadSides = new ArrayList<>();
    }

    /**
     * A "smarter" way to clear the map of roadsides and markers. The approach is to remove only the roadsides no
     * longer visible and keep the rest on the map. That reduces the amount of roadsides drawn each time a drawing is
     * triggered on the map
     * @param newRoadSides new roadsides to put on the map
     * @return ArrayList of new roadsides to draw
     */
    public ArrayList<RoadSide> smartClearMap(List<RoadSide> newRoadSides) {
        Log.d(TAG, "Originally had " + mapRoadSides.size() + " roadsides");
        // The list is copied so that dropping already-drawn roadsides does not change the caller's
        // list.
        ArrayList<RoadSide> roadSidesToDraw = new ArrayList<>(newRoadSides);
        ArrayList<MapRoadSide> mapRoadSidesToRemove = new ArrayList<>();
        for (MapRoadSide currentMapRoadSide : mapRoadSides) {
            Boolean roadSideAlreadyExists = false;
            for (RoadSide currentRoadSide : newRoadSides) {
                // Roadsides are matched by ID. If the status is the same, the existing drawing is
                // kept and the roadside is left out of the draw list. If the status differs, the
                // old drawing is removed and the new one is drawn again.
                if (currentRoadSide.getRoadSideID().equals(currentMapRoadSide.getRoadSide().getRoadSideID())) {
                    //The roadside is already on the map, so we don't need to draw it again
                    if (currentRoadSide.getStatus() == currentMapRoadSide.getRoadSide().getStatus()) {
                        roadSidesToDraw.remove(currentRoadSide);
                        roadSideAlreadyExists = true;
                    } else
                        Log.d(TAG, "Roadside with id " + currentRoadSide.getRoadSideID() + " should be redrawn!");
                }
            }
            //Remove the roadside if it is not among the new ones or its status changed
            if(!roadSideAlreadyExists) {
                mapRoadSidesToRemove.add(currentMapRoadSide);
            }
        }

        //Removed outside the first loop to avoid modifying mapRoadSides while iterating over it
        for(MapRoadSide mapRoadSide : mapRoadSidesToRemove) {
            mapRoadSide.removeRoadSide();
            mapRoadSides.remove(mapRoadSide);
        }

        Log.d(TAG, "Removed " + mapRoadSidesToRemove.size() + " roadsides");

        return roadSidesToDraw;
    }

    /**
     * When several entries share the marker, the last one in the list is returned. When none
     * match, null is returned.
     */
    public MapRoadSide getMapRoadSideObjectFromMarker(Marker myMarker) {
        MapRoadSide matchingMapRoadSide = null;
        for (MapRoadSide currentMapRoadSide : mapRoadSides) {
            if (currentMapRoadSide.isSameMarker(myMarker))
                matchingMapRoadSide = currentMapRoadSide;
        }

        return matchingMapRoadSide;
    }

    /**
     * Shows all markers, or hides all markers except the "my car" marker, changing their alpha. The markers are still
     * on the map, but this is more efficient than removing and adding them
     */
    public void setMarkerVisibility(Boolean isVisible) {
        if (isVisible) {
            setMarkersVisibility(true);
        }
        else {
            // When the markers are hidden, the car marker stays visible if a car is parked.
            if (isMyCarSet()) {
                hideAllMarkersBut(parkedCarMapRoadSide);
            } else {
                setMarkersVisibility(false);
            }
        }
    }

    /**
     * Set the visibility for all markers by changing their alpha. The markers are still on the map, but this
     * is more efficient than removing and adding them
     */
    public void setMarkersVisibility(Boolean isVisible) {
        float alpha = isVisible ? 1.0f : 0.0f;
        for (MapRoadSide currentMapRoadSide : mapRoadSides) {
            currentMapRoadSide.getMarker().setAlpha(alpha);
        }
    }

    /**
     * Hides all markers except some particular marker
     */
    public void hideAllMarkersBut(MapRoadSide myMapRoadSide) {
        for (MapRoadSide currentMapRoadSide : mapRoadSides) {
            // Hiding is done by alpha, so hidden markers stay on the map and can be shown again
            // without being re-added.
            if (!(myMapRoadSide.equals(currentMapRoadSide))) {
                currentMapRoadSide.getMarker().setAlpha(0.0f);
            }
        }
    }

    /**
     * Draws all the newly added roadsides on the map
     * @param roadSides all the roadsides
     */
    public void drawRoadSides(final List<RoadSide> roadSides) {
        ArrayList<RoadSide> roadSidesToDraw = smartClearMap(roadSides);

        // The controller is still notified when nothing needs drawing, so it gets its completion
        // callback in every case.
        if (roadSidesToDraw.size() == 0) {
            mapController.onRoadSideDrawn();
            return;
        }

        Log.d(TAG, "Received " + roadSides.size() + " new roadsides, will draw " + roadSidesToDraw.size() + " of them");
        // Each batch counts its own drawn roadsides, so an overlapping batch cannot reset it.
        final AtomicInteger roadSidesDrawn = new AtomicInteger();
        for (final RoadSide roadSide : roadSidesToDraw) {
            // One thread is started per roadside. Each thread blocks in drawMapRoadSide until its
            // marker has been added on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If no roadSide Details is displayed currently, or this is the displayed roadSide, draw it visible. Else, draw it transparent.
                    boolean isRoadSideVisible = mapController.getDetailsRoadSide() == null || (mapController.getDetailsRoadSide() != null && mapController.getDetailsRoadSide().isSameRoadSide(roadSide));
                    drawMapRoadSide(roadSide, isRoadSideVisible);
                    int drawnCount = roadSidesDrawn.incrementAndGet();

                    Log.d(TAG, "Drawing thread end " + drawnCount + " of " + roadSidesToDraw.size());

                    // Every drawing thread reads the batch counter's value from its own increment,
                    // so only the thread that brings it to the batch size runs the completion
                    // steps. For example, with 4 roadsides to draw, they run when it reaches 4.
                    if (drawnCount == roadSidesToDraw.size()) {
                        Log.d(TAG, "Drawing roadsides finished");
                        mapController.onRoadSideDrawn();
                        // The car park is reloaded after each finished batch. The batch may have
                        // redrawn the parked roadside as a plain roadside, and this lets the car
                        // marker be drawn on top again.
                        initializeCarPark();
                    }
                }
            }).start();
        }
    }



    /**
     * Draws a single Roadside on the map, as well as its marker.
     */
    public void drawMapRoadSide(final RoadSide roadSide, boolean isVisible) {
        final int roadSideColor = isVisible ? StatusResourceUtility.getColorFromStatusCode(roadSide, activity) : StatusResourceUtility.getTransparentColorFromStatusCode(roadSide, activity);
        final ArrayList<Polyline> myPolylines = drawRoadSide(roadSideColor, roadSide.getCoordinates());
        final MarkerOptions markerOptions = drawMiddleCoordinate(roadSide.getMiddleCoordinate(), roadSide, isVisible);

        /**The goal of this code is essentially to await this code untill it finished running before continuing this function using a synchronized Runnable. (We have to use a thread since this function is called many times in multi-threading in drawRoadSides. Multi threading
         * inside a thread would not be allowed.)
         */
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread because the map may only be changed there. The list
                // is also only appended to from this thread.
                Marker myMarker = mGoogleMap.addMarker(markerOptions);
                MapRoadSide mapRoadSide = new MapRoadSide(roadSide, myMarker, myPolylines);
                mapRoadSides.add(mapRoadSide);
                // Once the run() finished, notify the thread that it can continue.
                synchronized (this) {
                    this.notify();
                }
            }
        };

        // The lock on r is taken before the runnable is posted. The UI thread's notify has to
        // acquire that same lock, so it can only proceed once wait() has released it, and the
        // notification cannot slip in before the wait starts.
        synchronized (r) {
            activity.runOnUiThread(r);
            try {
                // Waits until the "run()" function finishes running.
                r.wait();
            } catch (InterruptedException e) {
                Log.e(TAG, "drawMapRoadSide runOnUiThread has thrown an InterruptedException", e.getCause());
            }
        }
    }

    /**
     * Draws the Roadside object representing a road side vector on the map
     *
     * @param coordinates List of LatLng lists, one per polyline of the roadside.
     */
    private ArrayList<Polyline> drawRoadSide (final int roadSideColor, final List<List<LatLng>> coordinates){
        final ArrayList<Polyline> polylineList = new ArrayList<>();
        for (final List<LatLng> coord : coordinates) {
            final PolylineOptions mPolylineOptions = new PolylineOptions();
            mPolylineOptions.color(roadSideColor);
            mPolylineOptions.width(ROADSIDE_WIDTH);
            mPolylineOptions.addAll(coord);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Polyline myPolyline = mGoogleMap.addPolyline(mPolylineOptions);
                    polylineList.add(myPolyline);
                }
            });

        }
        return polylineList;
    }

    private MarkerOptions drawMiddleCoordinate(final LatLng middleCoordinate, RoadSide roadSide, boolean isVisible) {
        final MarkerOptions mMarkerOptions = new MarkerOptions().position(middleCoordinate);
        mMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(activity.getResources().getDrawable(StatusResourceUtility.getMarkerIconFromRoadSide(roadSide)))));
        mMarkerOptions.anchor(0.5f, 0.5f);
        // Invisible roadsides get an alpha of 0, which matches how setMarkersVisibility hides
        // markers.
        mMarkerOptions.alpha(isVisible ? 1 : 0);
        return mMarkerOptions;
    }

    /**
     * Shows one polyline and hides all the others
     */
    public void showOnePolyline(RoadSide roadSide) {
        for (MapRoadSide currentMapRoadSide : mapRoadSides) {
            if (roadSide.getRoadSideID().equals(currentMapRoadSide.getRoadSide().getRoadSideID())) {
                currentMapRoadSide.showAllPolylines(activity);
            }
            else {
                currentMapRoadSide.hideAllPolylines(activity);
            }
        }
    }

    /**
     * Shows one polyline and its marker and hides the other polylines
     */
    public void showOnePolylineAndMarker(RoadSide roadSide) {

        for (MapRoadSide currentMapRoadSide : mapRoadSides) {
            if (roadSide.getRoadSideID().equals(currentMapRoadSide.getRoadSide().getRoadSideID())) {
                currentMapRoadSide.showAllPolylines(activity);
                currentMapRoadSide.getMarker().setAlpha(1.0f);
            }
            else {
                currentMapRoadSide.hideAllPolylines(activity);
            }
        }
    }

    public void showAllPolyline() {
        for (MapRoadSide currentMapRoadSide : mapRoadSides) {
            currentMapRoadSide.showAllPolylines(activity);
        }
    }

    public void hideAllPolyline() {
        for (MapRoadSide currentMapRoadSide : mapRoadSides) {
            currentMapRoadSide.hideAllPolylines(activity);
        }
    }

    /**
     * Sets the polygon borders (city borough borders)
     */
    private void setBoroughPolygons() {
        BoroughLoader bl = new BoroughLoader(activity);
        bl.load();

        for (BoroughFeatures feature : bl.getCity().getFeatures()) {
            PolygonOptions options = new PolygonOptions();

            options.fillColor(activity.getResources().getColor(getBoroughPolygonsColor()));
            options.strokeWidth(6);
            options.strokeColor(activity.getResources().getColor(getBoroughPolygonsStrokeColor()));

            // Only the first ring of each feature's coordinates is turned into a polygon.
            Double[][] borough = feature.getGeometry().getCoordinates()[0];

            //Transforms GeoJSON boroughs from GeoJSON to an array of LatLng to draw the polygons
            ArrayList<LatLng> boroughPolygon = new ArrayList<>();
            // GeoJSON stores each point as [longitude, latitude], so the indexes are swapped to
            // build the LatLng.
            for(int i=0; i<borough.length; i++)
                boroughPolygon.add(new LatLng(borough[i][1], borough[i][0]));

            options.addAll(boroughPolygon);

            boroughPolygonList.add(mGoogleMap.addPolygon(options));

            Log.d(TAG, "initialized " + feature.getProperties().getName() + " borough with " + borough.length + " points");
        }
    }

    private int getBoroughPolygonsColor() {
        float currentZoom = mGoogleMap.getCameraPosition().zoom;
        // Snow removal mode uses the snow removal sector colours, and every other mode uses the
        // alternate parking colours. At MIN_ZOOM_LEVEL or closer, the fill becomes transparent or
        // lighter so the roadsides stay readable.
        if(MapMode.getInstance().value == MapMode.MapModeItems.SNOW_REMOVAL) {
            if(currentZoom >= GoogleMapCameraController.MIN_ZOOM_LEVEL)
                return R.color.transparent;
            else
                return R.color.snow_removal_sectors;
        }
        else {
            if(currentZoom >= GoogleMapCameraController.MIN_ZOOM_LEVEL)
                return R.color.alternate_parking_sectors_light;
            else
                return R.color.alternate_parking_sectors;
        }
    }

    private int getBoroughPolygonsStrokeColor() {
        if(MapMode.getInstance().value == MapMode.MapModeItems.SNOW_REMOVAL) {
            return R.color.snow_removal_sectors_stroke;
        }
        else {
            return R.color.alternate_parking_sectors_stroke;
        }
    }

    /**
     * Initializes the InfoWindow adapter
     */
    private void initializeInfoWindowAdapter() {
        infoWindowAdapter = new CustomInfoWindowAdapter(activity, parkingTimes, mapController);
        mGoogleMap.setInfoWindowAdapter(infoWindowAdapter);
    }

    /**
     * Initializes the parking pins on the map
     */
    private void initializeParkingPins() {
        Gson gson = new GsonBuilder().create();
        ParkingDocument pd = gson.fromJson((Reader)null, ParkingDocument.class);
        parkingList = gson.fromJson((Reader)null, new TypeToken<ParkingDocument>(){}.getType());

        parkingPinsList = new ArrayList<>();
        Iterator<ParkingSpot> parkingSpotList = pd.getFeatures().iterator();

        parkingTimes = new HashMap<>();

        //Add parking pins from the parsed document
        while(parkingSpotList.hasNext()) {
            ParkingSpot currentParkingSpot = parkingSpotList.next();
            String markerID = addParkingPin(currentParkingSpot);
            // Parking times are keyed by marker ID so they can be looked up from a clicked marker.
            parkingTimes.put(markerID, currentParkingSpot.getProperties().getTime(Locale.getDefault()));
        }
    }

    /**
     * Adds a parking pin to the map
     * @return the ID of the marker
     */
    private String addParkingPin(ParkingSpot parkingSpot) {
        MarkerOptions options = new MarkerOptions();

        options.position(parkingSpot.getGeometry().getLatLng());

        options.icon(BitmapDescriptorFactory.fromResource(StatusResourceUtility.getParkingPin()));
        options.title(parkingSpot.getProperties().getLocation(Locale.getDefault()));
        options.snippet(parkingSpot.getProperties().getPlaceCount() + " " + activity.getString(R.string.parking_spots));

        Marker currentMarker = mGoogleMap.addMarker(options);
        parkingPinsList.add(currentMarker);
        return currentMarker.getId();
    }

    /**
     * Refreshes borough polygons
     */
    public void updateBoroughPolygons() {
        // Old polygons are removed from the map and the list. A new set is then added for the
        // current mode.
        for (Polygon p : boroughPolygonList) {
            p.remove();
        }
        boroughPolygonList.clear();
        setBoroughPolygons();
    }

    /**
     * Refreshes borough polygons colors
     */
    public void updateBoroughPolygonsColor() {
        for (Polygon p : boroughPolygonList) {
            // Only the fill colour follows zoom and mode. The stroke keeps the colour it was
            // created with.
            p.setFillColor(activity.getResources().getColor(getBoroughPolygonsColor()));
        }
    }

    public void setParkingPinsVisibility(Boolean isVisible) {
        if(parkingPinsList != null) {
            for (Marker marker : parkingPinsList) {
                marker.setVisible(isVisible);
            }
        }
    }

    /**
     * Check if a given parking pin was clicked
     */
    public boolean isParkingPinClicked(Marker myMarker) {
        boolean status = false;
        if (parkingPinsList != null) {
            for (Marker currentMarker : parkingPinsList) {
                // Pins are matched by position, not by marker identity. A null marker never
                // matches.
                if(myMarker != null && myMarker.getPosition().equals(currentMarker.getPosition())) {
                    status = true;
                }
            }
        }
        return status;
    }


    /**
     * Initialises car park.
     */
    private void initializeCarPark() {
        if (UserModel.isUserParked(activity)) {
            String parkedRoadSideID = UserModel.getParkedRoadSideID(activity);
            ApiClient apiClient = ApiClient.getInstance(activity);
            apiClient.getRoadSideForRoadSideID(parkedRoadSideID, new ApiClient.RoadSideIdListener() {
                @Override
                public void onRoadSideIdRetrieved(RoadSide newRoadSide) {
                    // A null result is ignored, and the car is then not drawn.
                    if (newRoadSide != null) {
                        saveCarPosition(newRoadSide);
                        mapController.onCarPositionRetrieved(newRoadSide);
                    }
                }

                @Override
                public void onRoadSideIdRetrievalFailed() {
                    Log.d(TAG, "error");
                }
            });
        }
    }

    /**
     * Saves the position a car parked at by a user using the associated roadSide. It check first if the user already parked his car before this function overrides his last position. It also remove the potential pre-exisiting carpark marker.
     * It then draws the new carpark, his associated path on the map and the user's car location marker with a custom icon.
     * Finally, It saves the new carPark position on the GoogleMapItemsController class and on the localStorage
     *
     * @param roadSide roadSide object representing the char's coordinate and id.
     */
    public void saveCarPosition(RoadSide roadSide) {
        // The previous car marker and its entry are removed before a new one is created, so at
        // most one car marker is shown and kept.
        if(parkedCarMapRoadSide != null) {
            parkedCarMapRoadSide.getMarker().remove();
            mapRoadSides.remove(parkedCarMapRoadSide);
        }
        // Any drawing already present for this roadside ID is removed, so the roadside is redrawn
        // with the car marker. If several entries share the ID, only the last one found is
        // removed.
        removeMapRoadSideById(roadSide.getRoadSideID());
        //We draw the new car park
        boolean isRoadSideVisible = mapController.getDetailsRoadSide() == null || (mapController.getDetailsRoadSide() != null && mapController.getDetailsRoadSide().isSameRoadSide(roadSide));
        int roadSideColor = isRoadSideVisible ? StatusResourceUtility.getColorFromStatusCode(roadSide, activity) : StatusResourceUtility.getTransparentColorFromStatusCode(roadSide, activity);
        final ArrayList<Polyline> myPolylines = drawRoadSide(roadSideColor, roadSide.getCoordinates());
        // setParkMarker also adds its own entry with no polylines to the list and records it as
        // the parked car. After this, the list holds two entries for the same roadside.
        Marker parkMarker = setParkMarker(roadSide, isRoadSideVisible);
        MapRoadSide newMapRoadSideCar = new MapRoadSide(roadSide, parkMarker, myPolylines);

        //TODO fix this weird logic... Why are we using an arrayList to store the car-park and then storing it separately again to another structure ?
        mapRoadSides.add(newMapRoadSideCar);
        // The ID is stored locally so initializeCarPark can fetch and redraw the car park later.
        UserModel.setParkedRoadSideID(activity, roadSide.getRoadSideID());
    }

    /**
     * Used to update RoadSide Status. Goes through all the roadsides on the map and removes the one associated with the roadSideID passed.
     * @param roadSideID roadSideID to remove from the map
     */
    private void removeMapRoadSideById (String roadSideID) {
        int indexToRemove = -1;
        for (MapRoadSide mapRoadSide : mapRoadSides){
            if ( mapRoadSide.getRoadSide().getRoadSideID().equals(roadSideID)) {
                indexToRemove = mapRoadSides.indexOf(mapRoadSide);
            }
        }
        if (indexToRemove > -1) {
            mapRoadSides.get(indexToRemove).removeRoadSide();
            mapRoadSides.remove(indexToRemove);
        }
    }

    /**
     * Updates the parkMarker by setting up its position and the picture of the car to put on it. Then saves the marker
     * object and the parking roadSide object inside this controller's attributes. Then returns the marker object.
     */
    public Marker setParkMarker(final RoadSide carRoadSide, boolean isVisible) {
        final MarkerOptions parkMarkerOption = new MarkerOptions().position(carRoadSide.getMiddleCoordinate());

        LayerDrawable layerDrawable = (LayerDrawable) activity.getResources().getDrawable(R.drawable.car_marker);
        // Layer 1 of the car marker drawable is tinted with the status colour. SRC_ATOP keeps the
        // layer's own transparency, so only its opaque pixels take the colour.
        Drawable carCircle = layerDrawable.getDrawable(1);
        carCircle.setColorFilter(StatusResourceUtility.getColorFromStatusCode(carRoadSide, activity), PorterDuff.Mode.SRC_ATOP);

        parkMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(layerDrawable)));
        // The marker is flat and anchored at its centre so it lies on the midpoint of the
        // roadside.
        parkMarkerOption.flat(true);
        parkMarkerOption.anchor(0.5f, 0.5f);
        parkMarkerOption.alpha(isVisible ? 1 : 0);
        final Marker myMarker = mGoogleMap.addMarker(parkMarkerOption);
        // The car entry is built with null polylines, so only its marker belongs to it.
        parkedCarMapRoadSide = new MapRoadSide(carRoadSide, myMarker, null);
        mapRoadSides.add(parkedCarMapRoadSide);
        parkedCarRoadSide = parkedCarMapRoadSide.getRoadSide();
        return myMarker;
    }

    /**
     * Converts any drawable to a bitmap
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size. A drawable without one, reporting -1 or
        // 0, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Same as drawableToBitmap but returns a scaled version
     * @param drawable
     * @param scale
     * @return scaled bitmap
     */
    public static Bitmap drawableToScaledBitmap (Drawable drawable, int scale) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // The scaled size uses integer division, so a 96 by 64 drawable with a scale of 3 gives a
        // 32 by 21 bitmap. A scale of 0 throws an ArithmeticException.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale, false);

        Canvas canvas = new Canvas(scaledBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return scaledBitmap;
    }

    /**
     * Returns whether the user's car has been parked
     *
     * @return parkedCarRoadSide != null
     */
    public boolean isMyCarSet() {
        return (parkedCarRoadSide != null);
    }

    /**
     * Returns true if the user's car is parked at this specific marker
     * @return true if the user's car was parked at this specific marker
     */
    public boolean isMyCarMarker(Marker marker) {
        return isMyCarSet() && parkedCarMapRoadSide.isSameMarker(marker);
    }

    /**
     * Returns true if the user's car is parked at this specific roadside
     * @return true if the user's car was parked at this specific roadside
     */
    public boolean isMyCarRoadSide(RoadSide roadSide) {
        return isMyCarSet() && parkedCarRoadSide.isSameRoadSide(roadSide);
    }

    /**
     * Removes the parked car roadside from the map and tells the backend the car has left it
     */
    public void unsetParkMarker () {
        if (parkedCarMapRoadSide != null) {
            parkedCarMapRoadSide.removeRoadSide();
            unparkCarOnRoadSide(parkedCarRoadSide);
        } else {
            Log.d(TAG, "here");
        }
    }

    /**
     * Resets car from its current position
     */
    public void resetMyParkCarRoadSide () {
        // The parked roadside is captured before the fields are cleared below, because the drawing
        // thread reads it later.
        final MapRoadSide mapRoadSideToDraw = parkedCarMapRoadSide;
        // The same visibility rule as drawRoadSides is used, so the roadside comes back drawn as
        // an ordinary roadside.
        boolean isRoadSideVisible = mapController.getDetailsRoadSide() == null || (mapController.getDetailsRoadSide() != null && mapController.getDetailsRoadSide().isSameRoadSide(mapRoadSideToDraw.getRoadSide()));
        // Both car entries, the marker-only one and the one with the polylines, leave the map
        // before the roadside is drawn again.
        mapRoadSides.remove(mapRoadSideToDraw);
        removeMapRoadSideById(mapRoadSideToDraw.getRoadSide().getRoadSideID());

        new Thread(new Runnable() {
            @Override
            public void run() {
                drawMapRoadSide(mapRoadSideToDraw.getRoadSide(), isRoadSideVisible);
            }
        }).start();

        parkedCarMapRoadSide = null;
        parkedCarRoadSide = null;
        UserModel.resetParkedRoadSideID(activity);
    }

    public MapRoadSide getParkedCarMapRoadSide () {
        return parkedCarMapRoadSide;
    }

    public RoadSide getParkedCarRoadSide () {
        return parkedCarRoadSide;
    }

    /**
     * Tell the backend that the user is parked on this specific roadside
     */
    public void parkCarOnRoadSide(final RoadSide roadSide) {
        // A user who is not signed in is created first, and the car is parked only once that
        // succeeds. A failure is reported as a failed park.
        if (UserModel.isUserSignedIn(activity)) {
            ApiClient apiClient = ApiClient.getInstance(activity);
            apiClient.parkCarOnRoadSide(roadSide, onCarParkedListener);
        } else {
            Log.d(TAG, "parkCarOnRoadSide:: User not logged in !");
            final ApiClient apiClient = ApiClient.getInstance(activity);
            apiClient.createUser(activity, new ApiClient.CreateUserListener() {
                @Override
                public void onUserCreated() {
                    apiClient.parkCarOnRoadSide(roadSide, onCarParkedListener);
                }
                @Override
                public void onUserCreationFailed() {
                    Log.d(TAG, "Error creating user");
                    onCarParkedListener.onCarParkFailed();
                }
            });
        }
    }

    /**
     * Tell the backend that the user has left its car
     */
    public void unparkCarOnRoadSide(RoadSide roadSide) {
        // When the user is not signed in, no request is made and neither unpark callback runs.
        if (UserModel.isUserSignedIn(activity)) {
            ApiClient apiClient = ApiClient.getInstance(activity);
            apiClient.unparkCarOnRoadSide(roadSide, onCarUnparkedListener);
        }
    }


    /**
     * When several entries share the ID, the marker of the last one is returned. When none match,
     * null is returned.
     */
    public Marker getMarkerFromRoadSide(RoadSide roadSide) {
        Marker marker = null;
        for (MapRoadSide mapRoadSide : mapRoadSides) {
            if (mapRoadSide.getRoadSide().getRoadSideID().equals(roadSide.getRoadSideID())) {
                marker = mapRoadSide.getMarker();
            }
        }
        return marker;
    }

    ApiClient.ParkCarListener onCarParkedListener = new ApiClient.ParkCarListener() {
        @Override
        public void onCarParked(RoadSide parkedRoadSide) {
            Log.d(TAG, "Parking car succeeded !");
            saveCarPosition(parkedRoadSide);

            mapController.onCarPositionSaved(parkedRoadSide);
            mapController.onCarPositionUpdated(parkedRoadSide);

            EventLogger.logParkedRoadWithID(parkedRoadSide.getRoadSideID());
        }
        @Override
        public void onCarParkFailed() {
            Log.d(TAG, "Parking car failed !");
            mapController.onCarPositionSaveFailed();
        }
    };

    ApiClient.UnparkCarListener onCarUnparkedListener = new ApiClient.UnparkCarListener() {
        @Override
        public void onCarUnparked() {
            Log.d(TAG, "Unparking car succeeded !");
            if (parkedCarMapRoadSide != null) {
                // The roadside is read before resetMyParkCarRoadSide clears the parked car fields.
                RoadSide myParkedRoadSide = parkedCarMapRoadSide.getRoadSide();
                resetMyParkCarRoadSide();
                mapController.onCarPositionSaved(myParkedRoadSide);
            }
        }
        @Override
        public void onCarUnparkFailed() {
            Log.d(TAG, "Unparking car failed !");
            mapController.onCarPositionSaveFailed();
        }
    };

    public Boolean isParkedCarRoadSide(RoadSide roadSide) {
        return getParkedCarMapRoadSide() != null && roadSide.isSameRoadSide(getParkedCarMapRoadSide().getRoadSide());
    }

    public void reloadCarPark() {
        initializeCarPark();
    }

    public CustomInfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }
}
