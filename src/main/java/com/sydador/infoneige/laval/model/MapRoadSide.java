/*
 * Ties a RoadSide to the marker and polylines that draw it on a Google map. Callers can match it
 * against a tapped marker or position, change its visibility and remove it. Hiding and showing
 * recolor the polylines with status-based colors from StatusResourceUtility. A transparency flag
 * stops repeated hide calls from recoloring again, and removeRoadSide takes the shapes off the
 * map.
 */
package com.sydador.infoneige.laval.model;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sydador.infoneige.laval.utilities.StatusResourceUtility;

import java.util.ArrayList;

public class MapRoadSide {

    private static final String TAG  = "MapRoadSide";

    private RoadSide roadSide;
    private Marker myMarker;
    private ArrayList<Polyline> myPolylines;

    /**
     * Set to true once hideAllPolylines has recolored the lines, and reset by showAllPolylines.
     */
    private Boolean isTransparent = false;



    public MapRoadSide(RoadSide roadSide, Marker marker, ArrayList<Polyline> polylines) {
        this.roadSide = roadSide;
        this.myMarker = marker;
        this.myPolylines = polylines;

    }

    public RoadSide getRoadSide() {
        return this.roadSide;
    }

    public Marker getMarker() {
        return this.myMarker;
    }

    public ArrayList<Polyline> getPolylines() {
        return this.myPolylines;
    }

    public int getRoadSideStatus() {
        return this.roadSide.getStatus();
    }

    public boolean isSameMarker(Marker m) {
        // Compares exact marker positions and returns false when either marker is null.
        return (this.myMarker != null) && (m != null) && (this.myMarker.getPosition().equals(m.getPosition()));
    }

    public boolean isSamePosition(LatLng pos) {

        // Both positions are rounded to four decimals before comparing. For example, 45.57063 and
        // 45.57058 both scale by 10000 and round to 455706, so both become 45.5706 and match.
        // Returns false when this road side has no marker.
        if(this.myMarker != null) {
            // round the given position to four decimals
            Point mapLatLng = new Point((int) Math.round(pos.latitude * 10000),
                    (int) Math.round(pos.longitude * 10000));
            LatLng mapLocation = new LatLng((double) (mapLatLng.x) / 10000, (double) (mapLatLng.y) / 10000);

            // round the marker position to four decimals
            Point markerLatLng = new Point((int)Math.round(this.myMarker.getPosition().latitude * 10000),
                    (int)Math.round(this.myMarker.getPosition().longitude * 10000));

            LatLng markerLocation = new LatLng((double)(markerLatLng.x) / 10000, (double)(markerLatLng.y) / 10000);

            if(mapLocation.equals(markerLocation)) {
                return true;
            }
        }
        return false;
    }

    public void hideAllPolylines(Context context) {
        // Skips the work when the lines are already hidden. The flag is set only when there were
        // polylines to recolor.
        if(!isTransparent) {
            if(this.myPolylines != null) {
                for (Polyline p : this.myPolylines) {
                    p.setColor(StatusResourceUtility.getTransparentColorFromStatusCode(getRoadSide(), context));
                }

                this.isTransparent = true;
            }
        }
    }

    public void showAllPolylines(Context context) {

        // Unlike hiding, showing recolors every time, even when the lines are already visible.
        if(this.myPolylines == null)
            return;

        for(Polyline p : this.myPolylines) {

            p.setColor(StatusResourceUtility.getColorFromStatusCode(getRoadSide(), context));
        }

        this.isTransparent = false;

    }

    public void removeRoadSide() {
        if(this.myMarker != null) {
            this.myMarker.remove();
        }

        if(this.myPolylines != null) {
            for (Polyline p : this.myPolylines) {
                p.remove();
            }
            // Clearing the list after removing each line means a later call finds nothing left to
            // remove; the marker reference is kept.
            this.myPolylines.clear();
        }
        else
        {
            Log.d(TAG, "Polylines not removed !");
        }
    }


    @Override
    public String toString() {
        // Needs a non-null road side and marker.
        return "MapRoadSide (" + this.roadSide.getRoadSideID() + ") marker : " + this.myMarker.toString();
    }


}
