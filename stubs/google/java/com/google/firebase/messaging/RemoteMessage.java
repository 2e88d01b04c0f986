/* Stand-in for Firebase Cloud Messaging: RemoteMessage.
 * Runs in place of the real Firebase SDK on this machine. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** A message pushed to the app; its data are the string extras it arrived with. */
public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle == null) return;
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key); // null for extras that are not strings
            if (value != null) data.put(key, value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
