/*
 * Base for tracking input fragments. Each subclass binds its own widgets in bindView, turns them
 * into a value in getValue, and refills them from a stored string in setFieldsFromMeasurement. The
 * data type is looked up lazily from the tracker and data-type names that setupInstance stores as
 * arguments, so setupInstance must run before anything calls getDataType. Text edits go to a
 * shared watcher, which posts a runnable to the main thread that shows the data type's error or
 * warning in an optional label. Pressing Done hides the keyboard and asks the parent module,
 * through the callback taken from the parent fragment, to collapse.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public abstract class BaseMeasurementFragment<T extends DataType> extends BaseFragment implements TextView.OnEditorActionListener {

    // ========================================================================================
    // Constants
    // ========================================================================================

    public static final String TAG = BaseMeasurementFragment.class.getSimpleName();
    /**
     * Both argument keys are read back in getDataType, so the names written by setupInstance and
     * read there must match.
     */
    private static final String KEY_TRACKER_TYPE = Authorities.buildKey(TAG, "trackerType");
    private static final String KEY_DATA_TYPE = Authorities.buildKey(TAG, "dataType");

    // ========================================================================================
    // View Binding
    // ========================================================================================

    @Nullable
    @BindView(R.id.module_tracking_measurement_message)
    TextView mValidatorLabel;

    // ========================================================================================
    // Fields
    // ========================================================================================

    private T mDataType;
    /**
     * Starts as the fallback instead of null, so collapseSelf can call through before onCreate or
     * when no parent supplies a callback.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Tied to the main looper, so the posted validator always updates views on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shows at most one message: an error wins over a warning, and the label is hidden when
     * neither applies. It does nothing when there is no view or no label, because a delayed post
     * can run after the view is gone.
     */
    Runnable mValidatorRunnable = new Runnable() {
        @Override
        public void run() {
            if (ensureView() && mValidatorLabel != null) {
                FragmentActivity activity = getActivity();
                Object value = getValue();
                String error = getDataType().getError(activity, value);
                if (error != null) {
                    ViewUtils.setTextOrHide(mValidatorLabel, error, true);
                    // Errors use the theme's report color, while warnings use the dandelion color
                    // resource.
                    mValidatorLabel.setTextColor(CareDroidTheme.getInstance().getReportColor());
                } else {
                    String warning = getDataType().getWarning(activity, value);
                    if (warning != null) {
                        ViewUtils.setTextOrHide(mValidatorLabel, warning, true);
                        mValidatorLabel.setTextColor(getResources().getColor(R.color.dandelion));
                    } else {
                        mValidatorLabel.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Debounces validation. Each edit cancels the pending check and reposts it. The repost waits
     * 500 ms when the data type reports an issue for the current value and runs at once otherwise,
     * so a problem shows only after typing pauses, while a corrected value clears the label
     * straight away. Nothing is posted when the layout has no validator label.
     */
    protected final TextWatcher mWarningValidator = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (mValidatorLabel != null) {
                boolean hasWarning = getDataType().hasIssue(getActivity(), getValue());
                mHandler.removeCallbacks(mValidatorRunnable);
                mHandler.postDelayed(mValidatorRunnable, hasWarning ? 500L : 0L);
            }
        }
    };

    // ========================================================================================
    // Setup
    // ========================================================================================

    public void setupInstance(String trackerType, String dataType) {
        // Must be called before the fragment is added, since getDataType reads these arguments
        // later.
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TRACKER_TYPE, trackerType);
        arguments.putString(KEY_DATA_TYPE, dataType);

        setArguments(arguments);
    }

    // ========================================================================================
    // Abstract API
    // ========================================================================================

    protected abstract void bindView();

    public abstract void clearView();

    public abstract void setFieldsFromMeasurement(String value);

    public abstract Object getValue();

    // ========================================================================================
    // LifeCycle
    // ========================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent fragment becomes the callback. With no parent, setCallback substitutes the
        // fallback, but a parent that is not a ModuleCallback makes this cast throw.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // bindView runs only after the superclass has produced the view, so subclasses can
        // configure their bound widgets.
        bindView();
        return view;
    }

    // ========================================================================================
    // OnEditorActionListener
    // ========================================================================================

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action collapses. Returning false in every case leaves the default editor
        // handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ViewUtils.hideKeyboardDelayed(getActivity());
            collapseSelf();
        }
        return false;
    }

    // ========================================================================================
    // Data
    // ========================================================================================

    @SuppressWarnings("unchecked")
    public T getDataType() {
        // Looked up once and then cached. If setupInstance was never called, getArguments()
        // returns null here. The cast is unchecked, so it relies on the registered data type
        // matching T.
        if (mDataType == null) {
            String trackerType = getArguments().getString(KEY_TRACKER_TYPE);
            String dataType = getArguments().getString(KEY_DATA_TYPE);
            mDataType = (T) TrackingRegistry.getInstance().getTracker(trackerType).getDataType(dataType);
        }

        return mDataType;
    }

    @Override
    public boolean ensureView() {
        // Delegates unchanged; the validator runnable calls it to skip work when no view exists.
        return super.ensureView();
    }

    // ========================================================================================
    // Methods
    // ========================================================================================

    public void setCallback(ModuleCallback callback) {
        // A null callback resets to the fallback, so mCallback is never null.
        this.mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    protected void collapseSelf() {
        // Sends the collapse action to every module through the callback rather than acting on the
        // parent directly.
        mCallback.onModuleActionAsked(ModuleUri.perform(BaseTrackerEditFragment.ACTION_COLLAPSE).forEveryone().build());
    }

    protected Float coerceToFloat(String value) {
        // Empty or unparsable text gives NaN: "" or "abc" → NaN, "2.5" → 2.5.
        return coerceToFloat(value, Float.NaN);
    }

    protected Float coerceToFloat(String value, Float defaultValue) {
        // Null and empty strings skip parsing, and a NumberFormatException is swallowed, so
        // malformed input also falls through to defaultValue, which may itself be null.
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.parseFloat(value);
            }
        } catch (NumberFormatException e) {
            // Do Nothing
        }

        return defaultValue;
    }

    protected Integer coerceToInt(String value) {
        // Defaults to 0, so "", "abc" and "1.5" (parseInt rejects decimals) all give 0.
        return coerceToInt(value, 0);
    }

    protected Integer coerceToInt(String value, Integer defaultValue) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            // Do Nothing
        }

        return defaultValue;
    }

    public Object getValueForPreview() {
        // Returns the raw value by default; subclasses may override it to give a different
        // preview.
        return getValue();
    }

    public boolean isValueValid() {
        // Only errors make a value invalid; warnings are not considered here.
        return getDataType().getError(getActivity(), getValue()) == null;
    }
}
