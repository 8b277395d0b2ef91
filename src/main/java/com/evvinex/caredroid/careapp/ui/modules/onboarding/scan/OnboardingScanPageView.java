/*
 * Fragment that shows an OnboardingScanPage inside the wizard and asks for the card scanner when
 * its action area is tapped. Its parent fragment must act as PageFragmentCallback,
 * PageAnalyticsCallback and ModuleCallback. onAttach takes the first two from the parent, onCreate
 * uses the page callback to fetch the page by the key in the arguments, and a tap sends a
 * scan-card module uri to the module callback and logs an analytics action. Both
 * WizardPageListener hooks return false, and the toolbar title is empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;

/**
 * Onboarding - card scan page view.
 */
public class OnboardingScanPageView extends BaseFragment implements WizardPageListener {
    private static final String TAG = OnboardingScanPageView.class.getCanonicalName();
    /**
     * Argument key for the page key, namespaced with TAG through Authorities.buildKey.
     */
    private static final String ARG_KEY = Authorities.buildKey(TAG, "key");

    @BindView(R.id.module_onboarding_scan_page_title)
    TextView mTitleView;
    @BindView(R.id.module_onboarding_scan_page_sub_title)
    TextView mSubTitleView;
    @BindView(R.id.module_onboarding_scan_page_action)
    Button mActionBtonView;
    @BindView(R.id.module_onboarding_scan_page_action_root)
    FrameLayout mActionBtonRootView;

    private OnboardingScanPage mPage;
    /**
     * Both callbacks start as fallbacks so they are never null before attach. onAttach replaces
     * them, and onDetach sets them to null instead of back to the fallbacks.
     */
    private PageFragmentCallback mPageFragmentCallback = PageFragmentCallback.FALLBACK;
    private PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * The page key and the uri go into the arguments because only arguments survive when the
     * system recreates the fragment.
     */
    public static OnboardingScanPageView newInstance(@NonNull Uri uri, String key) {
        final OnboardingScanPageView instance = new OnboardingScanPageView();
        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        instance.setArguments(args);
        return instance;
    }
    
    /* ****************************************************************************************************************************************** */
    /* LIFECYCLE                                                                                                                                */
    /* ****************************************************************************************************************************************** */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // This depends on onAttach having run first, which the fragment lifecycle ensures, so the
        // parent is the callback here. The cast requires the key to name an OnboardingScanPage.
        mPage = (OnboardingScanPage) mPageFragmentCallback.onGetPage(args.getString(ARG_KEY));

        // A parent that is not a ModuleCallback fails the cast. A null parent casts to null, and
        // setCallback then swaps in the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the parent fragment does not implement these
        // interfaces.
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // These are nulled rather than reset to the fallbacks, so any page lookup or analytics
        // call after detach throws NullPointerException.
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound views are used right after this call, so the base class must inflate and bind
        // the layout.
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        // Title, subtitle and action are each shown only when non-empty. TextUtils.isEmpty treats
        // null and "" alike, so a page built without a subtitle hides that view.
        if (!TextUtils.isEmpty(mPage.getTitle())) {
            mTitleView.setText(mPage.getTitle());
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mPage.getSubTitle())) {
            mSubTitleView.setText(mPage.getSubTitle());
            mSubTitleView.setVisibility(View.VISIBLE);
        } else {
            mSubTitleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mPage.getAction())) {
            mActionBtonView.setText(mPage.getAction());
            // Visibility is toggled on the root frame, not on the button, because the root frame
            // is the view wired to the click handler.
            mActionBtonRootView.setVisibility(View.VISIBLE);
        } else {
            mActionBtonRootView.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_scan_page;
    }
    
    @OnClick(R.id.module_onboarding_scan_page_action_root)
    public void onScanPageActionClickAsked(View sourceView) {
        // The request carries the page's scanner parameters, wrapped in CardScannersParameters
        // under CardScanFragment.KEY_CARD_SCANNER_PARAMS, a permission_rationale_type of 2, and
        // the person id and entity name read back from this fragment's uri.
        mCallback.onModuleActionAsked(
                ModuleUri.performActionScanCard()
                        .withParcelableArgument(CardScannersParameters.builder()
                                .withScannerParameters(mPage.getCardScannerParameters())
                                .build(), CardScanFragment.KEY_CARD_SCANNER_PARAMS)
                        .withParameter("permission_rationale_type", 2)
                        .forPerson(ModuleUri.getPersonId(getUri()))
                        .on(ModuleUri.getEntityName(getUri()))
                        .build()
        );
        // Logged after the action has been sent, and it throws if the fragment is detached,
        // because the callback is null then.
        mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), "Scan tapped");
    }

    /* ****************************************************************************************************************************************** */
    /* PUBLIC                                                                                                                                   */
    /* ****************************************************************************************************************************************** */
    
    public void setCallback(ModuleCallback callback) {
        // Null maps to the fallback, so mCallback is never null.
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public boolean onNextButtonClicked() {
        // Both wizard hooks return false unconditionally, so this page adds no behaviour on next
        // or on a page move.
        return false;
    }

    @Override
    public boolean onMoveToNextPage() {
        return false;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }
}
