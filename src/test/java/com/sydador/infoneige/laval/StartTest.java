/*
 * Runs the app from its launcher intent twice in one test, against the API server from
 * AppTestBase. Robolectric does not open the next screen by itself, so each step reads the intent
 * the current activity started through its shadow and builds that activity from it by hand. Along
 * the way it checks that the tutorial and terms flags in UserModel get set, and it prints the
 * visible texts of each screen by walking the view tree. The second launch comes after the first
 * home screen is destroyed; it must neither finish nor start another activity.
 */
package com.sydador.infoneige.laval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.sydador.infoneige.laval.activities.HomeActivity;
import com.sydador.infoneige.laval.activities.TermsAndAgreementsActivity;
import com.sydador.infoneige.laval.activities.TutorialActivity;
import com.sydador.infoneige.laval.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start from its launcher intent, with the replacement API server: a first launch
 * shows the tutorial, then the terms, then the map; a later launch goes straight to the map. It
 * prints what each screen shows, so it is also the README's start
 * (`mvn -B -q test -Dtest=StartTest`).
 */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTutorialThenTermsThenMapAndLaterLaunchesGoStraightToMap() throws Exception {
        System.out.println("API server: " + server.url());
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class, launcherIntent()).setup().get();
        // On a first launch the home activity finishes at once and leaves a started intent for the
        // tutorial, which nextStarted picks up.
        assertTrue(first.isFinishing());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                nextStarted(first, TutorialActivity.class)).setup().get();
        waitFor(() -> true);
        print("First launch: tutorial", tutorial);
        // The flag is asserted false before each of the three clicks and true after the loop, so
        // only the third click completes the tutorial.
        for (int page = 0; page < 3; page++) {
            assertFalse(UserModel.getTutorialCompleted(app()));
            tutorial.findViewById(R.id.tutorial_next_button).performClick();
            waitFor(() -> true);
        }
        assertTrue(UserModel.getTutorialCompleted(app()));

        TermsAndAgreementsActivity terms = Robolectric.buildActivity(TermsAndAgreementsActivity.class,
                nextStarted(tutorial, TermsAndAgreementsActivity.class)).setup().get();
        print("Then: terms", terms);
        terms.findViewById(R.id.terms_accept_button).performClick();
        assertTrue(UserModel.getAcceptTermsAndAgreement(app()));

        // The map screen is built from the intent the terms screen started after acceptance.
        HomeActivity home = startHome(nextStarted(terms, HomeActivity.class));
        print("Then: the map", home);
        System.out.println("  camera on " + map().getGoogleMap().getCameraPosition().target
                + ", zoom " + map().getGoogleMap().getCameraPosition().zoom);
        // For each nearby road side this prints its data, its marker position and its first
        // polyline's colour. Integer.toHexString prints the ARGB int without a 0x prefix, e.g.
        // opaque green 0xFF00FF00 as ff00ff00.
        for (String id : NEAR_ROAD_SIDE_IDS) {
            Marker marker = map().itemsController.getMarkerFromRoadSide(roadSide(id));
            System.out.println("  road side " + id + ", " + roadSide(id).getStreetName() + " (" + roadSide(id).getOrientation()
                    + "): status " + roadSide(id).getStatus() + ", marker at " + marker.getPosition() + ", line colour #"
                    + Integer.toHexString(map().itemsController.getMapRoadSideObjectFromMarker(marker).getPolylines().get(0).getColor()));
        }
        // The first home screen is torn down before the later launch is built.
        homeController.pause().stop().destroy();

        HomeActivity later = startHome(launcherIntent());
        // With both flags now set, the later launch stays open and starts nothing.
        assertFalse(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    private static Intent nextStarted(Activity activity, Class<? extends Activity> expected) {
        // Robolectric removes the returned intent from the shadow's queue, so each call yields the
        // next intent still waiting. If nothing was started, the intent is null and the call below
        // throws, failing the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only the target class name is checked; the intent's extras pass through unchanged to the
        // built activity.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        // Starting from the decor view covers the toolbar as well as the content layout.
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Returning before the recursion skips an invisible or gone view together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Button extends TextView, so button labels are printed too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in child order, so the output follows the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
