/*
 * Module configuration for tracking: it supplies the module's identifier, analytics label, model
 * class, menu title and icon, plus a TrackingLocalSettings instance created once in the
 * constructor. getVoiceAction assembles the module's voice commands into one
 * MultiCommandVoiceAction with a prompt and a not-understood handler. bindUris registers two
 * resolvers, each given this config, that map tracking URIs to screens.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackingVoiceCancelCommand;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackingVoiceCommand;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.MultiCommandVoiceAction;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceAction;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionCommand;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionExecutor;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.WhyNotUnderstoodListener;

import java.util.Arrays;

public class Config extends ModuleConfig {

    public static final String CIURI_TRACKING = "tracking";

    private TrackingLocalSettings mSettings;

    public Config(Context context) {
        super(context);
        this.mPosition = 1;
        // The settings are keyed by the same string getName returns. TrackingCardEmptyState
        // reaches them through ModulesProvider to hide its card.
        this.mSettings = new TrackingLocalSettings(context, CIURI_TRACKING);
    }

    @Override
    public String getAnalyticsType() {
        return "Tracking";
    }

    @Override
    public String getName() {
        return CIURI_TRACKING;
    }

    @Override
    public Class getModelClass() {
        return Sample.class;
    }

    @Override
    public int getContentType() {
        // SampleActionMode passes the same value, 42, to UiUtils.sync after a delete.
        return 42;
    }

    @Override
    public boolean showsInMainMenu() {
        return true;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_tracking);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_menu_tracking);
    }

    @Override
    public TrackingLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public VoiceAction getVoiceAction(VoiceActionExecutor executor) {

        TrackingVoiceCancelCommand cancelCommand = new TrackingVoiceCancelCommand(mContext, executor);
        TrackingVoiceCommand voiceCommand = new TrackingVoiceCommand(mContext, executor, false);
        TrackingVoiceCommand addVoiceCommand = new TrackingVoiceCommand(mContext, executor, true);

        // The commands are listed with cancel first, then the two TrackingVoiceCommand variants,
        // which differ only by their boolean flag (false, then true).
        VoiceAction action = new MultiCommandVoiceAction(Arrays.<VoiceActionCommand>asList(cancelCommand, voiceCommand, addVoiceCommand));
        // Speech matching none of the commands goes to a WhyNotUnderstoodListener bound to the
        // same executor.
        action.setNotUnderstood(new WhyNotUnderstoodListener(mContext, executor, true));
        action.setPrompt(mResources.getString(R.string.tracker_edit_prompt));
        return action;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        matcher.addURI(TrackingResolver.TRACKING_URI, new TrackingResolver(mContext, this));
        matcher.addURI(TrackingAddResolver.TRACKING_URI, new TrackingAddResolver(mContext, this));
    }

}
