/*
 * Handles a spoken blood-pressure reading: it parses the reading, asks for confirmation and stores
 * a new sample. buildVoiceAction pairs this command with a cancel command and the read prompt.
 * interpret keeps the first and last spoken words in mSystolic and mDiastolic and opens a
 * confirmation dialog that calls back into this object. understood saves a sample with both
 * measurements from those fields, so it depends on interpret having run first. notUnderstood
 * starts the whole action over.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.dao.MeasurementDao;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackingVoiceCancelCommand;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.text.WordList;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.AbstractVoiceAction;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.MultiCommandVoiceAction;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.OnNotUnderstoodListener;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.OnUnderstoodListener;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionCommand;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionExecutor;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionPrompt;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceAlertDialog;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.WhyNotUnderstoodListener;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BloodPressureVoiceAction implements OnNotUnderstoodListener, OnUnderstoodListener, VoiceActionCommand, VoiceActionPrompt {

    // ================================================================================================================
    // CONSTANTS
    // ================================================================================================================

    private static final String TAG = BloodPressureVoiceAction.class.getSimpleName();
    /**
     * The id comes from Authorities.loaderId using TAG and a key string, and it is passed to the
     * edit perform call in understood.
     */
    private static final int BLOOD_GLUCOSE_SAVER_ID = Authorities.loaderId(TAG, "blood.glucose.saver.id");

    private VoiceActionExecutor mExecutor;
    private Context mContext;
    /**
     * Set by interpret, read by understood when saving, and reset to null whenever parsing fails.
     */
    String mSystolic;
    String mDiastolic;

    public BloodPressureVoiceAction(Context context, VoiceActionExecutor executor) {
        mContext = context;
        mExecutor = executor;
    }

    public static AbstractVoiceAction buildVoiceAction(Context context, VoiceActionExecutor executor) {
        BloodPressureVoiceAction command = new BloodPressureVoiceAction(context, executor);
        // The cancel command and this command are offered together, so the user can abandon the
        // reading at the same prompt.
        MultiCommandVoiceAction voiceAction = new MultiCommandVoiceAction(new TrackingVoiceCancelCommand(context,
                executor), command);
        String prompt = command.getPrompt();
        voiceAction.setPrompt(prompt);
        voiceAction.setSpokenPrompt(prompt);
        // Unrecognised speech for the whole action is handled by a WhyNotUnderstoodListener rather
        // than by this class.
        voiceAction.setNotUnderstood(new WhyNotUnderstoodListener(context, executor, true));
        return voiceAction;
    }

    @Override
    public String getPrompt() {
        return mContext.getString(R.string.voice_tracker_read_blood_pressure);
    }

    @Override
    public boolean interpret(WordList heard, float[] confidence) {
        String[] words = heard.getWords();
        List<String> wordList = Arrays.asList(words);

        String confirmMessage;
        boolean interpreted = true;
        // At least three words are required, and only the first and last are checked. For example,
        // "120 over 80" gives systolic "120" and diastolic "80", while "120 80" is rejected.
        if (wordList.size() >= 3) {
            mSystolic = heard.getWords()[0];
            if (isNumber(mSystolic)) {
                mDiastolic = heard.getWords()[words.length - 1];
                if (isNumber(mDiastolic)) {
                    confirmMessage = mContext.getString(R.string.voice_tracker_read_blood_pressure_confirm, mSystolic, mDiastolic);
                    VoiceAlertDialog voiceAlertDialog = new VoiceAlertDialog();
                    voiceAlertDialog.setPrompt(confirmMessage);
                    voiceAlertDialog.setSpokenPrompt(confirmMessage);
                    // The dialog reports back to this object, with understood on a positive reply
                    // and notUnderstood otherwise.
                    voiceAlertDialog.addRelaxedPositive(this);
                    voiceAlertDialog.setNotUnderstood(this);
                    mExecutor.execute(voiceAlertDialog);
                } else {
                    interpreted = false;
                }
            } else {
                interpreted = false;
            }
        } else {
            interpreted = false;
        }
        // Clearing both fields stops a failed attempt from leaving a stale half-reading behind.
        if (!interpreted) {
            mSystolic = null;
            mDiastolic = null;
        }
        return interpreted;
    }

    @Override
    public void understood() {
        String savedText = mContext.getResources().getString(R.string.voice_tracker_recorded);
        mExecutor.speak(savedText);
        // The database writes run in a RunnableExt through Content's edit perform, keyed by the
        // loader id, and that runnable may throw SQLException.
        Content.getInstance().getEdit().perform(BLOOD_GLUCOSE_SAVER_ID, new RunnableExt() {
            @Override
            public void run() throws SQLException {
                final Content content = Content.getInstance();
                final SampleDao sampleDao = (SampleDao) content.getSyncableDao(Sample.class, false);
                final MeasurementDao measurementDao = (MeasurementDao) content.getSyncableDao(Measurement.class, false);

                Sample sample = new Sample();
                sample.setIsNew(true);
                sample.setTimestamp(DateUtils.formatUtcIsoTime(System.currentTimeMillis()));
                sample.setPersonLocalId(1L);
                sample.setType("bloodPressure");
                // The sample is saved first so that its local id exists when the measurements are
                // linked to it below.
                sampleDao.createOrUpdate(sample);

                List<Measurement> measurements = new ArrayList<Measurement>();
                // The values are stored as the spoken strings, which interpret has already checked
                // parse as integers.
                Measurement systolic = new Measurement("systolic", mSystolic, "bloodPressure");
                Measurement diastolic = new Measurement("diastolic", mDiastolic, "bloodPressure");
                measurements.add(systolic);
                measurements.add(diastolic);

                sample.setMeasurements(measurements);
                for (Measurement measurement : sample.getMeasurements()) {
                    // Each measurement gets the sample's local id as its parent before it is
                    // written.
                    measurement.setParentLocalId(sample.getLocalId());
                    measurementDao.createOrUpdate(measurement);
                }

                // A single change notification goes out after the sample and both measurements
                // have been written.
                content.getSyncableDao(Sample.class, true).notifyContentChanges();
            }
        });
    }

    @Override
    public void notUnderstood(List<String> heard, int attempt) {
        // Any unclear reply builds a new action with a new command instance and runs it, so the
        // reading prompt starts over.
        mExecutor.execute(buildVoiceAction(mContext, mExecutor));
    }

    /**
     * Uses Integer.parseInt. "120" and "-5" count as numbers, "120.5" and "one" do not, and a null
     * value makes parseInt throw NumberFormatException, which yields false.
     */
    private boolean isNumber(String value) {
        boolean number = true;
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException e) {
            number = false;
        }

        return number;
    }
}
