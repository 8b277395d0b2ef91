/*
 * Shows an alert dialog explaining why a camera permission is needed. Its content is chosen by an
 * integer type from a fixed registry of texts and icons. newInstance stores the type and a
 * permanent-denial flag in the arguments, and onCreateDialog reads them back, looks up the
 * DialogInfo and builds the dialog. The negative button reports onPermissionConfirmedDenied and
 * the positive button onPermissionRetryRequested to the Listener set with setCallback, then each
 * dismisses the dialog. Call show to add the fragment under TAG.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;

import com.evvinex.caredroid.careapp.R;
import com.uservoice.uservoicesdk.dialog.DialogFragmentBugfixed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PermissionRationaleDialogFragment extends DialogFragmentBugfixed {
    public static final String TAG = PermissionRationaleDialogFragment.class.getCanonicalName();
    private static final String ARG_PERMISSION_TYPE = "arg_permission_type";
    private static final String ARG_PERMANENT_DENIAL = "arg_permanent_denial";
    /**
     * Built once when the class loads and wrapped unmodifiable, so every instance looks up the
     * same entries; the keys are RationaleDialog constants 1 to 5.
     */
    private static final Map<Integer, DialogInfo> DIALOG_REGISTRY = Collections.unmodifiableMap(populateDialogRegistry());
    /**
     * Defaults to FALLBACK so the click handlers can call it without a null check. It is not kept
     * in the arguments, so a recreated fragment uses FALLBACK until setCallback is called again.
     */
    Listener mCallback = Listener.FALLBACK;
    private boolean mPermanentDenial;
    private int mPermissionType;
    /**
     * Both button handlers report to the callback first and then dismiss; cancelling the dialog
     * calls neither handler.
     */
    private DialogInterface.OnClickListener mNegativeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mCallback.onPermissionConfirmedDenied();
            dialog.dismiss();
        }
    };
    private DialogInterface.OnClickListener mPositiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mCallback.onPermissionRetryRequested();
            dialog.dismiss();
        }
    };

    /**
     * Maps each RationaleDialog type to its texts and icon. The five-argument DialogInfo takes the
     * negative label before the positive one, so for CARD_SCAN the string named with negative_btn
     * becomes the positive button text.
     */
    private static Map<Integer, DialogInfo> populateDialogRegistry() {
        Map<Integer, DialogInfo> dialogRegistry = new HashMap<>();
        dialogRegistry.put(RationaleDialog.MEDICATION_SCAN, new DialogInfo(R.string.dialog_permission_rationale_med_scan,
                R.string.dialog_permission_rationale_med_scan_title,
                R.string.dialog_permission_rationale_med_scan_negative_btn,
                R.string.dialog_permission_rationale_med_scan_positive_btn,
                R.drawable.ic_camera));
        dialogRegistry.put(RationaleDialog.CARD_SCAN, new DialogInfo(R.string.dialog_permission_rationale_card_scan,
                R.string.dialog_permission_rationale_are_you_sure,
                R.string.dialog_permission_rationale_cancel,
                R.string.dialog_permission_rationale_card_scan_negative_btn,
                R.drawable.ic_camera));
        dialogRegistry.put(RationaleDialog.ORDER_INSURANCE, new DialogInfo(R.string.dialog_permission_rationale_order_insurance_scan,
                R.string.dialog_permission_rationale_are_you_sure,
                R.string.dialog_permission_rationale_cancel,
                R.string.dialog_permission_rationale_try_again,
                R.drawable.ic_camera));
        dialogRegistry.put(RationaleDialog.ORDER_DRIVERS_LICENSE, new DialogInfo(R.string.dialog_permission_rationale_order_drivers_license_scan,
                R.string.dialog_permission_rationale_oops_try_again,
                R.string.dialog_permission_rationale_cancel,
                R.string.dialog_permission_rationale_try_again,
                R.drawable.ic_camera));
        // Uses the four-argument form, which has no positive label; onCreateDialog leaves out the
        // positive button when the permanent-denial flag is set.
        dialogRegistry.put(RationaleDialog.PERMISSION_PERMANENTLY_DENIED, DialogInfo.cameraPermanentlyDenied());

        return dialogRegistry;
    }

    public void setCallback(Listener listener) {
        // Null resets to FALLBACK rather than being stored.
        mCallback = listener == null ? Listener.FALLBACK : listener;
    }

    public static PermissionRationaleDialogFragment newInstance(int permissionType,
                                                                boolean cameraPermissionPermanentlyDenied) {
        PermissionRationaleDialogFragment dialog = new PermissionRationaleDialogFragment();
        // A permanent denial overrides the requested type. For example, newInstance(CARD_SCAN,
        // true) stores type 5 and flag true, which gives the camera-unavailable dialog with only
        // the negative button.
        dialog.mPermissionType = cameraPermissionPermanentlyDenied ? RationaleDialog.PERMISSION_PERMANENTLY_DENIED : permissionType;
        // This flag and mPermissionType are also kept in the arguments, so they are restored
        // when the fragment is recreated.
        dialog.mPermanentDenial = cameraPermissionPermanentlyDenied;
        Bundle args = new Bundle();
        args.putInt(ARG_PERMISSION_TYPE, dialog.mPermissionType);
        args.putBoolean(ARG_PERMANENT_DENIAL, cameraPermissionPermanentlyDenied);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final Bundle args = getArguments();
        if (args != null) {
            // Arguments take precedence over the fields; the current field values serve only as
            // defaults when a key is absent.
            mPermissionType = args.getInt(ARG_PERMISSION_TYPE, mPermissionType);
            mPermanentDenial = args.getBoolean(ARG_PERMANENT_DENIAL, mPermanentDenial);
        }
        // The type must be a registered key; INVALID or any other value gets null here, and the
        // next line throws NullPointerException.
        final DialogInfo feedbackInfo = DIALOG_REGISTRY.get(mPermissionType);
        alertDialogBuilder.setMessage(feedbackInfo.mRationaleText);
        alertDialogBuilder.setTitle(feedbackInfo.mRationaleTitle);
        // a permanent denial offers no retry button
        if (!mPermanentDenial) {
            alertDialogBuilder.setPositiveButton(feedbackInfo.mPositiveText, mPositiveClickListener);
        }
        alertDialogBuilder.setNegativeButton(feedbackInfo.mNegativeText, mNegativeClickListener);
        alertDialogBuilder.setIcon(feedbackInfo.mIcon);
        alertDialogBuilder.setCancelable(true);
        // Create the AlertDialog object and return it
        return alertDialogBuilder.create();
    }

    public void show(FragmentManager fragmentManager) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, without throwing IllegalStateException; the addition may then be lost when state
        // is restored.
        fragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }


    /**
     * Integer keys into DIALOG_REGISTRY; INVALID has no entry.
     */
    public interface RationaleDialog {
        int INVALID = 0;
        int MEDICATION_SCAN = 1;
        int CARD_SCAN = 2;
        int ORDER_INSURANCE = 3;
        int ORDER_DRIVERS_LICENSE = 4;
        int PERMISSION_PERMANENTLY_DENIED = 5;
    }

    public interface PermissionParameters {
        String PERMISSIONS_REQUEST_CODE = "request_code";

        String PERMISSIONS_RATIONALE_TYPE = "permission_rationale_type";

        String REQUEST_PERMISSION = "request_permission";
    }

    /**
     * Callbacks for the two buttons. FALLBACK does nothing and is used when no listener is set.
     */
    public interface Listener {
        Listener FALLBACK = new Listener() {
            @Override
            public final void onPermissionRetryRequested() {
                // no default code
            }

            @Override
            public final void onPermissionConfirmedDenied() {
                // no default code
            }
        };

        void onPermissionRetryRequested();

        void onPermissionConfirmedDenied();
    }

    public static class DialogInfo {

        @StringRes
        private final int mRationaleText;
        @StringRes
        private final int mRationaleTitle;
        @StringRes
        private final int mPositiveText;
        @StringRes
        private final int mNegativeText;
        @DrawableRes
        private final int mIcon;

        /**
         * The negative label comes third and the positive fourth, though the fields are assigned
         * in the other order.
         */
        public DialogInfo(@StringRes int rationaleText,
                          @StringRes int rationaleTitle,
                          @StringRes int negativeText,
                          @StringRes int positivetext,
                          @DrawableRes int icon) {
            mRationaleText = rationaleText;
            mRationaleTitle = rationaleTitle;
            mPositiveText = positivetext;
            mNegativeText = negativeText;
            mIcon = icon;
        }

        public DialogInfo(@StringRes int rationaleText,
                          @StringRes int rationaleTitle,
                          @StringRes int negtiveText,
                          @DrawableRes int icon) {
            // Passes -1 as the positive label, meaning none. It is used with dialogs that skip the
            // positive button, as onCreateDialog does when the permanent-denial flag is set.
            this(rationaleText, rationaleTitle, negtiveText, -1, icon);
        }


        public static DialogInfo cameraPermanentlyDenied() {
            return new DialogInfo(R.string.dialog_permission_rationale_cam_permission_permanently_denied_message,
                    R.string.dialog_permission_rationale_cam_permission_permanently_denied_title,
                    R.string.dialog_permission_rationale_got_it,
                    R.drawable.ic_camera_unavailable);
        }
    }


}
