/*
 * Fragment for the address wizard step that writes the typed address into its Page's data.
 * newInstance stores the page key and URI as arguments; onAttach takes both callbacks from the
 * parent fragment, onCreate resolves the Page by key through that callback, and onCreateView shows
 * the page title and attaches a text watcher. Each edit then updates the page data and calls
 * notifyDataChanged, until onDestroyView removes the watcher.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;

public class OnboardingProfilePageAddressView extends BaseFragment implements WizardPageListener {

    protected static final String KEY_PAGE = Authorities.keyName(TAG, "key");

    Page mPage;

    @BindView(R.id.module_onboarding_profile_page_address_title)
    TextView mTitleView;

    @BindView(R.id.module_onboarding_profile_page_address_edit)
    ClearEditText mEditView;

    private PageFragmentCallback mPageFragmentCallback = PageFragmentCallback.FALLBACK;

    PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;

    private final SimpleTextWatcher mEditWatcher =
            new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (!ensureView()) {
                        return;
                    }
                    // Trimmed, so "  12 Main St " is stored as "12 Main St" and whitespace-only
                    // input counts as empty.
                    final String address = editable.toString().trim();
                    if (!TextUtils.isEmpty(address)) {
                        mPage.getData().putString(OnboardingProfilePageAddress.ADDRESS, address);
                        // Fires on every non-empty edit, so typing five characters tracks the
                        // "address" action five times.
                        mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), "address");
                    } else {
                        // Clearing the field removes the previous address by storing null rather
                        // than leaving the old value behind.
                        mPage.getData().putString(OnboardingProfilePageAddress.ADDRESS, null);
                    }
                    // Called in both branches so listeners see a cleared value as well as a new
                    // one.
                    mPage.notifyDataChanged();
                }
            };

    public static OnboardingProfilePageAddressView newInstance(Uri uri, String key) {
        OnboardingProfilePageAddressView fragment = new OnboardingProfilePageAddressView();

        final Bundle args = new Bundle();
        args.putString(KEY_PAGE, key);
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Both casts require the parent fragment to implement these interfaces; otherwise a
        // ClassCastException is thrown here.
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        final String key = args.getString(KEY_PAGE);
        // Relies on onAttach having already replaced the FALLBACK callback with the parent, since
        // onAttach runs before onCreate.
        mPage = mPageFragmentCallback.onGetPage(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The bound views are used right after super returns, so the base class must have inflated
        // getLayoutId() and bound them by then.
        mTitleView.setText(mPage.getTitle());
        mEditView.addTextChangedListener(mEditWatcher);

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_profile_page_address;
    }

    @Override
    public void onDestroyView() {
        // Removed before super so the watcher, which writes into mPage, no longer fires for the
        // discarded view.
        mEditView.removeTextChangedListener(mEditWatcher);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared to null rather than back to FALLBACK, so these callbacks must not be used after
        // detach.
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    @Override
    public boolean onNextButtonClicked() {
        return false;
    }

    @Override
    public boolean onMoveToNextPage() {
        return true;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }
}
