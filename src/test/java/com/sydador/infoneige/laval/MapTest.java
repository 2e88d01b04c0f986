/*
 * Starts the home map screen and checks what the map controller draws and does: sectors and nearby
 * road sides coloured by status, the timed refresh, the popups for an empty answer and for a lost
 * network, the layer menu, the legend and the user's location. Each test starts the screen with
 * startHome and reaches the controller through map(), using its itemsController and
 * cameraController. Two private fields, the last update time and the sector polygon list, are
 * reached by reflection. reportFix pushes a GPS location through the shadow location manager, and
 * visibleSectors counts the sector polygons currently shown.
 */
package com.sydador.infoneige.laval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.microsoft.appcenter.AppCenter;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.activities.LegendActivity;
import com.sydador.infoneige.laval.controller.GoogleMapCameraController;
import com.sydador.infoneige.laval.controller.GoogleMapController;
import com.sydador.infoneige.laval.controller.GoogleMapItemsController;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.MapRoadSide;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.utilities.PermissionManager;
import com.sydador.infoneige.laval.utilities.StatusResourceUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

/**
 * The map screen: sectors, road sides, refresh, popups, layers, legend and the user's position.
 */
public class MapTest extends AppTestBase {

    @Test
    public void mapShowsModeSectorsAndNearbyRoadSidesInTheirStatusColours() throws Exception {
        startHome();
        // Right after start, three sector polygons are visible; after the switch to snow removal,
        // the layer test expects four.
        assertEquals(3, visibleSectors());
        for (String id : NEAR_ROAD_SIDE_IDS) {
            // Each nearby road side's drawn object is found again through its marker. It must hold
            // one polyline per line of the road side's coordinates, coloured as
            // StatusResourceUtility gives for that road side.
            MapRoadSide drawn = map().itemsController.getMapRoadSideObjectFromMarker(
                    map().itemsController.getMarkerFromRoadSide(roadSide(id)));
            assertEquals(roadSide(id).getCoordinates().size(), drawn.getPolylines().size());
            assertEquals(StatusResourceUtility.getColorFromStatusCode(roadSide(id), app()), drawn.getPolylines().get(0).getColor());
        }
        // The two road sides of the data file a few kilometres away are not asked for.
        assertNull(roadSide("2001"));
        // The SDK must be configured once the home screen has started.
        assertTrue(AppCenter.isConfigured());
    }

    @Test
    public void roadSidesAreFetchedAgainEveryMinute() throws Exception {
        startHome();
        // A one-element array lets the anonymous listener count the searches it sees.
        final int[] searches = {0};
        map().registerListener(new GoogleMapController.SearchDelegate() {
            @Override
            public void onSearchStarted() {
                searches[0]++;
            }

            @Override
            public void onSearchFinished() {
            }
        });
        // The refresh compares the wall clock with the time of the last fetch.
        idleFor(5000);
        // Five seconds of idling start no search, because the last fetch is still well under
        // UPDATE_TIME old.
        assertEquals(0, searches[0]);
        Field lastUpdate = GoogleMapController.class.getDeclaredField("lastUpdate");
        lastUpdate.setAccessible(true);
        // Backdating lastUpdate by one second more than UPDATE_TIME makes the next check find the
        // data stale, so one more idle second starts exactly one search.
        lastUpdate.set(map(), new Date(System.currentTimeMillis() - GoogleMapController.UPDATE_TIME - 1000));
        idleFor(1000);
        assertEquals(1, searches[0]);

        // Stopped, then started again on the same controller, the refresh goes on.
        map().stopAutoUpdates();
        map().enableAutoUpdate();
        lastUpdate.set(map(), new Date(System.currentTimeMillis() - GoogleMapController.UPDATE_TIME - 1000));
        idleFor(1000);
        // Exactly two searches after the restart show that one extra search ran for the backdated
        // time, with no second timer left over from before the stop.
        assertEquals(2, searches[0]);
    }

