// Stand-in for Google Play Services' AutocompletePrediction (not served by any registry): one
// suggested place for a query.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String mPlaceId;
    private final CharSequence mFullText;

    public AutocompletePrediction(String placeId, CharSequence fullText) {
        mPlaceId = placeId;
        mFullText = fullText;
    }

    /** A copy that outlives its buffer. */
    public AutocompletePrediction freeze() {
        return this;
    }

    /** The place id. */
    public String getPlaceId() {
        return mPlaceId;
    }

    /** The full text, matched parts in the given style (none when null). */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        // Ignores the style Play Services would apply.
        return mFullText;
    }
}
