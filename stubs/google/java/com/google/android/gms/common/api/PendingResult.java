/* Stand-in for Google Play services (common.api): PendingResult.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** Result of a call, handed to the callback later on the main thread. */
public class PendingResult<R extends Result> {

    private final R result;

    /** Made by the stand-in services with the result they computed. */
    public PendingResult(R result) {
        this.result = result;
    }

    /** Posts {@code callback.onResult(result)} to the main thread. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
