package com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction;

import java.util.List;

/**
 * A spoken exchange: a prompt is shown and spoken, then what the user says is interpreted.
 */
public interface VoiceAction {

    /**
     * @param heard the phrases the recognizer heard, most likely first.
     * @param confidenceScores their confidence scores, may be null.
     * @return true if one was understood.
     */
    boolean interpret(List<String> heard, float[] confidenceScores);

    String getPrompt();

    void setPrompt(String prompt);

    /**
     * When this is empty, the executor speaks getPrompt() instead.
     */
    String getSpokenPrompt();

    void setSpokenPrompt(String spokenPrompt);

    /**
     * When this is null, answers that are not understood are not reported.
     */
    OnNotUnderstoodListener getNotUnderstood();

    void setNotUnderstood(OnNotUnderstoodListener notUnderstood);
}
