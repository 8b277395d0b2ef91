package com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction;

import com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.WordList;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.match.WordMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A spoken yes/no question: an answer holding a word of agreement tells the positive listeners.
 */
public class VoiceAlertDialog extends AbstractVoiceAction {

    private static final WordMatcher RELAXED_POSITIVE = new WordMatcher("yes", "yeah", "yep", "ok", "okay", "sure", "correct", "right", "save");

    private final List<OnUnderstoodListener> mPositives = new ArrayList<>();

    /**
     * Adds a listener told when the answer holds any word of agreement.
     */
    public void addRelaxedPositive(final OnUnderstoodListener listener) {
        mPositives.add(listener);
    }

    @Override
    public boolean interpret(final List<String> heard, final float[] confidenceScores) {
        for (String phrase : heard) {
            if (RELAXED_POSITIVE.isIn(new WordList(phrase).getWords())) {
                for (OnUnderstoodListener listener : mPositives) {
                    listener.understood();
                }
                return true;
            }
        }
        return false;
    }
}
