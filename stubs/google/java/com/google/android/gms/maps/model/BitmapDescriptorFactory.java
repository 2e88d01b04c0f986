/* Stand-in for Google Play services (Maps SDK): BitmapDescriptorFactory.
 * Runs in place of the real Maps SDK on this machine. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes {@link BitmapDescriptor}s. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
