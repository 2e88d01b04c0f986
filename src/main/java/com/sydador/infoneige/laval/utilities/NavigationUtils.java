/*
 * Starts the activity that matches a Section code from any Context and can drop the caller from
 * the back stack. navigateTo maps the code to an activity class and adds NEW_TASK when the context
 * is not an activity. When the caller is not to be kept, it also adds CLEAR_TOP, starts the
 * activity, and then finishes the calling activity.
 */
package com.sydador.infoneige.laval.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydador.infoneige.laval.activities.FAQActivity;
import com.sydador.infoneige.laval.activities.FavoritesActivity;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.activities.InfoActivity;
import com.sydador.infoneige.laval.activities.SettingsActivity;
import com.sydador.infoneige.laval.activities.TermsAndAgreementsActivity;
import com.sydador.infoneige.laval.activities.TutorialActivity;

public class NavigationUtils {

    /**
     * Codes run from 0 to 6 with no repeats, and navigateTo has one case for each; callers must
     * pass one of these values.
     */
    public static class Section {

        public static final int FAQ = 3;
        public static final int FAVORITES = 1;
        public static final int HOME = 5;
        public static final int INFO = 2;
        public static final int SETTINGS = 6;
        public static final int TERMS_AND_AGREEMENTS = 4;
        public static final int TUTORIAL = 0;

    }

    /**
     * keepInBackStack is a boxed Boolean that gets unboxed in the checks below, so passing null
     * throws a NullPointerException.
     */
    public static void navigateTo(Context context, int section, Boolean keepInBackStack) {

        // Here 'section' represents an activity

        Class nextActivity = null;

        switch (section) {
            case Section.FAQ:
                nextActivity = FAQActivity.class;
                break;
            case Section.FAVORITES:
                nextActivity = FavoritesActivity.class;
                break;
            case Section.HOME:
                nextActivity = HomeActivity.class;
                break;
            case Section.INFO:
                nextActivity = InfoActivity.class;
                break;
            case Section.SETTINGS:
                nextActivity = SettingsActivity.class;
                break;
            case Section.TERMS_AND_AGREEMENTS:
                nextActivity = TermsAndAgreementsActivity.class;
                break;
            case Section.TUTORIAL:
                nextActivity = TutorialActivity.class;
                break;
        }

        Intent intent = new Intent(context, nextActivity);

        // Computed once because it decides both the task flag and whether the caller can be
        // finished.
        Boolean isContextAnActivity = context instanceof Activity;

        // When context is not an activity, we have to add FLAG_ACTIVITY_NEW_TASK
        if (!isContextAnActivity) {
            // setFlags replaces all flags, which only works because the intent is new at this
            // point; CLEAR_TOP is added afterwards with addFlags so both flags can be set
            // together.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (!keepInBackStack) {
            // If the target activity already exists in the task, CLEAR_TOP closes the activities
            // above it instead of stacking a new copy. For example, going from Settings to HOME
            // with keepInBackStack false sets CLEAR_TOP, starts HomeActivity and then finishes
            // Settings.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // The new activity is started before the caller finishes, so the task never has a gap with
        // no activity showing.
        context.startActivity(intent);

        // The current activity is finished when it isn't kept in the back stack.
        if (!keepInBackStack && isContextAnActivity) {
            ((Activity) context).finish();
        }
    }
}
