package com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.match;

import org.apache.commons.codec.language.Soundex;

import java.util.ArrayList;
import java.util.List;

/**
 * Word matcher that also takes words sounding like a vocabulary word: their Soundex codes share
 * at least the threshold's number of characters (0 to 4).
 */
public class SoundsLikeThresholdWordMatcher extends WordMatcher {

    private final Soundex mSoundex = new Soundex();
    private final int mMinimumSimilarity;
    private final List<String> mVocabulary = new ArrayList<>();

    public SoundsLikeThresholdWordMatcher(final int minimumSimilarity, final String... words) {
        super(words);
        mMinimumSimilarity = minimumSimilarity;
        for (String word : words) {
            mVocabulary.add(encode(word));
        }
    }

    @Override
    public boolean isIn(final String word) {
        // Exact matches are checked first, so words that Soundex cannot code can still match.
        if (super.isIn(word)) {
            return true;
        }
        final String encoded = encode(word);
        for (String candidate : mVocabulary) {
            try {
                // difference counts equal characters of the two Soundex codes, from 0 to 4.
                // "Robert" and "Rupert" both code R163, which gives 4. A threshold of 0 accepts
                // every word that can be coded.
                if (mSoundex.difference(candidate, encoded) >= mMinimumSimilarity) {
                    return true;
                }
            } catch (Exception e) {
                // A word Soundex can't code (e.g. digits only) only matches exactly.
            }
        }
        return false;
    }
}
