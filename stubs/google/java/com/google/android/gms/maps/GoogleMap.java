/* Stand-in for Google Play services (Maps SDK): GoogleMap.
 * Runs in place of the real Maps SDK on this machine: nothing is rendered; the map keeps its
 * camera, markers, polylines and polygons in memory and calls its listeners back as the real map does. */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link SupportMapFragment}. Camera listeners and callbacks are posted to the main
 * thread, never called inside the call that caused them; taps on the fragment's view call the
 * marker and map click listeners right away.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** @return true when the click is handled, false to get the default: info window and camera move */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** A tap this close to a marker's position (in dp) hits the marker. */
    private static final float MARKER_TOUCH_RADIUS_DP = 24;
    /** Size in pixels assumed while the map view is not laid out. */
    private static final int DEFAULT_WIDTH = 1080;
    private static final int DEFAULT_HEIGHT = 1920;

    private final SupportMapFragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final Rect padding = new Rect();
    private boolean myLocationEnabled;
    /** The marker whose info window is open; the map shows one at a time. */
    private Marker infoWindowMarker;
    /** End of the running camera animation, if any, and its callback. */
    private Runnable animationEnd;
    private CancelableCallback animationCallback;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveCanceledListener cameraMoveCanceledListener;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The view less this padding is the visible area, with the camera target at its centre. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        cameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Sets the camera at once (cancelling a running animation), then posts move-started
     * (REASON_DEVELOPER_ANIMATION) and idle.
     */
    public void moveCamera(CameraUpdate update) {
        jumpCamera(update.position, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * Posts move-started now; after durationMs sets the camera, calls callback.onFinish() and then
     * the idle listener. A camera move started before that cancels this one: callback.onCancel()
     * and the move-canceled listener are posted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition target = update.position;
        postMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        animationCallback = callback;
        animationEnd = new Runnable() {
            @Override
            public void run() {
                CancelableCallback finished = animationCallback;
                animationEnd = null;
                animationCallback = null;
                camera = target;
                if (finished != null) finished.onFinish();
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        };
        mainHandler.postDelayed(animationEnd, durationMs);
    }

    /** A projection for the current camera, view size and padding. */
    public Projection getProjection() {
        Rect visibleArea = new Rect(padding.left, padding.top, viewWidth() - padding.right, viewHeight() - padding.bottom);
        return new Projection(camera, visibleArea, density());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options) {
            @Override
            public void remove() {
                hideInfoWindow();
                if (infoWindowMarker == this) infoWindowMarker = null;
                markers.remove(this);
            }

            @Override
            public void showInfoWindow() {
                if (!markers.contains(this) || !isVisible() || !hasInfoWindow(this)) return;
                if (infoWindowMarker != null && infoWindowMarker != this) infoWindowMarker.hideInfoWindow();
                infoWindowMarker = this;
                setInfoWindowShown(true);
            }
        };
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options) {
            @Override
            public void remove() {
                polylines.remove(this);
            }
        };
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options) {
            @Override
            public void remove() {
                polygons.remove(this);
            }
        };
        polygons.add(polygon);
        return polygon;
    }

    /** Posts a bitmap of the map view's size. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(viewWidth(), viewHeight(), Bitmap.Config.ARGB_8888);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /**
     * A tap on the map view at (x, y) pixels: the visible marker nearest the top (last added)
     * within reach is clicked; without one, the open info window closes and the map is clicked.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        double reach = MARKER_TOUCH_RADIUS_DP * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) continue;
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= reach) {
                onMarkerTapped(marker);
                return;
            }
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
            infoWindowMarker = null;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    private void onMarkerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        jumpCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing),
                OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    /** Whether the adapter or the default window (which needs a title) gives the marker a window. */
    private boolean hasInfoWindow(Marker marker) {
        if (infoWindowAdapter != null) {
            if (infoWindowAdapter.getInfoWindow(marker) != null) return true;
            if (infoWindowAdapter.getInfoContents(marker) != null) return true;
        }
        return marker.getTitle() != null && !marker.getTitle().isEmpty();
    }

    private void jumpCamera(CameraPosition position, int reason) {
        cancelAnimation();
        camera = position;
        postMoveStarted(reason);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        });
    }

    private void cancelAnimation() {
        if (animationEnd == null) return;
        mainHandler.removeCallbacks(animationEnd);
        final CancelableCallback canceled = animationCallback;
        animationEnd = null;
        animationCallback = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (canceled != null) canceled.onCancel();
                if (cameraMoveCanceledListener != null) cameraMoveCanceledListener.onCameraMoveCanceled();
            }
        });
    }

    private void postMoveStarted(final int reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
            }
        });
    }

    private int viewWidth() {
        View view = fragment.getView();
        return view != null && view.getWidth() > 0 && view.getHeight() > 0 ? view.getWidth() : DEFAULT_WIDTH;
    }

    private int viewHeight() {
        View view = fragment.getView();
        return view != null && view.getWidth() > 0 && view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
    }

    private float density() {
        View view = fragment.getView();
        Resources resources = view != null ? view.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().density;
    }
}
