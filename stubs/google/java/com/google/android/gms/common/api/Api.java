/* Stand-in for Google Play services (common.api): Api.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.common.api;

/** Token naming a Play services API that a {@link GoogleApiClient} is built with. */
public final class Api<O> {
}
