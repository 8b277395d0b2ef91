/*
 * Builds a recurrence picker dialog through a fluent chain guarded by a static building flag.
 * create() sets the flag, viewOption fills the option map for a view type, and listener and args
 * are optional. build() requires that map and clears the flag. show() passes the map to the base
 * dialog, and any broken step raises IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The builder returns a new dialog instance on each create(); create, viewOption and build must
 * run before show.
 */
public class RecurrenceCustomPicker extends RecurrencePickerDialog {

    private static final String DIALOG_VIEW_OPTION_INVALID = "View option is not a valid choice";
    private static final String DIALOG_OPTION_UNAVAILABLE = "View options have not been specified";

    public enum ViewType {
        MEDICATION
    }

    /**
     * Both the instance and the mBuilding flag are static; every call to create() makes a new
     * dialog, and the reference is cleared when that dialog is destroyed.
     */
    private static RecurrenceCustomPicker sInstance = null;
    private static boolean mBuilding = false;
    private Map mViewOptions;

    private static class Medication implements RecurrenceViewOption {
    }

    public static RecurrenceCustomPicker create() {
        mBuilding = true;
        sInstance = new RecurrenceCustomPicker();
        return sInstance;
    }

    public RecurrenceCustomPicker viewOption(ViewType viewtype) {
        if (!(viewtype instanceof ViewType)) {
            throwDialogException(DIALOG_VIEW_OPTION_INVALID);
        }

        switch (viewtype) {
            case MEDICATION:
                Map options = new HashMap();
                // The medication view sets four options: the end-spinner value 4, the medication
                // frequency array, a toggle defaulting to true and that toggle hidden.
                options.put(RecurrenceViewOption.Option.END_SPINNER, 4);
                options.put(RecurrenceViewOption.Option.RECURRENCE_LIST, R.array.recurrence_freq_medication);
                options.put(RecurrenceViewOption.Option.TOGGLE_BTN_DEFAULT, true);
                options.put(RecurrenceViewOption.Option.TOGGLE_BTN_VISIBILITY, View.GONE);
                this.mViewOptions = options;
                break;
            default:
                throwDialogException(DIALOG_OPTION_UNAVAILABLE);
                break;
        }
        return this;
    }

    public RecurrenceCustomPicker listener(OnRecurrenceSetListener listener) {
        super.setOnRecurrenceSetListener(listener);
        return this;
    }

    public RecurrenceCustomPicker args(Bundle args) {
        super.setArguments(args);
        return this;
    }

    /**
     * Example: create().build() throws here because viewOption was never called, while
     * create().viewOption(MEDICATION).build() passes and clears the flag.
     */
    public RecurrenceCustomPicker build() {
        if (mViewOptions == null) {
            throwDialogException(DIALOG_VIEW_OPTION_INVALID);
        }
        mBuilding = false;
        return this;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // The flag is static, so calling create() for another dialog makes this show() throw until
        // that newer dialog has been built.
        if (mBuilding) {
            throwDialogException(DIALOG_OPTION_UNAVAILABLE);
        }
        super.setViewOption(mViewOptions);
        super.show(fm, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // sInstance is cleared only while it still points at this dialog, so destroying an older
        // dialog leaves a newer one in place.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    private void throwDialogException(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * Keys of the option map that viewOption fills and show hands to the base dialog.
     */
    public interface RecurrenceViewOption {
        public static enum Option {
            END_SPINNER, TOGGLE_BTN_DEFAULT, TOGGLE_BTN_VISIBILITY, RECURRENCE_LIST
        }
    }
}
