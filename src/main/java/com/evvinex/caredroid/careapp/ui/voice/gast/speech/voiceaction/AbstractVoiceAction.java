/*
 * Stores the text prompt, the spoken prompt and the not-understood listener as plain fields, null
 * until their setters run, so subclasses only have to write interpret.
 */
package com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction;

/**
 * A voice action holding its prompts and what to do when nothing is understood.
 */
public abstract class AbstractVoiceAction implements VoiceAction {

    private String mPrompt;
    private String mSpokenPrompt;
    /**
     * This class only stores and returns it; nothing here calls it.
     */
    private OnNotUnderstoodListener mNotUnderstood;

    @Override
    public String getPrompt() {
        return mPrompt;
    }

    @Override
    public void setPrompt(final String prompt) {
        mPrompt = prompt;
    }

    @Override
    public String getSpokenPrompt() {
        return mSpokenPrompt;
    }

    @Override
    public void setSpokenPrompt(final String spokenPrompt) {
        mSpokenPrompt = spokenPrompt;
    }

    @Override
    public OnNotUnderstoodListener getNotUnderstood() {
        return mNotUnderstood;
    }

    @Override
    public void setNotUnderstood(final OnNotUnderstoodListener notUnderstood) {
        mNotUnderstood = notUnderstood;
    }
}
