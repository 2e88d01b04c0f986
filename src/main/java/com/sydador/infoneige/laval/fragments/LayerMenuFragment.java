/*
 * Bottom sheet that lets the user switch the shared MapMode between alternate parking and snow
 * removal with a two-tab layout, and explains the chosen mode. onCreateView inflates the view and
 * lines the tab indicator up with the current MapMode value. It then registers a listener that
 * writes each tab choice back to the MapMode singleton, which passes the change on to whatever
 * listener is registered there. Tab position 0 maps to ALTERNATE_PARKING and position 1 to
 * SNOW_REMOVAL.
 */
package com.sydador.infoneige.laval.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.MapMode.MapModeItems;

public class LayerMenuFragment extends BottomSheetDialogFragment {

    private View rootView;
    TextView layerMenuInfo;
    TabLayout tabLayout;

    public static LayerMenuFragment newInstance(int itemCount) {
        return new LayerMenuFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layer_menu, container, false);

        layerMenuInfo = rootView.findViewById(R.id.layer_menu_info);

        tabLayout = rootView.findViewById(R.id.layer_menu_tab_layout);

        // Only the snow-removal case needs adjusting here, because in every other case the
        // layout's own initial state is kept. The indicator is moved before the tab listener is
        // attached, so this step writes nothing back to MapMode.
        if(MapMode.getInstance().value == MapModeItems.SNOW_REMOVAL) {
            tabLayout.setScrollPosition(1, 0f, true);
            updateInfoText(true);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions other than 0 and 1 match no case and change nothing.
                int position = tab.getPosition();
                switch (position){
                    case 0:
                        // parking mode
                        MapMode.getInstance().setValue(MapModeItems.ALTERNATE_PARKING);
                        updateInfoText(false);
                        break;
                    case 1:
                        // maintenance mode
                        MapMode.getInstance().setValue(MapModeItems.SNOW_REMOVAL);
                        updateInfoText(true);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position){
                    // Reselecting a tab sets the mode again and resets the info text. This branch
                    // sets the string resource as plain text instead of going through
                    // updateInfoText.
                    case 0:
                        // park mode
                        layerMenuInfo.setText(R.string.layer_menu_parking_info);
                        MapMode.getInstance().setValue(MapModeItems.ALTERNATE_PARKING);
                        break;
                    case 1:
                        // maintenance mode
                        layerMenuInfo.setText(R.string.layer_menu_maintenance_info);
                        MapMode.getInstance().setValue(MapModeItems.SNOW_REMOVAL);
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * Loads the maintenance or parking info string, parses it as HTML and shows it. The fragment
     * must be attached, since the resources are reached through getContext().
     */
    private void updateInfoText(boolean isMaintenanceMode){
        // The fromHtml overload that takes a mode exists only from API 24 (N), so older devices
        // use the one-argument form.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            layerMenuInfo.setText(Html.fromHtml(getContext().getResources().getString(isMaintenanceMode
                    ? R.string.layer_menu_maintenance_info
                    : R.string.layer_menu_parking_info), Html.FROM_HTML_MODE_COMPACT));
        }else{
            layerMenuInfo.setText(Html.fromHtml(getContext().getResources().getString(isMaintenanceMode
                    ? R.string.layer_menu_maintenance_info
                    : R.string.layer_menu_parking_info)));
        }
        // LinkMovementMethod makes links in the parsed HTML respond to taps.
        layerMenuInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
