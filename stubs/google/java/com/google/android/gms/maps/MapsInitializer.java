/* Stand-in for Google Play services (Maps SDK): MapsInitializer.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/** Nothing needs loading for the stand-in map, so initialisation always succeeds. */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
