/*
 * Lists the user's favorite road sides as fetched from the server and lets the user pick one,
 * remove one, or switch its notifications on or off. initData saves the list's scroll state, asks
 * ApiClient for the user, then builds a new FavoritesAdapter from that user's favorites and
 * restores the scroll state. A card tap returns the chosen side to the caller and finishes. A
 * swipe, or a confirmed long press, goes through removeFavorite, and the bell button goes through
 * the enable or disable methods. Each server success updates the local DBHelper store before the
 * screen is refreshed, and a notification change shows a popup that closes itself after 1500 ms.
 */
package com.sydador.infoneige.laval.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.adapter.FavoritesAdapter;
import com.sydador.infoneige.laval.controller.PopupController;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.model.User;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.services.ApiClient;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.viewHolders.FavoritesViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoritesActivity extends BaseAppCompatActivity {

    private static final String TAG = "FavoritesActivity";

    private Toolbar mToolbar;

    private RecyclerView recyclerView;
    private LinearLayoutManager recyclerLayoutManager;
    private FavoritesAdapter favoritesAdapter;
    private FavoritesAdapter.FavoriteCardListener favoriteCardListener;
    private TextView favoritesEmptyLabel;
    private ProgressBar progressBar;

    private CoordinatorLayout coordinatorLayout;

    /**
     * Side from the last card tap; it is only read when building the result intent.
     */
    private RoadSide selectedRoadSide;

    /**
     * Popup currently on screen, or null before the first notification change; it is replaced on
     * each change and closed on resume and destroy.
     */
    private PopupWindow notificationPopupWindow = null;

    /**
     * Built with the activity on the main thread, so the delayed auto close also runs on the main
     * thread.
     */
    private Handler notificationPopupHandler = new Handler();
    /**
     * Closes the popup only while the activity is at least STARTED, so a timer firing after the
     * screen went to the background does not touch the window.
     */
    private Runnable runnablePopupAutoClose = new Runnable() {
        @Override
        public void run() {
            if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                PopupController.closePopupWindow(notificationPopupWindow);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        initialize();
    }

    /**
     * Order matters: the layout manager, spinner and card listener must exist before initData,
     * which saves the manager's state, shows the spinner and hands the listener to each new
     * adapter.
     */
    private void initialize(){
        coordinatorLayout = findViewById(R.id.favoritesCoordinatorLayout);

        recyclerView = findViewById(R.id.favorites_recycler_view);
        // use a linear layout manager
        recyclerLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerLayoutManager);

        progressBar = findViewById(R.id.favorites_spinner);
        progressBar.setVisibility(View.INVISIBLE);
        // Tints the spinner's indeterminate drawable with the app's dark color; SRC_ATOP keeps the
        // drawable's shape and replaces only its color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_main_dark_color), PorterDuff.Mode.SRC_ATOP);

        favoriteCardListener = new FavoritesAdapter.FavoriteCardListener() {
            @Override
            public void onCardClick(RoadSide roadSide) {
                selectedRoadSide = roadSide;

                // A null side does nothing, so the activity stays open and no result is set.
                if(selectedRoadSide != null){
                    Intent intent = new Intent(context, HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(AppConstants.TAG_ROADSIDE, selectedRoadSide);
                    intent.putExtras(bundle);

                    // The caller tells this result apart by the ACTION_SHOW_FAVORITE_ROADSIDE action
                    // and reads the side from the TAG_ROADSIDE extra, so both strings must match
                    // what the caller expects.
                    intent.setAction(AppConstants.ACTION_SHOW_FAVORITE_ROADSIDE);
                    // The result is set before finish so the caller receives it when this activity
                    // closes.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onCardLongPress(RoadSide roadSide) {
                Log.d(TAG, "onLongPress");
                showLongPressPopup(roadSide);
            }

            @Override
            public void onNotificationButtonClick(RoadSide roadSide) {
                // The choice to enable or disable comes from the local DB flag, which the
                // notification listeners below update after each server success.
                if (DBHelper.getInstance(context).isFavoriteNotified(roadSide.getRoadSideID())){
                    disableFavoriteNotification(roadSide);
                }else {
                    enableFavoriteNotification(roadSide);
                }
            }
        };

        //TouchHelper handler for swipe
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                Log.d(TAG, "on Move");
                // Returning false rejects every move, so reordering never happens.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                Log.d(TAG, "onSwiped");
                // The cast holds as long as the adapter creates only FavoritesViewHolder
                // instances.
                FavoritesViewHolder favoritesViewHolder = (FavoritesViewHolder) viewHolder;
                RoadSide roadSide = favoritesViewHolder.data;
                // The swiped card is not taken out of the adapter here: the list is rebuilt by
                // initData after the server confirms, or redrawn by notifyDataSetChanged if
                // removal fails.
                removeFavorite(roadSide);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        favoritesEmptyLabel = findViewById(R.id.favorites_empty_label);

        initData();

        initActionBar();
    }

    /**
     * Rebuilds the list from the server on each call, so it also serves as the refresh after a
     * removal.
     */
    private void initData(){
        //save RecycleView State before data is refreshed
        Parcelable recyclerViewState = recyclerLayoutManager.onSaveInstanceState();

        Iterator<RoadSide> favoritesIterator = DBHelper.getInstance(this).getFavorites().iterator();
        List<String> favoriteSideIds = new ArrayList<>();
        while(favoritesIterator.hasNext()) {
            final RoadSide roadSide = favoritesIterator.next();
            favoriteSideIds.add(roadSide.getRoadSideID());
        }

        // The spinner stays visible until one of the two callbacks below hides it.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance(this).getUser(new ApiClient.UserListener() {
            @Override
            public void onUserLoaded(User user) {
                progressBar.setVisibility(View.INVISIBLE);

                // A null user, a null favorites collection or an empty one are all treated as "no
                // favorites".
                if(user == null || user.getFavorites() == null || user.getFavorites().size() <= 0) {
                    progressBar.setVisibility(View.INVISIBLE);

                    // An empty adapter is still set so that cards from an earlier load do not stay
                    // on screen.
                    favoritesAdapter = new FavoritesAdapter(FavoritesActivity.this, new ArrayList<RoadSide>(), favoriteCardListener);
                    recyclerView.setAdapter(favoritesAdapter);
                    //restore RecycleView State
                    recyclerLayoutManager.onRestoreInstanceState(recyclerViewState);

                    favoritesEmptyLabel.setVisibility(View.VISIBLE);
                }else {
                    // The favorites are copied into a new ArrayList, so the adapter works on its
                    // own list rather than on the user object's collection.
                    favoritesAdapter = new FavoritesAdapter(FavoritesActivity.this, new ArrayList<RoadSide>(user.getFavorites()), favoriteCardListener);
                    recyclerView.setAdapter(favoritesAdapter);

                    //restore RecycleView State
                    recyclerLayoutManager.onRestoreInstanceState(recyclerViewState);

                    progressBar.setVisibility(View.INVISIBLE);
                    favoritesEmptyLabel.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onUserLoadingFailed() {
                // On failure only the spinner is hidden; the previous adapter and the empty label
                // keep their state.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any popup still showing is closed when the screen comes back.
        PopupController.closePopupWindow(notificationPopupWindow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup whose auto close has not fired yet goes with the activity.
        PopupController.closePopupWindow(notificationPopupWindow);
    }

    /**
     * Asks for confirmation before removing a favorite; the dialog cannot be dismissed without
     * choosing a button, and only OK calls removeFavorite.
     */
    private void showLongPressPopup(final RoadSide roadSide){
        String title = getResources().getString(R.string.alert_remove_favorite_title);
        String message = getResources().getString(R.string.alert_remove_favorite_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(
                getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        removeFavorite(roadSide);
                    }
                });

        builder.setNegativeButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    private void initActionBar(){
        // Init toolbar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Init Navigation back
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.favorites_actionbar_menu, menu);
        return true;
    }

    /**
     * A signed-in user's favorite is removed on the server, and the list refreshes from the
     * listener. Otherwise nothing is removed and the list is only reloaded, which also brings back
     * a card the user swiped away.
     */
    public void removeFavorite(final RoadSide roadSide){
        if(UserModel.isUserSignedIn(this)) {
            ApiClient.getInstance(this).removeFavorite(roadSide, onRemovedFavoriteListener);
        }
        else {
            initData();
        }
    }

    /**
     * When the user is not signed in, nothing happens and the local flag stays unchanged.
     */
    public void disableFavoriteNotification(final RoadSide roadSide){
        if(UserModel.isUserSignedIn(this)) {
            ApiClient.getInstance(this).disableFavoriteNotification(roadSide, onDisableFavoriteNotificationListener);
        }
    }

    /**
     * Same rule as disabling: signed-out users get no request and no change.
     */
    public void enableFavoriteNotification(final RoadSide roadSide){
        if(UserModel.isUserSignedIn(this)) {
            ApiClient.getInstance(this).enableFavoriteNotification(roadSide, onEnableFavoriteNotificationListener);
        }
    }

    /**
     * Responses to a removal request; on success the local copy is dropped before the list is
     * refreshed from the server.
     */
    ApiClient.RemoveFavoriteListener onRemovedFavoriteListener = new ApiClient.RemoveFavoriteListener() {
        @Override
        public void onRemovedFavorite(RoadSide roadSide) {
            Log.d(TAG, "Removing favorite succeeded !");

            DBHelper dbHelper = DBHelper.getInstance(FavoritesActivity.this);
            dbHelper.removeFavorite(roadSide);

            //Refresh list
            initData();
        }

        @Override
        public void onRemovedFavoriteFailed() {
            Log.d(TAG, "Removing favorite failed !");
            // Brings back the card that a swipe moved away, since the favorite is still there.
            favoritesAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Responses to a disable request; on success the local flag is set to false, so the next tap
     * on the button takes the enable branch.
     */
    ApiClient.DisableFavoriteNotificationListener onDisableFavoriteNotificationListener = new ApiClient.DisableFavoriteNotificationListener() {
        @Override
        public void onDisabledFavoriteNotification(RoadSide roadSide) {
            Log.d(TAG, "Disabling favorite notification succeeded !");

            DBHelper dbHelper = DBHelper.getInstance(context);
            dbHelper.updateFavorite(roadSide, false);

            //Show confirmation popup
            if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                // Showing a popup needs a started activity; a response that arrives in the
                // background still updates the DB and the card.
                showNotificationStateChangePopup(false);
            }

            //Refresh favoritesAdapter dataset
            favoritesAdapter.updateRoadSide(roadSide);
        }

        // A failure is only logged; the local flag and the card stay as they were.
        @Override
        public void onDisabledFavoriteNotificationFailed() {
            Log.d(TAG, "Disabling favorite notification failed !");
        }
    };

    /**
     * Responses to an enable request, the mirror of the disable listener, with the flag set to
     * true.
     */
    ApiClient.EnableFavoriteNotificationListener onEnableFavoriteNotificationListener = new ApiClient.EnableFavoriteNotificationListener() {
        @Override
        public void onEnabledFavoriteNotification(RoadSide roadSide) {
            Log.d(TAG, "Enabling favorite notification succeeded !");

            DBHelper dbHelper = DBHelper.getInstance(context);
            dbHelper.updateFavorite(roadSide, true);

            //Show confirmation popup
            if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                showNotificationStateChangePopup(true);
            }

            //Refresh favoritesAdapter dataset
            favoritesAdapter.updateRoadSide(roadSide);
        }

        @Override
        public void onEnabledFavoriteNotificationFailed() {
            // A failure is only logged and nothing on screen changes.
            Log.d(TAG, "Enabling favorite notification failed !");
        }
    };

    /**
     * Any pending auto close is cancelled and the previous popup closed first, so quick taps never
     * stack popups and an old timer cannot close the new popup early. For example, a second tap at
     * 1000 ms resets the timer, and the new popup closes at 2500 ms.
     */
    public void showNotificationStateChangePopup(boolean isNotificationEnable){
        notificationPopupHandler.removeCallbacks(runnablePopupAutoClose);
        PopupController.closePopupWindow(notificationPopupWindow);

        notificationPopupWindow = PopupController.buildNotificationStateChangePopup(this, isNotificationEnable);
        PopupController.showPopupWindow(notificationPopupWindow, coordinatorLayout);

        notificationPopupHandler.postDelayed(runnablePopupAutoClose, 1500);
    }

    /**
     * Set with the other field initializers when the activity is constructed, so it holds a value
     * before any listener callback that reads it can run.
     */
    private Context context = this;
}
