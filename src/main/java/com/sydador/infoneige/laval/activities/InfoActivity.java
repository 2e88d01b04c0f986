/*
 * Builds the app's info and support screen: a fixed list of items (a string and an icon each)
 * shown through InfoListAdapter, where a tap is routed by its position to a web page, another
 * screen, a system settings page, or a dialog for phone calls or email help. The list, adapter and
 * toolbar are built in onResume rather than onCreate, so they are rebuilt each time the screen
 * comes back. The position numbers in the click switch must follow the order in which initData
 * adds the items.
 */
package com.sydador.infoneige.laval.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.sydador.infoneige.laval.InfoNeigeConfig;
import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.adapter.InfoListAdapter;
import com.sydador.infoneige.laval.model.SupportListItem;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.utilities.AppLauncher;
import com.sydador.infoneige.laval.utilities.EventLogger;

import java.util.ArrayList;

public class InfoActivity extends BaseAppCompatActivity {
    public static final String TAG = "InfoActivity";

    private Toolbar mToolbar;

    private ListView listView;
    /**
     * Backing list shared with the adapter; an item's index here is the position the click
     * listener switches on.
     */
    private ArrayList<SupportListItem> data = new ArrayList<SupportListItem>();
    private InfoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout is set here; the views are filled in by initialize, which onResume
        // calls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }

    /**
     * initData must fill the list before the adapter is built from it; a new adapter is created on
     * every call.
     */
    private void initialize(){
        listView = findViewById(R.id.support_listview);

        initData();

        adapter = new InfoListAdapter(this,data,itemClickListener);
        listView.setAdapter(adapter);

        initActionBar();
    }

    private void initData(){
        // Needed because initialize runs on every resume; without the clear, a second resume would
        // show each entry twice (22 or 24 rows instead of 11 or 12).
        data.clear();

        // Positions 0 to 3: city website, tutorial, legend and maintenance progress page.
        data.add(new SupportListItem(R.string.support_poweredby_text, R.drawable.ic_logo_laval));
        data.add(new SupportListItem(R.string.tutorial_name, R.drawable.ic_school_black_24dp));
        data.add(new SupportListItem(R.string.legend_name, R.drawable.ic_list_black_24dp));
        data.add(new SupportListItem(R.string.support_maintenance_progress, R.drawable.ic_assignment_black_24dp));

        // Positions 4 to 7: FAQ, accessibility settings, notification status and terms.
        data.add(new SupportListItem(R.string.faq_name, R.drawable.ic_question_answer_black_24dp));
        data.add(new SupportListItem(R.string.accessibility_name, R.drawable.baseline_visibility_black_24));
        data.add(new SupportListItem(R.string.notifications_status_name, R.drawable.baseline_notifications_black_24));
        data.add(new SupportListItem(R.string.termsandagreements_name, R.drawable.ic_subject_black_24dp));

        // Positions 8 and 9: towing phone numbers and the help dialog.
        data.add(new SupportListItem(R.string.support_contact_towedvehicule_text, R.drawable.ic_call_black_24dp));
        data.add(new SupportListItem(R.string.support_need_help, R.drawable.ic_help_black_24dp));

        // Position 10: notification settings dialog.
        data.add(new SupportListItem(R.string.notification_settings_name, R.drawable.ic_notifications_active));

        // debug infos are only listed outside production
        if(InfoNeigeConfig.serverType != InfoNeigeConfig.ServerType.Production){
            // Position 11 exists only when the server type is not Production, so case 11 below can
            // only be reached in those builds.
            data.add(new SupportListItem(R.string.support_debug_infos, R.drawable.ic_settings_black_24dp));
        }
    }

