/*
 * Runs the app's main map screen. On create it sends users who have not finished the tutorial to
 * that screen; otherwise it counts the launch, asks the server for settings that may start a
 * survey prompt, and builds the map through the shared GoogleMapController, registering itself as
 * that controller's delegate. Each intent is handled once in onResume, guarded by consumedIntent,
 * which survives recreation through the saved bundle and is reset by onNewIntent. The intent's
 * action can show the parked car, open the favorites screen or clear the survey. Search runs
 * through the action bar SearchView and the SearchFragment, and isSearchOpened decides what back,
 * the home button and the details callbacks do to the four floating map buttons, which slide in
 * and out with animations. When the server returns the user's favorites, they replace the local
 * database copy; this happens on create and on each new intent.
 */
package com.sydador.infoneige.laval.activities;

import android.animation.Animator;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.FirebaseApp;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.sydador.infoneige.laval.InfoNeige;
import com.sydador.infoneige.laval.InfoNeigeConfig;
import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.controller.GoogleMapController;
import com.sydador.infoneige.laval.controller.PopupController;
import com.sydador.infoneige.laval.controller.SurveyController;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.fragments.LayerMenuFragment;
import com.sydador.infoneige.laval.fragments.SearchFragment;
import com.sydador.infoneige.laval.model.AppSettings;
import com.sydador.infoneige.laval.model.MapType;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.model.User;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.network.NetworkConnectivity;
import com.sydador.infoneige.laval.services.ApiClient;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.utilities.AppPreferences;
import com.sydador.infoneige.laval.utilities.NavigationUtils;
import com.sydador.infoneige.laval.utilities.NotificationUtility;
import com.sydador.infoneige.laval.utilities.PermissionManager;
import com.sydador.infoneige.laval.utilities.StatusResourceUtility;

import java.util.ArrayList;

/**
 * The home screen. Shows the map, the map buttons and the search bar.
 */
