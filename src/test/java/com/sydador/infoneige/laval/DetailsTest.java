package com.sydador.infoneige.laval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.appcenter.AppCenter;
import com.sydador.infoneige.laval.activities.FavoritesActivity;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.utilities.StatusResourceUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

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
        MapMode.getInstance().value = MapMode.MapModeItems.SNOW_REMOVAL;
        HomeActivity home = startHome();
        int eventsBefore = usageEvents().size();
        tapRoadSideMarker("1007", "1008");

        RoadSide shown = map().getDetailsRoadSide();
        assertEquals("1007", shown.getRoadSideID());
        assertEquals("Avenue Terry-Fox", text(home, R.id.details_street_name_label));
        assertEquals("1800 à 1898", text(home, R.id.details_street_start_end_label));
        assertEquals(StatusResourceUtility.getStatusStringFromRoadSide(shown, home), text(home, R.id.details_status_label));
        assertTrue(text(home, R.id.details_date_label).contains("2027"));
        assertEquals("19:00 à 07:00", text(home, R.id.details_time_label));
        assertEquals(View.VISIBLE, home.findViewById(R.id.details_park_button).getVisibility());
        assertTrue(home.findViewById(R.id.details_favorite_button).isEnabled());

        // The selection is recorded as a usage event in App Center's local store.
        Predicate<JsonObject> carriesRoadId = e -> e.has("typedProperties") && e.toString().contains("\"RoadID\"");
        waitFor(() -> usageEvents().stream().skip(eventsBefore).anyMatch(carriesRoadId));
        JsonObject selection = usageEvents().stream().skip(eventsBefore).filter(carriesRoadId).findFirst().get();
        assertEquals("RoadSelection", selection.get("name").getAsString());
        assertEquals("1007", selection.getAsJsonArray("typedProperties").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void parkingCreatesTheUserAndDrawsTheCarAndUnparkingRemovesIt() throws Exception {
        HomeActivity home = startHome();
        tapRoadSideMarker("1001", "1002");
        Button park = home.findViewById(R.id.details_park_button);
        park.performClick();
        waitFor(() -> park.isSelected());

        assertTrue(UserModel.isUserSignedIn(home));
        assertEquals("1001", UserModel.getParkedRoadSideID(home));
        assertTrue(map().itemsController.isMyCarRoadSide(roadSide("1001")));
        assertEquals(home.getString(R.string.details_unpark_button_txt), park.getText().toString());
        assertTrue(callServer("GET", "users", UserModel.getUserKey(home)).contains("\"parkings\":[{\"roadSideID\":\"1001\""));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_first_parking_title), shadowOf(popup).getTitle());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        park.performClick();
        waitFor(() -> !park.isSelected());
        assertFalse(UserModel.isUserParked(home));
        assertFalse(map().itemsController.isMyCarSet());
        assertEquals(home.getString(R.string.details_park_button_txt), park.getText().toString());
        assertTrue(callServer("GET", "users", UserModel.getUserKey(home)).contains("\"parkings\":[]"));
    }

    @Test
    public void aRefusedParkingShowsTheErrorSnackbarWithRetry() throws Exception {
        UserModel.setUserKey(app(), "a-user-the-server-does-not-know");
        HomeActivity home = startHome();
        tapRoadSideMarker("1001", "1002");
        home.findViewById(R.id.details_park_button).performClick();
        waitFor(() -> home.findViewById(com.google.android.material.R.id.snackbar_text) != null);

        assertEquals(home.getString(R.string.alert_parking_error), text(home, com.google.android.material.R.id.snackbar_text));
        assertEquals(home.getString(R.string.retry), text(home, com.google.android.material.R.id.snackbar_action));
        assertFalse(UserModel.isUserParked(home));
    }

    @Test
    public void aFavoriteIsStoredOnTheServerAndLocallyAndItsBellTogglesItsNotifications() throws Exception {
        HomeActivity home = startHome();
        tapRoadSideMarker("1001", "1002");
        home.findViewById(R.id.details_favorite_button).performClick();
        waitFor(() -> DBHelper.getInstance(home).isFavorite("1001"));

        assertTrue(home.findViewById(R.id.details_favorite_button).isSelected());
        assertTrue(callServer("GET", "users", UserModel.getUserKey(home)).contains("\"favorites\":[{\"roadSideID\":\"1001\""));
        assertPopupTitle(home, R.string.popup_notif_enabled_title);
        View bell = home.findViewById(R.id.subscribe_notification_button);
        assertEquals(View.VISIBLE, bell.getVisibility());
        assertTrue(bell.isSelected());

        bell.performClick();
        waitFor(() -> !DBHelper.getInstance(home).isFavoriteNotified("1001"));
        assertFalse(bell.isSelected());
        assertPopupTitle(home, R.string.popup_notif_disabled_title);
    }

    @Test
    public void atStartTheServerFavoritesReplaceTheLocalOnesAndTheFavoritesScreenShowsOneOnTheMap() throws Exception {
        signInWithFavorites("1003", "1011");
        RoadSide stale = new RoadSide();
        stale.setRoadSideID("1005");
        DBHelper.getInstance(app()).insertFavorite(stale);
        HomeActivity home = startHome();
        waitFor(() -> favoriteIds().equals(Arrays.asList("1003", "1011")));

        FavoritesActivity favorites = openFavorites(home);
        RecyclerView list = favorites.findViewById(R.id.favorites_recycler_view);
        assertEquals("Boulevard Le Corbusier", ((TextView) list.getChildAt(0).findViewById(R.id.favorite_street_name_label)).getText().toString());
        list.getChildAt(0).performClick();

        assertTrue(favorites.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppConstants.RC_SHOW_FAVORITES, request.requestCode);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(favorites).getResultIntent());
        idleFor(1000);
        assertEquals("1003", map().getDetailsRoadSide().getRoadSideID());
        assertEquals("Boulevard Le Corbusier", text(home, R.id.details_street_name_label));
    }

    @Test
    public void onTheFavoritesScreenTheBellTogglesAndALongPressRemovesAfterConfirming() throws Exception {
        String userId = signInWithFavorites("1003", "1011");
        HomeActivity home = startHome();
        waitFor(() -> favoriteIds().size() == 2);
        FavoritesActivity favorites = openFavorites(home);
        RecyclerView list = favorites.findViewById(R.id.favorites_recycler_view);

        list.getChildAt(1).findViewById(R.id.subscribe_notification_button).performClick();
        waitFor(() -> !DBHelper.getInstance(home).isFavoriteNotified("1011"));
        assertFalse(list.getChildAt(1).findViewById(R.id.subscribe_notification_button).isSelected());
        assertPopupTitle(favorites, R.string.popup_notif_disabled_title);

        list.getChildAt(0).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(favorites.getString(R.string.alert_remove_favorite_title), shadowOf(confirm).getTitle());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("1011"), favoriteIds());
        assertFalse(callServer("GET", "users", userId).contains("\"roadSideID\":\"1003\""));
    }

    private FavoritesActivity openFavorites(HomeActivity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_favorites);
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        RecyclerView list = favorites.findViewById(R.id.favorites_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return favorites;
    }

    private static List<String> favoriteIds() {
        List<String> ids = new ArrayList<>();
        for (RoadSide favorite : DBHelper.getInstance(app()).getFavorites()) {
            ids.add(favorite.getRoadSideID());
        }
        return ids;
    }

    private static void assertPopupTitle(Activity activity, int titleId) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(popup);
        assertEquals(activity.getString(titleId), ((TextView) popup.getContentView().findViewById(R.id.txt_title)).getText().toString());
    }

    /** The usage events in App Center's local store, oldest first; its context is that of the first test that started it. */
    private static List<JsonObject> usageEvents() throws Exception {
        Field context = AppCenter.class.getDeclaredField("mContext");
        context.setAccessible(true);
        File store = ((Context) context.get(AppCenter.getInstance())).getDatabasePath("com.microsoft.appcenter.persistence");
        List<JsonObject> events = new ArrayList<>();
        if (!store.exists()) return events;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT log FROM logs WHERE type = 'event' ORDER BY oid", null)) {
            while (rows.moveToNext()) events.add(JsonParser.parseString(rows.getString(0)).getAsJsonObject());
        }
        return events;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
