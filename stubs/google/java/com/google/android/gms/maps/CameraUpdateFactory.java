/* Stand-in for Google Play services (Maps SDK): CameraUpdateFactory.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Makes {@link CameraUpdate}s. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
