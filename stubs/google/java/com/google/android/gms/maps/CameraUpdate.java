/* Stand-in for Google Play services (Maps SDK): CameraUpdate.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move for {@link GoogleMap#moveCamera} and {@link GoogleMap#animateCamera}. */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
