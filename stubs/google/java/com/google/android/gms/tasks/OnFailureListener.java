/* Stand-in for Google Play services (Tasks API): OnFailureListener.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.tasks;

/** Receives the exception of a failed {@link Task}. */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
