/*
 * Checks the app's rules directly on objects built from JSON: status colours, marker icons and
 * texts in each map mode, and which dates a road side reports. It also covers parceling, the local
 * favorites database, the survey's waiting period, notification ids and the API client's callbacks
 * for failures and odd answers. roadSide builds each road side by parsing JSON shaped like the
 * API's with a Gson that uses the JSON's date pattern and a GeoJSON adapter. Its dates are given
 * in days from now, so rules about the present hold whenever the test runs. FailureRecorder
 * collects which of the six write calls reported a failure.
 */
package com.sydador.infoneige.laval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;

import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.controller.SurveyController;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.services.ApiClient;
import com.sydador.infoneige.laval.utilities.AppPreferences;
import com.sydador.infoneige.laval.utilities.NotificationUtility;
import com.sydador.infoneige.laval.utilities.StatusResourceUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The rules the jobs rest on: status colours, road side dates, the local favorites, the survey's
 * timing, notification ids and the API client's answers.
 */
public class RulesTest extends AppTestBase {

    /**
     * One day in milliseconds, 86,400,000, written as a long product so it cannot overflow.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(GeoJSONObject.class, (JsonDeserializer<GeoJSONObject>) (json, type, context) -> {
                try {
                    return GeoJSON.parse(new JSONObject(json.toString()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).create();

    /** A road side as the API sends it; dates are days from now, null for none. */
    static RoadSide roadSide(int status, int oldStatus, Integer plannedStartDays, boolean alternateParking,
                                     int alternateStatus, Integer alternateStartDays) {
        // The planned end is always one day after the planned start, the replanned dates are
        // always 5 and 6 days ahead, and alternateParking is sent as 1 or 0. The geometry has two
        // line segments and a centre point. For example, roadSide(2, 0, 2, false, 10, 2) gives
        // status 2, a planned start in two days and an end in three, no alternate parking,
        // alternate status 10 and an alternate start in two days.
        return GSON.fromJson("{\"roadSideID\":\"1\",\"roadStatus\":" + status + ",\"oldRoadStatus\":" + oldStatus
                + ",\"datePlannedStart\":" + date(plannedStartDays) + ",\"datePlannedEnd\":" + date(plannedStartDays == null ? null : plannedStartDays + 1)
                + ",\"dateReplannedStart\":" + date(5) + ",\"dateReplannedEnd\":" + date(6)
                + ",\"alternateParking\":" + (alternateParking ? 1 : 0) + ",\"alternateParkingStatus\":" + alternateStatus
                + ",\"alternateParkingDatePlannedStart\":" + date(alternateStartDays)
                + ",\"geoPoints\":{\"type\":\"MultiLineString\",\"coordinates\":[[[-73.75,45.54],[-73.75,45.55]],[[-73.74,45.54],[-73.74,45.55]]]}"
                + ",\"center\":{\"type\":\"Point\",\"coordinates\":[-73.75,45.545]}}", RoadSide.class);
    }

    /**
     * Formats now plus the given number of days in the JSON's pattern and quotes it, or returns
     * the bare JSON null. For example, -1 gives yesterday at the current time of day.
     */
    private static String date(Integer days) {
        return days == null ? "null" : "\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + days * DAY)) + "\"";
    }

    /**
     * Checks both the resolved colour value and the marker drawable id for the road side in the
     * current map mode.
     */
    private static void assertStatus(int colorId, int markerId, RoadSide roadSide) {
        assertEquals(app().getColor(colorId), StatusResourceUtility.getColorFromStatusCode(roadSide, app()));
        assertEquals(markerId, StatusResourceUtility.getMarkerIconFromRoadSide(roadSide));
    }

    @Test
    public void alternateParkingModeColoursFollowSupportThenStatusThenStartTime() {
        // MapMode is a shared singleton, so each test that depends on the mode sets it first.
        MapMode.getInstance().value = MapMode.MapModeItems.ALTERNATE_PARKING;
        // Support is checked first: without support, the colour is activated even with status 10,
        // and with support, status 10 gives disabled. Status 2 with the alternate start two days
        // ahead gives planned, while a start yesterday or no start at all gives activated.
        assertStatus(R.color.alternate_parking_activated, R.drawable.dot_marker_alternate_parking_enable, roadSide(2, 0, 2, false, 10, 2));
        assertStatus(R.color.alternate_parking_disabled, R.drawable.dot_marker_alternate_parking_disabled, roadSide(2, 0, 2, true, 10, 2));
        assertStatus(R.color.alternate_parking_planned, R.drawable.dot_marker_alternate_parking_planned, roadSide(1, 0, null, true, 2, 2));
        assertStatus(R.color.alternate_parking_activated, R.drawable.dot_marker_alternate_parking_enable, roadSide(1, 0, null, true, 2, -1));
        assertStatus(R.color.alternate_parking_activated, R.drawable.dot_marker_alternate_parking_enable, roadSide(1, 0, null, true, 2, null));
        assertEquals(app().getColor(R.color.alternate_parking_planned_transparent),
                StatusResourceUtility.getTransparentColorFromStatusCode(roadSide(1, 0, null, true, 2, 2), app()));
    }