    private InfoListAdapter.ClickListener itemClickListener = new InfoListAdapter.ClickListener() {
        @Override
        public void onClickSupportItem(int position) {
            // Positions map to the order in initData; for example, a tap on the third row gives
            // position 2 and opens LegendActivity.
            switch (position){
                case 0:
                    AppLauncher.launchWebPage(InfoActivity.this, Uri.parse(getString(R.string.support_city_website)));
                    break;

                case 1:
                    Intent intentTuto = new Intent(InfoActivity.this, TutorialActivity.class);
                    // The tutorial is told it was opened from this screen through the TAG_SOURCE
                    // extra.
                    intentTuto.putExtra(AppConstants.TAG_SOURCE, TAG);
                    startActivity(intentTuto);
                    break;

                case 2:
                    Intent intentLegend = new Intent(InfoActivity.this, LegendActivity.class);
                    startActivity(intentLegend);
                    break;

                case 3:
                    AppLauncher.launchWebPage(InfoActivity.this, Uri.parse(getString(R.string.support_progress_url)));
                    break;

                case 4:
                    Intent intentFAQ = new Intent(InfoActivity.this, FAQActivity.class);
                    startActivity(intentFAQ);
                    break;

                case 5:
                    Intent intentAccessibility = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intentAccessibility);
                    break;

                case 6:
                    Intent intentNotifications;
                    // From API 26 (O) the app's own notification settings page opens, with the
                    // package name passed as an extra; older versions open the app details page,
                    // addressed by a package: URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intentNotifications = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    } else {
                        intentNotifications  = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intentNotifications.setData(Uri.fromParts("package", getPackageName(), null));
                    }

                    startActivity(intentNotifications);
                    break;

                case 7:
                    Intent intentTermsAndAgreements = new Intent(InfoActivity.this, TermsAndAgreementsActivity.class);
                    startActivity(intentTermsAndAgreements);
                    break;

                case 8:
                    choosePhoneNumber();
                    break;

                case 9:
                    showCommentAlertDialog();
                    break;

                case 10:
                    // Cancelable dialog whose negative button has no listener, so it only closes;
                    // the positive button opens the registration web page through ACTION_VIEW.
                    new AlertDialog.Builder(InfoActivity.this)
                            .setTitle(R.string.notification_settings_name)
                            .setMessage(R.string.notification_settings_alert_message)
                            .setCancelable(true)
                            .setNegativeButton(R.string.notification_settings_negative_button, null)
                            .setPositiveButton(R.string.notification_settings_positive_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://infostationnement.laval.ca/inscription"));
                                    startActivity(intent);
                                }
                            })
                            .show();
                    break;

                case 11:
                    // Gathers the user key, environment, version code and version name into one
                    // text for the debug dialog.
                    String debugInfo = "User id : " + UserModel.getUserKey(InfoActivity.this) + "\n" +
                            "Environment : " + InfoNeigeConfig.getEnvironmentString() + "\n" +
                            "Build : " + UserModel.getAppVersionCode(InfoActivity.this) + "\n" +
                            "Version : " + UserModel.getAppVersionName(InfoActivity.this);

                    new AlertDialog.Builder(InfoActivity.this)
                            .setTitle(getString(R.string.support_debug_infos))
                            .setMessage(debugInfo)
                            .create()
                            .show();
                    break;

            }
        }
    };

    /**
     * Offers two help routes in a list dialog: choice 0 opens a web page and choice 1 composes a
     * support email. The negative button is added to the built dialog and only dismisses it.
     */
    public void showCommentAlertDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        //Title
        builderSingle.setTitle(getResources().getString(R.string.support_need_help_alert_title));

        //items for AlertDialog
        String[] choices = { getResources().getString(R.string.support_need_help_alert_option1),
                getResources().getString(R.string.support_need_help_alert_option2)};

        //Item click listener
        builderSingle.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch(item){
                    case 0:
                        AppLauncher.launchWebPage(InfoActivity.this, Uri.parse(getString(R.string.support_email_tolaval)));
                        break;
                    case 1:
                        sendSupportEmail();
                        break;
                }
            }
        });

        //create AlertDialog
        AlertDialog alert=builderSingle.create();

        //Negative button
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.support_need_help_alert_negative_button_title),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert.show();
    }

    /**
     * If the version lookup fails, the stack trace is printed and the subject is formatted with an
     * empty version string.
     */
    private void sendSupportEmail(){
        String appVersion = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            appVersion =  info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String subject = getResources().getString(R.string.support_email_subject, appVersion);
        String dialogTitle = getResources().getString(R.string.support_email_client_choice);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email_recipient)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The chooser lets the user pick which app sends the email, with the recipient and subject
        // already filled in.
        startActivity(Intent.createChooser(emailIntent, dialogTitle));

    }

    /**
     * The toolbar is set as the support action bar first, so getSupportActionBar returns it and
     * the up arrow can be enabled.
     */
    private void initActionBar(){
        // Init toolbar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Init Navigation back
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Lets the user choose between two numbers to call; both choices record the same towing call
     * event.
     */
    private void choosePhoneNumber()
    {
        final CharSequence[] items = {getResources().getString(R.string.support_phone_popup_choice1), getResources().getString(R.string.support_phone_popup_choice2)};
        AlertDialog.Builder builder = new AlertDialog.Builder(InfoActivity.this);
        builder.setTitle(getResources().getString(R.string.support_phone_popup));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // A device with nothing to place calls throws ActivityNotFoundException, which is
                // swallowed; the towing call event is logged only once the dialer has opened.
                try{
                    if (item == 0) {
                        AppLauncher.launchPhone(InfoActivity.this, getString(R.string.support_311_phone_no));
                        EventLogger.logTowingCall();
                    } else if (item == 1){
                        AppLauncher.launchPhone(InfoActivity.this, getString(R.string.support_full_phone_no));
                        EventLogger.logTowingCall();
                    }
                }
                catch (ActivityNotFoundException activityException) {
                }
                dialog.cancel();
            }
        });
        AlertDialog towingPopup = builder.create();
        towingPopup.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The whole screen is rebuilt here on each resume, which is why initData clears the list
        // first.
        initialize();
    }
}
