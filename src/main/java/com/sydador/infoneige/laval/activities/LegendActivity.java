/*
 * Builds the legend screen, a fixed list of eight rows in two sections (snow removal statuses and
 * alternate-parking statuses), shown in a ListView through an inline ArrayAdapter. Each row is
 * either a section header with only a name, or an entry with a marker drawable and a description.
 * The adapter tells the two apart by a zero drawable id. The up arrow enabled in onCreate is
 * handled by the shared menu code of BaseAppCompatActivity.
 */
package com.sydador.infoneige.laval.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.model.LegendListItem;

import java.util.ArrayList;

/**
 * Explains each colour and marker of the map, for both map modes.
 */
public class LegendActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legend);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here only because the line before set it as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters: the list shows items exactly in this order, so each header must come
        // right before its own entries.
        ArrayList<LegendListItem> items = new ArrayList<>();
        // Name-only items start a section; getView shows an item as a header when its drawable id
        // is 0.
        items.add(new LegendListItem(R.string.legend_section_snow_removal));
        items.add(new LegendListItem(R.string.legend_planned, R.drawable.dot_marker_orange, R.string.legend_planned_description));
        items.add(new LegendListItem(R.string.legend_inprogress, R.drawable.dot_marker_red, R.string.legend_inprogress_description));
        items.add(new LegendListItem(R.string.legend_no_operation, R.drawable.dot_marker_green, R.string.legend_no_operation_description));
        items.add(new LegendListItem(R.string.legend_section_alternate_parking));
        items.add(new LegendListItem(R.string.legend_alternate_parking_planned, R.drawable.dot_marker_alternate_parking_planned, R.string.legend_alternate_parking_planned_description));
        items.add(new LegendListItem(R.string.legend_alternate_parking_activated, R.drawable.dot_marker_alternate_parking_enable, R.string.legend_alternate_parking_activated_description));
        items.add(new LegendListItem(R.string.legend_alternate_parking_disabled, R.drawable.dot_marker_alternate_parking_disabled, R.string.legend_alternate_parking_disabled_description));

        ((ListView) findViewById(R.id.legend_listview)).setAdapter(new ArrayAdapter<LegendListItem>(this, 0, items) {
            // The resource 0 given to the ArrayAdapter constructor is never used, because this
            // override inflates legend_list_item itself. A non-null convertView is a recycled row
            // and is reused as it is.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.legend_list_item, parent, false);
                }
                LegendListItem item = getItem(position);
                // A section header has only its name: no marker and no description.
                boolean isSection = item.drawableResourceId == 0;
                ImageView image = convertView.findViewById(R.id.legend_item_image);
                TextView description = convertView.findViewById(R.id.legend_item_description);
                ((TextView) convertView.findViewById(R.id.legend_item_name)).setText(item.stringResourceId);
                // Visibility is set in both directions because a recycled view may come from the
                // other kind of row. Without the VISIBLE branch, an entry that reuses a header's
                // view would stay without its marker and description.
                image.setVisibility(isSection ? View.GONE : View.VISIBLE);
                description.setVisibility(isSection ? View.GONE : View.VISIBLE);
                if (!isSection) {
                    image.setImageResource(item.drawableResourceId);
                    description.setText(item.descriptionResourceId);
                }
                return convertView;
            }
        });
    }
}