    @Test
    public void snowRemovalModeColoursAndTextsFollowThePlannedStatusAndItsStart() {
        MapMode.getInstance().value = MapMode.MapModeItems.SNOW_REMOVAL;
        // A planned road side whose start is ahead is scheduled and orange. Once the start has
        // passed, or when there is no start date, it is in progress and red.
        RoadSide ahead = roadSide(RoadSide.Status.PLANNED, 0, 2, true, 10, null);
        assertStatus(R.color.street_scheduled, R.drawable.dot_marker_orange, ahead);
        assertEquals(app().getString(R.string.legend_planned), StatusResourceUtility.getStatusStringFromRoadSide(ahead, app()));
        RoadSide started = roadSide(RoadSide.Status.PLANNED, 0, -1, true, 10, null);
        assertStatus(R.color.street_in_progress, R.drawable.dot_marker_red, started);
        assertEquals(app().getString(R.string.legend_inprogress), StatusResourceUtility.getStatusStringFromRoadSide(started, app()));
        assertStatus(R.color.street_in_progress, R.drawable.dot_marker_red, roadSide(RoadSide.Status.PLANNED, 0, null, true, 10, null));
        // A cleared road side shows no operation in green, even though its planned start has
        // passed.
        RoadSide cleared = roadSide(RoadSide.Status.CLEARED, 0, -1, true, 10, null);
        assertStatus(R.color.street_no_operation, R.drawable.dot_marker_green, cleared);
        assertEquals(app().getString(R.string.legend_no_operation), StatusResourceUtility.getStatusStringFromRoadSide(cleared, app()));
        assertEquals(app().getColor(R.color.street_no_operation_transparent), StatusResourceUtility.getTransparentColorFromStatusCode(cleared, app()));

        // The darker colour divides each channel by ten with integer division, so a channel of 250
        // becomes 25.
        int color = app().getColor(R.color.street_scheduled);
        assertEquals(Color.rgb(Color.red(color) / 10, Color.green(color) / 10, Color.blue(color) / 10),
                StatusResourceUtility.getDarkerColorFromStatusCode(ahead, app()));
    }

    @Test
    public void aReplannedRoadSideUsesItsReplannedDatesAlsoOnceInProgress() {
        // A road side uses its replanned dates, 5 and 6 days ahead, when its status is REPLANNED
        // or when it is IN_PROGRESS with REPLANNED as its old status. In progress after PLANNED
        // keeps the planned dates, 1 and 2 days ahead.
        RoadSide replanned = roadSide(RoadSide.Status.REPLANNED, RoadSide.Status.PLANNED, 1, false, 10, null);
        RoadSide inProgressAfterReplanning = roadSide(RoadSide.Status.IN_PROGRESS, RoadSide.Status.REPLANNED, 1, false, 10, null);
        RoadSide inProgressAsPlanned = roadSide(RoadSide.Status.IN_PROGRESS, RoadSide.Status.PLANNED, 1, false, 10, null);
        assertDaysAhead(5, replanned.getStartDate());
        assertDaysAhead(6, replanned.getEndDate());
        assertDaysAhead(5, inProgressAfterReplanning.getStartDate());
        assertDaysAhead(6, inProgressAfterReplanning.getEndDate());
        assertDaysAhead(1, inProgressAsPlanned.getStartDate());
        assertDaysAhead(2, inProgressAsPlanned.getEndDate());
    }

    /**
     * The five-second tolerance covers the time between building and checking, and the
     * milliseconds lost because dates are written to the second.
     */
    private static void assertDaysAhead(int days, Date date) {
        assertEquals(System.currentTimeMillis() + days * DAY, date.getTime(), 5000);
    }

