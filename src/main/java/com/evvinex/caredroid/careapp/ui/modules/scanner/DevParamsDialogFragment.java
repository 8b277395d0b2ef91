/*
 * Shows a dialog of developer camera and barcode-decoder switches plus two integer fields, each
 * read from DebugPrefs when the dialog is built and written back to DebugPrefs on every click or
 * edit. onCreate caches a LayoutInflater, and onCreateDialog uses it to inflate the layout. It
 * then tags each view with its preference key, seeds the view's state from that key and attaches a
 * CheckListener or ValueWatcher that uses the same tag as the key. The Apply, Reset and Cancel
 * buttons write no preferences themselves; each only reports a Response to the Callback and
 * dismisses the dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.R;

public class DevParamsDialogFragment extends DialogFragment {

    public static final String TAG = DevParamsDialogFragment.class.getCanonicalName();

    /**
     * Tells the callback which dialog button closed the dialog: the positive, neutral or negative
     * button, in that order.
     */
    public enum Response {
        APPLY,
        CANCEL,
        RESET
    }

    public interface Callback {

        /**
         * Called by all three buttons, not only OK; the Response argument is the only way to tell
         * them apart.
         */
        void onDevParametersDialogOkButtonClicked(Response response);

    }

    private static final class Fallback implements Callback {

        /**
         * Shared stateless callback used whenever no real callback is set, so the button handlers
         * never need a null check.
         */
        public static final Callback NO_OP = new Fallback();

        @Override
        public final void onDevParametersDialogOkButtonClicked(Response response) { /* NO_OP */ }

    }

    /**
     * Starts as NO_OP and is replaced only through setCallback, which maps null back to NO_OP, so
     * this field is never null.
     */
    Callback mCallback = Fallback.NO_OP;

    /**
     * Set in onCreate from the hosting activity; onCreateDialog depends on it, which works because
     * the framework calls onCreate before onCreateDialog.
     */
    private LayoutInflater mInflater;

    private CheckedTextView mEnableAutoFocusCheck;

    private CheckedTextView mEnableContinuousFocusCheck;

    private CheckedTextView mEnableMeteringCheck;

    private CheckedTextView mEnableExposureCheck;

    private CheckedTextView mEnableBarcodeCheck;

    private CheckedTextView mEnableBarcode1DProductCheck;

    private CheckedTextView mEnableBarcode1DIndustrialCheck;

    private CheckedTextView mEnableBarcodeQRCheck;

    private CheckedTextView mEnableBarcodeDatamatrixCheck;

    private CheckedTextView mEnableBarcodeAztecCheck;

    private CheckedTextView mEnableBarcodePdf417Check;

    private EditText mAutoFocusIntervalEdit;

    private EditText mMeteringAreaEdit;

    /** Toggles the check state and stores it under the preference key held in the view's tag. */
    private static class CheckListener implements View.OnClickListener {

        /**
         * The one view this listener toggles; onClick ignores clicks coming from any other view.
         */
        private final CheckedTextView checkedView;

        CheckListener(CheckedTextView checkedView){
            this.checkedView = checkedView;
        }

        @Override
        public void onClick(View v) {
            if (v == checkedView) {
                ScanLog.e("dev param keys: " + checkedView.getTag());
                // A click does not toggle a CheckedTextView by itself, so the state is flipped
                // here before it is saved, and the saved value is the new state. For example, an
                // unchecked box that is clicked becomes checked and stores true.
                checkedView.setChecked(!checkedView.isChecked());
                // The tag, set in onCreateDialog before this listener is attached, is the
                // preference key, so the state is saved on every click and not when the dialog
                // closes.
                DebugPrefs.getExistingInstance().edit().putBoolean(
                        (String) checkedView.getTag(),
                        checkedView.isChecked()).apply();
            }
        }
    }

    /** Stores the edited integer under the preference key held in the view's tag; empty text stores 0. */
    private static class ValueWatcher implements TextWatcher {

        private final EditText editText;

        ValueWatcher(EditText editText){
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text stores 0, and any other text is parsed as a decimal int. For example,
            // "250" stores 250 and clearing the field stores 0. Text that is not a valid int makes
            // Integer.valueOf throw NumberFormatException.
            int value;
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                // Reads the field through editText rather than the Editable argument; both hold
                // the same text once the change is complete.
                value = Integer.valueOf(editText.getText().toString());
            } else {
                value = 0;
            }
            // The view's tag is the preference key, so the same watcher class can serve both
            // integer fields.
            DebugPrefs.getExistingInstance().edit().putInt(
                    (String) editText.getTag(),
                    value
            ).apply();
        }
    }

    public static DevParamsDialogFragment newInstance() {
        return new DevParamsDialogFragment();
    }

    public void setCallback(Callback callback) {
        ScanLog.v("setCallback()");
        // A null argument restores the no-op callback instead of leaving the field null.
        mCallback = callback != null ? callback : Fallback.NO_OP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog built below hosts the view through
        // setView.
        View view = mInflater.inflate(R.layout.dialog_fragment_dev_camera_parameters, null);
        // Each switch follows the same three steps: find the view, set its tag to its preference
        // key, then set its checked state from the boolean stored under that key.
        mEnableAutoFocusCheck = (CheckedTextView) view.findViewById(R.id.dev_params_auto_focus_enabled_check);
        mEnableAutoFocusCheck.setTag("AUTO_FOCUS");
        mEnableAutoFocusCheck.setChecked(DebugPrefs.getExistingInstance().getBoolean("AUTO_FOCUS"));

        mEnableContinuousFocusCheck = (CheckedTextView) view.findViewById(R.id.dev_params_continuous_focus_enabled_check);
        mEnableContinuousFocusCheck.setTag("ENABLE_CONTINUOUS_FOCUS");
        mEnableContinuousFocusCheck.setChecked(DebugPrefs.getExistingInstance().getBoolean("ENABLE_CONTINUOUS_FOCUS"));

        mEnableMeteringCheck = (CheckedTextView) view.findViewById(R.id.dev_params_metering_enabled_check);
        mEnableMeteringCheck.setTag("ENABLE_METERING");
        mEnableMeteringCheck.setChecked(DebugPrefs.getExistingInstance().getBoolean("ENABLE_METERING"));

        mEnableExposureCheck = (CheckedTextView) view.findViewById(R.id.dev_params_exposure_enabled_check);
        mEnableExposureCheck.setTag("ENABLE_EXPOSURE");
        mEnableExposureCheck.setChecked(DebugPrefs.getExistingInstance().getBoolean("ENABLE_EXPOSURE"));

        mEnableBarcodeCheck = (CheckedTextView) view.findViewById(R.id.dev_params_barcode_enabled_check);
        mEnableBarcodeCheck.setTag("ENABLE_BARCODE_DECODER");
        mEnableBarcodeCheck.setChecked(DebugPrefs.getExistingInstance().getBoolean("ENABLE_BARCODE_DECODER"));

        mEnableBarcode1DProductCheck = (CheckedTextView) view.findViewById(R.id.dev_params_barcode_1D_product_enabled_check);
        mEnableBarcode1DProductCheck.setTag("ENABLE_DECODE_1D_PRODUCT");
        mEnableBarcode1DProductCheck.setChecked(DebugPrefs.getExistingInstance().getBoolean("ENABLE_DECODE_1D_PRODUCT"));

        mEnableBarcode1DIndustrialCheck = (CheckedTextView) view.findViewById(R.id.dev_params_barcode_1D_industrial_enabled_check);
        mEnableBarcode1DIndustrialCheck.setTag("DECODE_1D_INDUSTRIAL");
        mEnableBarcode1DIndustrialCheck.setChecked(DebugPrefs.getExistingInstance().getBoolean("DECODE_1D_INDUSTRIAL"));

        mEnableBarcodeQRCheck = (CheckedTextView) view.findViewById(R.id.dev_params_barcode_qr_enabled_check);
        mEnableBarcodeQRCheck.setTag("DECODE_QR");
        mEnableBarcodeQRCheck.setChecked(DebugPrefs.getExistingInstance().getBoolean("DECODE_QR"));

        mEnableBarcodeDatamatrixCheck = (CheckedTextView) view.findViewById(R.id.dev_params_barcode_data_matrix_enabled_check);
        mEnableBarcodeDatamatrixCheck.setTag("DECODE_DATA_MATRIX");
        mEnableBarcodeDatamatrixCheck.setChecked(DebugPrefs.getExistingInstance().getBoolean("DECODE_DATA_MATRIX"));

        mEnableBarcodeAztecCheck = (CheckedTextView) view.findViewById(R.id.dev_params_barcode_aztec_enabled_check);
        mEnableBarcodeAztecCheck.setTag("DECODE_AZTEC_KEY");
        mEnableBarcodeAztecCheck.setChecked(DebugPrefs.getExistingInstance().getBoolean("DECODE_AZTEC_KEY"));

        mEnableBarcodePdf417Check = (CheckedTextView) view.findViewById(R.id.dev_params_barcode_pdf417_enabled_check);
        mEnableBarcodePdf417Check.setTag("DECODE_PDF417");
        mEnableBarcodePdf417Check.setChecked(DebugPrefs.getExistingInstance().getBoolean("DECODE_PDF417"));

        // setText runs before the ValueWatcher is attached, so filling in the stored value does
        // not trigger a write back to DebugPrefs. The tag is set afterwards, and that order is
        // only safe because no watcher exists yet.
        mAutoFocusIntervalEdit = (EditText) view.findViewById(R.id.dev_params_auto_focus_interval_edit);
        mAutoFocusIntervalEdit.setText(String.valueOf(DebugPrefs.getExistingInstance().getInt("AUTO_FOCUS_INTERVAL_MS")));
        mAutoFocusIntervalEdit.setTag("AUTO_FOCUS_INTERVAL_MS");

        mMeteringAreaEdit = (EditText) view.findViewById(R.id.dev_params_metering_area_edit);
        mMeteringAreaEdit.setText(String.valueOf(DebugPrefs.getExistingInstance().getInt("METERING_AREA_PER_1000")));
        mMeteringAreaEdit.setTag("METERING_AREA_PER_1000");

        // Listeners are attached only after every view has been tagged and seeded, so the initial
        // state is never written back as if the user had changed it.
        mEnableAutoFocusCheck.setOnClickListener(new CheckListener(mEnableAutoFocusCheck));
        mEnableContinuousFocusCheck.setOnClickListener(new CheckListener(mEnableContinuousFocusCheck));
        mEnableMeteringCheck.setOnClickListener(new CheckListener(mEnableMeteringCheck));
        mEnableExposureCheck.setOnClickListener(new CheckListener(mEnableExposureCheck));
        mEnableBarcodeCheck.setOnClickListener(new CheckListener(mEnableBarcodeCheck));
        mEnableBarcode1DProductCheck.setOnClickListener(new CheckListener(mEnableBarcode1DProductCheck));
        mEnableBarcode1DIndustrialCheck.setOnClickListener(new CheckListener(mEnableBarcode1DIndustrialCheck));
        mEnableBarcodeQRCheck.setOnClickListener(new CheckListener(mEnableBarcodeQRCheck));
        mEnableBarcodeDatamatrixCheck.setOnClickListener(new CheckListener(mEnableBarcodeDatamatrixCheck));
        mEnableBarcodeAztecCheck.setOnClickListener(new CheckListener(mEnableBarcodeAztecCheck));
        mEnableBarcodePdf417Check.setOnClickListener(new CheckListener(mEnableBarcodePdf417Check));
        mAutoFocusIntervalEdit.addTextChangedListener(new ValueWatcher(mAutoFocusIntervalEdit));
        mMeteringAreaEdit.addTextChangedListener(new ValueWatcher(mMeteringAreaEdit));

        // Every button handler calls the callback first and then dismiss(), so the callback runs
        // while the dialog is still showing.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dev_parameters_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.dev_parameters_dialog_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onDevParametersDialogOkButtonClicked(Response.APPLY);
                        dismiss();
                    }
                })
                .setNeutralButton(R.string.dev_parameters_dialog_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset only reports RESET; no preference is changed here, and the
                        // callback decides what a reset means.
                        mCallback.onDevParametersDialogOkButtonClicked(Response.RESET);
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.dev_parameters_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onDevParametersDialogOkButtonClicked(Response.CANCEL);
                        dismiss();
                    }
                })
                .create();
    }
}
