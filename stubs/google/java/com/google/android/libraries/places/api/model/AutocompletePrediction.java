/* Stand-in for the Google Places SDK: AutocompletePrediction.
 * Runs in place of the real Places service on this machine. */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;

/** A place suggested for an autocomplete query: the place's name and its address. */
public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final List<int[]> primaryMatches;
    private final List<int[]> secondaryMatches;

    /** The matches are the {start, end} ranges of the query's words in each text. */
    public AutocompletePrediction(String placeId, String primaryText, String secondaryText,
                                  List<int[]> primaryMatches, List<int[]> secondaryMatches) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.primaryMatches = primaryMatches;
        this.secondaryMatches = secondaryMatches;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The place's name, with matchStyle (if not null) on the parts matching the query. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, primaryMatches, matchStyle);
    }

    /** The place's address, with matchStyle (if not null) on the parts matching the query. */
    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, secondaryMatches, matchStyle);
    }

    private static CharSequence styled(String text, List<int[]> matches, CharacterStyle style) {
        if (style == null || matches.isEmpty()) return text;
        SpannableString spannable = new SpannableString(text);
        for (int[] match : matches) {
            spannable.setSpan(CharacterStyle.wrap(style), match[0], match[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