    @Test
    public void aRoadSideKeepsItsFieldsDatesAndLinesThroughAParcel() {
        RoadSide original = roadSide(RoadSide.Status.REPLANNED, RoadSide.Status.PLANNED, 1, true, 2, 3);
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading; otherwise the creator would read
        // from the end of what was written.
        parcel.setDataPosition(0);
        RoadSide copy = RoadSide.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isSameRoadSide(original));
        assertEquals(original.getStatus(), copy.getStatus());
        assertEquals(original.getOldRoadStatus(), copy.getOldRoadStatus());
        assertEquals(original.getAlternateParkingSupported(), copy.getAlternateParkingSupported());
        assertEquals(original.getAlternateParkingStatus(), copy.getAlternateParkingStatus());
        assertEquals(original.getStartDate(), copy.getStartDate());
        assertEquals(original.getAlternateParkingStartTime(), copy.getAlternateParkingStartTime());
        // GeoJSON stores longitude first, so the pair [-73.74, 45.55] becomes the LatLng (45.55,
        // -73.74).
        assertEquals(2, copy.getCoordinates().size());
        assertEquals(new LatLng(45.55, -73.74), copy.getCoordinates().get(1).get(1));
        assertEquals(new LatLng(45.545, -73.75), copy.getMiddleCoordinate());
    }

    @Test
    public void aLocalFavoriteIsNotifiedUntilUpdatedAndKeepsItsFlagWhenStoredAgain() {
        DBHelper helper = DBHelper.getInstance(app());
        RoadSide favorite = roadSide(1, 0, null, false, 10, null);
        // A newly inserted favorite is marked as notified. updateFavorite with false clears that
        // flag, and inserting the same road side again keeps the cleared flag without adding a
        // second row, as the size of one shows.
        helper.insertFavorite(favorite);
        assertTrue(helper.isFavorite("1"));
        assertTrue(helper.isFavoriteNotified("1"));
        helper.updateFavorite(favorite, false);
        helper.insertFavorite(favorite);
        assertFalse(helper.isFavoriteNotified("1"));
        assertEquals(1, helper.getFavorites().size());
        // After removal, both the favorite lookup and the notified lookup for the id are false.
        helper.removeFavorite(favorite);
        assertFalse(helper.isFavorite("1"));
        assertFalse(helper.isFavoriteNotified("1"));

        // After the file is deleted, the shared helper writes to a new one.
        helper.deleteDatabase();
        // The shared helper must recreate the InfoNeige database file on the next write.
        helper.insertFavorite(favorite);
        assertTrue(app().getDatabasePath("InfoNeige").exists());
    }

    @Test
    public void aDismissedSurveyIsAskedAgainOnlyAfterFourteenDays() {
        // The activity is built but not set up, since it only serves as the controller's context.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).get();
        AppPreferences prefs = new AppPreferences(app());
        // A dismissal 13 days old is left as it was, with the same action and timestamp, because
        // fourteen days have not yet passed.
        prefs.setLaunchCount(3);
        long recent = System.currentTimeMillis() - 13 * DAY;
        prefs.setSurveyUserAction(SurveyController.UserAction.DISMISSED_SURVEY);
        prefs.setSurveyUserActionDate(recent);
        new SurveyController(activity).setupSurveyPrompt();
        assertEquals(SurveyController.UserAction.DISMISSED_SURVEY, prefs.getSurveyUserAction());
        assertEquals(recent, prefs.getSurveyUserActionDate());

        // A remind-later choice 15 days old is reset to NO_ACTION with a date of 0.
        prefs.setSurveyUserAction(SurveyController.UserAction.REMIND_ME_LATER);
        prefs.setSurveyUserActionDate(System.currentTimeMillis() - 15 * DAY);
        new SurveyController(activity).setupSurveyPrompt();
        // Finished before the prompt's 15 s wait ends, so the prompt itself never shows.
        activity.finish();
        assertEquals(SurveyController.UserAction.NO_ACTION, prefs.getSurveyUserAction());
        assertEquals(0, prefs.getSurveyUserActionDate());
    }

    @Test
    public void notificationIdsCountUpAndAnEmptyTokenIsIgnored() {
        // In a fresh app the id counter starts at 1 and goes up by one on each call.
        assertEquals(1, NotificationUtility.generateNotificationID(app()));
        assertEquals(2, NotificationUtility.generateNotificationID(app()));
        // Saving an empty token is ignored, so the stored registration id read back is unchanged.
        new NotificationUtility(app()).saveRegistrationID("");
        assertEquals("", com.sydador.infoneige.laval.model.UserModel.getRegistrationID(app()));
    }

    @Test
    public void aNetworkFailureReachesEveryCarAndFavoriteListener() throws Exception {
        // Against an unreachable server, each of the six write calls must reach its own failure
        // callback. The set comparison ignores the order in which the callbacks arrive.
        useUnreachableServer();
        ApiClient client = ApiClient.getInstance(app());
        RoadSide roadSide = roadSide(1, 0, null, false, 10, null);
        FailureRecorder recorder = new FailureRecorder();
        client.parkCarOnRoadSide(roadSide, recorder);
        client.unparkCarOnRoadSide(roadSide, recorder);
        client.addFavorite(roadSide, recorder);
        client.removeFavorite(roadSide, recorder);
        client.disableFavoriteNotification(roadSide, recorder);
        client.enableFavoriteNotification(roadSide, recorder);
        waitFor(() -> recorder.failures.size() == 6);
        assertEquals(new HashSet<>(Arrays.asList("park", "unpark", "add", "remove", "disable", "enable")),
                new HashSet<>(recorder.failures));
    }

    /**
     * One object serves all six listener interfaces: the success callbacks do nothing, and each
     * failure callback adds its own tag to the list.
     */
    private static class FailureRecorder implements ApiClient.ParkCarListener, ApiClient.UnparkCarListener,
            ApiClient.AddFavoriteListener, ApiClient.RemoveFavoriteListener,
            ApiClient.DisableFavoriteNotificationListener, ApiClient.EnableFavoriteNotificationListener {
        final List<String> failures = new ArrayList<>();

        @Override
        public void onCarParked(RoadSide roadSide) {
        }

        @Override
        public void onCarParkFailed() {
            failures.add("park");
        }

        @Override
        public void onCarUnparked() {
        }

        @Override
        public void onCarUnparkFailed() {
            failures.add("unpark");
        }

        @Override
        public void onAddedFavorite(RoadSide roadSide) {
        }

        @Override
        public void onAddedFavoriteFailed() {
            failures.add("add");
        }

        @Override
        public void onRemovedFavorite(RoadSide roadSide) {
        }

        @Override
        public void onRemovedFavoriteFailed() {
            failures.add("remove");
        }

        @Override
        public void onDisabledFavoriteNotification(RoadSide roadSide) {
        }

        @Override
        public void onDisabledFavoriteNotificationFailed() {
            failures.add("disable");
        }

        @Override
        public void onEnabledFavoriteNotification(RoadSide roadSide) {
        }

        @Override
        public void onEnabledFavoriteNotificationFailed() {
            failures.add("enable");
        }
    }

    @Test
    public void theApiClientReportsMissingPositionsUnknownRoadSidesAndRefusedCalls() throws Exception {
        // Slot 0 holds the near-location failure, slot 1 the unknown-id answer, slot 2 road side
        // 1004, and slot 3 the parking result.
        final Object[] answers = new Object[4];
        ApiClient client = ApiClient.getInstance(app());
        // At (0, 0) the call returns null and calls the failure callback before returning, since
        // slot 0 is checked right after with no wait.
        assertNull(client.getRoadSidesNearLocation(new LatLng(0, 0), new ApiClient.RoadSidesLoadingListener() {
            @Override
            public void onRoadSidesLoaded(java.util.List<RoadSide> roadSides) {
            }

            @Override
            public void onRoadSidesLoadingFailed() {
                answers[0] = "failed";
            }
        }));
        assertEquals("failed", answers[0]);

        client.getRoadSideForRoadSideID("9999", new ApiClient.RoadSideIdListener() {
            @Override
            public void onRoadSideIdRetrieved(RoadSide roadSide) {
                // An unknown id reaches the success callback with a null road side, which is
                // recorded as none.
                answers[1] = roadSide == null ? "none" : roadSide;
            }

            @Override
            public void onRoadSideIdRetrievalFailed() {
            }
        });
        client.getRoadSideForRoadSideID("1004", new ApiClient.RoadSideIdListener() {
            @Override
            public void onRoadSideIdRetrieved(RoadSide roadSide) {
                answers[2] = roadSide;
            }

            @Override
            public void onRoadSideIdRetrievalFailed() {
            }
        });
        // After sign-in, parking on an id the server does not know is refused through
        // onCarParkFailed.
        signInWithFavorites();
        RoadSide unknown = new RoadSide();
        unknown.setRoadSideID("9999");
        client.parkCarOnRoadSide(unknown, new ApiClient.ParkCarListener() {
            @Override
            public void onCarParked(RoadSide roadSide) {
                answers[3] = "parked";
            }

            @Override
            public void onCarParkFailed() {
                answers[3] = "refused";
            }
        });
        // A single wait covers the three answers that come back from the server.
        waitFor(() -> answers[1] != null && answers[2] != null && answers[3] != null);
        assertEquals("none", answers[1]);
        RoadSide replanned = (RoadSide) answers[2];
        // Road side 1004 from the server is a replanned one with two coordinate lines, and its
        // start date is its replanned start from the server data.
        assertEquals(2, replanned.getCoordinates().size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2027-01-05 19:00:00"), replanned.getStartDate());
        assertEquals("refused", answers[3]);
    }
}
