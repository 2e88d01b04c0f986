/*
 * Models one side of a road segment and its snow-clearing state: Gson fills it from JSON, Android
 * components pass it as a Parcelable, and a favorites cursor can partly rebuild it. The status and
 * oldRoadStatus codes from the nested Status class decide which of the planned or replanned date
 * pairs getStartDate and getEndDate report. The private no-parking checks compare the current time
 * against the same pairs. Geometry arrives as GeoJSON objects, which getCoordinates and
 * getMiddleCoordinate turn into Google Maps LatLng values.
 */
package com.sydador.infoneige.laval.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Parcel;
import android.os.Parcelable;

import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.MultiLineString;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Position;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sydador.infoneige.laval.utilities.AppConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RoadSide implements Parcelable {

    /**
     * Column names read by FavoriteRoadSidesCursorWrapper; they must match the favorites table
     * columns. Both streetOn and streetName are filled from the street column.
     */
    public static final String COLUMN_ROADSIDE_ID = "roadSideId";
    public static final String COLUMN_ROADSIDE_STREET_ON = "street";
    public static final String COLUMN_ROADSIDE_STREET_FROM = "streetFrom";
    public static final String COLUMN_ROADSIDE_STREET_TO = "streetTo";

    @Expose
    @SerializedName("roadSideID")
    private String roadSideID;

    @Expose
    @SerializedName("alternateParking")
    private int alternateParkingSupported;

    @Expose
    @SerializedName("alternateParkingStatus")
    private int alternateParkingStatus;

    @Expose
    @SerializedName("streetOn")
    private String streetOn;

    @Expose
    @SerializedName("streetFrom")
    private String streetFrom;

    @Expose
    @SerializedName("streetTo")
    private String streetTo;

    @Expose
    @SerializedName("startAddress")
    private String startAddress;

    @Expose
    @SerializedName("endAddress")
    private String endAddress;

    @Expose
    @SerializedName("orientation")
    private String orientation;

    @Expose
    @SerializedName("streetName")
    private String streetName;

    @Expose
    @SerializedName("lienF")
    private String link;

    @Expose
    @SerializedName("borough")
    private String borough;

    @Expose
    @SerializedName("type")
    private String streetType;

    /**
     * Carries no Gson annotations; within this class it is only assigned when rebuilt from a
     * Parcel, so instances built by the cursor wrapper keep 0.
     */
    private int trafficOrientation;

    @Expose
    @SerializedName("roadStatus")
    private int status;

    @Expose
    @SerializedName("oldRoadStatus")
    private int oldRoadStatus;

    @Expose
    @SerializedName("datePlannedStart")
    private Date plannedDateStart;

    @Expose
    @SerializedName("datePlannedEnd")
    private Date plannedDatedEnd;

    @Expose
    @SerializedName("dateReplannedStart")
    private Date replannedDateStart;

    @Expose
    @SerializedName("dateReplannedEnd")
    private Date replannedDateEnd;

    @Expose
    @SerializedName("alternateParkingDatePlannedStart")
    private Date alternateParkingStartTime;

    @Expose
    @SerializedName("alternateParkingDatePlannedEnd")
    private Date alternateParkingEndTime;

    @Expose
    @SerializedName("geoPoints")
    private GeoJSONObject geopoints;

    @Expose
    @SerializedName("center")
    private GeoJSONObject center;

    /**
     * Codes compared against status and oldRoadStatus. The date getters and no-parking checks act
     * only on PLANNED, REPLANNED and IN_PROGRESS. A status of 0 on a default-constructed instance
     * reads as SNOWED.
     */
    public static class Status {
        public static final int SNOWED = 0;
        public static final int CLEARED = 1;
        public static final int PLANNED = 2;
        public static final int REPLANNED = 3;
        public static final int WILL_BE_REPLANNED = 4;
        public static final int IN_PROGRESS = 5;
        public static final int PENDING = 6;
        public static final int NO_PARKING = 7;
        public static final int NO_STATUS = 10;
        public static final int UNKNOWN = 99;
    }

    public static class AlternateParkingStatus {
        public static final int ENABLED = 2;
        public static final int DISABLED = 10;
    }

    public RoadSide() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since the parcel carries no
     * field names. Inserting, removing or reordering a read here without the same change there
     * shifts every later value, for example reading an int where a string was written.
     */
    protected RoadSide(Parcel in) {
        roadSideID = in.readString();
        alternateParkingStatus = in.readInt();
        alternateParkingSupported = in.readInt();
        streetOn = in.readString();
        streetFrom = in.readString();
        streetTo = in.readString();
        startAddress = in.readString();
        endAddress = in.readString();
        orientation = in.readString();
        streetName = in.readString();
        link = in.readString();
        borough = in.readString();
        streetType = in.readString();
        trafficOrientation = in.readInt();
        status = in.readInt();
        oldRoadStatus = in.readInt();
        plannedDateStart = (Date)in.readSerializable();
        plannedDatedEnd = (Date)in.readSerializable();
        replannedDateStart = (Date)in.readSerializable();
        replannedDateEnd = (Date)in.readSerializable();
        alternateParkingStartTime = (Date)in.readSerializable();
        alternateParkingEndTime = (Date)in.readSerializable();
        // The GeoJSON objects are themselves parcelled, so their class loader is passed to find
        // the concrete geometry class when reading them back.
        geopoints = in.readParcelable(GeoJSONObject.class.getClassLoader());
        center = in.readParcelable(GeoJSONObject.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel, such as the extra that
     * newIntent attaches.
     */
    public static final Creator<RoadSide> CREATOR = new Creator<RoadSide>() {
        @Override
        public RoadSide createFromParcel(Parcel in) {
            return new RoadSide(in);
        }

        @Override
        public RoadSide[] newArray(int size) {
            return new RoadSide[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor; note that the two
        // alternate-parking ints come right after the ID in both places, with status before
        // supported.
        dest.writeString(roadSideID);
        dest.writeInt(alternateParkingStatus);
        dest.writeInt(alternateParkingSupported);
        dest.writeString(streetOn);
        dest.writeString(streetFrom);
        dest.writeString(streetTo);
        dest.writeString(startAddress);
        dest.writeString(endAddress);
        dest.writeString(orientation);
        dest.writeString(streetName);
        dest.writeString(link);
        dest.writeString(borough);
        dest.writeString(streetType);
        dest.writeInt(trafficOrientation);
        dest.writeInt(status);
        dest.writeInt(oldRoadStatus);
        dest.writeSerializable(plannedDateStart);
        dest.writeSerializable(plannedDatedEnd);
        dest.writeSerializable(replannedDateStart);
        dest.writeSerializable(replannedDateEnd);
        dest.writeSerializable(alternateParkingStartTime);
        dest.writeSerializable(alternateParkingEndTime);
        dest.writeParcelable(geopoints, flags);
        dest.writeParcelable(center, flags);
    }

    /**
     * packageContext is not used; the extras are keyed TAG_ROADSIDE and TAG_IS_CAR_ROADSIDE, and
     * receivers must read these same keys.
     */
    public Intent newIntent(Context packageContext, String action, Boolean isCarRoadSide) {
        Intent i = new Intent(action);
        i.putExtra(AppConstants.TAG_ROADSIDE, this);
        i.putExtra(AppConstants.TAG_IS_CAR_ROADSIDE, isCarRoadSide);
        return i;
    }

    /**
     * Matches by roadSideID alone, so two instances with different statuses still count as the
     * same. This instance's ID must be non-null or the call throws.
     */
    public boolean isSameRoadSide(RoadSide roadSide) {
        return this.roadSideID.equals(roadSide.getRoadSideID());
    }

    public String getRoadSideID() {
        return roadSideID;
    }

    public int getAlternateParkingStatus() {
        return alternateParkingStatus;
    }

    public int getAlternateParkingSupported() {
        return alternateParkingSupported;
    }

    public void setRoadSideID(String roadSideID) {
        this.roadSideID = roadSideID;
    }

    public String getStreetOn() { return streetOn; }

    public String getStreetFrom() { return streetFrom; }

    public String getStreetTo() { return streetTo; }

    public String getStartAddress() { return startAddress; }

    public String getEndAddress() { return endAddress; }

    public String getOrientation() { return orientation; }

    /**
     * Upper-cases only the first character and leaves the rest untouched, e.g. "de la Concorde"
     * becomes "De la Concorde". A one-character name is returned as stored, and a null name
     * becomes an empty string, so callers never get null here.
     */
    public String getStreetName() {
        String name = "";

        if (this.streetName != null) {
            name = this.streetName;

            if (this.streetName.length() > 1) {
                name = name.substring(0, 1).toUpperCase() + name.substring(1);
            }
        }

        return name;
    }

    public String getLink() {
        return link;
    }

    public String getBorough() {
        return borough;
    }

    public String getStreetType() {
        return streetType;
    }

    public int getTrafficOrientation() {
        return trafficOrientation;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOldRoadStatus() {
        return oldRoadStatus;
    }

    public void setOldRoadStatus(int oldRoadStatus) {
        this.oldRoadStatus = oldRoadStatus;
    }

    /**
     * Chooses the start date from status. REPLANNED gives replannedDateStart, and IN_PROGRESS
     * gives replannedDateStart only when oldRoadStatus is REPLANNED. Every other case, including
     * IN_PROGRESS after PLANNED, gives plannedDateStart. The result can be null when the chosen
     * date is absent.
     */
    public Date getStartDate() {
        Date planed = this.plannedDateStart;
        if (this.status == Status.REPLANNED) {
            planed = this.replannedDateStart;
        } else if (this.status == Status.IN_PROGRESS) {
            if (this.oldRoadStatus != Status.PLANNED && this.oldRoadStatus == Status.REPLANNED)
                planed = this.replannedDateStart;
        }
        return planed;
    }

    /**
     * Mirrors getStartDate for end dates, so a change to one selection rule should be made in both
     * to keep the displayed range consistent.
     */
    public Date getEndDate() {
        Date planed = this.plannedDatedEnd;
        if (this.status == Status.REPLANNED) {
            planed = this.replannedDateEnd;
        } else if (this.status == Status.IN_PROGRESS) {
            if (this.oldRoadStatus != Status.PLANNED && this.oldRoadStatus == Status.REPLANNED)
                planed = this.replannedDateEnd;
        }
        return planed;
    }
    public Date getAlternateParkingStartTime() {
        return alternateParkingStartTime;
    }

    public Date getAlternateParkingEndTime() { return alternateParkingEndTime; }

    /**
     * Assumes center is a GeoJSON Point; any other geometry type makes the cast throw, and a null
     * center throws as well.
     */
    public LatLng getMiddleCoordinate() {
        Point pMiddleCoordinate = (Point) center;
        return new LatLng(pMiddleCoordinate.getPosition().getLatitude(), pMiddleCoordinate.getPosition().getLongitude());
    }

    /**
     * Flattens the geometry into one LatLng list per line, keeping point order. For example, a
     * MultiLineString with three and two positions gives two lists of sizes three and two.
     * Geometry that is neither LineString nor MultiLineString yields an empty outer list.
     */
    public List<List<LatLng>> getCoordinates() {
        List<List<LatLng>> coordinates = new ArrayList<>();
        ArrayList<LineString> lineStrings = convertGeoPointstToLineStrings();
        for (LineString lineString : lineStrings) {
            List<LatLng> latlngs = new ArrayList<>();
            List<Position> positions = lineString.getPositions();
            for (Position position : positions) {
                latlngs.add(new LatLng(position.getLatitude(), position.getLongitude()));
            }
            coordinates.add(latlngs);
        }

        return coordinates;
    }

    /*
        Functions
     */

    private Date dateForSQLDate(String sqlDateString) {
        // Falls back to the current time, not null, when the string is empty or does not match the
        // pattern, so a caller cannot tell a missing date from now. Parsing uses the device
        // default locale and time zone.
        Date date = new Date();
        if (!sqlDateString.isEmpty()) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            try {
                date = df.parse(sqlDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Branches on the GeoJSON type string, so geopoints must be non-null; any other type adds
     * nothing.
     */
    private ArrayList<LineString> convertGeoPointstToLineStrings() {
        ArrayList<LineString> lineStrings = new ArrayList<>();
        if (geopoints.getType().equals("LineString")) {
            lineStrings.add((LineString) this.geopoints);
        } else if (geopoints.getType().equals("MultiLineString")) {
            for (LineString lineString : ((MultiLineString) this.geopoints).getLineStrings()) {
                lineStrings.add(lineString);
            }
        }

        return lineStrings;
    }

    /**
     * Both bounds are strict, so a time exactly at the start or end counts as outside. Statuses
     * other than PLANNED and REPLANNED always give false. The matching date pair must be non-null,
     * or Date.after throws.
     */
    private boolean checkIfDuringNoParkingTime(int roadSideStatus) {
        boolean duringNoParkingTime = false;
        Date now = new Date();
        if (roadSideStatus == Status.PLANNED) {
            duringNoParkingTime = now.after(this.plannedDateStart) && now.before(this.plannedDatedEnd);
        } else if (roadSideStatus == Status.REPLANNED) {
            duringNoParkingTime = now.after(this.replannedDateStart) && now.before(this.replannedDateEnd);
        }
        return duringNoParkingTime;
    }

    /**
     * True only strictly after the end of the pair matching the status; any other status gives
     * false.
     */
    private boolean checkIfAfterNoParkingTime(int roadSideStatus) {
        boolean afterNoParkingTime = false;
        Date now = new Date();
        if (roadSideStatus == Status.PLANNED) {
            afterNoParkingTime = now.after(this.plannedDatedEnd);
        } else if (roadSideStatus == Status.REPLANNED) {
            afterNoParkingTime = now.after(this.replannedDateEnd);
        }
        return afterNoParkingTime;
    }


    public void setBorough(String borough) {
        this.borough = borough;
    }


    /**
     * Static Functions
     */

    public static Date addHoursToDate(Date date, int hours) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR, hours);
            return calendar.getTime();
        }
        return null;
    }

    @Override
    public String toString() {
        // Returns a fixed label, so logs and adapters cannot tell instances apart through it.
        return "Roadside";
    }

    /**
     * Wraps a favorites cursor. Each method below moves the cursor, so its position afterwards is
     * not where the caller left it.
     */
    public static class FavoriteRoadSidesCursorWrapper extends CursorWrapper {

        public FavoriteRoadSidesCursorWrapper(Cursor cursor) {
            super(cursor);
        }

        /**
         * Leaves the cursor at index and reads the ID column as an int, while getAllItems reads
         * the same column as a string.
         */
        public int getItemIdAt (int index) {
            this.moveToPosition(index);
            return getInt(getColumnIndex(COLUMN_ROADSIDE_ID));
        }

        /**
         * Builds partial instances with only the ID and street names set. Status stays 0, and
         * dates and geometry stay null, so calling getCoordinates or getMiddleCoordinate on these
         * throws.
         */
        public ArrayList<RoadSide> getAllItems() {
            ArrayList<RoadSide> data = new ArrayList<>();
            // Rewinds first so every row is read regardless of prior position; on an empty cursor
            // the loop never runs and an empty list is returned.
            this.moveToFirst();
            for (int i = 0; i < this.getCount(); i++) {
                RoadSide roadSide = new RoadSide();
                roadSide.roadSideID = getString(getColumnIndex(COLUMN_ROADSIDE_ID));
                roadSide.streetOn = getString(getColumnIndex(COLUMN_ROADSIDE_STREET_ON));
                roadSide.streetFrom = getString(getColumnIndex(COLUMN_ROADSIDE_STREET_FROM));
                roadSide.streetTo = getString(getColumnIndex(COLUMN_ROADSIDE_STREET_TO));
                roadSide.streetName = getString(getColumnIndex(COLUMN_ROADSIDE_STREET_ON));
                data.add(roadSide);
                this.moveToNext();
            }
            return data;
        }

        /**
         * Scans every row without stopping at the first match, so the cursor always ends past the
         * last row. Duplicate rows still give true, and a null argument never matches.
         */
        public boolean isFavorite(String roadsideID) {
            this.moveToFirst();
            boolean isFavorite = false;
            for (int i = 0; i < this.getCount(); i++) {
                String currentRoadsideID = getString(getColumnIndex(COLUMN_ROADSIDE_ID));
                if (currentRoadsideID.equals(roadsideID))
                    isFavorite = true;
                this.moveToNext();
            }
            return isFavorite;
        }
    }
}
