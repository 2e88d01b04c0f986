/* Stand-in for Firebase (core): FirebaseApp.
 * Runs in place of the real Firebase SDK on this machine. */
package com.google.firebase;

import android.content.Context;

/** The process's Firebase app; there is one per process. */
public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /** Makes the app the first time, then returns that same app. */
    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