public class HomeActivity extends BaseAppCompatActivity implements View.OnClickListener,
        SearchFragment.SearchItemInteractionListener, GoogleMapController.SearchDelegate,
        GoogleMapController.RoadSideDetailsDelegate,
        GoogleMapController.CarPositionDelegate, GoogleMapController.RoadSideDrawingDelegate {

    private static final String TAG = "HomeActivity";
    /**
     * Bundle key under which consumedIntent is saved and restored, so a recreated activity does
     * not handle the same intent a second time.
     */
    private final String SAVED_INSTANCE_STATE_CONSUMED_INTENT = "SAVED_INSTANCE_STATE_CONSUMED_INTENT";
    private GoogleMapController mapController;
    private FloatingActionButton mapLayerButton;
    private FloatingActionButton mapParkButton;
    private FloatingActionButton mapLegendButton;
    private FloatingActionButton mapLocalisationButton;
    /**
     * True once processNewIntent has run for the current intent. onNewIntent sets it back to
     * false, and onResume sets it to true before processing, so each intent acts only once across
     * repeated resumes.
     */
    private boolean consumedIntent;
    private PopupWindow notificationPopupWindow = null;
    private ProgressBar progressBar;
    private MenuItem mSearchAction;
    /**
     * Set by openSearchMenu and cleared by closeSearchMenu and the collapse listener. It decides
     * whether back and home close the search, and whether closing the details brings the map
     * buttons back.
     */
    private boolean isSearchOpened = false;
    /**
     * Created while the activity is constructed, so it posts to the main thread. Only the popup
     * auto-close runnable is posted here, and showNotificationStateChangePopup removes any pending
     * one first, so only the newest popup's timer is active.
     */
    private Handler notificationPopupHandler = new Handler();
    private SearchFragment searchFragment;
    private SearchView searchView;
    private RelativeLayout homeLayout;
    private SupportMapFragment mapFragment;
    private Toolbar mToolbar;
    /**
     * Shared instance. Its mode listener is set in onCreate and set back to null in onDestroy, so
     * the shared object stops referring to this activity once it is destroyed.
     */
    private MapType mapType = MapType.getInstance();

    /**
     * OnCreate method.
     * Sets up the map, the type of map, the current user's settings and the view(layout).
     *
     * @param savedInstanceState The bundle containing data saved by onSaveInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Firebase is initialized before the tutorial check, so it is ready on both paths.
        FirebaseApp.initializeApp(this);
        initializeMsAppCenter();

        // Returning here skips setContentView and initialize, which leaves mapFragment and
        // mapController null. onResume, onStop and onDestroy check for null before touching the
        // map.
        if (!UserModel.getTutorialCompleted(this)) {
            // Go into Tutorial activity
            NavigationUtils.navigateTo(this, NavigationUtils.Section.TUTORIAL, false);
            return;
        }

        // Only launches that get past the tutorial check are counted.
        incrementLaunchCount();

        // The request is asynchronous; the survey prompt, if any, is set up later in the listener.
        retrieveAppSettings();

        // Cleared before initialize, so the getInstance call in initializeMap does not reuse the
        // instance left from an earlier activity.
        GoogleMapController.clearInstance();

        // The layout must be in place before initialize, because initialize finds the toolbar,
        // fragments and buttons by id.
        setContentView(R.layout.activity_home);
        initialize(savedInstanceState);

        // On a fresh start there is no bundle, so consumedIntent stays false and the first
        // onResume processes the launch intent.
        if (savedInstanceState != null) {
            consumedIntent = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT);
        }

        // Must come after initialize, because the listener changes mapLayerButton, which
        // initializeViews looks up.
        setupOnMapModeChangedListener();
        fetchAndSaveUserFavoritedRoadsides();
    }

    private void setupOnMapModeChangedListener() {
        mapType.setOnMapModeChangeListener(new MapType.OnMapModeChangeListener() {
            @Override
            public void onMapModeChanged(int mapType) {
                // Alternate parking mode shows the parking-mode icon on the layer button. Any other
                // mode shows the truck icon.
                mapLayerButton.setImageResource(mapType == MapType.MapModeItems.ALTERNATE_PARKING ? R
                        .drawable.ic_parking_map_mode : R.drawable
                        .ic_icone_camion_blanc);
            }
        });
    }

    private void initializeMsAppCenter() {
        // An empty key skips AppCenter.start, so analytics and crash reporting are not started.
        String MICROSOFT_APP_CENTER_KEY = InfoNeigeConfig.getMsAppCenterKey();
        if (!MICROSOFT_APP_CENTER_KEY.equals("")) {
            AppCenter.start(getApplication(), MICROSOFT_APP_CENTER_KEY, Analytics.class, Crashes.class);
        }
    }

    private void incrementLaunchCount() {
        AppPreferences appPreferences = new AppPreferences(this);
        // Reads the stored count and writes it back plus one; for example, 4 becomes 5.
        appPreferences.setLaunchCount(appPreferences.getLaunchCount() + 1);
    }

    private void retrieveAppSettings() {
        ApiClient.getInstance(HomeActivity.this).getAppSettings(new ApiClient.AppSettingsListener() {
            @Override
            public void onAppSettingsRetrieved(AppSettings appSettings) {
                // Called with the settings once the server answers; the failure branch below
                // leaves surveys off.
                processRetrievedAppSettings(appSettings);
            }

            @Override
            public void onAppSettingsRetrievalFailed() {
                // NOTHING (No surveys)
            }
        });
    }

    private void processRetrievedAppSettings(AppSettings appSettings) {
        // When surveys are enabled, the controller is cleared and rebuilt so the prompt is set up
        // fresh for this activity. When they are disabled, nothing happens.
        if (appSettings.isSurveyEnabled()) {
            SurveyController.clearInstance();
            SurveyController.getInstance(this).setupSurveyPrompt();
        }
    }

    private void initPermissionsAndServices() {
        // Registration with the server is sent only when Play services are available. The
        // location-settings and location-permission checks below run in every case.
        if (InfoNeige.checkPlayServices(this)) {
            NotificationUtility notificationUtility = new NotificationUtility(this);
            notificationUtility.sendRegistrationToServer();
        }
        InfoNeige.googleApiController.checkLocationSettings(this);
        PermissionManager.getInstance(this).checkLocationPermission(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The favorites are synced again whenever the running activity receives a new intent.
        fetchAndSaveUserFavoritedRoadsides();
        Log.d(TAG, "onNewIntent : " + intent.getAction());
        // Replacing the stored intent and clearing consumedIntent lets the onResume that follows
        // process this new intent's action.
        setIntent(intent);
        consumedIntent = false;
    }

    /**
     * onResume method.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reconnects on every resume when Play services are available, paired with the disconnect
        // in onDestroy.
        if (InfoNeige.checkPlayServices(this)) {
            InfoNeige.googleApiController.connect();
        }
        if (mapFragment != null) {
            // Location updates are turned on or off according to the granted permission, but only
            // while no permission popup is showing. onStop turns them off again.
            if (!PermissionManager.getInstance(HomeActivity.this).isPopupShown()) {
                mapController.setLocationUpdates(PermissionManager.getInstance(HomeActivity.this)
                        .getLocationPermissionGranted());
            }
        }
        Intent intent = getIntent();
        // An intent relaunched from the recent-apps list carries its old action, so it is skipped.
        // A null intent counts as not launched from history.
        boolean flagLaunchedFromHistory = intent != null ? (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0 : false;
        if (!flagLaunchedFromHistory && !consumedIntent) {
            // Set before processing. If the action starts FavoritesActivity, returning from it
            // triggers onResume again, and the flag stops the favorites screen from opening a
            // second time.
            consumedIntent = true;
            processNewIntent(intent);
        }
        // An open notification popup is closed whenever the screen comes back.
        PopupController.closePopupWindow(notificationPopupWindow);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the location updates while the activity is not visible
        if (mapController != null) {
            mapController.setLocationUpdates(false);
        }
    }

    /**
     * OnDestroy method
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate redirected to the tutorial, because initialize never ran.
        if (mapController != null) {
            mapController.unregisterListener(this);
            mapController.removeListeners();
            mapController.stopAutoUpdates();
        }
        // Unlike the map calls above, this disconnect runs even when mapController is null.
        InfoNeige.googleApiController.disconnect();
        // The shared map type, the popup controller and an open notification popup let go of
        // this activity.
        mapType.setOnMapModeChangeListener(null);
        PopupController.clearInstance();
        PopupController.closePopupWindow(notificationPopupWindow);
    }

    /**
     * Saves whether the current intent was already consumed.
     *
     * @param savedInstanceState The activity's last saved bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Paired with the restore in onCreate.
        savedInstanceState.putBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT, consumedIntent);
    }

    /**
     * Get the result from another activity.
     *
     * @param requestCode The identifier for the request.
     * @param resultCode  The result code.
     * @param myIntent    The received intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent myIntent) {
        // RC_UPDATE_POSITION returns a position to center on. RC_SHOW_FAVORITES is the favorites
        // screen started from processNewIntent. RC_WIFI reloads the nearby road sides, but only
        // while a network is available.
        switch (requestCode) {
            case AppConstants.RC_UPDATE_POSITION:
                if (resultCode == RESULT_OK) {
                    Bundle extras = myIntent.getExtras();
                    if (extras != null) {
                        // Builds the point from the latitude and longitude extras;
                        // Bundle.getDouble returns 0.0 for a missing key.
                        LatLng target = new LatLng(extras.getDouble("latitude"), extras.getDouble("longitude"));
                        // Moves the camera to that point with the focus released.
                        mapController.cameraController.unfocus(target);
                    }
                }
                break;
            case AppConstants.RC_SHOW_FAVORITES:
                if (resultCode == RESULT_OK) {
                    Bundle extras = myIntent.getExtras();
                    // On RESULT_OK, the extras are expected to hold a TAG_ROADSIDE parcelable.
                    RoadSide rs = extras.getParcelable(AppConstants.TAG_ROADSIDE);
                    // Shows the chosen road side; showRoadSideOnStart was already set to true by
                    // processNewIntent or showFavoriteRoadSide.
                    showFavoriteRoadSide(rs);
                } else if (resultCode == RESULT_CANCELED) {
                    // The user left the favorites screen without a choice, so the flag set in
                    // processNewIntent is reset.
                    mapController.showRoadSideOnStart = false;
                }
                break;
            case AppConstants.RC_WIFI:
                if (NetworkConnectivity.isConnected(this)) {
                    // Reloads the road sides around the current camera target only if a connection
                    // is now available; otherwise nothing happens.
                    mapController.getRoadSidesNearCurrentTarget();
                }
                break;
        }
    }

    /**
     * Initialize all the needed components for the Activity.
     *
     * @param savedInstanceState The bundle containing the data last saved by onSaveInstanceState.
     */
    private void initialize(Bundle savedInstanceState) {
        // The order matters: the action bar and search fragment come first, then the map
        // controller is created. Views are found before registerListener, so the delegate
        // callbacks can reach the buttons and the progress bar.
        initActionBar();
        initSearch();
        initializeIndependantElements();
        initializeMap(savedInstanceState);
        initPermissionsAndServices();
        initializeViews();
        mapController.registerListener(this);
    }

    private void initActionBar() {
        // Sets the custom Toolbar for this Activity
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title comes from the string resource; the search open and close paths set it back to
        // the same value.
        getSupportActionBar().setTitle(R.string.app_name);
    }

    private void initSearch() {
        // Add the search bar
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id
                .searchFragment);
        // This activity receives the selected search results through onSearchItemSelected.
        searchFragment.setItemInteractionListener(this);
    }

    private void initializeIndependantElements() {
        PopupController.clearInstance();
        // Connects once at setup; onResume also connects when Play services are available.
        InfoNeige.googleApiController.connect();
    }

    private void initializeMap(Bundle savedInstanceState) {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapController = GoogleMapController.getInstance(this);
        // Starts false and is set to true only by the car, favorites and favorite-road-side paths.
        mapController.showRoadSideOnStart = false;
        mapController.initMap(mapFragment);
    }

    private void initializeViews() {
        this.homeLayout = findViewById(R.id.home_layout);
        this.mapLegendButton = findViewById(R.id.map_legend_button);
        this.mapLegendButton.setOnClickListener(this);
        this.mapLocalisationButton = findViewById(R.id
                .map_localisation_button);
        this.mapLocalisationButton.setOnClickListener(this);
        this.mapParkButton = findViewById(R.id.map_park_button);
        this.mapParkButton.setOnClickListener(this);
        this.mapLayerButton = findViewById(R.id.map_layer_button);
        this.mapLayerButton.setOnClickListener(this);
        if (!UserModel.isUserParked(this)) {
            // If the user is not parked, the park button slides off at once, with zero delay and
            // zero duration, and cannot be clicked.
            toggleButtonVisibility(mapParkButton, 0, 0, false, true);
        }
        progressBar = findViewById(R.id.map_search_button_spinner);
        // Hidden until onSearchStarted and hidden again by onRoadSideDrawn.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color
                .app_main_dark_color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Shows the progress bar
     */
    @Override
    public void onSearchStarted() {
        Log.d(TAG, "onSearchStarted");
        // Nothing hides the bar in onSearchFinished; it stays visible until onRoadSideDrawn.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchFinished() {
        Log.d(TAG, "onSearchFinished");
    }

    @Override
    public void onShowRoadSideDetails(RoadSide roadSide, boolean isCarRoadSide) {
        // The map buttons are hidden in both states while details are shown.
        if (isSearchOpened) {
            setMapButtonsVisibility(false);
        } else {
            setMapButtonsVisibility(false);
        }
    }

    @Override
    public void onUpdateRoadSideDetails() {

    }

    @Override
    public void onHideRoadSideDetails() {
        // When the details close, the buttons come back only if search is closed, because open
        // search keeps them hidden.
        if (isSearchOpened) {
            setMapButtonsVisibility(false);
        } else {
            setMapButtonsVisibility(true);
        }
    }

    @Override
    public void onCarPositionRetrieved(RoadSide roadSide) {
        if (roadSide != null) {
            // The park button is tinted with the color for the car road side's status code; a null
            // road side leaves the tint as it is.
            final int colorId = StatusResourceUtility.getColorFromStatusCode(roadSide, this);
            mapParkButton.setBackgroundTintList(new ColorStateList(
                    new int[][]{new int[]{0}},
                    new int[]{colorId}
            ));
            // While details are shown, the park button is pushed off screen at once so it stays
            // hidden with the other buttons.
            if (mapController.isDetailsViewShown()) {
                toggleButtonVisibility(mapParkButton, 0, 0, false, true);
            }
        }
    }

    @Override
    public void onCarPositionSaved(RoadSide roadSide) {

    }

    @Override
    public void onCarPositionSavingFailed() {

    }

    @Override
    public void onCarPositionUpdated(RoadSide roadSide) {
        if (roadSide != null) {
            // Same tinting and hiding as onCarPositionRetrieved, applied when the car position
            // changes.
            final int colorId = StatusResourceUtility.getColorFromStatusCode(roadSide, this);
            mapParkButton.setBackgroundTintList(new ColorStateList(
                    new int[][]{new int[]{0}},
                    new int[]{colorId}
            ));
            if (mapController.isDetailsViewShown()) {
                toggleButtonVisibility(mapParkButton, 0, 0, false, true);
            }
        }
    }

    @Override
    public void onRoadSideDrawn() {
        // Drawing the road sides is what ends the progress bar started in onSearchStarted.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Back pressed. Closes the search if it is open, hides the details if the camera is focused,
     * otherwise goes back as usual.
     */
    @Override
    public void onBackPressed() {
        if (isSearchOpened) {
            closeSearchMenu();
        } else {
            if (mapController != null && mapController.cameraController != null && mapController
                    .cameraController
                    .isFocussed()) {
                // Closing the details with back also brings the map buttons back directly.
                mapController.hideDetails();
                setMapButtonsVisibility(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Creates the search button and the behavior when it's clicked.
     *
     * @param menu The menu to inflate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Create the search action icon for the action bar
        this.getMenuInflater().inflate(R.menu.actionbar_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The SearchView is kept in a field because the search open and close code and the
        // collapse listener use it.
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Ties the SearchView to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Keeps the query field expanded instead of showing only an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.clearFocus();
            }
        });

        //Always show the search action, with a collapsible action view
        MenuItemCompat.setShowAsAction(item,
                MenuItem.SHOW_AS_ACTION_ALWAYS |
                        MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        //Action when collapsing the search bar
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat
                .OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // These steps match closeSearchMenu, so the search state is reset however the
                // action view is collapsed.
                InputMethodManager inputManager = (InputMethodManager) HomeActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                ActionBar supportActionBar = getSupportActionBar();
                // mSearchAction is set in onPrepareOptionsMenu, which runs before the menu can be
                // collapsed.
                mSearchAction.setIcon(getResources().getDrawable(R.drawable
                        .ic_search_white_36dp));
                // Change the title
                supportActionBar.setTitle(getResources().getString(R.string.app_name));
                supportActionBar.setDisplayShowCustomEnabled(false);
                supportActionBar.setDisplayShowTitleEnabled(true);
                supportActionBar.setDisplayShowHomeEnabled(true);
                searchFragment.hide();
                isSearchOpened = false;
                setMapButtonsVisibility(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the action view expand.
                return true;
            }
        });

        searchView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cached for openSearchMenu, closeSearchMenu and the collapse listener, which swap its
        // icon and collapse it.
        mSearchAction = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Action listener for the regular menu button.
     *
     * @param menuItem The pressed or selected item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case android.R.id.home://Home button inside the search bar
                if (isSearchOpened) {
                    closeSearchMenu();
                }
                return true;
            case R.id.action_search://Show search bar
                handleMenuSearch();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void doSearch(String query) {
        Log.d(TAG, "doSearch::query : " + query);
        // The query is passed with the camera's current bounds, so guesses can use the visible map
        // area.
        searchFragment.guessLocation(query, mapController.cameraController.getCameraTargetBounds());
    }

    private void openSearchMenu() {
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setCustomView(R.layout.search_bar);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView's own submit handling in place after the
                // search runs.
                doSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Every text change starts a new guess, so typing "Main" triggers four searches.
                doSearch(newText);
                return false;
            }
        });
        mSearchAction.setIcon(getResources().getDrawable(R
                .drawable.ic_clear_white_36dp));
        // Change the title
        supportActionBar.setTitle(getResources().getString(R.string.app_name));
        // A fresh autocomplete session token for each opening groups that opening's place queries
        // into one session.
        InfoNeige.googleApiController.setPlacesAutocompleteSessionToken(AutocompleteSessionToken.newInstance());
        searchFragment.show(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Focus is cleared while the fragment animates in and requested again when the
                // animation ends.
                searchView.clearFocus();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                searchView.requestFocus();
                InputMethodManager imgr = (InputMethodManager) HomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the keyboard up on the query text field once the search panel is fully
                // shown.
                imgr.showSoftInput(searchView.findViewById(R.id.search_src_text), InputMethodManager.SHOW_FORCED);
                animation.removeListener(this);
                // Removes the listeners from the animator so later runs of the same animator do
                // not repeat this focus step.
                animation.removeAllListeners();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Open the Search Menu
        isSearchOpened = true;
    }

    private void closeSearchMenu() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        ActionBar supportActionBar = getSupportActionBar();
        // collapseActionView also fires the collapse listener set in onCreateOptionsMenu, which
        // runs the same reset steps.
        mSearchAction.collapseActionView();
        mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_search_white_36dp));
        // Change the title
        supportActionBar.setTitle(getResources().getString(R.string.app_name));
        supportActionBar.setDisplayShowCustomEnabled(false);
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        searchFragment.hide();
        isSearchOpened = false;
        setMapButtonsVisibility(true);
    }

    /**
     * Showing slides each button in after an 800 ms delay over 200 ms; hiding starts at once over
     * 200 ms. The layer button uses the left-side animations and the others the right-side ones.
     * The park button is moved only while the user is parked.
     */
    private void setMapButtonsVisibility(Boolean isVisible) {
        if (isVisible) {
            toggleButtonVisibility(mapLegendButton, 800, 200, true, true);
            toggleButtonVisibility(mapLocalisationButton, 800, 200, true, true);
            toggleButtonVisibility(mapLayerButton, 800, 200, true, false);
            if (UserModel.isUserParked(this)) {
                toggleButtonVisibility(mapParkButton, 800, 200, true, true);
            }
            progressBar.setY(330);
        } else {
            toggleButtonVisibility(mapLegendButton, 0, 200, false, true);
            toggleButtonVisibility(mapLocalisationButton, 0, 200, false, true);
            toggleButtonVisibility(mapLayerButton, 0, 200, false, false);
            if (UserModel.isUserParked(this)) {
                toggleButtonVisibility(mapParkButton, 0, 200, false, true);
            }
            progressBar.setY(190);
        }
    }

    private void handleMenuSearch() {
        if (isSearchOpened) { //test if the search is open
            closeSearchMenu();
        } else { //open the search entry
            // Details are closed first, so the details view and the search panel are never open
            // together.
            if (mapController.isDetailsViewShown()) {
                mapController.hideDetails();
            }
            setMapButtonsVisibility(false);
            openSearchMenu();
        }
    }

    /**
     * Click listener for the map buttons.
     *
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_layer_button:
                // A new layer menu is created on each click and shown as a dialog fragment.
                LayerMenuFragment layersFragment = new LayerMenuFragment();
                layersFragment.show(getSupportFragmentManager(), "LayerMenuFragment");
                break;

            case R.id.map_legend_button:
                onClickLegend();
                break;

            case R.id.map_localisation_button:
                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is checked. When it is off, the location settings check
                // runs instead of moving the camera.
                Boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isGPSEnabled) {
                    InfoNeige.googleApiController.checkLocationSettings(this);
                } else {
                    mapController.cameraController.focusOnMyPosition();
                }
                break;

            case R.id.map_park_button:
                // Centers the camera on the parked car's position.
                mapController.cameraController.focusOnMyCar();
                break;
        }
    }

    private void onClickLegend() {
        Intent intent = new Intent(this, LegendActivity.class);
        // The legend screen is started with the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Animates and set the visiblity of the specified button.
     *
     * @param b          The button to animate.
     * @param startDelay The starting delay for the animation.
     * @param duration   The duration of the animation.
     * @param show       True if the button is shown, false to hide it.
     * @param slideRight True to use the right slide animations, false for the left ones.
     */
    public void toggleButtonVisibility(FloatingActionButton b, long startDelay, long duration,
                                       Boolean show, Boolean slideRight) {
        // Enabled and clickable change at once, even when the animation is delayed. This matters
        // because a view animation moves only the drawing, so a hidden button still sits in the
        // layout and must not take taps.
        b.setEnabled(show);
        b.setClickable(show);
        // Stops any animation still running on the button before the new one starts.
        b.clearAnimation();
        Animation anim;
        if (slideRight) {
            anim = AnimationUtils.loadAnimation(this, show ? R.anim.slide_right_on_screen : R
                    .anim.slide_right_off_screen);
        } else {
            anim = AnimationUtils.loadAnimation(this, show ? R.anim.slide_left_on_screen : R
                    .anim.slide_left_off_screen);
        }
        // Fill-after keeps the button drawn at the animation's end position, on or off screen.
        anim.setFillAfter(true);
        anim.setDuration(duration);
        anim.setStartOffset(startDelay);
        // The show and hide interpolators are applied only on API 22 and above; older devices use
        // the animation's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            anim.setInterpolator(show ? new AccelerateInterpolator() : new
                    DecelerateInterpolator());
        }
        b.startAnimation(anim);
    }

    @Override
    public void onSearchItemSelected(LatLng location) {
        // A null location is ignored and the search stays open.
        if (location != null) {
            closeSearchMenu();
            mapController.cameraController.unfocus(location);
            // Closes the search, moves the camera to the chosen point, and loads the road sides
            // around it.
            mapController.getRoadSidesNearLocation(location);
        }
    }

    private void processNewIntent(final Intent intent) {
        // TextUtils.isEmpty also covers a null action, so intents without an action do nothing.
        if (!TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if (action.equals(AppConstants.ACTION_SHOW_CAR_POSITION)) {
                showParkedCar();
            } else if (action.equals(AppConstants.ACTION_SHOW_FAVORITES)) {
                Log.d(TAG, "Intent : show favorites");
                // The flag is set before the favorites screen starts; onActivityResult shows the
                // chosen road side or resets the flag on cancel.
                mapController.showRoadSideOnStart = true;
                Intent favoritesActivityIntent = new Intent(this, FavoritesActivity.class);
                startActivityForResult(favoritesActivityIntent, AppConstants.RC_SHOW_FAVORITES);
            } else if (action.equals(AppConstants.ACTION_SHOW_SURVEY)) {
                // The survey action only clears the survey controller.
                SurveyController.clearInstance();
            }
        }
    }

    private void showParkedCar() {
        Log.d(TAG, "Intent : focus on car");
        if (isSearchOpened) {
            closeSearchMenu();
        }
        if (mapController.isDetailsViewShown()) {
            mapController.hideDetails();
        }
        // The details of the car road side are shown through a one-time delegate. It unregisters
        // itself after the first onCarPositionRetrieved, so later car updates do not reopen the
        // details.
        mapController.showRoadSideOnStart = true;
        mapController.registerListener(new GoogleMapController.CarPositionDelegate() {
            @Override
            public void onCarPositionRetrieved(RoadSide carRoadSide) {
                mapController.showDetailsFromRoadside(carRoadSide);
                mapController.unregisterListener(this);
            }

            @Override
            public void onCarPositionSaved(RoadSide roadside) {
            }

            @Override
            public void onCarPositionSavingFailed() {
            }

            @Override
            public void onCarPositionUpdated(RoadSide roadSide) {
            }
        });
        // The car park is reloaded only when a car is set, which is what leads to the callback
        // above.
        if (mapController.itemsController != null && mapController.itemsController.isMyCarSet()) {
            mapController.itemsController.reloadCarPark();
        }
    }

    private void showFavoriteRoadSide(final RoadSide rs) {
        // Search and any open details are closed before the favorite road side is shown.
        mapController.showRoadSideOnStart = true;
        if (isSearchOpened) {
            closeSearchMenu();
        }
        if (mapController.isDetailsViewShown()) {
            mapController.hideDetails();
        }
        // The favorite's details are shown 500 ms later, after the hide above has been issued.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mapController.showDetailsFromRoadside(rs);
            }
        }, 500);
    }

    public void showNotificationStateChangePopup(boolean enabled) {
        // Any pending auto-close and any open popup are removed first, so a quick second toggle
        // replaces the first popup and restarts the 1500 ms timer.
        notificationPopupHandler.removeCallbacks(runnablePopupAutoClose);
        PopupController.closePopupWindow(notificationPopupWindow);
        notificationPopupWindow = PopupController.buildNotificationStateChangePopup(this, enabled);
        PopupController.showPopupWindow(notificationPopupWindow, homeLayout);
        notificationPopupHandler.postDelayed(runnablePopupAutoClose, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are passed to PermissionManager first; then the map asks for a location
        // update, whether or not the permission was granted.
        PermissionManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        mapController.requestLocationUpdate();
    }

    private Runnable runnablePopupAutoClose = new Runnable() {
        @Override
        public void run() {
            // The popup is closed only while the activity is at least STARTED; after that,
            // onDestroy closes it.
            if (HomeActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State
                    .STARTED)) {
                PopupController.closePopupWindow(notificationPopupWindow);
            }
        }
    };

    private void fetchAndSaveUserFavoritedRoadsides() {
        // Forwards to the fetch below.
        fetchUserAndFavoritedRoadSides();
    }

    private void fetchUserAndFavoritedRoadSides() {
        ApiClient.getInstance(HomeActivity.this).getUser(new ApiClient.UserListener() {
            @Override
            public void onUserLoaded(User user) {
                // The local favorites are replaced only when the user and the favorites list are
                // not null. For example, 5 local and 3 on the server leaves 3. An empty server
                // list empties the local table. On failure the local copy stays as it was.
                if (user != null && user.getFavorites() != null) {
                    HomeActivity.this.purgeLocalDBOfFavorites();
                    ArrayList<RoadSide> favoritedRoadSides = new ArrayList<>(user.getFavorites());
                    //Save the user's favorite roadsides to the local db
                    if (user.getFavorites().size() > 0) {
                        saveFavoriteRoadSidesToLocalDB(favoritedRoadSides);
                    }
                }
            }

            @Override
            public void onUserLoadingFailed() {
                Log.e(TAG, "Loading user and user favorite roadsides has failed");
            }
        });
    }

    private void saveFavoriteRoadSidesToLocalDB(ArrayList<RoadSide> favoritedRoadSides) {
        DBHelper dbHelper = DBHelper.getInstance(this);
        for (int i = 0; i < favoritedRoadSides.size(); i++) {
            // Inserts each server road side one by one.
            dbHelper.insertFavorite(favoritedRoadSides.get(i));
        }
    }

    private void purgeLocalDBOfFavorites() {
        DBHelper dbHelper = DBHelper.getInstance(this);
        // Reads every stored favorite and removes each one by one.
        ArrayList<RoadSide> rs = dbHelper.getFavorites();
        for (int i = 0; i < rs.size(); i++) {
            dbHelper.removeFavorite(rs.get(i));
        }
    }
}
