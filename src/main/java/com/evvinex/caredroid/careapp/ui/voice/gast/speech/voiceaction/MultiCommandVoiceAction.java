/*
 * Turns each phrase into a WordList and reports whether any command accepted one.
 */
package com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction;

import com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.WordList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A voice action that offers each phrase heard to its commands in turn, until one understands it.
 */
public class MultiCommandVoiceAction extends AbstractVoiceAction {

    private final List<VoiceActionCommand> mCommands;

    public MultiCommandVoiceAction(final VoiceActionCommand... commands) {
        this(Arrays.asList(commands));
    }

    public MultiCommandVoiceAction(final List<VoiceActionCommand> commands) {
        // Copied, so later changes to the caller's list or array do not change the commands.
        mCommands = new ArrayList<>(commands);
    }

    @Override
    public boolean interpret(final List<String> heard, final float[] confidenceScores) {
        // Phrases form the outer loop: the first, most likely phrase meets every command before
        // the second is tried; an empty list gives false.
        for (String phrase : heard) {
            final WordList words = new WordList(phrase);
            for (VoiceActionCommand command : mCommands) {
                // The same confidence array goes to every phrase, not an entry picked for this
                // phrase.
                if (command.interpret(words, confidenceScores)) {
                    return true;
                }
            }
        }
        return false;
    }
}