    @Test
    public void anEmptyAnswerShowsTheUnsupportedBoroughPopupWhichLeadsBackToTheCity() throws Exception {
        HomeActivity home = startHome();
        // The server answers a search at this point with an empty list, which opens the
        // unsupported-borough popup.
        home.onSearchItemSelected(new LatLng(45.70, -73.50));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Closed with back, the popup comes again on the next empty answer.
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        // cancel is the path the back key takes, so the next wait looks for a dialog other than
        // this cancelled one.
        closed.cancel();
        idleFor(1000);
        home.onSearchItemSelected(new LatLng(45.70, -73.50));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != closed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_out_of_bounds_title), shadowOf(dialog).getTitle());
        // The positive button moves the camera back to INITIAL_COORDINATES; the idle second that
        // follows lets the camera move complete before the target is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertEquals(GoogleMapCameraController.INITIAL_COORDINATES, map().getGoogleMap().getCameraPosition().target);
    }

    @Test
    public void movingTheMapOfflineShowsTheNetworkPopupWhichOpensTheWifiSettings() throws Exception {
        HomeActivity home = startHome();
        // A null active network makes the connectivity check fail, so the camera move below shows
        // the network popup instead of fetching road sides.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        map().cameraController.updateCameraOnPosition(new LatLng(45.552, -73.755), 15);
        idleFor(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_network_unavailable_title), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The Wi-Fi settings are started for a result, so the for-result queue is read instead of
        // the plain one.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theLayerMenuSwitchesSectorsRoadSideColoursAndTheLayerButtonIcon() throws Exception {
        HomeActivity home = startHome();
        FloatingActionButton layerButton = home.findViewById(R.id.map_layer_button);
        layerButton.performClick();
        // The layer menu is a fragment found by its tag, and the wait covers its pending
        // transaction.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("LayerMenuFragment") != null);
        Fragment menu = home.getSupportFragmentManager().findFragmentByTag("LayerMenuFragment");
        TabLayout tabs = menu.getView().findViewById(R.id.layer_menu_tab_layout);
        // Tab 1 sets snow removal mode on the shared MapMode singleton. It also switches the layer
        // button's icon to ic_icone_camion_blanc and changes the shown sectors.
        tabs.getTabAt(1).select();
        assertEquals(MapMode.MapModeItems.SNOW_REMOVAL, MapMode.getInstance().value);
        assertEquals(R.drawable.ic_icone_camion_blanc, shadowOf(layerButton.getDrawable()).getCreatedFromResId());
        assertEquals(4, visibleSectors());
        // Road sides are redrawn for the new mode, so the wait comes before any polyline colour is
        // read.
        waitFor(AppTestBase::nearRoadSidesDrawn);
        RoadSide planned = roadSide("1007");
        // Road side 1007 is planned, and its colour depends on where its start lies relative to
        // now: the scheduled colour while the start is later, the in-progress colour once it has
        // passed. The check therefore holds whatever time the test runs.
        assertEquals(app().getColor(planned.getStartDate().getTime() > System.currentTimeMillis()
                        ? R.color.street_scheduled : R.color.street_in_progress),
                map().itemsController.getMapRoadSideObjectFromMarker(map().itemsController.getMarkerFromRoadSide(planned))
                        .getPolylines().get(0).getColor());
    }

    @Test
    public void theLegendButtonOpensTheLegend() throws Exception {
        HomeActivity home = startHome();
        home.findViewById(R.id.map_legend_button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LegendActivity.class.getName(), intent.getComponent().getClassName());
        LegendActivity legend = Robolectric.buildActivity(LegendActivity.class, intent).setup().get();
        // The legend reached from the map lists eight entries.
        assertEquals(8, ((ListView) legend.findViewById(R.id.legend_listview)).getAdapter().getCount());
    }

    @Test
    public void grantedLocationTurnsOnMyLocationAndTheFirstFixCentresTheMap() throws Exception {
        HomeActivity home = startHome();
        // Without location permission, the home screen has shown the permission popup.
        assertTrue(PermissionManager.getInstance(home).isPopupShown());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is given to the shadow application first and then reported straight to the
        // activity. The pause and resume run the screen's resume path again with the permission in
        // place, after which the map's my-location layer is on.
        home.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        homeController.pause().resume();
        assertTrue(map().getGoogleMap().isMyLocationEnabled());

        // The first fix must centre the camera exactly on its coordinates.
        reportFix(home, 45.5512, -73.7590);
        idleFor(1000);
        assertEquals(new LatLng(45.5512, -73.7590), map().getGoogleMap().getCameraPosition().target);
    }

    @Test
    public void theLocalisationButtonAsksToTurnOnLocationWhenGpsIsOffAndCentresOnTheUserOtherwise() throws Exception {
        // Permissions are granted before the screen starts, so this test begins with location
        // already allowed.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = startHome();
        LocationManager locationManager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the localisation button starts the location source settings
        // for a result, and the wait covers the time before it is posted.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home.findViewById(R.id.map_localisation_button).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        // With GPS back on and a fix reported, a click centres on that fix at DEZOOMED_LEVEL. The
        // zoom is compared with a tolerance of zero.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        reportFix(home, 45.5470, -73.7600);
        idleFor(1000);
        home.findViewById(R.id.map_localisation_button).performClick();
        idleFor(1000);
        assertEquals(new LatLng(45.5470, -73.7600), map().getGoogleMap().getCameraPosition().target);
        assertEquals(GoogleMapCameraController.DEZOOMED_LEVEL, map().getGoogleMap().getCameraPosition().zoom, 0);
    }

    /**
     * Builds a GPS location stamped with the current time and hands it to the shadow location
     * manager, which delivers it to the registered listeners.
     */
    private static void reportFix(HomeActivity home, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @SuppressWarnings("unchecked")
    private static int visibleSectors() throws Exception {
        // Reads the items controller's private boroughPolygonList by reflection and counts only
        // the polygons whose visible flag is set, because the list can hold hidden polygons too.
        Field field = GoogleMapItemsController.class.getDeclaredField("boroughPolygonList");
        field.setAccessible(true);
        int visible = 0;
        for (Polygon polygon : (ArrayList<Polygon>) field.get(map().itemsController)) {
            if (polygon.isVisible()) visible++;
        }
        return visible;
    }
}
