/*
 * Decides how a road side is shown for the current map mode: a colour, a transparent colour, a
 * darker shade, a marker drawable or a status label, plus small ripple and drawable helpers. Each
 * status method reads the shared MapMode singleton and the results of getTimeStatus and
 * getAlternateParkingTimeStatus, which compare the current time with a start time. The colour,
 * transparent colour and marker methods walk the same decision tree, so a change to one should be
 * copied to the others and to the favorites card text. isBoroughIncluded tests a code against the
 * fixed BOROUGH_TO_DISPLAY list.
 */
package com.sydador.infoneige.laval.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.RoadSide;

import java.util.Calendar;

public class StatusResourceUtility {

    /**
     * Borough codes checked by isBoroughIncluded; order does not matter because the whole array is
     * scanned.
     */
    public static final int[] BOROUGH_TO_DISPLAY = new int[]{66,10,9,4,61};

    /**
     * Alternate parking mode checks, in order: alternate parking unsupported, DISABLED, start still
     * ahead, else activated. Other modes look only at PLANNED and whether its start is ahead;
     * reordering these checks changes which colour wins.
     */
    public static int getColorFromStatusCode(RoadSide data, Context context)
    {
        int opStatus = data.getStatus();
        int altStatus = data.getAlternateParkingStatus();
        boolean altParkingAllowed = data.getAlternateParkingSupported() == 1;
        // The mode comes from the shared singleton, so the same road side can get a different
        // colour after the user switches modes.
        int mapMode = MapMode.getInstance().value;
        // Both time statuses are computed up front, though each branch reads at most one of them;
        // each call reads the clock.
        int timeStatus = getTimeStatus( data );
        int altTimeStatus = getAlternateParkingTimeStatus( data );

        if( mapMode == MapMode.MapModeItems.ALTERNATE_PARKING ){
            // Any supported flag other than 1, including 0, gets the activated colour, the same as
            // an alternate parking period under way.
            if(!altParkingAllowed){
                return  context.getResources().getColor( R.color.alternate_parking_activated );
            }
            if(altStatus == RoadSide.AlternateParkingStatus.DISABLED) {
                return context.getResources().getColor( R.color.alternate_parking_disabled );
            }
            // Example: alternate parking starting at 18:00 and checked at 17:00 gives BEFORE and
            // the planned colour; at 18:00 or later, or with a null start (UNDEFINED), it falls
            // through to activated.
            if( altTimeStatus == TimeStatus.BEFORE ){
                return context.getResources().getColor( R.color.alternate_parking_planned );
            }
            return  context.getResources().getColor( R.color.alternate_parking_activated );
        }else if( opStatus == RoadSide.Status.PLANNED ) {
            // Only BEFORE selects the scheduled colour, so a PLANNED road side with a null start
            // date (UNDEFINED) is coloured as in progress.
            return timeStatus == TimeStatus.BEFORE ? context.getResources().getColor( R.color.street_scheduled ) : context.getResources().getColor( R.color.street_in_progress );
        }else{
            return context.getResources().getColor( R.color.street_no_operation );
        }
    }

    /**
     * Scales each channel of the status colour to 10 percent, e.g. red 200, green 100, blue 50
     * becomes 20, 10, 5; Color.rgb makes the result fully opaque whatever the source alpha was.
     */
    public static int getDarkerColorFromStatusCode( RoadSide data, Context context )
    {
        int color = getColorFromStatusCode(data, context);
        int red = Color.red(color) ;
        int blue = Color.blue(color);
        int green = Color.green(color);
        return Color.rgb((int) (red * 0.10F), (int) (green * 0.10F), (int) (blue * 0.10F));
    }

    /**
     * Same decision tree as getColorFromStatusCode, mapped to the transparent colour resources;
     * change both together so fill and overlay agree.
     */
    public static int getTransparentColorFromStatusCode(RoadSide data, Context context )
    {
        int opStatus = data.getStatus();
        int altStatus = data.getAlternateParkingStatus();
        boolean altParkingAllowed = data.getAlternateParkingSupported() == 1;
        int mapMode = MapMode.getInstance().value;
        int timeStatus = getTimeStatus( data );
        int altTimeStatus = getAlternateParkingTimeStatus( data );

        if( mapMode == MapMode.MapModeItems.ALTERNATE_PARKING ){
            if(!altParkingAllowed){
                return  context.getResources().getColor( R.color.alternate_parking_activated_transparent );
            }
            if(altStatus == RoadSide.AlternateParkingStatus.DISABLED) {
                return context.getResources().getColor( R.color.alternate_parking_disabled_transparent );
            }
            if( altTimeStatus == TimeStatus.BEFORE ){
                return context.getResources().getColor( R.color.alternate_parking_planned_transparent );
            }
            return  context.getResources().getColor( R.color.alternate_parking_activated_transparent );
        }else if( opStatus == RoadSide.Status.PLANNED ) {
            return timeStatus == TimeStatus.BEFORE ? context.getResources().getColor( R.color.street_scheduled_transparent ) : context.getResources().getColor( R.color.street_in_progress_transparent );
        }else{
            return context.getResources().getColor( R.color.street_no_operation_transparent );
        }
    }

