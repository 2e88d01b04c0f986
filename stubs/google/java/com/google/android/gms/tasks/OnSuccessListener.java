/* Stand-in for Google Play services (Tasks API): OnSuccessListener.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.tasks;

/** Receives the result of a successful {@link Task}. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
