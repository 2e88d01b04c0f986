/*
 * Shows three tutorial pages in a ViewPager, with a next button that moves one page at a time and
 * ends the tutorial on the last page. The page fragments are built once in onCreate and held in
 * the pages list, which the pager adapter serves by position. How the tutorial ends depends on the
 * TAG_SOURCE extra of the launching intent. Launched from InfoActivity, it only closes; otherwise
 * it records completion and moves on to the terms or the map.
 */
package com.sydador.infoneige.laval.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.fragments.TutorialPageFragment;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.utilities.NavigationUtils;
import com.sydador.infoneige.laval.viewHolders.TutorialScreenViewHolder;

import java.util.ArrayList;

/**
 * The tutorial pages. At the end of a first launch it goes on to the terms, until they are
 * accepted, and then to the map; opened from the info screen it only closes.
 */
public class TutorialActivity extends AppCompatActivity {

    /**
     * Kept as a field so the button's click listener can read and change the current page.
     */
    private ViewPager viewPager;
    /**
     * Owns the page fragments. The adapter's getItem and getCount read this list, so its order is
     * the page order.
     */
    private final ArrayList<TutorialPageFragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        pages.add(TutorialPageFragment.newInstance(new TutorialScreenViewHolder(getString(R.string.tutorial_page_map_title),
                getString(R.string.tutorial_page_map_text), R.drawable.ic_logo_laval)));
        pages.add(TutorialPageFragment.newInstance(new TutorialScreenViewHolder(getString(R.string.tutorial_page_status_title),
                getString(R.string.tutorial_page_status_text), R.drawable.dot_marker_orange)));
        pages.add(TutorialPageFragment.newInstance(new TutorialScreenViewHolder(getString(R.string.tutorial_page_park_title),
                getString(R.string.tutorial_page_park_text), R.drawable.parked_car)));

        viewPager = findViewById(R.id.tutorial_view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the
        // others stay merely started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });

        Button nextButton = findViewById(R.id.tutorial_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three pages, positions 0 and 1 advance to 1 and 2. On position 2 the test 2
                // < 2 fails and the tutorial ends.
                if (viewPager.getCurrentItem() < pages.size() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    finishTutorial();
                }
            }
        });
    }

    private void finishTutorial() {
        // equals is called on the constant, so a missing extra (null) just fails the test and
        // takes the first-launch path.
        if (InfoActivity.TAG.equals(getIntent().getStringExtra(AppConstants.TAG_SOURCE))) {
            finish();
            return;
        }
        // Completion is recorded before navigating, so the flag is set whichever screen comes
        // next.
        UserModel.setTutorialCompleted(this);
        NavigationUtils.navigateTo(this, UserModel.getAcceptTermsAndAgreement(this)
                ? NavigationUtils.Section.HOME : NavigationUtils.Section.TERMS_AND_AGREEMENTS, false);
    }
}
