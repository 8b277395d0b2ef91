/*
 * Runs an onboarding flow that scans the user's cards one wizard page at a time, followed by a
 * final review step. A wizard model supplies the page sequence, and a lockable pager shows one
 * fragment per page, with a step strip and Prev/Next buttons driving navigation. The model's
 * listener callbacks refresh the sequence and recompute the cut-off index given to the pager
 * adapter, then updateBottomBar redraws the buttons. Scanner results from the event bus advance
 * the pager after a delay. Leaving the flow is reported to the module callback as a close-and-send
 * action, and analytics keys carry a token kept in saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindColor;
import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.common.OnboardingEvent;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.StepPagerStrip;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPagerAdapter;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONObject;

@ModuleFragment(action = "view", name = "onboarding_scan")
public class OnboardingScanView extends BaseFragment implements ModuleCallback, ModelCallbacks, PageAnalyticsCallback, PageFragmentCallback, WizardPagerAdapter.PagerAdapterCallbacks {

    public static final String TAG = OnboardingScanView.class.getCanonicalName();

    /**
     * Key under which onCreate expects a CardsCompletion among the module Uri's arguments; without
     * it onCreate throws.
     */
    public static final String KEY_CARDS_SCAN_COMPLETION = Authorities.buildKey(TAG, "onboarding.scan.cards_completion");

    private static final String KEY_ANALYTICS_TOKEN = Authorities.buildKey(TAG, "analyticsToken");
    /**
     * Bundle key for the wizard model's saved state, written in onSaveInstanceState and read back
     * in onCreateView.
     */
    private static final String KEY_WIZARD_MODEL_DATA = "onboarding_scan_model";

    /**
     * Id of the loader that onDestroyView destroys.
     */
    private static final int CARDS_LOADER_ID = Authorities.buildId(TAG, "cards.loaderId");

    @BindView(R.id.module_onboarding_scan_pager)
    LockableViewPager mPager;

    @BindView(R.id.module_onboarding_scan_pager_strip)
    StepPagerStrip mStepPagerStrip;

    @BindView(R.id.module_onboarding_scan_bton_prev)
    Button mPrevButton;

    @BindView(R.id.module_onboarding_scan_bton_next)
    Button mNextButton;

    @BindColor(R.color.grey_500)
    int mDisabledColor;

    /**
     * Never null: setCallback maps null to the fallback instance, so calls made before a parent
     * exists still have a target.
     */
    private ModuleCallback mCallback;

    private AbstractWizardModel mWizardModel;
    /**
     * Indices 0 to size-1 are model pages; index size is the review step, which is why several
     * checks compare the pager position with size().
     */
    List<Page> mCurrentPageSequence;
    WizardPagerAdapter mPagerAdapter;
    /**
     * Appended to analytics event keys as name@token, so keys differ between runs of this flow.
     */
    private String mAnalyticToken;

    /**
     * setRetainInstance(true) keeps this fragment instance, and so its fields, across
     * configuration changes of the host activity.
     */
    public static OnboardingScanView newInstance(final Uri uri) {
        final OnboardingScanView onboardingScanView = new OnboardingScanView();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);

        onboardingScanView.setArguments(args);
        onboardingScanView.setRetainInstance(true);
        return onboardingScanView;
    }

    public OnboardingScanView() {
        mCallback = ModuleCallback.Fallback.INSTANCE;
    }

    public void setCallback(final ModuleCallback moduleCallback) {
        mCallback = (moduleCallback == null) ? ModuleCallback.Fallback.INSTANCE : moduleCallback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The completion record decides which card pages the model creates, so it must be present
        // before the model is built.
        final CardsCompletion cardsCompletion = (CardsCompletion) ModuleUri.getParcelableArguments(getUri(), KEY_CARDS_SCAN_COMPLETION);
        if (cardsCompletion == null) {
            throw new IllegalArgumentException("You should provide the cards completion as a parcelable argument (key: " + KEY_CARDS_SCAN_COMPLETION + ")");
        }

        mWizardModel = new OnboardingScanWizardModel(getActivity(), getUri(), cardsCompletion);
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();

        // An existing token is kept; otherwise the saved token is restored, or the current UTC
        // time string is used when nothing was saved.
        if (TextUtils.isEmpty(mAnalyticToken)) {
            final String defaultToken = TimeUtils.nowUtcString();
            if (savedInstanceState != null) {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, defaultToken);
            } else {
                mAnalyticToken = defaultToken;
            }
        }

        // A parent fragment that is not a ModuleCallback makes this cast throw; a null parent
        // leaves the fallback callback in place.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Checking for null here keeps the callback already set when there is no parent, instead
        // of resetting it to the fallback.
        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackButtonPressed();
            }
        });

        // Model state is restored before the listener and adapter are set up, so the
        // onPageTreeChanged call below reads the restored sequence.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle(KEY_WIZARD_MODEL_DATA));
        }

        mWizardModel.registerListener(this);

        mPagerAdapter = new WizardPagerAdapter(getChildFragmentManager(), this);

        // A limit equal to the page count keeps every fragment alive: for example, 3 pages plus
        // review makes 4 items, and a limit of 3 retains all of them from any position. The limit
        // is set only here, from the sequence at this moment.
        mPager.setOffscreenPageLimit(mWizardModel.getCurrentPageSequence().size());
        mPager.setAdapter(mPagerAdapter);

        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(final int position) {
                // Clamps a strip tap to the last adapter index: with 2 items, a tap on position 3
                // selects 1.
                final int min = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != min) {
                    mPager.setCurrentItem(min);
                }
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                mStepPagerStrip.setCurrentPage(position);
                updateBottomBar();
            }
        });

        // Syncs sequence, strip count, cut-off and buttons once, before the buttons get their
        // listeners.
        onPageTreeChanged();
        updateBottomBar();

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On the review step, Next finishes the flow instead of paging.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
                    onExitAsked(null);
                } else {
                    moveToNextPage();
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The Prev button is invisible on page 0, and ViewPager clamps a negative index to
                // 0.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_scan;
    }

    @Override
    public void onDestroyView() {
        // Destroys the loader with this id before the view hierarchy goes away.
        getLoaderManager().destroyLoader(CARDS_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back on recreation: the model state in onCreateView and the token
        // in onCreate.
        outState.putBundle(KEY_WIZARD_MODEL_DATA, mWizardModel.save());
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
    }

    @Override
    public boolean onBackButtonPressed() {
        // On any card page, back asks for confirmation; on the review step it exits directly.
        // Returning true marks the press as handled in both cases.
        if (mPager.getCurrentItem() != mCurrentPageSequence.size()) {
            showCancelDialog();
        } else {
            onExitAsked(null);
        }
        return true;
    }

    @Override
    public Fragment getReviewFragment() {
        // Builds a new review fragment for this fragment's module Uri on every call.
        return OnboardingScanReview.newInstance(getUri());
    }

    @Override
    public Page onGetPage(final String key) {
        return mWizardModel.findByKey(key);
    }

    @Override
    public final void moveToNextPage() {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    @Override
    public void onExitAsked(Uri uri) {
        // Every call in this class passes a null result Uri. The action targets the person from
        // this fragment's Uri and names the onboarding_scan module.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend()
                .withModuleResultUri(uri)
                .forPerson(getUri())
                .on("onboarding_scan")
                .build());
    }

    @Subscribe
    public void onScannerInfoReceived(final ScannerEvent event) {
        // The 1500 ms delay runs on a Handler bound to the calling thread's looper, so the view
        // may be gone by then; hence the ensureView check. Only the first result of the event is
        // looked at.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ensureView() && event != null && !event.results.isEmpty()) {
                    final ScannerResult result = event.results.get(0);
                    switch (result.type) {
                        case CARD_SCAN:
                            // The index check keeps the review position, which has no Page, from
                            // overflowing the list.
                            if (mPager != null && mCurrentPageSequence != null && mPager.getCurrentItem() < mCurrentPageSequence.size()) {
                                final Page currentPage = mCurrentPageSequence.get(mPager.getCurrentItem());
                                // currentPage was captured before moving, so the analytics event
                                // names the page that was scanned, not the next one. A missing or
                                // cancelled result leaves the pager where it is.
                                if (!result.missing && !result.cancelled) {
                                    moveToNextPage();
                                    trackPageAnalyticsAction(currentPage.getAnalyticName(), "Scan succeeded");
                                } else {
                                    trackPageAnalyticsAction(currentPage.getAnalyticName(), "Scan canceled");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }, 1500L);
    }

    @Override
    public void setPageLocked(final boolean locked) {
        // Locks swiping and disables strip taps together, so neither route can change the page.
        mPager.setLocked(locked);
        mStepPagerStrip.setEnabled(!locked);
    }

    @Override
    public List<Page> getCurrentPageSequence() {
        return mCurrentPageSequence;
    }

    @Override
    public void onPageChanged(final Fragment fragment, final Fragment parent) {
        getToolbar().setTitle("");
    }

    @Override
    public void onPageDataChanged(final Page page) {
        // Only a required page's data can change the first required-but-incomplete index that
        // decides the cut-off.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
            }
        }

        updateBottomBar();
    }

    @Override
    public void onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        // The strip gets one more step than the model has pages: 2 card pages give 3 steps.
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1 = review step
        if (recalculateCutOffPage()) {
            mPagerAdapter.notifyDataSetChanged();
        }
        updateBottomBar();
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }


    /**
     * The positive button keeps the user in the flow and the negative one exits; both record the
     * choice under the same panel name.
     */
    private void showCancelDialog() {
        final AlertDialog.Builder d = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.module_onboarding_dialog_cancel_title)
                .setMessage(R.string.module_onboarding_dialog_cancel_message)
                .setPositiveButton(R.string.module_onboarding_dialog_cancel_nok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        trackPageAnalyticsAction("Abandoned onboarding panel", "Continue onboarding");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.module_onboarding_dialog_cancel_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        trackPageAnalyticsAction("Abandoned onboarding panel", "Cancel onboarding");
                        onExitAsked(null);
                        dialog.dismiss();
                    }
                });
        d.show();
    }

    /**
     * Called on every page selection and model change. The review branch posts the done event and
     * locks the pager each time it runs, and the Prev button is hidden there.
     */
    final void updateBottomBar() {
        final int position = mPager.getCurrentItem();

        if (position == mCurrentPageSequence.size()) {
            mNextButton.setText(R.string.pods_wizard_done);
            mNextButton.setTextColor(Color.WHITE);
            mNextButton.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
            mNextButton.setEnabled(true);
            mPrevButton.setVisibility(View.INVISIBLE);

            EventProvider.getBus().post(OnboardingEvent.done());

            setPageLocked(true);

        } else {
            final Page page = mCurrentPageSequence.get(position);
            // The view event is keyed as page@token, so refreshes of the same page reuse one key.
            trackOnboardingScanInteraction(page.getAnalyticName());
            // A resource id of 0 means the page sets no custom label, so the generic Next text is
            // used.
            if (page.getNextButtonStringRes() != 0) {
                mNextButton.setText(page.getNextButtonStringRes());
            } else {
                mNextButton.setText(R.string.pods_wizard_next);
            }
            final boolean enabled = page.isNextButtonEnabled();
            // The Next button's text color follows the page's enabled state: primary color when
            // enabled, grey otherwise.
            mNextButton.setTextColor(enabled ? CareDroidTheme.getInstance().getPrimaryColor() : mDisabledColor);
            mNextButton.setBackgroundColor(Color.TRANSPARENT);
            mNextButton.setEnabled(enabled);
            mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Finds the first page that is required but not completed; with none, the result is size+1.
     * For example, with 3 pages where only the second is required and incomplete, the result is 1;
     * otherwise it is 4. Returns true only when the adapter's value actually changes, so callers
     * notify the adapter only then.
     */
    private boolean recalculateCutOffPage() {
        boolean hasChanged = false;

        int cutOffPage = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            final Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            hasChanged = true;
        }

        return hasChanged;
    }

    private void trackOnboardingScanInteraction(final String pageName) {
        final JSONObject properties = new JSONObject();
        Analytics.put(properties, "Onboarding type", "Insurance/ID cards");
        Analytics.put(properties, "Page", pageName);

        Analytics.getInstance().trackEventOnce(String.format("%s@%s", pageName, mAnalyticToken), "Onboarding profile view", properties);
    }

    @Override
    public void trackPageAnalyticsAction(final String page, final String action, JSONObject properties) {
        // A caller's non-null properties object is filled in place with the three keys below.
        if (properties == null) {
            properties = new JSONObject();
        }

        Analytics.put(properties, "Onboarding type", "Insurance/ID cards");
        Analytics.put(properties, "Page", page);
        Analytics.put(properties, "Action", action);

        // The key uses the action, not the page, so the same action on two pages shares one key
        // such as "Scan succeeded@token".
        Analytics.getInstance().trackEventOnce(String.format("%s@%s", action, mAnalyticToken), "Onboarding profile action", properties);
    }

    @Override
    public void trackPageAnalyticsAction(final String page, final String action) {
        trackPageAnalyticsAction(page, action, null);
    }
}
