/*
 * Holds one place of the search: its Places id, two display texts and a position. Suggestions are
 * created with a 0, 0 position and receive the real one through setPosition. contentValuesForItem
 * turns a place into a row for the history table, and the nested cursor wrapper turns rows back
 * into places using the same column names.
 */
package com.sydador.infoneige.laval.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;

/**
 * A searched place, as suggested by the place search and as kept in the search history.
 */
public class CustomPlace {

    /**
     * Column names of the search history table read by CustomPlaceCursorWrapper.
     */
    public static final String COLUMN_PLACE_ID = "placeId";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUBTITLE = "subtitle";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";

    private String placeId;
    private String title;
    private String subtitle;
    private double latitude;
    private double longitude;

    public CustomPlace(String placeId, String title, String subtitle, double latitude, double longitude) {
        this.placeId = placeId;
        this.title = title;
        this.subtitle = subtitle;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The only mutator. SearchFragment treats a latitude and longitude of both 0 as a position not
     * yet known.
     */
    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The keys are the same column constants the cursor wrapper reads, so a place written here
     * reads back with all five values.
     */
    public ContentValues contentValuesForItem() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PLACE_ID, placeId);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_SUBTITLE, subtitle);
        values.put(COLUMN_LATITUDE, latitude);
        values.put(COLUMN_LONGITUDE, longitude);
        return values;
    }

    public static class CustomPlaceCursorWrapper extends CursorWrapper {

        public CustomPlaceCursorWrapper(Cursor cursor) {
            super(cursor);
        }

        /**
         * Leaves the cursor past the last row.
         */
        public ArrayList<CustomPlace> getAllItems() {
            ArrayList<CustomPlace> data = new ArrayList<>();
            // Starts from the first row whatever the cursor's earlier position was. On an empty
            // cursor moveToFirst fails and the loop runs zero times, so the result is an empty
            // list.
            this.moveToFirst();
            for (int i = 0; i < this.getCount(); i++) {
                // Column indexes are looked up by name for each row, so the column order of the
                // query does not matter.
                data.add(new CustomPlace(getString(getColumnIndex(COLUMN_PLACE_ID)),
                        getString(getColumnIndex(COLUMN_TITLE)),
                        getString(getColumnIndex(COLUMN_SUBTITLE)),
                        getDouble(getColumnIndex(COLUMN_LATITUDE)),
                        getDouble(getColumnIndex(COLUMN_LONGITUDE))));
                this.moveToNext();
            }
            return data;
        }
    }
}
