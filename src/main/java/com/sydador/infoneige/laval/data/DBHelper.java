/*
 * Stores the user's search history and favorite road sides in a local SQLite database through one
 * application-wide helper. Reads query a whole table and turn the rows into model objects through
 * the cursor wrappers of CustomPlace and RoadSide; writes go through ContentValues. Once the
 * history holds five or more rows, one is removed before each insert. Each favorite carries an
 * isNotified flag stored as 1 or 0. A change of schema version drops and recreates both tables.
 */
package com.sydador.infoneige.laval.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sydador.infoneige.laval.model.CustomPlace;
import com.sydador.infoneige.laval.model.RoadSide;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    private static String TAG = DBHelper.class.getSimpleName();

    /**
     * Raising this makes onUpgrade drop and recreate both tables on existing installs, erasing the
     * stored history and favorites.
     */
    private static final int VERSION = 5;
    private static final String FAVORITES_TABLE_NAME = "favorites";
    private static final String SEARCH_HISTORY_TABLE_NAME = "searchHistory";
    private static final String DB_NAME = "InfoNeige";

    private Context mContext;
    private static DBHelper sDBHelper = null;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        mContext = context;
    }

    /**
     * Built on the application context, so the shared helper does not hold on to an activity; the
     * first call creates it and every later call returns it.
     */
    public static DBHelper getInstance(Context c) {
        if (sDBHelper == null) {
            sDBHelper = new DBHelper(c.getApplicationContext());
        }
        return sDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // placeId and roadSideId are primary keys, so a second row with the same id is rejected.
        String createSearchHistoryStmt =
                "CREATE TABLE " + SEARCH_HISTORY_TABLE_NAME + " (" +
                        "placeId string primary key, " +
                        "title string, " +
                        "subtitle string, " +
                        "latitude float, " +
                        "longitude float);";

        String createFavoritesStmt =
                "CREATE TABLE " + FAVORITES_TABLE_NAME + " (" +
                        "roadSideId string primary key, " +
                        "street string, " +
                        "streetTo string, " +
                        "streetFrom string, " +
                        "isNotified integer);";

        db.execSQL(createSearchHistoryStmt);
        db.execSQL(createFavoritesStmt);

        Log.d(TAG, "DB created !");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // There is no migration: old rows are discarded, not copied.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SEARCH_HISTORY_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE_NAME);

        onCreate(sqLiteDatabase);
    }

    /**
     * Closes the open database, then removes its file through the context, while this helper
     * remains the shared instance; the next read or write creates a new file.
     */
    public void deleteDatabase() {
        close();
        mContext.deleteDatabase(DB_NAME);
    }

    // region ==========================================================Search History

    public void insertSearchHistoryItem(CustomPlace item) {
        // The whole table is read so the new placeId can be checked against every stored one
        // before inserting.
        Cursor cursor = getReadableDatabase().query(SEARCH_HISTORY_TABLE_NAME, null, null, null, null, null, null);
        CustomPlace.CustomPlaceCursorWrapper placeCursorWrapper = new CustomPlace.CustomPlaceCursorWrapper(cursor);
        ArrayList<CustomPlace> placeList = placeCursorWrapper.getAllItems();
        for (CustomPlace place: placeList) {
            if (item.getPlaceId().equals(place.getPlaceId())) {
                Log.d(TAG, "Item already in history");
                cursor.close();
                // The cursor is closed here too, because this early exit skips the close at the
                // end.
                return;
            }
        }

        // More than 4 means 5 or more rows; with 5 stored, one is removed and the insert brings
        // the count back to 5.
        if (cursor.getCount() > 4) {
            //delete first entry
            String whereClause = "placeId=?";
            String[] whereArgs = {placeList.get(0).getPlaceId()};
            // Deletes by placeId, the primary key, so only the first row is removed.
            getWritableDatabase().delete(SEARCH_HISTORY_TABLE_NAME, whereClause, whereArgs);
        }

        // insert() reports failures such as a primary-key conflict by returning -1 rather than
        // throwing, and that return value is not checked.
        getWritableDatabase().insert(SEARCH_HISTORY_TABLE_NAME, null, item.contentValuesForItem());
        cursor.close();
    }

    public ArrayList<CustomPlace> getSearchHistory() {
        Cursor cursor = getReadableDatabase().query(SEARCH_HISTORY_TABLE_NAME, null, null, null, null, null, null);
        CustomPlace.CustomPlaceCursorWrapper placeCursorWrapper = new CustomPlace.CustomPlaceCursorWrapper(cursor);
        ArrayList<CustomPlace> places = placeCursorWrapper.getAllItems();
        cursor.close();
        return places;
    }

    // endregion

    // region ==========================================================  Favorites

    public void insertFavorite(RoadSide roadSide) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("roadSideId", roadSide.getRoadSideID());
        contentValues.put("street", roadSide.getStreetName());
        contentValues.put("streetFrom", roadSide.getStreetFrom());
        contentValues.put("streetTo", roadSide.getStreetTo());

        //Favorites default isNotified value is true
        contentValues.put("isNotified", true);
        // SQLite stores the boolean as 1, which is the value isFavoriteNotified compares against.
        // A roadSideId that already exists fails the primary key, so the existing row and its flag
        // stay unchanged.
        getWritableDatabase().insert(FAVORITES_TABLE_NAME, null, contentValues);
    }

    public ArrayList<RoadSide> getFavorites() {
        Cursor cursor = getReadableDatabase().query(FAVORITES_TABLE_NAME, null, null, null, null, null, null);
        RoadSide.FavoriteRoadSidesCursorWrapper cursorWrapper = new RoadSide.FavoriteRoadSidesCursorWrapper(cursor);
        ArrayList<RoadSide> roadSides = cursorWrapper.getAllItems();
        cursor.close();
        return roadSides;
    }

    public boolean isFavorite(String roadSideId) {
        Cursor cursor = getReadableDatabase().query(FAVORITES_TABLE_NAME, null, null, null, null, null, null);
        RoadSide.FavoriteRoadSidesCursorWrapper cursorWrapper = new RoadSide.FavoriteRoadSidesCursorWrapper(cursor);
        // The wrapper answers from every favorite row rather than from a query keyed on the id.
        Boolean isFavorite = cursorWrapper.isFavorite(roadSideId);
        cursor.close();
        return isFavorite;
    }

    public void removeFavorite(RoadSide roadSide) {
        if (roadSide != null) {
            String whereClause = "roadSideId=?";
            String[] whereArgs = {roadSide.getRoadSideID()};
            // Nothing happens for null, and an id with no row deletes nothing.
            getWritableDatabase().delete(FAVORITES_TABLE_NAME, whereClause, whereArgs);
        }
    }

    public void updateFavorite(RoadSide favorite, boolean isNotified) {
        if (favorite != null) {
            ContentValues values = new ContentValues();
            // Stored as 1 or 0; update changes an existing row only and never inserts one.
            values.put("isNotified", isNotified);
            String whereClause = "roadSideId=?";
            String[] whereArgs = {favorite.getRoadSideID()};
            getWritableDatabase().update(FAVORITES_TABLE_NAME, values, whereClause, whereArgs);
        }
    }

    public boolean isFavoriteNotified(String roadSideId) {
        String[] columns = { "isNotified" };
        String selection = "roadSideId=?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = roadSideId;
        Cursor cursor = getReadableDatabase().query(FAVORITES_TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        boolean isNotified = false;

        // An unknown roadSideId returns no rows and so gives false; the primary key allows at most
        // one row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int colIndex = cursor.getColumnIndex("isNotified");
            isNotified = cursor.getInt(colIndex) == 1;
        }
        cursor.close();

        return isNotified;
    }

    // endregion
}
