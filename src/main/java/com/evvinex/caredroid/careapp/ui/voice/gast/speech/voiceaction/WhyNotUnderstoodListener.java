/*
 * Speaks why an answer failed through the executor and, when built with retry, asks the executor
 * to run the action again while attempts remain.
 */
package com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;

import java.util.List;

/**
 * Tells the user what was not understood (or that nothing was heard), and may ask again.
 */
public class WhyNotUnderstoodListener implements OnNotUnderstoodListener {

    private final Context mContext;
    private final VoiceActionExecutor mExecutor;
    private final boolean mRetry;

    public WhyNotUnderstoodListener(final Context context, final VoiceActionExecutor executor, final boolean retry) {
        mContext = context;
        mExecutor = executor;
        mRetry = retry;
    }

    @Override
    public void notUnderstood(final List<String> heard, final int attempt) {
        // A null or empty list gives the not-heard message; otherwise the first, most likely
        // phrase goes into the not-understood message.
        final String message = heard == null || heard.isEmpty()
                ? mContext.getString(R.string.voice_not_heard)
                : mContext.getString(R.string.voice_not_understood, heard.get(0));
        mExecutor.speak(message);
        // An attempt number at or above MAX_ATTEMPTS stops retrying; the message is spoken either
        // way.
        if (mRetry && attempt < VoiceActionExecutor.MAX_ATTEMPTS) {
            mExecutor.reExecute();
        }
    }
}
