/*
 * Drives the info screen's list through Robolectric and checks that each of its twelve rows opens
 * a screen, a web page, a system settings page or a dialog. It then checks the FAQ screen against
 * the test server and checks that the settings switches change what the messaging service posts.
 * The click helper builds a row's view from the list adapter, clicks it and returns the next
 * activity the info screen started, so each call sees only the intent its own click produced.
 * clickInDialog adds a click on an item of the dialog that the row opened. Both helpers read the
 * info field, which only the first test sets.
 */
package com.sydador.infoneige.laval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydador.infoneige.laval.activities.FAQActivity;
import com.sydador.infoneige.laval.activities.InfoActivity;
import com.sydador.infoneige.laval.activities.LegendActivity;
import com.sydador.infoneige.laval.activities.SettingsActivity;
import com.sydador.infoneige.laval.activities.TermsAndAgreementsActivity;
import com.sydador.infoneige.laval.activities.TutorialActivity;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.services.AppFirebaseMessagingService;
import com.sydador.infoneige.laval.utilities.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The info screen's entries, the FAQ and the notification settings.
 */
public class InfoScreensTest extends AppTestBase {

    /**
     * Set in the first test before any row is clicked; click and clickInDialog dereference it, so
     * they cannot run before it is assigned.
     */
    private InfoActivity info;

    @Test
    public void eachInfoEntryReachesItsScreenPageOrDialog() throws Exception {
        UserModel.setTutorialCompleted(app());
        UserModel.setAcceptTermsAndAgreement(app());
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The count of twelve ties the adapter to the row positions, 0 to 11, that the clicks
        // below use.
        assertEquals(12, ((ListView) info.findViewById(R.id.support_listview)).getAdapter().getCount());

        assertView(click(0), "https://www.laval.ca");
        Intent tutorialIntent = click(1);
        assertScreen(tutorialIntent, TutorialActivity.class);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        // Three clicks on the next button walk the tutorial's pages. After the last one the
        // tutorial must be finishing and must have started no other screen, which the two asserts
        // after the loop check.
        for (int page = 0; page < 3; page++) {
            tutorial.findViewById(R.id.tutorial_next_button).performClick();
            waitFor(() -> true);
        }
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        assertScreen(click(2), LegendActivity.class);
        assertView(click(3), "https://www.laval.ca/deneigement");
        assertScreen(click(4), FAQActivity.class);
        // Rows 5 and 6 hand off to system settings pages, so only the intent action is compared
        // and no component is checked.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, click(5).getAction());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, click(6).getAction());
        Intent termsIntent = click(7);
        assertScreen(termsIntent, TermsAndAgreementsActivity.class);
        TermsAndAgreementsActivity terms = Robolectric.buildActivity(TermsAndAgreementsActivity.class, termsIntent).setup().get();
        // Built from the intent of the info row, the terms screen is expected to hide its accept
        // button.
        assertEquals(View.GONE, terms.findViewById(R.id.terms_accept_button).getVisibility());

        // Rows 8 and 9 open list dialogs. Item 0 of row 8 dials, item 0 of row 9 opens the contact
        // page, and item 1 of row 9 wraps an email intent in a chooser.
        Intent dial = clickInDialog(8, 0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:311", dial.getDataString());
        assertView(clickInDialog(9, 0), "https://www.laval.ca/nous-joindre");
        Intent email = clickInDialog(9, 1);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra, so the recipient
        // array is read from that inner intent.
        Intent send = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@snowinfo.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Row 10 asks first in a dialog, and only its positive button starts the browser. The
        // value click returns is therefore dropped, and the started activity is read from the info
        // screen after the button click.
        click(10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertView(shadowOf(info).getNextStartedActivity(), "https://infostationnement.laval.ca/inscription");
        // Row 11 starts no activity; it shows a dialog whose message names the build environment,
        // which here is the development one.
        click(11);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Environment : Development"));
    }

    @Test
    public void theFaqListsTheServerEntries() throws Exception {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ListView list = faq.findViewById(R.id.faq_listview);
        // The adapter is set only once the server's answer arrives, so the count of six can be
        // read only after this wait.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());
        // Builds the first row with no recycled view and no parent, to check that its question
        // text was filled from the answer.
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(((TextView) row.findViewById(R.id.faq_question)).getText().toString().isEmpty());
        // After a successful load the error label stays gone, while the spinner is hidden as
        // invisible rather than gone.
        assertEquals(View.GONE, faq.findViewById(R.id.faq_error_label).getVisibility());
        assertEquals(View.INVISIBLE, faq.findViewById(R.id.faq_spinner).getVisibility());
    }

    @Test
    public void theFaqShowsItsNoDataTextForAMissingBodyAndItsErrorLabelWhenTheServerIsUnreachable() throws Exception {
        // With a wrong live key the server answers without a body, and the screen puts its no-data
        // text in the error label.
        InfoNeigeConfig.apiKeys.devServerLiveKey = "not-the-key";
        FAQActivity refused = Robolectric.buildActivity(FAQActivity.class).setup().get();
        TextView label = refused.findViewById(R.id.faq_error_label);
        waitFor(() -> label.getVisibility() == View.VISIBLE);
        assertEquals(refused.getString(R.string.faq_no_data), label.getText().toString());

        // The client is reset before the base URL changes, so the next screen's calls go to the
        // new address. Port 1 on the loopback address refuses the connection, which gives the
        // network-error text instead of the no-data text.
        resetApiClient();
        InfoNeigeConfig.apiURLs.devServerAPIURL = "http://127.0.0.1:1/api/v2/";
        FAQActivity offline = Robolectric.buildActivity(FAQActivity.class).setup().get();
        TextView offlineLabel = offline.findViewById(R.id.faq_error_label);
        waitFor(() -> offlineLabel.getVisibility() == View.VISIBLE);
        assertEquals(offline.getString(R.string.faq_error), offlineLabel.getText().toString());
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.faq_spinner).getVisibility());
    }

