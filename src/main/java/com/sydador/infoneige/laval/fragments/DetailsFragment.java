/*
 * Shows a details panel for one road side selected on the map. From it the user can park or unpark
 * the car there, mark the road side as a favorite, toggle notifications for a favorite and open
 * the legend. GoogleMapController drives the panel through the delegate callbacks:
 * onShowRoadSideDetails stores the road side, fills the fields and fades the panel in, and
 * onHideRoadSideDetails fades it out. Search, resume and API callbacks call update, which reloads
 * the stored road side by ID from the controller and redraws it. The tabs write the shared MapMode
 * singleton, and popuplateFields reads that mode to choose which status, dates and times to show.
 * Favorite and notification changes go through ApiClient asynchronously, and their success
 * listeners write the result to the local DBHelper before redrawing.
 */
package com.sydador.infoneige.laval.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.activities.LegendActivity;
import com.sydador.infoneige.laval.controller.GoogleMapController;
import com.sydador.infoneige.laval.controller.PopupController;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.MapMode.MapModeItems;
import com.sydador.infoneige.laval.model.MapRoadSide;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.network.NetworkConnectivity;
import com.sydador.infoneige.laval.services.ApiClient;
import com.sydador.infoneige.laval.utilities.EventLogger;
import com.sydador.infoneige.laval.utilities.StatusResourceUtility;
import com.sydador.infoneige.laval.utilities.StatusResourceUtility.TimeStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DetailsFragment extends Fragment
        implements
            View.OnClickListener,
            GoogleMapController.SearchDelegate,
            GoogleMapController.RoadSideDetailsDelegate {

    private static final String TAG = "DetailsFragment";

    /**
     * Root of the inflated layout. show and hide animate it, and every snackbar in this class is
     * anchored on it.
     */
    private View rootView;

    private FrameLayout topContainer;

    private RelativeLayout bottomContainer;

    private Button parkButton;

    private ImageButton legendButton;

    private ImageButton favoriteButton;

    private ImageButton subscribeNotifButton;

    /**
     * Shown in place of the notification button when the displayed road side is a favorite and
     * also holds the parked car.
     */
    public ImageView parkedCarImage;

    private TextView streetNameLabel;

    private TextView statusLabel;

    private TextView dateLabel;

    private TextView timeLabel;

    private TextView streetStartEndLabel;

    /**
     * Road side currently displayed. It is null until the first onShowRoadSideDetails, and update
     * can set it back to null when the controller no longer has that ID loaded. Every click
     * handler and update return early while it is null.
     */
    private RoadSide roadSide;

    /**
     * Status color of the current road side, set in popuplateFields and reused there for the park
     * button text and ripple.
     */
    private int color ;

    /**
     * Local favorites store. It is read for the favorite and notification states and written only
     * by the API success listeners.
     */
    private DBHelper helper;

    TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The API listener fields use helper, so it must be set before any favorite or
        // notification request can complete.
        helper = DBHelper.getInstance(getContext());

        // The view is inflated against the container without attaching it; the fragment manager
        // adds it.
        rootView = inflater.inflate(R.layout.fragment_details, container, false);

        // popuplateFields, show and hide dereference these views without checks, so they assume
        // onCreateView has already run.
        topContainer = rootView.findViewById(R.id.details_top_container);
        bottomContainer = rootView.findViewById(R.id.details_bottom_container);

        parkButton = rootView.findViewById(R.id.details_park_button);
        legendButton = rootView.findViewById(R.id.details_legend_button);
        favoriteButton = rootView.findViewById(R.id.details_favorite_button);

        streetNameLabel = rootView.findViewById(R.id.details_street_name_label);
        statusLabel = rootView.findViewById(R.id.details_status_label);
        dateLabel = rootView.findViewById(R.id.details_date_label);
        timeLabel = rootView.findViewById(R.id.details_time_label);
        streetStartEndLabel = rootView.findViewById(R.id.details_street_start_end_label);
        subscribeNotifButton = rootView.findViewById(R.id.subscribe_notification_button);
        parkedCarImage = rootView.findViewById(R.id.parked_car_image);
        tabLayout = rootView.findViewById(R.id.details_frag_tab_layout);
        parkButton.setOnClickListener(this);
        // Unselected means the button offers parking. popuplateFields selects it when the car is
        // parked on the shown road side.
        parkButton.setSelected(false);

        favoriteButton.setOnClickListener(this);
        legendButton.setOnClickListener(this);
        subscribeNotifButton.setOnClickListener(this);

        setTabLayoutListener();

        // A 1 ms fade-out with fill-after hides the panel right away. The buttons are disabled and
        // the park button is invisible until show runs.
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_details);
        fadeOut.setDuration(1);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setFillAfter(true);
        setButtonActivation(false);
        parkButton.setVisibility(View.INVISIBLE);
        rootView.startAnimation(fadeOut);

        return rootView;
    }

    /**
     * Each tab writes its mode into the shared MapMode. Positions other than 0 and 1 change
     * nothing.
     */
    private void setTabLayoutListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 selects alternate parking mode (1), tab 1 regular mode (0)
                switch (tab.getPosition()) {
                    case 0:
                        MapMode.getInstance().setValue(MapModeItems.ALTERNATE_PARKING);
                        break;
                    case 1:
                        MapMode.getInstance().setValue(MapModeItems.SNOW_REMOVAL);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselection repeats the same write, so tapping the current tab sets the mode again.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        MapMode.getInstance().setValue(MapModeItems.ALTERNATE_PARKING);
                        break;
                    case 1:
                        MapMode.getInstance().setValue(MapModeItems.SNOW_REMOVAL);
                        break;
                }
            }
        });
    }

    /**
     * Changes the favorite, park and legend buttons together. The notification button is not
     * touched here; popuplateFields controls it through visibility instead.
     */
    private void setButtonActivation(boolean active) {
        favoriteButton.setEnabled(active);
        favoriteButton.setClickable(active);
        parkButton.setEnabled(active);
        parkButton.setClickable(active);
        legendButton.setEnabled(active);
        legendButton.setClickable(active);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes with the controller's latest data for the shown road side. Nothing happens if
        // no road side has been shown yet.
        update();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration on the controller singleton lasts from attach to detach, when onDetach
        // removes it.
        GoogleMapController.getInstance(getActivity()).registerListener(this);
    }

    @Override
    public void onShowRoadSideDetails(RoadSide roadSide, boolean isCarRoadSide) {
        this.roadSide = roadSide;
        popuplateFields(isCarRoadSide);
        show();
    }

    @Override
    public void onHideRoadSideDetails() {
        hide();
    }

    @Override
    public void onUpdateRoadSideDetails() {
        update();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GoogleMapController.getInstance(getActivity()).unregisterListener(this);
    }

    @Override
    public void onSearchStarted() {
    }

    @Override
    public void onSearchFinished() {
        update();
    }

    /**
     * Fills every label, the colors and the button states from roadSide and the current MapMode.
     * Snow removal mode reads the regular status fields, and alternate parking mode reads the
     * alternate parking fields. The caller must make sure roadSide is non-null.
     */
    private void popuplateFields(boolean isCarRoadSide) {

        streetNameLabel.setText(roadSide.getStreetName());
        // The range line needs both addresses to be non-null and non-empty, and it is blanked when
        // both equal "0". A single "0" still prints. Example: "100" and "250" give "100 <to> 250".
        if(roadSide.getStartAddress() != null && roadSide.getEndAddress() != null && !roadSide.getStartAddress().isEmpty() && !roadSide.getEndAddress().isEmpty()
        && !(roadSide.getStartAddress().equals("0") && roadSide.getEndAddress().equals("0"))) {
            streetStartEndLabel.setText(roadSide.getStartAddress() + " " + getString(R.string.details_to) + " " + roadSide.getEndAddress());
        } else {
            streetStartEndLabel.setText("");
        }
        int status = roadSide.getStatus();

        int currentMode = MapMode.getInstance().value;

        // Support counts only when the flag is exactly 1; any other value is treated as
        // unsupported.
        boolean alternateParkingSupported = roadSide.getAlternateParkingSupported() == 1;
        int regularParkingTimeStatus = StatusResourceUtility.getTimeStatus(roadSide);
        int alternateParkingTimeStatus = StatusResourceUtility.getAlternateParkingTimeStatus(roadSide);
        int alternateParkingStatus = roadSide.getAlternateParkingStatus();

        // Computed in both modes but shown only in snow removal mode.
        String statusString = StatusResourceUtility.getStatusStringFromRoadSide(roadSide,getContext());

        if(currentMode == MapModeItems.SNOW_REMOVAL)
            statusLabel.setText(statusString);
        else { //Alternate parking mode
            // In alternate mode, a road side without alternate parking support gets the
            // "activated" text. Among supported ones, a disabled status shows as disabled, and a
            // start still ahead as planned.
            if(!alternateParkingSupported)
                statusLabel.setText(R.string.legend_alternate_parking_activated);
            else {
                if(alternateParkingStatus == RoadSide.AlternateParkingStatus.DISABLED)
                    statusLabel.setText(R.string.legend_alternate_parking_disabled);
                else if(alternateParkingTimeStatus == TimeStatus.BEFORE)
                    statusLabel.setText(R.string.legend_alternate_parking_planned);
                else
                    statusLabel.setText(R.string.legend_alternate_parking_activated);
            }
        }


        SimpleDateFormat formatter;

        // From API 18 on, the skeleton "yyyy MMM dd" is turned into the locale's own field order
        // and separators. Older devices use it as a literal pattern.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            formatter = new SimpleDateFormat(android.text.format.DateFormat
                    .getBestDateTimePattern(Locale.getDefault(), "yyyy MMM dd"));
        } else {
            formatter = new SimpleDateFormat("yyyy MMM dd", Locale.getDefault());
        }

        // 24-hour times such as 14:05, used for every time placed in timeLabel.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // Regular mode shows dates only for a PLANNED status with time status BEFORE or BETWEEN.
        // The time line reads "start to end" when there is an end date. Without one, it reads
        // "from start" when the start is still ahead and "since start" otherwise.
        if(currentMode == MapModeItems.SNOW_REMOVAL && status == RoadSide.Status.PLANNED
                && (regularParkingTimeStatus == TimeStatus.BEFORE || regularParkingTimeStatus == TimeStatus.BETWEEN)){

            Date startDate = roadSide.getStartDate();
            Date endDate = roadSide.getEndDate();

            // A null start date empties dateLabel and timeLabel.
            if (startDate != null ) {
                dateLabel.setText(formatter.format(startDate));
                String timeString = "";
                if (endDate != null) {
                    timeString += format.format(startDate);
                    timeString += " ";
                    timeString += getString(R.string.details_to);
                    timeString += " ";
                    timeString += format.format(endDate);
                } else if (regularParkingTimeStatus == TimeStatus.BEFORE) {
                    timeString += (getString(R.string.details_from));
                    timeString += " ";
                    timeString += format.format(startDate);
                } else {
                    timeString += (getString(R.string.details_since));
                    timeString += " ";
                    timeString += format.format(startDate);
                }
                timeLabel.setText(timeString);
            } else {
                dateLabel.setText("");
                timeLabel.setText("");
            }
        } else if(currentMode == MapModeItems.ALTERNATE_PARKING && alternateParkingSupported && alternateParkingStatus == RoadSide.AlternateParkingStatus.ENABLED && alternateParkingTimeStatus == TimeStatus.BETWEEN) {
            Date alternateStartDate = roadSide.getAlternateParkingStartTime();
            Date alternateEndDate = roadSide.getAlternateParkingEndTime();
            dateLabel.setText(formatter.format(alternateStartDate));

            String timeString = "";
            if (alternateEndDate != null) {
                timeString += format.format(alternateStartDate);
                timeString += " ";
                timeString += getString(R.string.details_to);
                timeString += " ";
                timeString += format.format(alternateEndDate);
            } else {

                    timeString += (getString(R.string.details_since));
                    timeString += " ";
                    timeString += format.format(alternateStartDate);
            }
            timeLabel.setText(timeString);

        } else if(currentMode == MapModeItems.ALTERNATE_PARKING && alternateParkingSupported && alternateParkingStatus == RoadSide.AlternateParkingStatus.ENABLED && alternateParkingTimeStatus == TimeStatus.BEFORE) {
            Date alternateStartDate = roadSide.getAlternateParkingStartTime();
            Date alternateEndDate = roadSide.getAlternateParkingEndTime();
            dateLabel.setText(formatter.format(alternateStartDate));

            String timeString = "";
            if (alternateEndDate != null) {
                timeString += format.format(alternateStartDate);
                timeString += " ";
                timeString += getString(R.string.details_to);
                timeString += " ";
                timeString += format.format(alternateEndDate);
            } else {
                if(alternateParkingTimeStatus == TimeStatus.BEFORE) {
                    timeString += (getString(R.string.details_from));
                    timeString += " ";
                    timeString += format.format(alternateStartDate);
                } else {
                    timeString += (getString(R.string.details_since));
                    timeString += " ";
                    timeString += format.format(alternateStartDate);
                }
            }
            timeLabel.setText(timeString);

        } else if(currentMode == MapModeItems.ALTERNATE_PARKING && alternateParkingSupported && alternateParkingStatus == RoadSide.AlternateParkingStatus.DISABLED  && alternateParkingTimeStatus == TimeStatus.BEFORE) {
            Date alternateStartDate = roadSide.getAlternateParkingStartTime();
            dateLabel.setText(formatter.format(alternateStartDate));

            String timeString = "";

            timeString += (getString(R.string.details_from));
            timeString += " ";
            timeString += format.format(alternateStartDate);

            timeLabel.setText(timeString);
        }

        else {
            // Any other combination clears both labels, for example snow removal with a
            // non-planned status, or an unsupported road side in alternate mode.
            dateLabel.setText("");
            timeLabel.setText("");
        }

        // The color pair comes from the road side's status and sets the ends of the gradients
        // below.
        color = StatusResourceUtility.getColorFromStatusCode(roadSide, getContext());
        int darkerColor = StatusResourceUtility.getDarkerColorFromStatusCode(roadSide, getContext());

        // Gradient spans 2.2 container widths
        int linearWidth = (int) (topContainer.getWidth() * 2.2);

        // The width is read at call time, so a container not yet laid out gives 0. Example: a 400
        // px container gives an 880 px gradient from color to darkerColor, repeated across the
        // shape.
        ShapeDrawable topShape = new ShapeDrawable(new RectShape());
        LinearGradient topGradient = new LinearGradient(0.f, 0.f, linearWidth, 0.f,
                color, darkerColor, Shader.TileMode.REPEAT);
        topShape.getPaint().setShader(topGradient);
        // The containers themselves get the flat status color.
        topContainer.setBackgroundColor(color);

        ShapeDrawable bottomShape = new ShapeDrawable(new RectShape());
        LinearGradient bottomGradient = new LinearGradient(0.f, 0.f, linearWidth, 0.f,
                color, darkerColor, Shader.TileMode.REPEAT);
        bottomShape.getPaint().setShader(bottomGradient);
        bottomContainer.setBackgroundColor(color);



        // onClickParkButton disables the button while a save is pending. A failed save, or a save
        // that reports a road side, calls update, which comes back here and enables it again.
        parkButton.setEnabled(true);
        parkButton.setSelected(isCarRoadSide);

        // Selected means the car is already parked here, so the button reads unpark and the next
        // tap removes the park marker.
        String parkButtonTxt = parkButton.isSelected() ? getString(R.string.details_unpark_button_txt) :
                getString(R.string.details_park_button_txt);

        parkButton.setText(parkButtonTxt);

        // Selected buttons use the status color for their text; unselected ones use white.
        int textColor = parkButton.isSelected() ? color :
                getResources().getColor(R.color.white);

        parkButton.setTextColor(textColor);

        // The ripple uses a pressed-color selector built from the status color over the selector
        // drawable. Before API 21 the button keeps its layout background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            parkButton.setBackground(new RippleDrawable(StatusResourceUtility.getPressedColorSelector(color)
                    , getResources().getDrawable(R.drawable.park_button_background_selector), null));
        }

        // The favorite state decides what shows. A favorite holding the car shows the car image. A
        // favorite without the car shows the notification toggle, selected from the stored flag. A
        // non-favorite shows neither.
        Boolean isFavorite = helper.isFavorite(roadSide.getRoadSideID());

        favoriteButton.setSelected(isFavorite);

        if (isFavorite) {
            if(isCarRoadSide) {
                subscribeNotifButton.setVisibility(View.GONE);
                parkedCarImage.setVisibility(View.VISIBLE);
            }
            else {
                parkedCarImage.setVisibility(View.GONE);
                subscribeNotifButton.setVisibility(View.VISIBLE);
                if (helper.isFavoriteNotified(roadSide.getRoadSideID())) {
                    subscribeNotifButton.setSelected(true);
                } else {
                    subscribeNotifButton.setSelected(false);
                }
            }
        } else {
            subscribeNotifButton.setSelected(false);
            subscribeNotifButton.setVisibility(View.GONE);
            parkedCarImage.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the panel and tabs visible, moves the tab indicator to match MapMode, fades in over
     * 200 ms, then enables the buttons. Callers fill the fields first, as onShowRoadSideDetails
     * does.
     */
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        parkButton.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        // Moves the tab indicator to match the mode without user input. Alternate parking maps to
        // tab 0, and any other value maps to tab 1.
        if(MapMode.getInstance().value == MapModeItems.ALTERNATE_PARKING)
            tabLayout.setScrollPosition(0, 0F, true);
        else
            tabLayout.setScrollPosition(1, 0F, true);

        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_details);
        fadeIn.setDuration(200);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setFillAfter(true);
        rootView.startAnimation(fadeIn);
        setButtonActivation(true);

    }

    public void hide() {
        // The tabs are hidden even without an activity; in that case the fade and the button
        // disabling are skipped. The root view stays VISIBLE and fill-after holds it at the end
        // state of the hide animation.
        tabLayout.setVisibility(View.GONE);
        if (getActivity() == null)
            return;
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_details);
        fadeOut.setDuration(200);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setFillAfter(true);
        setButtonActivation(false);
        rootView.startAnimation(fadeOut);

    }

    /**
     * Reloads the stored road side by its ID from the controller, then redraws it. The parked flag
     * is true only when the parked car's road side has the same ID, compared with equals. Example:
     * the car is on the ID shown, so the button reads unpark. Nothing is redrawn when the lookup
     * returns null.
     */
    private void update() {
        if(roadSide != null && getContext() != null) {
            roadSide = GoogleMapController.getInstance(getActivity()).getLoadedRoadSideById(roadSide.getRoadSideID());
            if (roadSide != null) {
                MapRoadSide mapCar = GoogleMapController.getInstance(getActivity()).itemsController.getParkedCarMapRoadSide();
                if (mapCar != null && mapCar.getRoadSide() != null)
                    popuplateFields(GoogleMapController.getInstance(getActivity()).itemsController.getParkedCarMapRoadSide().getRoadSide().getRoadSideID().equals(roadSide.getRoadSideID()));
                else
                    popuplateFields(false);
            }
        }
    }



    @Override
    public void onClick(View v) {

        // Dispatches by view ID; clicks from any other view are ignored.
        switch (v.getId()) {

            case R.id.details_park_button :
                onClickParkButton();
                break;

            case R.id.details_legend_button :
                onClickLegend();
                break;

            case R.id.details_favorite_button :
                onClickFavorite();
                break;

            case R.id.subscribe_notification_button :
                onClickToggleFavoriteNotification();
                break;

        }

    }

    private void onClickLegend() {
        if(roadSide == null)
            return;
        // The legend receives the road side's status code as the "status" extra. NEW_TASK is set
        // because the activity is started from a plain context.
        Intent intent = new Intent(getContext(), LegendActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("status", roadSide.getStatus());
        getContext().startActivity(intent);

    }

    /**
     * Without a network connection, a popup is shown and nothing changes. Otherwise the button is
     * disabled and a one-time delegate is registered. The controller is then asked to park the car
     * here, or to remove the marker when the button is already selected.
     */
    private void onClickParkButton() {
        if(roadSide == null)
            return;

        if(!NetworkConnectivity.isConnected(getContext())) {
            PopupController.getInstance(getContext()).displayNetworkUnavailablePopUp(getActivity());
            return;
        }

        parkButton.setEnabled(false);
        GoogleMapController.getInstance(getActivity()).registerListener(new GoogleMapController.CarPositionDelegate() {

            @Override
            public void onCarPositionRetrieved(RoadSide roadSide) {
                // Retrieved and updated positions are only logged; the flow ends in the saved or
                // failed callbacks.
                Log.d(TAG, "here");
            }

            @Override
            public void onCarPositionUpdated(RoadSide roadSide) {
                Log.d(TAG, "here");
            }

            @Override
            public void onCarPositionSaved(RoadSide roadSide) {
                // The delegate unregisters itself first, so it handles only the result of this one
                // request.
                GoogleMapController.getInstance(getActivity()).unregisterListener(this);
                // update must be done only if the getContext is not null else it will crash
                if(getContext() != null) {

                    // The first-parking popup appears once; firstParking records that it has been
                    // shown.
                    if(UserModel.isFirstParking(getContext())) {
                        UserModel.firstParking(getContext());
                        PopupController.getInstance(getContext()).showFirstParkingPopup();
                    }

                    // The roadSide checked here is the callback's parameter, which hides the
                    // field; update still reloads the field's road side.
                    if (roadSide != null) {
                        update();

                    }
                }
            }

            @Override
            public void onCarPositionSavingFailed() {
                GoogleMapController.getInstance(getActivity()).unregisterListener(this);
                // update must be done only if the getContext is not null else it will crash
                if(getContext() != null) {
                    // Retry runs the whole park flow again, including the network check. update
                    // then restores the button's state.
                    Snackbar.make(rootView, getString(R.string.alert_parking_error), Snackbar.LENGTH_LONG).setAction(getString(R.string.retry),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onClickParkButton();
                                }
                            }).setActionTextColor(getResources().getColor(R.color.app_main_color)).show();
                    update();

                }
            }

        });
        // The choice follows the selected state from the last redraw, not a fresh lookup of where
        // the car is.
        if(!parkButton.isSelected())
            GoogleMapController.getInstance(getActivity()).itemsController.parkCarOnRoadSide(roadSide);
        else
            GoogleMapController.getInstance(getActivity()).itemsController.unsetParkMarker();

    }

    private void onClickFavorite() {
        if(roadSide == null)
            return;

        // The action follows the button's selected state, which popuplateFields sets from the
        // stored favorite flag.
        if(!favoriteButton.isSelected()) {
            addFavorite(roadSide);

        } else {
            removeFavorite(roadSide);
        }
    }

    private void onClickToggleFavoriteNotification() {
        if(roadSide == null) {
            return;
        }

        // The choice reads the stored notification flag from helper, not the button's selected
        // state.
        if (helper.isFavoriteNotified(roadSide.getRoadSideID())) {
            disableFavoriteNotification(roadSide);
        } else {
            enableFavoriteNotification(roadSide);
        }
    }

    /**
     * A user who is not signed in gets an account created first, and the favorite is added after
     * that. If account creation fails, nothing is added and the failure is reported as for the
     * favorite itself.
     */
    public void addFavorite(final RoadSide roadSide) {
        if(UserModel.isUserSignedIn(getContext()))
             ApiClient.getInstance(getContext()).addFavorite(roadSide, onAddedFavoriteListener);
        else {
            Log.d(TAG, "addFavorite:: User not logged in !");
            // Once the user is created, the same add request and listener are used as for a
            // signed-in user.
            ApiClient.getInstance(getContext()).createUser(getContext(), new ApiClient.CreateUserListener() {

                @Override
                public void onUserCreated() {
                    ApiClient.getInstance(getContext()).addFavorite(roadSide, onAddedFavoriteListener);
                }

                @Override
                public void onUserCreationFailed() {
                    Log.d(TAG, "Error creating user");
                    onAddedFavoriteListener.onAddedFavoriteFailed();
                }
            });
        }
    }

    /**
     * On success the favorite is stored locally and logged as an event. The popup appears only
     * while the fragment is at least STARTED, and it expects the host to be HomeActivity. The
     * panel is redrawn so the favorite and notification controls update.
     */
    ApiClient.AddFavoriteListener onAddedFavoriteListener = new ApiClient.AddFavoriteListener() {
        @Override
        public void onAddedFavorite(final RoadSide roadSide) {
            Log.d(TAG, "Adding favorite succeeded !");
            helper.insertFavorite(roadSide);
            EventLogger.logFavoriteWithID(roadSide.getRoadSideID());
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                ((HomeActivity)getActivity()).showNotificationStateChangePopup(true);
            }
            update();
        }

        @Override
        public void onAddedFavoriteFailed() {
            Log.d(TAG, "Adding favorite failed !");
            // Nothing is shown once the fragment has left its activity.
            if (getContext() == null) return;
            // Retry calls onClickFavorite, which reads the favorite button's state again before
            // choosing to add or remove.
            Snackbar.make(rootView, getString(R.string.alert_add_favorite_error), Snackbar.LENGTH_LONG).setAction(getString(R.string.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickFavorite();
                        }
                    }).setActionTextColor(getResources().getColor(R.color.app_main_color)).show();
        }
    };

    /**
     * For a signed-out user this does nothing and no listener fires.
     */
    public void removeFavorite(final RoadSide roadSide) {
        if(UserModel.isUserSignedIn(getContext()))
             ApiClient.getInstance(getContext()).removeFavorite(roadSide, onRemovedFavoriteListener);
    }

    ApiClient.RemoveFavoriteListener onRemovedFavoriteListener = new ApiClient.RemoveFavoriteListener() {
        @Override
        public void onRemovedFavorite(final RoadSide roadSide) {
            Log.d(TAG, "Removing favorite succeeded !");
            // Removing the local record makes the redraw hide the notification button and the car
            // image.
            helper.removeFavorite(roadSide);
            update();
        }

        @Override
        public void onRemovedFavoriteFailed() {
            // Failure only logs, so the local state and the button stay as they were.
            Log.d(TAG, "Removing favorite failed !");
        }
    };

    /**
     * Signed-out users send no request, so the toggle does nothing for them.
     */
    public void disableFavoriteNotification(final RoadSide roadSide) {
        if (UserModel.isUserSignedIn(getContext())) {
            ApiClient.getInstance(getContext()).disableFavoriteNotification(roadSide, onDisableFavoriteNotificationListener);
        }
    }

    ApiClient.DisableFavoriteNotificationListener onDisableFavoriteNotificationListener = new ApiClient.DisableFavoriteNotificationListener() {
        @Override
        public void onDisabledFavoriteNotification(final RoadSide roadSide) {
            Log.d(TAG, "Disabling favorite notification succeeded !");
            // Stores the flag as off, so the next toggle tap chooses to enable.
            helper.updateFavorite(roadSide, false);
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                ((HomeActivity) getActivity()).showNotificationStateChangePopup(false);
            }

            update();
        }

        @Override
        public void onDisabledFavoriteNotificationFailed() {
            Log.d(TAG, "Disabling favorite notification failed !");
        }
    };

    /**
     * Signed-out users send no request, so the toggle does nothing for them.
     */
    public void enableFavoriteNotification(final RoadSide roadSide) {
        if (UserModel.isUserSignedIn(getContext())) {
            ApiClient.getInstance(getContext()).enableFavoriteNotification(roadSide, onEnableFavoriteNotificationListener);
        }
    }

    ApiClient.EnableFavoriteNotificationListener onEnableFavoriteNotificationListener = new ApiClient.EnableFavoriteNotificationListener() {
        @Override
        public void onEnabledFavoriteNotification(final RoadSide roadSide) {
            Log.d(TAG, "Enabling favorite notification succeeded !");
            // Stores the flag as on, so the next redraw selects the notification button and the
            // next tap chooses to disable.
            helper.updateFavorite(roadSide, true);
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                ((HomeActivity) getActivity()).showNotificationStateChangePopup(true);
            }

            update();
        }

        @Override
        public void onEnabledFavoriteNotificationFailed() {
            // Failure only logs; the stored flag and the button keep their earlier state.
            Log.d(TAG, "Enabling favorite notification failed !");
        }
    };
}
