/*
 * Feeds the info screen's ListView with rows made of an icon and a label. Row taps go to a
 * ClickListener as positions, so the caller maps each position back to its own list of items.
 */
package com.sydador.infoneige.laval.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.model.SupportListItem;

import java.util.ArrayList;

/**
 * Rows of the info screen: an icon and a label each; a tap reports the row's position.
 */
public class InfoListAdapter extends BaseAdapter {

    /**
     * Receives the position of the tapped row in the items list.
     */
    public interface ClickListener {
        void onClickSupportItem(int position);
    }

    private Context context;
    private ArrayList<SupportListItem> items;
    private ClickListener listener;

    public InfoListAdapter(Context context, ArrayList<SupportListItem> items, ClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SupportListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final so the click listener created below can capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.info_list_item, parent, false);
        }
        // The icon and the label are both set on every bind, so nothing stays from a recycled
        // row's earlier item.
        SupportListItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.info_item_icon)).setImageResource(item.iconResourceId);
        ((TextView) convertView.findViewById(R.id.info_item_label)).setText(item.stringResourceId);
        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickSupportItem(position);
            }
        });
        return convertView;
    }
}
