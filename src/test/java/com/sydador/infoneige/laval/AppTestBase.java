package com.sydador.infoneige.laval;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.microsoft.appcenter.AppCenter;
import com.sydador.infoneige.laval.controller.GoogleMapController;
import com.sydador.infoneige.laval.controller.PopupController;
import com.sydador.infoneige.laval.controller.SurveyController;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.MapType;
import com.sydador.infoneige.laval.services.ApiClient;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.utilities.PermissionManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.apiserver.ApiServer;

/**
 * Starts the replacement API server once per JVM, points the app at it and resets the app's
 * singletons, which outlive one test inside Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The road sides near the map's initial camera target in the server's data file. */
    protected static final String[] NEAR_ROAD_SIDE_IDS = {"1001", "1002", "1003", "1004", "1005", "1006",
            "1007", "1008", "1009", "1010", "1011", "1012"};

    protected static ApiServer server;
    private static String apiKey;
    protected static Throwable backgroundFailure;
    protected ActivityController<HomeActivity> homeController;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            // App Center hands uncaught exceptions of background threads on to this handler
            // instead of ending the JVM.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> backgroundFailure = e);
            apiKey = InfoNeigeConfig.getApiKey();
            server = new ApiServer(apiKey);
            server.start(0);
        }
        backgroundFailure = null;
        server.setSurveyEnabled(false);
        AppCenter.setNetworkRequestsAllowed(false);
        InfoNeigeConfig.serverType = InfoNeigeConfig.ServerType.Developement;
        InfoNeigeConfig.apiURLs.devServerAPIURL = server.url();
        InfoNeigeConfig.apiKeys.devServerLiveKey = apiKey;
        for (Class<?> c : new Class<?>[]{ApiClient.class, DBHelper.class, PermissionManager.class, MapMode.class, MapType.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        GoogleMapController.clearInstance();
        PopupController.clearInstance();
        SurveyController.clearInstance();
    }

    @org.junit.After
    public void checkBackgroundThreads() {
        if (backgroundFailure != null) {
            throw new AssertionError("a background thread failed", backgroundFailure);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Starts the map screen as the launcher does, after the tutorial, and waits until the road
     * sides near the camera are drawn.
     */
    protected HomeActivity startHome() throws Exception {
        UserModel.setTutorialCompleted(app());
        return startHome(launcherIntent());
    }

    protected HomeActivity startHome(Intent intent) throws Exception {
        homeController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitFor(() -> map().itemsController != null && roadSide("1012") != null
                && map().itemsController.getMarkerFromRoadSide(roadSide("1012")) != null);
        waitFor(() -> nearRoadSidesDrawn()
                && homeController.get().findViewById(R.id.map_search_button_spinner).getVisibility() != View.VISIBLE);
        // Leaves out the activities started so far, such as the location permission request.
        while (shadowOf(homeController.get()).getNextStartedActivity() != null) ;
        while (shadowOf(homeController.get()).getNextStartedActivityForResult() != null) ;
        return homeController.get();
    }

    /** True once every road side near the initial camera target has its marker on the map. */
    protected static boolean nearRoadSidesDrawn() {
        for (String id : NEAR_ROAD_SIDE_IDS) {
            if (map().itemsController.getMarkerFromRoadSide(roadSide(id)) == null) return false;
        }
        return true;
    }

    protected static GoogleMapController map() {
        return GoogleMapController.getInstance(app());
    }

    protected static RoadSide roadSide(String id) {
        return map().getLoadedRoadSideById(id);
    }

    /**
     * Taps the road side's marker on the map view, with the marker of the other side of the same
     * street hidden so that the tap can only hit this one.
     */
    protected void tapRoadSideMarker(String id, String otherSideId) throws Exception {
        map().itemsController.getMarkerFromRoadSide(roadSide(otherSideId)).setVisible(false);
        Marker marker = map().itemsController.getMarkerFromRoadSide(roadSide(id));
        GoogleMap googleMap = map().getGoogleMap();
        Point p = googleMap.getProjection().toScreenLocation(marker.getPosition());
        View mapView = homeController.get().getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idleFor(500);
    }

    /**
     * Sends a request straight to the API server, as another phone of the same user would, and
     * returns the answer's body.
     */
    protected static String callServer(String method, String path, String userId) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("ApiKey", InfoNeigeConfig.getApiKey());
        if (userId != null) connection.setRequestProperty("UserId", userId);
        if (method.equals("POST") && path.equals("users")) {
            connection.setDoOutput(true);
            connection.getOutputStream().write("{\"platform\":2}".getBytes());
        }
        assertTrue(path, connection.getResponseCode() == 200);
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Creates a user on the server with these favorites and stores it as the app's user. */
    protected static String signInWithFavorites(String... roadSideIds) throws Exception {
        String userId = new com.google.gson.JsonParser().parse(callServer("POST", "users", null)).getAsJsonObject().get("id").getAsString();
        for (String id : roadSideIds) {
            callServer("POST", "roadsides/" + id + "/favorite", userId);
        }
        UserModel.setUserKey(app(), userId);
        return userId;
    }

    /** Points the app at a local port where no server listens, so that every call fails on the network. */
    protected static void useUnreachableServer() throws Exception {
        int port;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        InfoNeigeConfig.apiURLs.devServerAPIURL = server.url().replaceFirst(":\\d+/", ":" + port + "/");
        resetApiClient();
    }

    /** Lets the main looper's clock run, for animations and delayed work. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drops the shared API client, so that the next call builds one with the current settings. */
    protected static void resetApiClient() throws Exception {
        Field f = ApiClient.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper, where Retrofit, the map and the Places client call back, until the
     * condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    protected static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
