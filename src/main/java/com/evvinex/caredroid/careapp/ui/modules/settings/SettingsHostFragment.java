/*
 * Hosts the settings module, swapping a main settings child and a SettingsAccountFragment child
 * inside the R.id.module_settings container. onCreateView recovers existing children by tag, reads
 * the view type from the first action parameter of the fragment Uri, and shows the matching child;
 * back presses return to the main child. Children get this host as their callback, and each module
 * action they ask for is forwarded to the parent's callback, or to the fallback when there is
 * none.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import java.util.List;

@ModuleFragment(name = "settings", action = "edit")
public class SettingsHostFragment extends BaseFragment implements ModuleCallback {

    public static final String TAG = SettingsHostFragment.class.getSimpleName();

    /**
     * Starts as the fallback so onModuleActionAsked has a target before a parent callback is
     * attached.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    private SettingsMainFragment mSettingsMainFragment;
    private SettingsAccountFragment mSettingsBelovedNotificationFragment;

    private FragmentManager mFragmentManager;
    /**
     * Child currently shown; compared by reference to decide whether a show call must do anything.
     */
    private Fragment mCurrentFragment;

    public static SettingsHostFragment newInstance(Uri uri) {
        final SettingsHostFragment fragment = new SettingsHostFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        // Retained across configuration changes, so the child fields survive and are re-checked in
        // onCreateView.
        fragment.setRetainInstance(true);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if a parent exists but does not implement ModuleCallback; a
        // null parent falls back.
        setCallback((ModuleCallback) getParentFragment());
        mFragmentManager = getChildFragmentManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // After recreation the child manager may already hold the children, so they are looked up
        // by tag first.
        findFragments();

        final SettingsParameters parameters = getSettingsParameters();

        // BELOVED_NOTIFICATION is chosen only for a people Uri whose first action parameter parses
        // to that view type; every other case, including no parameters, shows MAIN.
        if (ModuleUri.isPeopleUri(getUri())
                && parameters != null
                && parameters.getViewType() == SettingsParameters.ViewType.BELOVED_NOTIFICATION)
            resolveModule(SettingsParameters.ViewType.BELOVED_NOTIFICATION);
        else
            resolveModule(SettingsParameters.ViewType.MAIN);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_settings;
    }

    @Override
    public void onDestroy() {
        mSettingsMainFragment = null;
        mSettingsBelovedNotificationFragment = null;
        mCurrentFragment = null;
        super.onDestroy();
    }


    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public boolean onBackButtonPressed() {
        final SettingsParameters parameters = getSettingsParameters();
        boolean show = mCurrentFragment != mSettingsMainFragment;
        show &= parameters == null || parameters.getViewType() != SettingsParameters.ViewType.BELOVED_NOTIFICATION;
        if (show)
            showMain();
        return show;
    }

    private void findFragments() {
        mSettingsMainFragment = (SettingsMainFragment) mFragmentManager.findFragmentByTag(SettingsMainFragment.TAG);
        mSettingsBelovedNotificationFragment = (SettingsAccountFragment) mFragmentManager.findFragmentByTag(SettingsAccountFragment.TAG);
    }

    private void resolveModule(SettingsParameters.ViewType viewMode) {
        switch (viewMode) {
            case MAIN:
                showMain();
                break;
            case BELOVED_NOTIFICATION:
                showBelovedNotification();
                break;
        }
    }

    private void showMain() {
        if(shouldShowFragment(mSettingsMainFragment)) {
            final FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // A new child is built when none was found or its Uri is not the same object as this
            // host's, and it is wired to call back into this host.
            if (mSettingsMainFragment == null || mSettingsMainFragment.getUri() != getUri()) {
                mSettingsMainFragment = SettingsMainFragment.newInstance(getUri());
                mSettingsMainFragment.setCallback(this);
            }
            doFragmentTransaction(transaction, mSettingsMainFragment, SettingsMainFragment.TAG);
        }
    }

    private void showBelovedNotification() {
        if(shouldShowFragment(mSettingsBelovedNotificationFragment)) {
            final FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (mSettingsBelovedNotificationFragment == null || mSettingsBelovedNotificationFragment.getUri() != getUri()) {
                mSettingsBelovedNotificationFragment = SettingsAccountFragment.newInstance(getUri());
                mSettingsBelovedNotificationFragment.setCallback(this);
            }
            doFragmentTransaction(transaction, mSettingsBelovedNotificationFragment, SettingsAccountFragment.TAG);
        }
    }

    /**
     * True when the fragment does not exist yet or is not the one shown, so repeated show calls
     * for the current child do nothing.
     */
    private boolean shouldShowFragment(Fragment fragment) {
        return fragment == null || mCurrentFragment != fragment;
    }

    private void doFragmentTransaction(FragmentTransaction transaction, Fragment fragment, String tag) {
        // The current child is removed explicitly; the target is put in the container and on the
        // back stack only when it is not already added.
        if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
            transaction.remove(mCurrentFragment);
        }
        if (!fragment.isAdded()) {
            transaction.replace(R.id.module_settings, fragment, tag).attach(fragment).addToBackStack(null);
        }
        // Recorded before commit, which is scheduled rather than immediate, so the next show or
        // back check sees the new child at once.
        mCurrentFragment = fragment;
        transaction.commit();
    }

    private SettingsParameters getSettingsParameters() {
        final List<String> parameters = ModuleUri.getActionParameters(getUri());
        // Only the first action parameter matters; a null or empty list yields null, which callers
        // treat as no special view type.
        return parameters != null && parameters.size() > 0 ? SettingsParameters.fromActionParameters(parameters.get(0)) : null;
    }

}
