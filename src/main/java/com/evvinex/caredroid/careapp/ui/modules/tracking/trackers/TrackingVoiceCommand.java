/*
 * Turns a spoken tracker request into a voice action. interpret calls matchTracker, which walks
 * numbered string-array resources until it finds one whose trigger words were all spoken. It looks
 * that tracker up in the TrackingRegistry, reflectively calls the static buildVoiceAction on the
 * class the tracker names, and hands the result to the executor. Any exception is reported, and
 * interpret then returns whatever interpreted held at that point.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.WordList;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.match.SoundsLikeThresholdWordMatcher;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.match.WordMatcher;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.AbstractVoiceAction;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionCommand;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionExecutor;

import java.util.Arrays;
import java.util.List;

public class TrackingVoiceCommand implements VoiceActionCommand {

    private static final String TAG = TrackingVoiceCommand.class.getSimpleName();

    private WordMatcher mMatch;

    private Context mContext;

    private Resources mResources;

    private VoiceActionExecutor mExecutor;

    public TrackingVoiceCommand(Context context, VoiceActionExecutor executor, boolean soundsLike) {
        super();
        mContext = context;
        mExecutor = executor;
        mResources = context.getResources();
        final String[] vocabulary = mResources.getStringArray(R.array.voice_tracker_commands);
        // soundsLike picks between a SoundsLikeThresholdWordMatcher built with threshold 3 and a
        // plain WordMatcher, both over the same vocabulary array.
        if (soundsLike) {
            mMatch = new SoundsLikeThresholdWordMatcher(3, vocabulary);
        } else {
            mMatch = new WordMatcher(vocabulary);
        }
    }

    @Override
    public boolean interpret(WordList wordList, float[] confidenceLevels) {
        boolean interpreted = false;
        try {
            final String tracker = matchTracker(wordList);
            // A null or empty name means no check array matched, so interpret returns false.
            if (TextUtils.isEmpty(tracker) == false) {
                interpreted = true;
                AbstractVoiceAction voiceAction;
                final Tracker trackers = TrackingRegistry.getInstance().getTracker(tracker);
                // A name unknown to the registry yields no action, yet interpret still returns
                // true because the name itself matched.
                if (trackers != null) {
                    // The named class must declare a public static buildVoiceAction(Context,
                    // VoiceActionExecutor) returning an AbstractVoiceAction; invoke is given a
                    // null receiver, so the method has to be static.
                    Class<?> clazz = Class.forName(trackers.getVoiceActionClassName());
                    voiceAction = (AbstractVoiceAction) clazz.getMethod("buildVoiceAction", Context.class, VoiceActionExecutor.class).invoke(
                            null, mContext, mExecutor);
                } else {
                    voiceAction = null;
                }

                if (voiceAction != null) {
                    mExecutor.execute(voiceAction);
                }
                interpreted = true;
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to interpret voice action", e);
        }
        return interpreted;
    }

    private String matchTracker(WordList words) {
        final String packageName = mContext.getPackageName();

        final List<String> spokenWords = Arrays.asList(words.getWords());

        String tracker = null;
        // Arrays are numbered from 1 without gaps: getIdentifier returns 0 for the first missing
        // name and ends the loop, so any tracker_check_N after a gap is never read.
        int i = 1;
        int resourceId;
        while ((resourceId = mResources.getIdentifier("tracker_check_" + i, "array", packageName)) > 0) {
            final String[] checkArray = mResources.getStringArray(resourceId);
            // An array holding only the name has no triggers, so a count of 0 equals length minus
            // 1 and it matches any utterance.
            if (checkArray.length > 0) {
                int countMatch = 0;
                for (int j = 1; j < checkArray.length; j++) {
                    // contains compares whole strings exactly, so spoken words must equal the
                    // resource entries, case included.
                    if (spokenWords.contains(checkArray[j])) {
                        countMatch++;
                    }
                }
                // Entry 0 is the tracker name and the rest are trigger words, so every trigger
                // must be spoken. Example: {"weight","my","weight"} needs both "my" and "weight"
                // to count 2 of length 3. The name entry itself is not counted.
                if (countMatch == (checkArray.length - 1)) {
                    // The first fully matched array in numeric order wins.
                    tracker = checkArray[0];
                    break;
                }
            }
            i++;
        }
        return tracker;
    }

}
