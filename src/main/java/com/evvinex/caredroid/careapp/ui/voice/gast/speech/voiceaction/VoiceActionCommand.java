package com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction;

import com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.WordList;

/**
 * One thing a voice action can do with a phrase heard.
 */
public interface VoiceActionCommand {

    /**
     * @return true if the phrase was understood (and acted upon).
     */
    boolean interpret(WordList heard, float[] confidenceScores);
}
