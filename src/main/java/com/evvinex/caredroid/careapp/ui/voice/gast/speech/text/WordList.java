/*
 * Keeps the heard text as given, with null becoming "", and splits a trimmed, lower-cased copy of
 * it into words.
 */
package com.evvinex.caredroid.careapp.ui.voice.gast.speech.text;

import java.util.Locale;

/**
 * A phrase heard by the recognizer, as its words in lower case.
 */
public class WordList {

    private final String mSource;
    private final String[] mWords;

    public WordList(final String source) {
        mSource = source == null ? "" : source;
        final String trimmed = mSource.trim().toLowerCase(Locale.getDefault());
        // An empty string would split into one empty word, hence the zero-length array; for
        // example "  Yes  please " gives ["yes", "please"].
        mWords = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }

    public String getSource() {
        return mSource;
    }

    public String[] getWords() {
        return mWords;
    }

    @Override
    public String toString() {
        return mSource;
    }
}
