/* Stand-in for Google Play services (location): LocationRequest.
 * Runs in place of the real Play services library on this machine. */
package com.google.android.gms.location;

/** How often and how precisely location updates are wanted. */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** Milliseconds between updates. */
    long interval = 60 * 60 * 1000;
    int priority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
