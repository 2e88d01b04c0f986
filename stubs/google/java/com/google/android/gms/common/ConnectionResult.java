/* Stand-in for Google Play services (common): ConnectionResult.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.common;

/** Outcome of a Play services connection; only the success code is used here. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
