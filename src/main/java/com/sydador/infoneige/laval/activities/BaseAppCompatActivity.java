package com.sydador.infoneige.laval.activities;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.utilities.NavigationUtils;

/**
 * Handles the action-bar entries shared by the app's screens: favorites, info and settings, and
 * the up arrow.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorites:
                // Started for a result: a tapped favorite comes back to HomeActivity under this
                // request code.
                startActivityForResult(new Intent(this, FavoritesActivity.class), AppConstants.RC_SHOW_FAVORITES);
                return true;
            case R.id.action_info:
                NavigationUtils.navigateTo(this, NavigationUtils.Section.INFO, true);
                return true;
            case R.id.action_settings:
                NavigationUtils.navigateTo(this, NavigationUtils.Section.SETTINGS, true);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
