/* Stand-in for the Google Places SDK: the Places client.
 * Runs in place of the real Places service on this machine: it answers from places.json
 * (a list of places in Laval, Québec) instead of asking Google's servers. */
package com.google.android.libraries.places.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

/** A {@link PlacesClient} over the places listed in places.json. */
final class LocalPlacesClient implements PlacesClient {

    private static final int MAX_PREDICTIONS = 5;

    private final List<Place> places = load();

    /**
     * Predicts the places where every word of the query appears in the name or the address
     * (ignoring case and accents): those inside the bias bounds first, then the others by
     * distance to the bounds' centre; at most five.
     */
    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<String> words = words(request.getQuery());
        List<Place> matches = new ArrayList<>();
        for (Place place : places) {
            if (!words.isEmpty() && containsAll(place, words)) matches.add(place);
        }
        if (request.getLocationBias() instanceof RectangularBounds) {
            RectangularBounds bias = (RectangularBounds) request.getLocationBias();
            sortByBias(matches, new LatLngBounds(bias.getSouthwest(), bias.getNortheast()));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : matches.subList(0, Math.min(MAX_PREDICTIONS, matches.size()))) {
            predictions.add(new AutocompletePrediction(place.getId(), place.getName(), place.getAddress(),
                    ranges(place.getName(), words), ranges(place.getAddress(), words)));
        }
        return Task.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
    }

    /** The place with the request's id, with only the requested fields; fails for an unknown id. */
    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place place : places) {
            if (place.getId().equals(request.getPlaceId())) {
                List<Place.Field> fields = request.getPlaceFields();
                Place answer = new Place(
                        fields.contains(Place.Field.ID) ? place.getId() : null,
                        fields.contains(Place.Field.NAME) ? place.getName() : null,
                        fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null,
                        fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null);
                return Task.forResult(FetchPlaceResponse.newInstance(answer));
            }
        }
        return Task.forException(new Exception("Unknown place id: " + request.getPlaceId()));
    }

    private static boolean containsAll(Place place, List<String> words) {
        String name = fold(place.getName());
        String address = fold(place.getAddress());
        for (String word : words) {
            if (!name.contains(word) && !address.contains(word)) return false;
        }
        return true;
    }

    /** The {start, end} range of the first occurrence of each word in text. */
    private static List<int[]> ranges(String text, List<String> words) {
        String folded = fold(text);
        List<int[]> ranges = new ArrayList<>();
        for (String word : words) {
            int start = folded.indexOf(word);
            if (start >= 0) ranges.add(new int[]{start, start + word.length()});
        }
        return ranges;
    }

    private static void sortByBias(List<Place> matches, final LatLngBounds bounds) {
        final LatLng center = bounds.getCenter();
        Collections.sort(matches, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                boolean aInside = bounds.contains(a.getLatLng());
                boolean bInside = bounds.contains(b.getLatLng());
                if (aInside != bInside) return aInside ? -1 : 1;
                return Double.compare(distance(center, a.getLatLng()), distance(center, b.getLatLng()));
            }
        });
    }

    /** Distance in degrees of latitude (equirectangular; plenty within a city). */
    private static double distance(LatLng from, LatLng to) {
        double dLat = to.latitude - from.latitude;
        double dLng = (to.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));
        return Math.sqrt(dLat * dLat + dLng * dLng);
    }

    private static List<String> words(String query) {
        List<String> words = new ArrayList<>();
        if (query == null) return words;
        for (String word : fold(query).split("\\s+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    /** Lower case without accents, one character for one, so indexes match the original text. */
    private static String fold(String text) {
        StringBuilder folded = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            String decomposed = Normalizer.normalize(String.valueOf(text.charAt(i)), Normalizer.Form.NFD);
            folded.append(Character.toLowerCase(decomposed.charAt(0)));
        }
        return folded.toString();
    }

    private static List<Place> load() {
        InputStream in = LocalPlacesClient.class.getResourceAsStream("/places.json");
        if (in == null) throw new IllegalStateException("places.json is not on the class path");
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray array = new JSONArray(scanner.useDelimiter("\\A").next());
            List<Place> places = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                places.add(new Place(item.getString("id"), item.getString("name"), item.getString("address"),
                        new LatLng(item.getDouble("latitude"), item.getDouble("longitude"))));
            }
            return places;
        } catch (JSONException e) {
            throw new IllegalStateException("places.json is not valid", e);
        }
    }
}
