/*
 * Runs one VoiceAction at a time. execute speaks the action's spoken prompt, or its plain prompt,
 * then queues a 1 ms silent utterance tagged LISTEN_AFTER_SPEECH; when that utterance ends or
 * fails, a listen call is posted to the main thread. Without a speech engine, or when the silence
 * cannot be queued, listening starts at once. The recognizer is created lazily and reports back to
 * this class, and every result or error ends in handleResults, which gives the heard text to the
 * action or, when empty or not interpreted, to its not-understood listener with the attempt count.
 */
package com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs voice actions: speaks the action's prompt, listens, and hands what was heard to the action;
 * what is not understood goes to the action's not-understood listener.
 */
public class VoiceActionExecutor implements RecognitionListener {

    public static final int MAX_ATTEMPTS = 3;
    /**
     * Utterance id of the silence after which listening starts.
     */
    private static final String LISTEN_AFTER_SPEECH = "listenAfterSpeech";

    private final Context mContext;
    private TextToSpeech mTextToSpeech;
    private SpeechRecognizer mRecognizer;
    private VoiceAction mActive;
    /**
     * Reset to 0 when a different action starts and increased by execute and reExecute; passed to
     * the not-understood listener.
     */
    private int mAttempt;

    public VoiceActionExecutor(final Context context) {
        mContext = context;
    }

    /**
     * @param textToSpeech the speech engine that says prompts and answers, null to stay silent.
     */
    public void setTextToSpeech(final TextToSpeech textToSpeech) {
        mTextToSpeech = textToSpeech;
        if (textToSpeech != null) {
            // Progress callbacks are not tied to the main thread, so onDone posts the listen call
            // to the main looper, where SpeechRecognizer must be used.
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(final String utteranceId) {
                }

                @Override
                public void onDone(final String utteranceId) {
                    if (LISTEN_AFTER_SPEECH.equals(utteranceId)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked when the post runs, so a shutdown between the speech and
                                // the post leaves nothing to listen for.
                                if (mActive != null) {
                                    listen(mActive.getPrompt());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(final String utteranceId) {
                    // A failed utterance is treated as finished, so listening still starts.
                    onDone(utteranceId);
                }
            });
        }
    }

    /**
     * Starts an action: says its prompt, then listens.
     */
    public void execute(final VoiceAction action) {
        // Example: execute(a) twice gives attempts 1 then 2; execute(b) gives 1; execute(null)
        // resets the count to 0 and clears the active action.
        if (action != mActive) {
            mAttempt = 0;
        }
        mActive = action;
        if (action == null) {
            return;
        }
        mAttempt++;
        // An empty spoken prompt falls back to the prompt; the recognizer is always shown
        // getPrompt().
        final String spoken = !TextUtils.isEmpty(action.getSpokenPrompt()) ? action.getSpokenPrompt() : action.getPrompt();
        speak(spoken);
        listenAfterSpeech(action.getPrompt());
    }

    /**
     * Listens again for the current action.
     */
    public void reExecute() {
        if (mActive != null) {
            mAttempt++;
            listenAfterSpeech(mActive.getPrompt());
        }
    }

    /**
     * Listens once all that is queued to be said has been said, so the recognizer does not hear it.
     */
    private void listenAfterSpeech(final String prompt) {
        // QUEUE_ADD puts the silence after any speech already queued; a failed queueing starts
        // listening at once.
        if (mTextToSpeech == null
                || mTextToSpeech.playSilentUtterance(1, TextToSpeech.QUEUE_ADD, LISTEN_AFTER_SPEECH) != TextToSpeech.SUCCESS) {
            listen(prompt);
        }
    }

    public void speak(final String text) {
        if (mTextToSpeech != null && !TextUtils.isEmpty(text)) {
            // QUEUE_ADD so the text follows speech already queued instead of cutting it off.
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, text);
        }
    }

    private void listen(final String prompt) {
        // With no recognition service this counts as hearing nothing, so the not-understood
        // listener gets an empty list.
        if (!SpeechRecognizer.isRecognitionAvailable(mContext)) {
            handleResults(Collections.<String>emptyList(), null);
            return;
        }
        // Made once and reused; shutdown clears it, so the next listen makes a new one.
        if (mRecognizer == null) {
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mRecognizer.setRecognitionListener(this);
        }
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        mRecognizer.startListening(intent);
    }

    /**
     * Hands what was heard to the current action.
     */
    void handleResults(final List<String> heard, final float[] confidenceScores) {
        final VoiceAction action = mActive;
        if (action == null) {
            return;
        }
        // An empty list skips interpret; a false from interpret goes the same way, and a missing
        // not-understood listener means nothing happens.
        if (heard.isEmpty() || !action.interpret(heard, confidenceScores)) {
            if (action.getNotUnderstood() != null) {
                action.getNotUnderstood().notUnderstood(heard, mAttempt);
            }
        }
    }

    /**
     * Stops listening and releases the recognizer.
     */
    public void shutdown() {
        // Cleared first, so a listen call posted by onDone finds no action.
        mActive = null;
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }

    @Override
    public void onResults(final Bundle results) {
        // A missing result list is treated as an empty one.
        final ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        handleResults(heard != null ? heard : Collections.<String>emptyList(),
                results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES));
    }

    @Override
    public void onError(final int error) {
        // Every error code is handled as if nothing was heard.
        handleResults(Collections.<String>emptyList(), null);
    }

    @Override
    public void onReadyForSpeech(final Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(final float rmsdB) {
    }

    @Override
    public void onBufferReceived(final byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(final Bundle partialResults) {
    }

    @Override
    public void onEvent(final int eventType, final Bundle params) {
    }
}
