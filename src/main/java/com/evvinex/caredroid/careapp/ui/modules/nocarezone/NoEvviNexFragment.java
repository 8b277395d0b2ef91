/*
 * Fragment for the "no_evvinex" module view, which offers a button to invite a beloved person. On
 * creation it queues an onboarding flow check through the content edit queue, unless a task is
 * already registered under its loader id. When a ContentOperationEvent with that id arrives
 * through the Otto bus, the add button is enabled. Clicking the button opens the invite activity
 * and waits for a result.
 */
package com.evvinex.caredroid.careapp.ui.modules.nocarezone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.ui.activity.InviteBelovedActivity;
import com.evvinex.caredroid.careapp.ui.common.CheckStartOnboardingFlow;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.squareup.otto.Subscribe;

@ModuleFragment(name = "no_evvinex", action = "view")
public class NoEvviNexFragment extends BaseFragment {
    public static final String TAG = NoEvviNexFragment.class.getCanonicalName();
    /**
     * Loader id derived from the class name; it is used both to queue the onboarding check and to
     * recognise the event that reports its completion.
     */
    private static final int START_ONBOARDING_LOADER_ID = Authorities.createId(TAG, "loader.loadOnbording");
    /**
     * Built with firstLaunch false, so the check runs as it would for a launch that is not the
     * first.
     */
    private CheckStartOnboardingFlow mCheckStartOnboardingFlow = CheckStartOnboardingFlow.builder()
            .firstLaunch(false).build();
    /**
     * Starts as the fallback instance so the field is never null, even before onCreate or when
     * there is no parent fragment.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    @BindView(R.id.module_no_evvinex_add_action)
    Button mActionAddView;

    public static NoEvviNexFragment newInstance(Uri uri) {
        NoEvviNexFragment fragment = new NoEvviNexFragment();
        return setupInstance(fragment, uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback or the cast throws; a missing parent
        // gives the fallback.
        setCallback((ModuleCallback) getParentFragment());
        // Checking for an existing task under the same id keeps a second onboarding check from
        // being queued.
        if (!content().getEdit().hasCustomTask(START_ONBOARDING_LOADER_ID)) {
            content().getEdit().perform(START_ONBOARDING_LOADER_ID, mCheckStartOnboardingFlow);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_no_evvinex;
    }

    @OnClick(R.id.module_no_evvinex_add_action)
    public void addEvviNexClicked() {
        Intent intent = InviteBelovedActivity.createOpenInviteBelovedIntent(getBaseActivity());
        startActivityForResult(intent, InviteBelovedActivity.BELOVED_REQUEST_ID);
    }

    @Subscribe
    public void onCustomQueryFinished(final ContentOperationEvent event) {
        // This subscriber also receives events for other loaders, so only the onboarding check's
        // id enables the button.
        if (event != null && event.getLoaderId() == START_ONBOARDING_LOADER_ID) {
            mActionAddView.setEnabled(true);
        }
    }

    private void setCallback(ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }
}
