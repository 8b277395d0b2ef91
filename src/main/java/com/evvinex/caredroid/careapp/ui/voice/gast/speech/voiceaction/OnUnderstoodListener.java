package com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction;

/**
 * Told that the user's answer was understood.
 */
public interface OnUnderstoodListener {
    /**
     * Takes no argument, so each listener must know which question it answers.
     */
    void understood();
}