    /**
     * Ignores map mode and alternate parking; only PLANNED yields planned or in progress.
     */
    public static String getStatusStringFromRoadSide(RoadSide data, Context context)
    {
        int opStatus = data.getStatus();
        int timeStatus = getTimeStatus( data );

        if( opStatus == RoadSide.Status.PLANNED ) {
            // A null start date gives UNDEFINED, which reads as in progress, not planned.
            return timeStatus == TimeStatus.BEFORE ? context.getString(R.string.legend_planned) : context.getString(R.string.legend_inprogress);
        }else{
            return context.getString(R.string.legend_no_operation);
        }

    }

    /**
     * Same decision tree as getColorFromStatusCode, returning a drawable resource id; outside
     * alternate parking, orange marks a scheduled operation, red one under way and green none.
     */
    public static int getMarkerIconFromRoadSide(RoadSide data){
        int opStatus = data.getStatus();
        int altStatus = data.getAlternateParkingStatus();
        boolean altParkingAllowed = data.getAlternateParkingSupported() == 1;
        int mapMode = MapMode.getInstance().value;
        int timeStatus = getTimeStatus( data );
        int altTimeStatus = getAlternateParkingTimeStatus( data );

        if( mapMode == MapMode.MapModeItems.ALTERNATE_PARKING ){
            if(!altParkingAllowed){
                return R.drawable.dot_marker_alternate_parking_enable;
            }
            if(altStatus == RoadSide.AlternateParkingStatus.DISABLED) {
                return R.drawable.dot_marker_alternate_parking_disabled;
            }
            if( altTimeStatus == TimeStatus.BEFORE ){
                return R.drawable.dot_marker_alternate_parking_planned;
            }
            return R.drawable.dot_marker_alternate_parking_enable;
        }else if( opStatus == RoadSide.Status.PLANNED ) {
            return timeStatus == TimeStatus.BEFORE ? R.drawable.dot_marker_orange : R.drawable.dot_marker_red ;
        }else{
            return R.drawable.dot_marker_green;
        }
    }

    /**
     * Scans the whole array without stopping early and returns true if any entry equals codeId; an
     * unlisted code gives false.
     */
    public static boolean isBoroughIncluded( int codeId ){
        boolean isIncluded = false;
        for( int i = 0; i < BOROUGH_TO_DISPLAY.length; i++ ){
            if( BOROUGH_TO_DISPLAY[i] == codeId ){
                isIncluded = true;
            }
        }
        return isIncluded;
    }

    /**
     * RippleDrawable needs API 21 or later; with no mask layer the ripple is drawn over the flat
     * normalColor fill.
     */
    public static RippleDrawable getPressedColorRippleDrawable(int normalColor, int pressedColor) {
        return new RippleDrawable(getPressedColorSelector(pressedColor), getColorDrawableFromColor(normalColor), null);
    }

    /**
     * The single empty state set matches every view state, so the ripple colour is pressedColor
     * whatever state the view is in.
     */
    public static ColorStateList getPressedColorSelector(int pressedColor){
        return new ColorStateList(
                new int[][]{new int[]{}},//Ripple
                new int[]{pressedColor}
        );
    }

    public static ColorDrawable getColorDrawableFromColor(int color){
        return new ColorDrawable(color);
    }

    /**
     * Reads the start date only, not the end date, so anything that has started reports BETWEEN.
     * Example: start 08:00, now 07:30 gives BEFORE; now 09:00 gives BETWEEN.
     */
    public static int getTimeStatus( RoadSide data ) {
        if( data.getStartDate() == null )
            return TimeStatus.UNDEFINED;
        return Calendar.getInstance().getTimeInMillis() < data.getStartDate().getTime() ? TimeStatus.BEFORE : TimeStatus.BETWEEN;
    }

    /**
     * Same rule as getTimeStatus, applied to the alternate parking start time; a null start gives
     * UNDEFINED.
     */
    public static int getAlternateParkingTimeStatus( RoadSide data ) {
        if(data.getAlternateParkingStartTime() == null)
            return TimeStatus.UNDEFINED;
        return Calendar.getInstance().getTimeInMillis() < data.getAlternateParkingStartTime().getTime() ? TimeStatus.BEFORE : TimeStatus.BETWEEN;
    }

    public static int getParkingPin( ) {
        return R.drawable.pin_parking;
    }

    /**
     * Plain int codes returned by the two time methods; UNDEFINED stands for a missing start time.
     */
    public static class TimeStatus{
        public static final int BEFORE = 0;
        public static final int BETWEEN = 1;
        public static final int AFTER = 2;
        public static final int UNDEFINED = -1;
    }
}
