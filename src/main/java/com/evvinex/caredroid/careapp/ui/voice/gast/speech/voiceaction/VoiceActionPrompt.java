package com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction;

/**
 * Something that asks the user a question.
 */
public interface VoiceActionPrompt {
    String getPrompt();
}
