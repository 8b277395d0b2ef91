package com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.match;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether words heard are among the words of a vocabulary (ignoring case).
 */
public class WordMatcher {

    private final Set<String> mWords = new HashSet<>();

    public WordMatcher(final String... words) {
        for (String word : words) {
            mWords.add(encode(word));
        }
    }

    /**
     * @return the form words are compared in.
     */
    protected String encode(final String word) {
        // Vocabulary and heard words both pass through here, so they compare in the same form.
        // Null becomes "" instead of throwing.
        return word == null ? "" : word.trim().toLowerCase(Locale.getDefault());
    }

    protected Set<String> getEncodedWords() {
        // This is the live set, so changing it changes what matches.
        return mWords;
    }

    public boolean isIn(final String word) {
        return mWords.contains(encode(word));
    }

    /**
     * @return true if any of these words is in the vocabulary.
     */
    public boolean isIn(final String[] words) {
        // An empty array gives false; the first word found in the vocabulary ends the search.
        for (String word : words) {
            if (isIn(word)) {
                return true;
            }
        }
        return false;
    }
}
