package com.sydador.infoneige.laval.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.controller.GoogleMapController;

import java.util.HashMap;

/**
 * The map asks this adapter for a marker's info window when the marker is tapped. A road side's
 * marker opens the details panel instead of a window; a parking pin shows its title, snippet and
 * opening hours.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Activity activity;
    private HashMap<String, String> parkingTimes;
    private GoogleMapController mapController;

    public CustomInfoWindowAdapter(Activity activity, HashMap<String, String> parkingTimes, GoogleMapController mapController) {
        this.activity = activity;
        this.parkingTimes = parkingTimes;
        this.mapController = mapController;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (!mapController.itemsController.isParkingPinClicked(marker)) {
            mapController.showDetailsFromMarker(marker);
        }
        // The map then asks getInfoContents for the content inside its default frame.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        if (!mapController.itemsController.isParkingPinClicked(marker)) {
            return null;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.info_window_parking, null);
        ((TextView) view.findViewById(R.id.info_window_title)).setText(marker.getTitle());
        ((TextView) view.findViewById(R.id.info_window_snippet)).setText(marker.getSnippet());
        ((TextView) view.findViewById(R.id.info_window_time)).setText(parkingTimes != null ? parkingTimes.get(marker.getId()) : "");
        return view;
    }
}
