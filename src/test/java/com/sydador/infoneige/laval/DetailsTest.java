/*
 * Drives the map screen against the replacement API server and checks the road side details panel:
 * its texts after a marker tap, the usage event that tap records, parking and unparking, favorites
 * with their notification bell, and how refused or failed server calls are handled. Several tests
 * read the server's state through callServer to confirm what the app sent. Some reach private
 * state of GoogleMapItemsController and App Center by reflection. Offline cases are made by
 * removing the active network from the shadowed ConnectivityManager and putting it back
 * afterwards.
 */
package com.sydador.infoneige.laval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.appcenter.AppCenter;
import com.sydador.infoneige.laval.activities.FavoritesActivity;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.adapter.FavoritesAdapter;
import com.sydador.infoneige.laval.controller.GoogleMapItemsController;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.MapRoadSide;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.utilities.StatusResourceUtility;
import com.sydador.infoneige.laval.viewHolders.FavoritesViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * The road side's details panel, parking the car and the favorites.
 */
public class DetailsTest extends AppTestBase {

    @Test
    public void tappingARoadSideMarkerShowsItsStreetRangeStatusAndDates() throws Exception {
        // Set before the screen starts, so the details panel is built in this mode for the date
        // and time checks below.
        MapMode.getInstance().value = MapMode.MapModeItems.SNOW_REMOVAL;
        HomeActivity home = startHome();
        // Counting the events already stored lets the checks below look only at events logged
        // after the tap.
        int eventsBefore = usageEvents().size();
        // 1008 is the other side of the same street; its marker is hidden so the tap can only land
        // on 1007.
        tapRoadSideMarker("1007", "1008");

        RoadSide shown = map().getDetailsRoadSide();
        assertEquals("1007", shown.getRoadSideID());
        assertEquals("Avenue Terry-Fox", text(home, R.id.details_street_name_label));
        assertEquals("1800 à 1898", text(home, R.id.details_street_start_end_label));
        // Compared with the utility's own result rather than a fixed string, so the test follows
        // whatever status rules that utility applies.
        assertEquals(StatusResourceUtility.getStatusStringFromRoadSide(shown, home), text(home, R.id.details_status_label));
        // Only the year is checked, so the assertion does not depend on the label's date format.
        assertTrue(text(home, R.id.details_date_label).contains("2027"));
        assertEquals("19:00 à 07:00", text(home, R.id.details_time_label));
        assertEquals(View.VISIBLE, home.findViewById(R.id.details_park_button).getVisibility());
        assertTrue(home.findViewById(R.id.details_favorite_button).isEnabled());

        // The selection is recorded as a usage event in App Center's local store.
        Predicate<JsonObject> carriesRoadId = e -> e.has("typedProperties") && e.toString().contains("\"RoadID\"");
        // App Center writes its store off the main thread, so the test waits until an event with a
        // RoadID property appears after the count taken before the tap.
        waitFor(() -> usageEvents().stream().skip(eventsBefore).anyMatch(carriesRoadId));
        JsonObject selection = usageEvents().stream().skip(eventsBefore).filter(carriesRoadId).findFirst().get();
        assertEquals("RoadSelection", selection.get("name").getAsString());
        // The first typed property carries the selected road side's id.
        assertEquals("1007", selection.getAsJsonArray("typedProperties").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void parkingCreatesTheUserAndDrawsTheCarAndUnparkingRemovesIt() throws Exception {
        HomeActivity home = startHome();
        tapRoadSideMarker("1001", "1002");
        Button park = home.findViewById(R.id.details_park_button);
        // Checked before the first park, while no user exists yet, that offline the click only
        // opens the network popup.
        assertNetworkPopupWhileOffline(home, park);
        // Online, the same click creates the user and parks, and the button turning selected marks
        // the end of that work.
        park.performClick();
        waitFor(() -> park.isSelected());

        assertTrue(UserModel.isUserSignedIn(home));
        assertEquals("1001", UserModel.getParkedRoadSideID(home));
        assertTrue(map().itemsController.isMyCarRoadSide(roadSide("1001")));
        assertEquals(home.getString(R.string.details_unpark_button_txt), park.getText().toString());
        // The server's user record lists the parking, which proves the request reached it and not
        // only the local state.
        assertTrue(callServer("GET", "users", UserModel.getUserKey(home)).contains("\"parkings\":[{\"roadSideID\":\"1001\""));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is now the first-parking popup, not the network popup from the offline
        // check.
        assertEquals(home.getString(R.string.alert_first_parking_title), shadowOf(popup).getTitle());
        // None of the network popup's buttons is left on it.
        assertEquals(View.GONE, popup.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Closed with back, it lets the next popup show.
        popup.cancel();
        // Running the looper lets the cancel finish before the next offline check proves a new
        // popup can still be shown.
        idleFor(100);
        assertNetworkPopupWhileOffline(home, park);

        // Drawn again, the car keeps one marker entry and one entry with its lines.
        MapRoadSide car = map().itemsController.getParkedCarMapRoadSide();
        // Redrawing the car must replace its map entries, so the count below stays at two.
        map().itemsController.reloadCarPark();
        // The controller swaps in a new MapRoadSide when the car is drawn again; waiting on that
        // ensures the reload has finished.
        waitFor(() -> map().itemsController.getParkedCarMapRoadSide() != car);
        assertEquals(2, drawnEntries("1001"));

        // A second click on the now selected button unparks.
        park.performClick();
        waitFor(() -> !park.isSelected());
        assertFalse(UserModel.isUserParked(home));
        assertFalse(map().itemsController.isMyCarSet());
        assertEquals(home.getString(R.string.details_park_button_txt), park.getText().toString());
        // The server's user record has an empty parkings list after unparking.
        assertTrue(callServer("GET", "users", UserModel.getUserKey(home)).contains("\"parkings\":[]"));
    }

    /** Offline, the park button opens the network popup, which its cancel button closes. */
    private static void assertNetworkPopupWhileOffline(HomeActivity home, Button park) {
        // The same connectivity service the app queries, so changing its shadow changes what the
        // app sees.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored, which the following online clicks need.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network info, the connectivity service reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Comparing with the dialog shown before the click proves the click opened a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        park.performClick();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, offline);
        assertEquals(home.getString(R.string.alert_network_unavailable_title), shadowOf(offline).getTitle());
        // The negative button cancels the network popup, and idling lets the dismissal run before
        // the network returns.
        offline.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /** The map's entries for the road side: the car's marker entry and its entry with the lines. */
    @SuppressWarnings("unchecked")
    private static long drawnEntries(String id) throws Exception {
        // Read by reflection because the controller's list of drawn entries is private.
        Field field = GoogleMapItemsController.class.getDeclaredField("mapRoadSides");
        field.setAccessible(true);
        return ((List<MapRoadSide>) field.get(map().itemsController)).stream()
                .filter(entry -> entry.getRoadSide().getRoadSideID().equals(id)).count();
    }

    @Test
    public void aRefusedParkingShowsTheErrorSnackbarWithRetry() throws Exception {
        // A user id the server does not know makes it refuse the parking request.
        UserModel.setUserKey(app(), "a-user-the-server-does-not-know");
        HomeActivity home = startHome();
        tapRoadSideMarker("1001", "1002");
        home.findViewById(R.id.details_park_button).performClick();
        // The snackbar view exists only once the refusal has come back and been shown.
        waitFor(() -> home.findViewById(com.google.android.material.R.id.snackbar_text) != null);

        assertEquals(home.getString(R.string.alert_parking_error), text(home, com.google.android.material.R.id.snackbar_text));
        assertEquals(home.getString(R.string.retry), text(home, com.google.android.material.R.id.snackbar_action));
        // The refusal leaves no parking stored on the phone.
        assertFalse(UserModel.isUserParked(home));
    }

    @Test
    public void aFavoriteRefusedAfterTheMapScreenClosedIsDroppedQuietly() throws Exception {
        // An unknown user id makes the server refuse the favorite.
        UserModel.setUserKey(app(), "a-user-the-server-does-not-know");
        HomeActivity home = startHome();
        tapRoadSideMarker("1001", "1002");
        home.findViewById(R.id.details_favorite_button).performClick();
        // The refusal reaches the main thread only once the screen is gone.
        homeController.pause().stop().destroy();
        // The log line shows the failure callback ran. A crash inside it would fail this test here
        // or in checkBackgroundThreads.
        waitFor(() -> ShadowLog.getLogsForTag("DetailsFragment").stream()
                .anyMatch(log -> log.msg.equals("Adding favorite failed !")));
        // The refused favorite is not kept in the local database either.
        assertFalse(DBHelper.getInstance(app()).isFavorite("1001"));
    }

    @Test
    public void aFavoriteIsStoredOnTheServerAndLocallyAndItsBellTogglesItsNotifications() throws Exception {
        HomeActivity home = startHome();
        tapRoadSideMarker("1001", "1002");
        home.findViewById(R.id.details_favorite_button).performClick();
        // Waiting on the local database also covers the server call, since both finish before this
        // turns true.
        waitFor(() -> DBHelper.getInstance(home).isFavorite("1001"));

        assertTrue(home.findViewById(R.id.details_favorite_button).isSelected());
        assertTrue(callServer("GET", "users", UserModel.getUserKey(home)).contains("\"favorites\":[{\"roadSideID\":\"1001\""));
        // Adding a favorite shows the popup saying its notifications are on.
        assertPopupTitle(home, R.string.popup_notif_enabled_title);
        View bell = home.findViewById(R.id.subscribe_notification_button);
        assertEquals(View.VISIBLE, bell.getVisibility());
        // A new favorite starts with notifications on, so the bell is selected.
        assertTrue(bell.isSelected());

        bell.performClick();
        // Clicking the bell turns notifications off in the local database, and the popup then says
        // so.
        waitFor(() -> !DBHelper.getInstance(home).isFavoriteNotified("1001"));
        assertFalse(bell.isSelected());
        assertPopupTitle(home, R.string.popup_notif_disabled_title);
    }

    @Test
    public void atStartTheServerFavoritesReplaceTheLocalOnesAndTheFavoritesScreenShowsOneOnTheMap() throws Exception {
        // The server holds favorites 1003 and 1011 for the signed-in user.
        signInWithFavorites("1003", "1011");
        RoadSide stale = new RoadSide();
        stale.setRoadSideID("1005");
        // 1005 is stored only locally, so after the start sync it must be gone.
        DBHelper.getInstance(app()).insertFavorite(stale);
        HomeActivity home = startHome();
        // The list must match exactly, which shows the stale local entry was dropped and not
        // merged.
        waitFor(() -> favoriteIds().equals(Arrays.asList("1003", "1011")));

        FavoritesActivity favorites = openFavorites(home);
        RecyclerView list = favorites.findViewById(R.id.favorites_recycler_view);
        assertEquals("Boulevard Le Corbusier", ((TextView) list.getChildAt(0).findViewById(R.id.favorite_street_name_label)).getText().toString());
        // Row 0 is 1003, the Boulevard Le Corbusier favorite, so clicking it should select that
        // road side on the map.
        list.getChildAt(0).performClick();

        assertTrue(favorites.isFinishing());
        // Robolectric does not pass results between activities by itself, so the favorites
        // screen's result is handed to the map screen by hand.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppConstants.RC_SHOW_FAVORITES, request.requestCode);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(favorites).getResultIntent());
        // Gives the map screen's delayed work time to run before the details are read.
        idleFor(1000);
        assertEquals("1003", map().getDetailsRoadSide().getRoadSideID());
        assertEquals("Boulevard Le Corbusier", text(home, R.id.details_street_name_label));
    }

    @Test
    public void onTheFavoritesScreenTheBellTogglesAndALongPressRemovesAfterConfirming() throws Exception {
        // The id is kept for the direct server check at the end.
        String userId = signInWithFavorites("1003", "1011");
        HomeActivity home = startHome();
        waitFor(() -> favoriteIds().size() == 2);
        FavoritesActivity favorites = openFavorites(home);
        RecyclerView list = favorites.findViewById(R.id.favorites_recycler_view);

        // Row 1 is 1011, the second favorite, which is the one that stays after row 0 is removed
        // below.
        list.getChildAt(1).findViewById(R.id.subscribe_notification_button).performClick();
        waitFor(() -> !DBHelper.getInstance(home).isFavoriteNotified("1011"));
        assertFalse(list.getChildAt(1).findViewById(R.id.subscribe_notification_button).isSelected());
        assertPopupTitle(favorites, R.string.popup_notif_disabled_title);

        // A long press on row 0, favorite 1003, asks for confirmation before removing it.
        list.getChildAt(0).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(favorites.getString(R.string.alert_remove_favorite_title), shadowOf(confirm).getTitle());
        // Only the positive button removes; the list then shrinks to one card.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("1011"), favoriteIds());
        // The server no longer lists 1003 for this user.
        assertFalse(callServer("GET", "users", userId).contains("\"roadSideID\":\"1003\""));
    }

    @Test
    public void aSwipedFavoriteComesBackWhenTheServerCannotRemoveIt() throws Exception {
        signInWithFavorites("1003", "1011");
        HomeActivity home = startHome();
        FavoritesActivity favorites = openFavorites(home);
        RecyclerView list = favorites.findViewById(R.id.favorites_recycler_view);
        // The server is made unreachable only after the list is loaded, so the removal is the only
        // call that fails.
        useUnreachableServer();
        View card = list.getChildAt(0);
        // Touches the vertical middle of the first card, near its left edge.
        float y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger moves a tenth of the list's width per step over ten steps, from x = 10 to 10
        // + width. Drawing after each move applies the card's translation.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 10 + step * list.getWidth() / 10f, y, 0));
            draw(list);
        }
        // After the drag, the card sits one list width to the right, within one pixel.
        assertEquals(list.getWidth(), card.getTranslationX(), 1);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // After the failed removal the card slides back. It is drawn on each round until its
        // translation returns to 0, within 3 seconds.
        waitFor(() -> draw(list) && list.getChildAt(0).getTranslationX() == 0, 3000);
        // Both favorites remain in the adapter.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Draws the list as the screen does, which is when a dragged card takes its position. */
    private static boolean draw(View list) {
        // The bitmap matches the list's size, so the whole list is drawn.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // Returns true so the call can sit inside waitFor's condition.
        return true;
    }

    @Test
    public void aRecycledFavoriteCardShowsOnlyItsOwnRoadSide() {
        // The adapter reads the map mode while binding, so it is set before the cards are built.
        MapMode.getInstance().value = MapMode.MapModeItems.ALTERNATE_PARKING;
        // The two road sides differ in the third argument, null for the second, and in their ids.
        // The first one is then marked as the parked one.
        RoadSide parked = RulesTest.roadSide(2, 0, 2, true, 2, 2);
        RoadSide undated = RulesTest.roadSide(2, 0, null, true, 2, 2);
        undated.setRoadSideID("2");
        UserModel.setParkedRoadSideID(app(), parked.getRoadSideID());
        FavoritesAdapter adapter = new FavoritesAdapter(app(), new ArrayList<>(Arrays.asList(parked, undated)), null);
        // A single holder is created and bound twice, as the list does when it recycles a card.
        FavoritesViewHolder card = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        adapter.onBindViewHolder(card, 0);
        assertEquals(View.VISIBLE, card.parkedCarImage.getVisibility());
        assertFalse(card.dateLabel.getText().toString().isEmpty());

        // Binding the same holder to the second road side checks that the car image and the date
        // of the first do not stay on the recycled card.
        adapter.onBindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.subscribeNotifButton.getVisibility());
        assertEquals(View.GONE, card.parkedCarImage.getVisibility());
        assertEquals("", card.dateLabel.getText().toString());
        assertEquals("", card.timeLabel.getText().toString());
    }

    private FavoritesActivity openFavorites(HomeActivity home) throws Exception {
        // The menu click only records a request; Robolectric does not start the favorites screen.
        shadowOf(home).clickMenuItem(R.id.action_favorites);
        // Peeking leaves the request queued for tests that take it later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        // The favorites screen is built from the recorded intent, so it gets the same extras the
        // map screen sent.
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        RecyclerView list = favorites.findViewById(R.id.favorites_recycler_view);
        // Waits until the adapter is set and each of its items has a child view, so rows can be
        // read by index.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return favorites;
    }

    private static List<String> favoriteIds() {
        List<String> ids = new ArrayList<>();
        // Reads the local database, not the server.
        for (RoadSide favorite : DBHelper.getInstance(app()).getFavorites()) {
            ids.add(favorite.getRoadSideID());
        }
        return ids;
    }

    private static void assertPopupTitle(Activity activity, int titleId) {
        // Takes the latest popup window the application has shown, which must exist.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(popup);
        assertEquals(activity.getString(titleId), ((TextView) popup.getContentView().findViewById(R.id.txt_title)).getText().toString());
    }

    /** The usage events in App Center's local store, oldest first; its context is that of the first test that started it. */
    private static List<JsonObject> usageEvents() throws Exception {
        // App Center keeps its context private, so it is read by reflection.
        Field context = AppCenter.class.getDeclaredField("mContext");
        context.setAccessible(true);
        // App Center keeps its logs in a database file under that context.
        File store = ((Context) context.get(AppCenter.getInstance())).getDatabasePath("com.microsoft.appcenter.persistence");
        List<JsonObject> events = new ArrayList<>();
        // If App Center has not created its store yet, no events are returned instead of failing.
        if (!store.exists()) return events;
        // The database is opened read only, so the test leaves App Center's store unchanged.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT log FROM logs WHERE type = 'event' ORDER BY oid", null)) {
            while (rows.moveToNext()) events.add(JsonParser.parseString(rows.getString(0)).getAsJsonObject());
        }
        return events;
    }

    /**
     * Assumes the view with this id is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
