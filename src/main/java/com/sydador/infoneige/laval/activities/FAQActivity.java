/*
 * Shows a list of frequently asked questions fetched through the API client, with a spinner while
 * the request runs and an error label if it fails or returns nothing. onCreate binds the views,
 * hides the error label, sets up the toolbar and then starts the request. When data arrives, the
 * listener fills the list through a new adapter.
 */
package com.sydador.infoneige.laval.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.adapter.FAQListAdapter;
import com.sydador.infoneige.laval.model.FAQListItem;
import com.sydador.infoneige.laval.model.FAQListItems;
import com.sydador.infoneige.laval.services.ApiClient;

import java.util.ArrayList;

/**
 * The FAQActivity class intended to display the FAQ
 */
public class FAQActivity extends BaseAppCompatActivity {
    private static final String TAG = "FAQActivity";

    private ProgressBar progressBar;
    private TextView errorLabel;
    private Toolbar mToolbar;
    /**
     * Starts empty and is replaced, not appended to, by the loaded list when the request succeeds.
     */
    private ArrayList<FAQListItem> data = new ArrayList<>();
    private FAQListAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        listView = findViewById(R.id.faq_listview);
        errorLabel = findViewById(R.id.faq_error_label);
        progressBar = findViewById(R.id.faq_spinner);
        errorLabel.setVisibility(View.GONE);
        // Tints the spinner's indeterminate drawable with the app's dark main color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_main_dark_color), PorterDuff.Mode.SRC_ATOP);

        initActionBar();
        initData();
    }

    private void initData() {
        ApiClient.getInstance(this).getFAQ(new ApiClient.FAQListener() {
            @Override
            public void onFAQLoaded(FAQListItems items) {
                progressBar.setVisibility(View.INVISIBLE);
                // A null result counts as no data, so the label gets the specific no-data text.
                // The failure callback instead shows the label with whatever text it already
                // holds.
                if(items == null) {
                    errorLabel.setVisibility(View.VISIBLE);
                    errorLabel.setText(R.string.faq_no_data);
                }
                else {
                    data = items.items;
                    adapter = new FAQListAdapter(FAQActivity.this, data);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFAQLoadingFailed() {
                progressBar.setVisibility(View.INVISIBLE);
                errorLabel.setVisibility(View.VISIBLE);
            }
        });
        // The spinner is made visible after the request is started, and both callbacks hide it
        // again.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Setup a navigation bar
     */
    private void initActionBar() {
        mToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow reports this id. It is handled as a back press, and the item is
        // still passed on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
