/*
 * Lets the user type a name and passes it to a Callback when the get-started button is pressed.
 * newInstance stores a selfCare flag in the arguments, and onCreateView reads it back to switch
 * the name field's hint. If getTrimmedText returns an empty name, an alert toast is shown and
 * nothing else happens; otherwise the keyboard is hidden and the name is passed on. Without a
 * callback, the Fallback only logs a warning.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class InviteBelovedSomeoneFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = InviteBelovedSomeoneFragment.class.getSimpleName();
    /**
     * Key for the selfCare flag in the fragment arguments, written by newInstance and read in
     * onCreateView.
     */
    private static final String KEY_SELF_CARE = Authorities.keyName(TAG, "selfCare");

    private ClearEditText mNameEdit;

    /**
     * Never null, because setCallback maps null back to Fallback.INSTANCE.
     */
    private Callback mCallback = Fallback.INSTANCE;

    public static InviteBelovedSomeoneFragment newInstance(final boolean selfCare) {
        final InviteBelovedSomeoneFragment fragment = new InviteBelovedSomeoneFragment();

        final Bundle args = new Bundle();
        args.putBoolean(KEY_SELF_CARE, selfCare);
        fragment.setArguments(args);

        return fragment;
    }

    public InviteBelovedSomeoneFragment() {
    }

    public void setCallback(@Nullable Callback callback) {
        mCallback = callback != null ? callback : Fallback.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps mCallback across configuration changes. mNameEdit is looked
        // up again in each onCreateView, so it points at the current view.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        mNameEdit = (ClearEditText) root.findViewById(R.id.invite_beloved_someone_name_edit);

        // getArguments() is used without a null check, so this fragment has to be created through
        // newInstance.
        final boolean selfCare = getArguments().getBoolean(KEY_SELF_CARE);
        if (selfCare) {
            // Without selfCare the hint is left unchanged.
            mNameEdit.setHint(R.string.welcome_page_sign_name_edit_hint);
        }

        // This is the only view given this listener, so onClick's default branch is not reached by
        // this fragment's own views.
        root.findViewById(R.id.invite_beloved_someone_get_started_bton).setOnClickListener(this);

        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_someone;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_beloved_someone_get_started_bton:
                handleContinueButton();
                break;
            default:
                break;
        }
    }

    private void handleContinueButton() {
        final String name = mNameEdit.getTrimmedText();
        // TextUtils.isEmpty counts both null and an empty string as missing, so either one shows
        // the alert toast.
        if (!TextUtils.isEmpty(name)) {
            ViewUtils.hideKeyboardDelayed(getBaseActivity());

            mCallback.onWelcomeCareNewGetStartedAsked(name);
        } else {
            CareDroidToast.showTextResource(getActivity(), R.string.welcome_take_care_new_name_missing, CareDroidToast.Style.ALERT);
        }
    }

    public interface Callback {
        void onWelcomeCareNewGetStartedAsked(String name);
    }

    private static final class Fallback implements Callback {
        /**
         * One shared instance; it holds no state.
         */
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onWelcomeCareNewGetStartedAsked(String string) {
            Log.w(InviteBelovedSomeoneFragment.TAG, "Fallback: onWelcomeCareNewGetStartedAsked()");
        }
    }

}
