/*
 * Fragment for the name step of the onboarding profile wizard, which shows the page title and
 * copies what the user types into the page's data bundle. newInstance stores the page key.
 * onAttach takes the page and analytics callbacks from the parent fragment, and onCreate then
 * fetches the page by key, so the attach must come first. A text watcher is attached in
 * onCreateView and removed in onDestroyView. On every edit it writes the trimmed name under
 * OnboardingProfilePageName.NAME and calls notifyDataChanged.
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

public class OnboardingProfilePageNameView extends BaseFragment implements WizardPageListener {

    // SERVICE KEYWORDS

    protected static final String KEY_PAGE = Authorities.buildKey(OnboardingProfilePageNameView.TAG, "key");

    // UI COMPONENTS

    @BindView(R.id.module_onboarding_profile_page_name_title)
    TextView mTitleView;
    @BindView(R.id.module_onboarding_profile_page_name_edit)
    ClearEditText mEditView;

    // PAGE

    Page                          mPage;
    /**
     * These start as the fallback implementations; onAttach swaps in the parent fragment and
     * onDetach sets them to null.
     */
    private PageFragmentCallback  mPageFragmentCallback  = PageFragmentCallback.FALLBACK;
    PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;

    // TEXT WATCHERS

    /** Listen for edit text modification and update the page bundle */
    private final SimpleTextWatcher mEditWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Edits are ignored unless ensureView() holds.
            if (ensureView()) {
                // The text is trimmed before storing: "  Ann " is saved as "Ann", while "   "
                // becomes empty and takes the null branch.
                final String textValue = s.toString().trim();
                if (!TextUtils.isEmpty(textValue)) {
                    // Stores the trimmed name and then sends a "name" analytics event. This
                    // happens on every edit that leaves non-empty text, so typing a five-letter
                    // name sends five events.
                    mPage.getData().putString(OnboardingProfilePageName.NAME, textValue);
                    // Track
                    mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), "name");
                } else {
                    // A blank field keeps the NAME key but with a null value, which the review
                    // screen counts as not filled.
                    mPage.getData().putString(OnboardingProfilePageName.NAME, null);
                }
                // Called in both branches, so clearing the field is reported as well.
                mPage.notifyDataChanged();
            }
        }
    };

    // CONSTRUCTION

    public static OnboardingProfilePageNameView newInstance(final Uri fragmentUri, String pageKey) {
        final OnboardingProfilePageNameView fragment = new OnboardingProfilePageNameView();

        final Bundle arguments = new Bundle();
        arguments.putString(KEY_PAGE, pageKey);
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        fragment.setArguments(arguments);
        return fragment;
    }

    // ACTIVITY LIFECYCLE

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts use the parent fragment, which must implement both interfaces or a
        // ClassCastException is thrown.
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // Needs mPageFragmentCallback from onAttach, which runs before onCreate.
        mPage = mPageFragmentCallback.onGetPage(arguments.getString(KEY_PAGE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class is expected to inflate getLayoutId() and bind mTitleView and mEditView
        // here, as both are used right after.
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        // Title
        mTitleView.setText(mPage.getTitle());

        // Edit view
        mEditView.addTextChangedListener(mEditWatcher);

        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_profile_page_name;
    }

    @Override
    public void onDestroyView() {
        // Remove the listener
        mEditView.removeTextChangedListener(mEditWatcher);

        // The watcher is removed before the base teardown so it stops writing to the page once the
        // view goes; onCreateView adds it again if the view is recreated.
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    // PAGE FRAGMENT CALLBACK

    @Override
    public boolean onNextButtonClicked() {
        // Always returns false; this page adds no handling of its own for the next button.
        return false;
    }

    @Override
    public boolean onMoveToNextPage() {
        return false;
    }

}
