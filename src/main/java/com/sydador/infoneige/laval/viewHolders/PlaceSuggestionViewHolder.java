/*
 * Holds the title and subtitle labels of one place suggestion row together with the CustomPlace it
 * stands for; setPlace only records the place and leaves the labels unchanged.
 */
package com.sydador.infoneige.laval.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.model.CustomPlace;

public class PlaceSuggestionViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null until setPlace is called.
     */
    public CustomPlace place;

    public TextView title;
    public TextView subtitle;



    public PlaceSuggestionViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title_label);
        subtitle = itemView.findViewById(R.id.subtitle_label);
    }

    public void setPlace(CustomPlace place){
        this.place = place;
    }
}
