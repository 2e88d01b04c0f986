package com.sydador.infoneige.laval.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands web pages and phone numbers to the apps of the system.
 */
public class AppLauncher {

    public static void launchWebPage(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void launchPhone(Activity activity, String phoneNumber) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }
}
