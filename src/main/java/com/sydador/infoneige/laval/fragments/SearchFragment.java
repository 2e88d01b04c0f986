/*
 * Shows place search results in a RecyclerView that the host slides in and out with show and hide.
 * The places list is the only data source of the inline adapter. showPlaces swaps its contents,
 * filling it either from the DBHelper search history or from Places autocomplete. Picking a row
 * runs onPlaceSelected, which fetches the position for a suggestion that lacks one; selectPlace
 * then stores the place in the history and calls the listener. show and hide read rootView, so
 * onCreateView must have run before either is called.
 */
package com.sydador.infoneige.laval.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.sydador.infoneige.laval.InfoNeige;
import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.model.CustomPlace;
import com.sydador.infoneige.laval.viewHolders.PlaceSuggestionViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The search list that slides in over the map: the place suggestions for the query, or the
 * search history when the query is empty. A picked place is stored in the history and its
 * position handed to the listener.
 */
public class SearchFragment extends Fragment {

    private static final String TAG = "SearchFragment";
    /**
     * In milliseconds; show and hide both use it.
     */
    private static final int ANIMATION_DURATION = 300;

    public interface SearchItemInteractionListener {
        void onSearchItemSelected(LatLng location);
    }

    private View rootView;
    private SearchItemInteractionListener itemInteractionListener;
    /**
     * Cleared and refilled in place by showPlaces, so the adapter always reads the same list
     * object.
     */
    private final ArrayList<CustomPlace> places = new ArrayList<>();
    private RecyclerView.Adapter<PlaceSuggestionViewHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<PlaceSuggestionViewHolder>() {
            @Override
            public PlaceSuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The click listener is attached once per holder and reads holder.place at tap
                // time. After a rebind it therefore reports the place currently shown in that row.
                final PlaceSuggestionViewHolder holder = new PlaceSuggestionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.place_suggestion_row, parent, false));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPlaceSelected(holder.place);
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(PlaceSuggestionViewHolder holder, int position) {
                CustomPlace place = places.get(position);
                holder.setPlace(place);
                holder.title.setText(place.getTitle());
                holder.subtitle.setText(place.getSubtitle());
            }

            @Override
            public int getItemCount() {
                return places.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The list starts on the search history, the same content shown for an empty query.
        showPlaces(DBHelper.getInstance(getContext()).getSearchHistory());
        return rootView;
    }

    /**
     * The listener may stay null; selectPlace checks for null before calling it.
     */
    public void setItemInteractionListener(SearchItemInteractionListener listener) {
        this.itemInteractionListener = listener;
    }

    /**
     * Slides the list in from the top; the listener follows the animation.
     */
    public void show(Animator.AnimatorListener listener) {
        rootView.setVisibility(View.VISIBLE);
        // Slides from one view height above to the resting place. getHeight is 0 until the view
        // has been laid out, and in that case the list appears without a visible slide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, -rootView.getHeight(), 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Slides the list out to the top and hides it.
     */
    public void hide() {
        // Visibility becomes GONE only when the slide ends, so the list stays visible while it
        // moves up.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, 0, -rootView.getHeight());
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Lists the search history for an empty query, else the place suggestions for the query,
     * biased to the given bounds.
     */
    public void guessLocation(String query, LatLngBounds bounds) {
        if (TextUtils.isEmpty(query)) {
            showPlaces(DBHelper.getInstance(getContext()).getSearchHistory());
            return;
        }
        // A location bias favours results inside the given bounds but does not exclude results
        // outside them.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(RectangularBounds.newInstance(bounds))
                .setSessionToken(InfoNeige.googleApiController.getPlacesAutocompleteSessionToken())
                .setQuery(query)
                .build();
        // Once the predictions arrive, they replace the list. On failure the list is left as it
        // was and only a debug log line is written.
        InfoNeige.googleApiController.getPlacesClient().findAutocompletePredictions(request)
                .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                        ArrayList<CustomPlace> suggestions = new ArrayList<>();
                        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                            // The position is only known once the place is picked.
                            suggestions.add(new CustomPlace(prediction.getPlaceId(), prediction.getPrimaryText(null).toString(),
                                    prediction.getSecondaryText(null).toString(), 0, 0));
                        }
                        showPlaces(suggestions);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "Place suggestions failed : " + e.getMessage());
                    }
                });
    }

    /**
     * Copies into the field list rather than replacing it, because the adapter reads places
     * directly.
     */
    private void showPlaces(ArrayList<CustomPlace> newPlaces) {
        places.clear();
        places.addAll(newPlaces);
        adapter.notifyDataSetChanged();
    }

    private void onPlaceSelected(final CustomPlace place) {
        // A place from the history already has its position.
        if (place.getLatitude() != 0 || place.getLongitude() != 0) {
            selectPlace(place);
            return;
        }
        // Only LAT_LNG is requested, the one value a suggestion lacks. For example, a suggestion
        // built with 0, 0 fails the test above and is fetched here; after setPosition it goes to
        // selectPlace just like a history item.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(place.getPlaceId(), Arrays.asList(Place.Field.LAT_LNG));
        InfoNeige.googleApiController.getPlacesClient().fetchPlace(request)
                .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                    @Override
                    public void onSuccess(FetchPlaceResponse response) {
                        LatLng position = response.getPlace().getLatLng();
                        // The position is set on the same object, so the suggestion now carries
                        // its coordinates into the history row.
                        place.setPosition(position.latitude, position.longitude);
                        selectPlace(place);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "Place details failed : " + e.getMessage());
                    }
                });
    }

    private void selectPlace(CustomPlace place) {
        // Every pick is written to the history, including picks made from the history itself.
        DBHelper.getInstance(getContext()).insertSearchHistoryItem(place);
        if (itemInteractionListener != null) {
            itemInteractionListener.onSearchItemSelected(new LatLng(place.getLatitude(), place.getLongitude()));
        }
    }
}
