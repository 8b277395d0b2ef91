/*
 * Shows a full-screen, untitled debug dialog for the welcome page. The companion view-binding
 * class wires its referral-simulator and close buttons to the two annotated handler methods. Other
 * code can register a Callback through setCallback. The callback field starts as a shared no-op
 * instance, and a null argument restores that instance, so the field never holds null.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;

public class WelcomePageDebugFragment extends BaseDialogFragment {

    /**
     * Class simple name, usable as the tag when showing or finding this dialog in a
     * FragmentManager.
     */
    public static final String TAG = WelcomePageDebugFragment.class.getSimpleName();

	/* ---------------------------------------------------------------------------------------------
     * Factory
	 * ---------------------------------------------------------------------------------------------
	 */

    public static WelcomePageDebugFragment newInstance() {
        // Takes no arguments, so no Bundle is set.
        return new WelcomePageDebugFragment();
    }


    /* ---------------------------------------------------------------------------------------------
     * Life cycle
     * ---------------------------------------------------------------------------------------------
     */

    private Callback mCallback;

    public WelcomePageDebugFragment() {
        // Starting with the no-op callback means no code path sees a null callback before
        // setCallback runs.
        mCallback = Fallback.noOpCallback;
    }

    public void setCallback(Callback callback) {
        // Passing null clears a listener without leaving the field null.
        mCallback = callback == null ? Fallback.noOpCallback : callback;
    }

	/* ---------------------------------------------------------------------------------------------
     * Internal
	 * ---------------------------------------------------------------------------------------------
	 */

    @Override
    protected int getLayoutId() {
        // Layout resource reported to BaseDialogFragment.
        return R.layout.fragment_welcome_page_debug;
    }


    /* ---------------------------------------------------------------------------------------------
     * Life cycle
     * ---------------------------------------------------------------------------------------------
     */

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog's content is this new, empty RelativeLayout rather than the layout returned
        // by getLayoutId.
        final RelativeLayout layout = new RelativeLayout(getActivity());
        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT for both width and height.
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        final Dialog dialog = new Dialog(getActivity());
        // requestWindowFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Sizing the window after its content is set makes the dialog fill the screen instead of
        // wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }


	/* ------------------------------------------------------------------------------------------ *
     * Actions
	 * ------------------------------------------------------------------------------------------ */

    @OnClick(R.id.welcome_page_debug_referral_bton)
    void handleReferralSimulatorButton() {
    }

    @OnClick(R.id.welcome_page_debug_close_bton)
    void handleCloseButton() {
    }


	/* ---------------------------------------------------------------------------------------------
     * Class
	 * ---------------------------------------------------------------------------------------------
	 */

    public interface Callback {
        /**
         * Called for the referral-simulator action.
         */
        void onWelcomePageDebugReferralSimulatorAsked();

        /**
         * Called for the close action.
         */
        void onWelcomePageDebugCloseAsked();
    }

    /**
     * Stateless implementation whose methods do nothing. One shared instance serves every
     * fragment.
     */
    private static final class Fallback implements Callback {

        public static final Callback noOpCallback = new Fallback();

        @Override
        public final void onWelcomePageDebugReferralSimulatorAsked() {
        }

        @Override
        public final void onWelcomePageDebugCloseAsked() {
        }
    }
}