    @Test
    public void theSettingsSwitchesChangeWhatTheNotificationCodeReads() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        RecyclerView rows = fragment.getListView();
        // Waits until the preference list has laid out its four rows. The keys read after each
        // click show that position 2 is the vibrate switch and position 0 is the
        // show-notifications switch.
        waitFor(() -> rows.getChildCount() == 4);

        // Turning vibration off must not stop notifications: one message afterwards still posts
        // exactly one notification.
        rows.getChildAt(2).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(AppConstants.PREF_KEY_VIBRATE, true));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        deliverMessage("Tempête ce soir");
        assertEquals(1, shadowOf(notifications).size());

        // With notifications switched off, a second message leaves the count at one, so the
        // service reads this switch before it posts.
        rows.getChildAt(0).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(AppConstants.PREF_KEY_SHOW_NOTIFICATIONS, true));
        deliverMessage("Tempête demain");
        assertEquals(1, shadowOf(notifications).size());
    }

    /**
     * Builds a fresh messaging service for each message and hands it a messaging-event intent
     * directly through onStartCommand, with start id 1.
     */
    private static void deliverMessage(String body) {
        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        service.onStartCommand(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", body), 0, 1);
    }

    /**
     * Builds the row view fresh from the adapter, with no parent, and clicks it, so the row's
     * click handling must sit on the view itself. Robolectric's getNextStartedActivity removes the
     * intent it returns from the queue, so each intent is seen once, and it returns null when the
     * click started nothing.
     */
    private Intent click(int position) {
        ListAdapter adapter = ((ListView) info.findViewById(R.id.support_listview)).getAdapter();
        adapter.getView(position, null, null).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    /**
     * Opens the row's dialog, clicks the given list item in the most recently shown dialog, lets
     * pending work run, and returns what the info screen started as a result.
     */
    private Intent clickInDialog(int position, int item) throws Exception {
        click(position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        waitFor(() -> true);
        return shadowOf(info).getNextStartedActivity();
    }

    /**
     * Compares only the action and the data string, so the extras and flags of the browser intent
     * are not checked.
     */
    private static void assertView(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void assertScreen(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
