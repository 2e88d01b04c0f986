/*
 * Sends usage events to App Center Analytics. The search, selection, parking and favorite methods
 * build a map of string properties keyed by the names in EventKeys and track it under one event
 * name. The 311 call, towing call and email events send only their name. All methods are static
 * and hold no state between calls.
 */
package com.sydador.infoneige.laval.utilities;

import com.google.android.gms.maps.model.LatLng;
import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {

    /**
     * Logs a road side search with the searched and the user's location.
     */
    public static void logRoadSideQuery(LatLng searchLocation,
                                        LatLng userLocation) {


        // A missing user location is sent as 0,0 so the property is always present; searchLocation
        // has no such fallback and must be non-null.
        if (userLocation == null) {
            userLocation = new LatLng(0, 0);
        }

        Map<String, String> searchMap = new HashMap<String, String>();
        // Coordinates are sent as LatLng.toString text, for example "lat/lng: (45.6,-73.7)", not
        // as separate numeric properties.
        searchMap.put(EventKeys.Search.searchLocationKeyString, searchLocation.toString());
        searchMap.put(EventKeys.Search.userLocationKey, userLocation.toString());

        Analytics.trackEvent(EventKeys.Search.searchKey, searchMap);
    }

    /**
     * Logs selection of Road ID
     */
    public static void logSelectedRoadWithID(String roadID) {

        Map<String, String> log = new HashMap<String, String>();
        // The road id is passed through unchanged under RoadID, the same property name the parked
        // and favorite events use.
        log.put(EventKeys.RoadSelection.roadIDKey, roadID);
        Analytics.trackEvent(EventKeys.RoadSelection.roadSelectionKey, log);
    }

    /**
     * Logs park with road ID
     */
    public static void logParkedRoadWithID(String id) {

        Map<String, String> log = new HashMap<String, String>();
        log.put(EventKeys.ParkedRoad.roadIDKey, id);
        Analytics.trackEvent(EventKeys.ParkedRoad.parkedRoadKey, log);

    }

    /**
     * Same shape as the selection and parking events: one RoadID property, tracked under the
     * Favorite event name.
     */
    public static void logFavoriteWithID(String id) {

        Map<String, String> log = new HashMap<String, String>();
        log.put(EventKeys.Favorite.roadIDKey, id);
        Analytics.trackEvent(EventKeys.Favorite.favoriteKey, log);

    }

    /**
     * Tracked with the event name only and no property map.
     */
    public static void log311Call() {
        Analytics.trackEvent(EventKeys.Call.callKey);
    }

    public static void logTowingCall() { Analytics.trackEvent(EventKeys.Call.towingKey);}

    public static void logEmail() {
        Analytics.trackEvent(EventKeys.Email.emailKey);
    }


    /**
     * Each nested class groups one event name with its property keys; the three road events share
     * the RoadID property name, while Search uses its own two location keys.
     */
    static class EventKeys {

        static class Email {
            static String emailKey = "Email";
        }

        static class Call {
            static String callKey = "Call311";
            static String towingKey = "CallTowing";
        }

        static class Search {
            static String searchKey = "Search";
            static String searchLocationKeyString = "SearchLocation";
            static String userLocationKey = "UserLocation";

        }

        static class RoadSelection {
            static String roadSelectionKey = "RoadSelection";
            static String roadIDKey = "RoadID";
        }

        static class ParkedRoad {
            static String parkedRoadKey = "ParkedRoad";
            static String roadIDKey = "RoadID";
        }

        static class Favorite {
            static String favoriteKey = "Favorite";
            static String roadIDKey = "RoadID";
        }

    }

}
