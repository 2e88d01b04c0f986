/* Stand-in for the Google Places SDK: LocationBias.
 * Runs in place of the real Places service on this machine. */
package com.google.android.libraries.places.api.model;

/** Where autocomplete results are preferred, e.g. {@link RectangularBounds}. */
public interface LocationBias {
}
