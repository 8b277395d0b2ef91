package com.evvinex.caredroid.careapp.ui.modules.share.invitation;

import android.net.Uri;
import android.os.Bundle;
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
import com.evvinex.caredroid.careapp.model.InvitationToEvviNex;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The fragment that displays a form to enter the email of the person to invite.
 */
@ModuleFragment(action = "edit", name = "share_with_beloved")
public class ShareWithInvitationEditFragment extends BaseFragment implements View.OnClickListener {

    /* Constants ================================================================================================= */

    public static final String TAG = ShareWithInvitationEditFragment.class.getSimpleName();

    /**
     * The id of the loader saving the invitation
     */
    private static final int LOADER_INVITATION_ID = Authorities.loaderId(TAG, "saveBelovedInvitationLoaderId");

    /* Members =================================================================================================== */

    /**
     * The {@link ClearEditText} that should contain the email (if any)
     */
    private ClearEditText mBelovedEmailEdit;

    /**
     * The callback to communicate with module host
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /* Fragment Life Cycle ======================================================================================= */

    /**
     * Create a new instance of this, initialized with the given uri.
     * @param uri The module uri.
     * @return A new instance of ShareWithInvitationEditFragment, with the uri stored in the arguments.
     */
    public static ShareWithInvitationEditFragment newInstance(final Uri uri) {
        final ShareWithInvitationEditFragment fragment = new ShareWithInvitationEditFragment();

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

        view.findViewById(R.id.module_helper_invitation_continue_bton).setOnClickListener(this);
        mBelovedEmailEdit = (ClearEditText) view.findViewById(R.id.module_helper_invitation_email_edit);

        // The title uses the first action parameter of the uri; with none it gets an empty name.
        final String name = getString(R.string.module_helpers_invite_person_bton, getName());
        ViewUtils.setTextById(view, R.id.module_helper_invitation_title, name);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_helpers_invitation;
    }

    /* OnClickListener Methods =================================================================================== */

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.module_helper_invitation_continue_bton:
                handleCreateInvitation();
                break;
        }
    }

    /* ShareWithInvitationEditFragment Methods ======================================================================== */

    /**
     * Set a callback to allow a module to communicate with its host.
     * @param callback the callback for this module
     */
    public void setCallback(final ModuleCallback callback) {
        mCallback = (null != callback) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * Get the name given as first action parameter of the {@link #getUri} property of this.
     * @return the name, or an empty string if this can't be extracted
     */
    private String getName() {
        // Null or empty parameter lists both give an empty string, so the title never receives
        // null.
        final List<String> parameters = ModuleUri.getActionParameters(getUri());
        if ((null != parameters) && (parameters.size() > 0)) {
            return parameters.get(0);
        }

        return "";
    }

    /**
     * Save a new invitation for the email contained in {@link #mBelovedEmailEdit}
     */
    private void handleCreateInvitation() {
        // Trimmed so an input of only spaces counts as empty and shows the missing email alert.
        final String email = mBelovedEmailEdit.getTrimmedText();
        if (TextUtils.isEmpty(email)) {
            CareDroidToast.showText(getBaseActivity(), getString(R.string.module_helpers_no_email_error),
                    CareDroidToast.Style.ALERT);
        }
        else if (mBelovedEmailEdit.isValid()) {
            final InvitationToEvviNex invitation = InvitationToEvviNex.create(email);
            // Kind 2 marks this as an invitation to EvviNex, unlike the helper form's kind 0; the
            // payload is the serialized email wrapper.
            Invitation content = Invitation.create(ModuleUri.getPersonId(getUri()), invitation.serialize(), 2);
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
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend().forPerson(personId).on("share_with_beloved").build());
            } else {
                // Failure still closes through the parent, with a distinct failed action so the
                // host can react.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseFailed().forPerson(personId).on("share_with_beloved").build());
            }
        }
    }
}
