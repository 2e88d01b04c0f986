/* Stand-in for Google Play services (Maps SDK): BitmapDescriptor.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: a bitmap or a drawable resource id. */
public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
