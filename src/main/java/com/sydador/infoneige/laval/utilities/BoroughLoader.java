/*
 * Reads the sector data for the current map mode from a bundled asset and parses it with Gson into
 * a City, which getCity then returns. load must run before getCity; until an asset has been
 * parsed, getCity returns null. Each call to load re-reads the mode, so calling it again after the
 * mode changes loads the other file.
 */
package com.sydador.infoneige.laval.utilities;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.sydador.infoneige.laval.model.City;
import com.sydador.infoneige.laval.model.MapMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BoroughLoader {

    public static final String TAG = "BoroughLoader";
    public static final String SNOW_REMOVAL_FILE_PATH = "Snow_Removal_Sectors.json";
    public static final String ALTERNATE_PARKING_FILE_PATH = "Alternate_Parking_Sectors.geojson";
    private Context context;
    private City city;

    public BoroughLoader(Context context) {
        this.context = context;
    }

    public void load() {
        InputStream is = null;
        try {

            // The mode is read from the MapMode singleton at load time rather than stored, so it
            // reflects whatever mode is set at the moment of the call.
            int mapMode = MapMode.getInstance().value;
            // Snow removal mode loads its own sectors, any other mode the alternate parking sectors.
            String fileToOpen = (mapMode == MapMode.MapModeItems.SNOW_REMOVAL) ? SNOW_REMOVAL_FILE_PATH
                    : ALTERNATE_PARKING_FILE_PATH;
            is = context.getAssets().open(fileToOpen);
            // Gson maps the JSON straight onto City; an empty asset makes fromJson return null,
            // which the check below only logs.
            city = new Gson().fromJson(new InputStreamReader(is), City.class);
            is.close();

            if (city != null) {
                Log.d(TAG, "boroughs loaded !");
            } else {
                Log.d(TAG, "boroughs not loaded properly !");
            }

        } catch (IOException e) {
            // Input failures are only logged and city is not reassigned, so callers still have to
            // check getCity for null.
            e.printStackTrace();
            Log.d(TAG, "Error while loading boroughs : " + e.getMessage());

        }
    }

    public City getCity() {
        return city;
    }
}
