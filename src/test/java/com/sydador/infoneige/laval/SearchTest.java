/*
 * Exercises place search from the home screen's toolbar and the search history stored through
 * DBHelper. The first test opens the search panel, types a query and picks the single suggestion.
 * It then checks the camera target, that the panel is hidden, the stored history entry and that a
 * road side gets loaded, and finally reopens the search. The second test fills the history
 * directly and checks how many entries it keeps and in what order.
 */
package com.sydador.infoneige.laval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.model.CustomPlace;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Searching a place from the map screen, and the search history it keeps.
 */
public class SearchTest extends AppTestBase {

    @Test
    public void aPickedSuggestionMovesTheMapLoadsItsRoadSidesAndIsListedInTheHistory() throws Exception {
        HomeActivity home = startHome();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        View list = home.findViewById(R.id.searchFragment);
        RecyclerView rows = home.findViewById(R.id.search_recycler_view);
        // Opening the search action is followed by a 500 ms idle so the panel's visibility has
        // settled before it is checked.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        idleFor(500);
        assertEquals(View.VISIBLE, list.getVisibility());

        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery("lucien", false);
        // Exactly one row must appear for "lucien"; the assertion below reads that only row.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Rue Lucien-Paiement", ((TextView) rows.getChildAt(0).findViewById(R.id.title_label)).getText().toString());
        // Road side 2001 is not loaded before the pick.
        assertNull(roadSide("2001"));
        rows.getChildAt(0).performClick();
        // A non-empty history is the sign the pick was handled; the extra idle lets the camera
        // settle before its target is compared.
        waitFor(() -> !DBHelper.getInstance(home).getSearchHistory().isEmpty());
        idleFor(1000);

        // LatLng.equals compares the coordinates exactly, so the camera must land on these values
        // with no rounding.
        LatLng place = new LatLng(45.5478, -73.7529);
        assertEquals(place, map().getGoogleMap().getCameraPosition().target);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Rue Lucien-Paiement", DBHelper.getInstance(home).getSearchHistory().get(0).getTitle());
        waitFor(() -> roadSide("1003") != null);

        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        idleFor(500);
        // Reopening the search starts from an empty query, and the list then holds the one history
        // entry instead of suggestions.
        assertEquals("", searchView.getQuery().toString());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Rue Lucien-Paiement", ((TextView) rows.getChildAt(0).findViewById(R.id.title_label)).getText().toString());
    }

    @Test
    public void theHistoryKeepsTheFiveNewestPlacesWithoutDuplicates() {
        DBHelper helper = DBHelper.getInstance(app());
        for (int i = 1; i <= 7; i++) {
            // i / 100.0 gives latitudes 45.51 to 45.57, so every place can be told apart.
            helper.insertSearchHistoryItem(new CustomPlace("place" + i, "Place " + i, "Laval", 45.5 + i / 100.0, -73.7));
        }
        // The same place7 again, to check that a repeat adds no second entry.
        helper.insertSearchHistoryItem(new CustomPlace("place7", "Place 7", "Laval", 45.57, -73.7));

        List<String> ids = new ArrayList<>();
        for (CustomPlace place : helper.getSearchHistory()) {
            ids.add(place.getPlaceId());
        }
        // Seven distinct ids with room for five drop place1 and place2, and the list runs oldest
        // to newest.
        assertEquals(List.of("place3", "place4", "place5", "place6", "place7"), ids);
        // Entry 0 is place3, whose latitude is 45.5 + 3 / 100.0 = 45.53; the 1e-9 tolerance
        // absorbs the floating-point sum.
        assertEquals(45.53, helper.getSearchHistory().get(0).getLatitude(), 1e-9);
    }
}
