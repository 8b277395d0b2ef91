/*
 * Recognises a spoken cancel request. The constructor loads the cancel vocabulary and the
 * confirmation prompt from resources. interpret checks the recognised words against that
 * vocabulary; on a match it speaks the prompt through the executor and returns true, otherwise it
 * returns false.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.WordList;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.match.WordMatcher;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionCommand;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionExecutor;

public class TrackingVoiceCancelCommand implements VoiceActionCommand {

    private VoiceActionExecutor mExecutor;

    private String mCancelledPrompt;

    private WordMatcher mMatcher;

    public TrackingVoiceCancelCommand(Context context, VoiceActionExecutor executor) {
        super();
        mExecutor = executor;
        Resources resources = context.getResources();
        mCancelledPrompt = resources.getString(R.string.voice_tracker_cancelled);
        mMatcher = new WordMatcher(resources.getStringArray(R.array.voice_tracker_cancel));
    }

    @Override
    public boolean interpret(WordList wordList, float[] confidenceLevels) {
        final String[] strings = wordList.getWords();
        // Only the word list is checked; the confidence levels are not used.
        if (mMatcher.isIn(strings)) {
            mExecutor.speak(mCancelledPrompt);
            return true;
        } else {
            return false;
        }
    }
}
