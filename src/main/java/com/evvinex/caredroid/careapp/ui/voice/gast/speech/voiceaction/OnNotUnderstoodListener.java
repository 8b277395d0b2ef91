package com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction;

import java.util.List;

/**
 * Told that nothing heard was understood.
 *
 * @see VoiceAction#setNotUnderstood(OnNotUnderstoodListener)
 */
public interface OnNotUnderstoodListener {

    /**
     * @param heard the phrases heard (may be empty).
     * @param attempt the number of attempts so far.
     */
    void notUnderstood(List<String> heard, int attempt);
}
