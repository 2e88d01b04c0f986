/* Stand-in for the Google Places SDK: AutocompleteSessionToken.
 * Runs in place of the real Places service on this machine. */
package com.google.android.libraries.places.api.model;

/** Groups the autocomplete requests of one search; each instance is a new session. */
public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
