package com.evvinex.caredroid.careapp.ui.modules.share.someone;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.InvitationHelper;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.squareup.otto.Subscribe;

/**
 * The fragment that displays a form to enter an invitation email for a helper.
 */
@ModuleFragment(action = "edit", name = "share_with_someone")
public class ShareWithSomeoneEditFragment extends BaseFragment implements View.OnClickListener {

    /* Constants ================================================================================================= */

    public static final String TAG = ShareWithSomeoneEditFragment.class.getSimpleName();

    /**
     * The id of the loader saving the invitation
     */
    private static final int LOADER_INVITATION_ID = Authorities.loaderId(TAG, "saveHelperInvitationLoaderId");

    /**
     * The ID of the key containing the invitation email
     */
    public static final String KEY_EMAIL = Authorities.keyName(TAG, "email");

    /* Members =================================================================================================== */

    /**
     * The {@link ClearEditText} that should contain the email (if any)
     */
    private ClearEditText mHelperEmailEdit;

    /**
     * The callback to communicate with module host
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /* Fragment Life Cycle ======================================================================================= */

    /**
     * Create a new instance of this, initialized with the given uri.
     * @param uri The module uri.
     * @return A new instance of ShareWithSomeoneEditFragment, with the uri stored in the arguments.
     */
    public static ShareWithSomeoneEditFragment newInstance(final Uri uri) {
        final ShareWithSomeoneEditFragment fragment = new ShareWithSomeoneEditFragment();

        final Bundle bundle = new Bundle();
        bundle.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);
        // Retained across configuration changes, so the save task survives rotation while the
        // invitation is stored; mCallback is taken again from the parent fragment in onActivityCreated.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a parent fragment implementing ModuleCallback works; any other parent throws
        // ClassCastException, while no parent yields null and falls back.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mHelperEmailEdit = (ClearEditText) view.findViewById(R.id.module_helper_someone_email_edit);
        view.findViewById(R.id.module_helper_someone_continue_bton).setOnClickListener(this);

        // Retrieve email using key:value pair
        final String email = ModuleUri.getParameter(getUri(), KEY_EMAIL);
        // The email is prefilled only when the uri carries a non-empty KEY_EMAIL parameter.
        if (!TextUtils.isEmpty(email)) {
            mHelperEmailEdit.setText(email);
            // Set the cursor at the end of the text
            final Editable emailText = mHelperEmailEdit.getEditableText();
            // Places the cursor after the prefilled text so typing continues at its end.
            Selection.setSelection(emailText, mHelperEmailEdit.length());
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_helpers_someone_add;
    }

    /* OnClickListener Methods =================================================================================== */

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.module_helper_someone_continue_bton:
                handleCreateInvitation();
                break;
        }
    }

    /* ShareWithSomeoneEditFragment Methods ======================================================================== */

    /**
     * Set a callback to allow a module to communicate with its host.
     * @param callback the callback for this module
     */
    public void setCallback(final ModuleCallback callback) {
        mCallback = (null != callback) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * Save a new invitation for the email contained in {@link #mHelperEmailEdit}
     */
    private void handleCreateInvitation() {
        // Trimmed so an input of only spaces counts as empty and shows the missing email alert.
        final String email = mHelperEmailEdit.getTrimmedText();
        if (TextUtils.isEmpty(email)) {
            CareDroidToast.showText(getBaseActivity(), getString(R.string.module_helpers_no_email_error),
                    CareDroidToast.Style.ALERT);
        }
        else if (mHelperEmailEdit.isValid()) {
            final InvitationHelper invitation = InvitationHelper.create(email);
            // Kind 0 marks this as a helper invitation, unlike the beloved form's kind 2.
            Invitation content = Invitation.create(ModuleUri.getPersonId(getUri()), invitation.serialize(), 0);
            content.setIsNew(true);
            // Repeated taps while a save is running are ignored, so only one invitation is stored
            // per pending task.
            if (!content().getEdit().hasSaveTask(LOADER_INVITATION_ID)) {
                content().getEdit().save(LOADER_INVITATION_ID, Invitation.class, content);
            }
        }
    }

    /* Event bus methods ========================================================================================= */

    /**
     * Handle store completion event when this module is being used
     * @param event The bus event
     */
    @Subscribe
    public void onStoreEvent(final StoreContentEvent event) {
        new StringBuilder("onStoreEvent(): event=").append(event);

        // Store events from other loaders share the bus, so only this fragment's loader id is
        // handled.
        if (event.getLoaderId() == LOADER_INVITATION_ID) {

            final long personId = ModuleUri.getPersonId(getUri());
            // A zero content id is treated as failure even when the result reports success.
            if (CareAppException.isNull(event.getResult()) && (event.getContentId() != 0)) {
                Analytics.getInstance().trackEvent("Invitation sent");
                CareDroidToast.showText(getActivity(), getString(R.string.module_helpers_invitation_sent),
                        CareDroidToast.Style.INFO);
                // Sync invitations to display the new one
                UiUtils.sync(getContext(), personId, new Integer[]{7});
                // Tell the parent module the invitation was sent
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend().forPerson(personId).on("share_with_someone").build());
            } else {
                // Failure still closes through the parent, with a distinct failed action so the
                // host can react.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseFailed().forPerson(personId).on("share_with_someone").build());
            }
        }
    }
}
