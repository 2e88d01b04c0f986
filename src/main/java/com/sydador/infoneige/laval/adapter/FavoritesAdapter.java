/*
 * Binds a list of road sides to favorite cards in a RecyclerView. Each card's holder receives the
 * listener, so taps, long presses and the notification button report back through
 * FavoriteCardListener. The adapter itself only creates holders, binds data by position and
 * replaces items.
 */
package com.sydador.infoneige.laval.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.viewHolders.FavoritesViewHolder;

import java.util.ArrayList;

/**
 * One favorite card per road side; taps go to the FavoriteCardListener.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesViewHolder> {

    /**
     * Callbacks for the three card gestures, each given the road side of the card that was
     * touched.
     */
    public interface FavoriteCardListener {
        void onCardClick(RoadSide roadSide);

        void onCardLongPress(RoadSide roadSide);

        void onNotificationButtonClick(RoadSide roadSide);
    }

    private Context context;
    /**
     * Held by reference and edited in place by updateRoadSide.
     */
    private ArrayList<RoadSide> roadSides;
    private FavoriteCardListener listener;

    public FavoritesAdapter(Context context, ArrayList<RoadSide> roadSides, FavoriteCardListener listener) {
        this.context = context;
        this.roadSides = roadSides;
        this.listener = listener;
    }

    @Override
    public FavoritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_favorite, parent, false);
        return new FavoritesViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(FavoritesViewHolder holder, int position) {
        holder.setData(roadSides.get(position));
    }

    @Override
    public int getItemCount() {
        return roadSides.size();
    }

    /**
     * Redraws the card of the road side with the same id.
     */
    public void updateRoadSide(RoadSide roadSide) {
        // Scans every position. If several entries match, each one is replaced and redrawn; if
        // none match, nothing changes. notifyItemChanged rebinds only the card at that position.
        for (int i = 0; i < roadSides.size(); i++) {
            if (roadSides.get(i).isSameRoadSide(roadSide)) {
                roadSides.set(i, roadSide);
                notifyItemChanged(i);
            }
        }
    }
}
