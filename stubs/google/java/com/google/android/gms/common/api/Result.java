/* Stand-in for Google Play services (common.api): Result.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.common.api;

/** Result of a Play services call. */
public interface Result {
    Status getStatus();
}
