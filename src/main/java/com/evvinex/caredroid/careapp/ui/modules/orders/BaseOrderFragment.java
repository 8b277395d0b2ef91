/*
 * Runs a multi-step order wizard in a view pager. Pager positions 0 to size-1 show the model's
 * current pages, and position size shows a review step. A subclass supplies the wizard model and
 * the analytics values. onCreate fetches the model and the analytics token; onCreateView restores
 * saved model data, registers this fragment as the model listener and builds the adapter;
 * onViewCreated then binds the pager, so the first onPageTreeChanged can use that adapter. Model
 * callbacks recompute the cut-off page and refresh the bottom bar, and every page shown or action
 * taken reports an offer-interaction event.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.StepPagerStrip;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPagerAdapter;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseOrderFragment extends BaseFragment implements ModuleCallback,
    ModelCallbacks, PageAnalyticsCallback, PageFragmentCallback,
    WizardPagerAdapter.PagerAdapterCallbacks

{
    public static final String TAG = BaseOrderFragment.class.getCanonicalName();

    /**
     * Saved-state key for the bundle from mWizardModel.save(); onCreateView reads it back through
     * mWizardModel.load.
     */
    public static final String KEY_WIZARD_MODEL_DATA = "model";

    /**
     * Saved-state key for mOfferCompleteTracked, so the completion event is not sent again after
     * the fragment is recreated.
     */
    private static final String KEY_OFFER_COMPLETE_TRACKED = Authorities.buildKey(TAG, "offerComplete");

    /**
     * Saved-state key for the analytics token, which keeps interaction event keys the same after
     * recreation.
     */
    private static final String KEY_ANALYTICS_TOKEN = Authorities.buildKey(TAG, "analyticsToken");

    @BindView(R.id.module_order_refill_by_page_toolbar)
    protected Toolbar mToolbar;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous and next wizard steps.
     */
    @BindView(R.id.module_order_refill_by_page_pager)
    LockableViewPager mPager;

    /**
     * Assigned from getWizardModel() in onCreate; it must exist before onCreateView, which loads
     * saved data into it and registers on it.
     */
    protected AbstractWizardModel mWizardModel;

    /**
     * Pager adapter, which provides the pages to the view pager widget.
     */
    WizardPagerAdapter mPagerAdapter;

    /**
     * A pager strip which is synchronized with the {@link #mPager} position.
     */
    @BindView(R.id.module_order_refill_by_page_pager_strip)
    StepPagerStrip mStepPagerStrip;

    /**
     * A button that returns the user to the previous step in the wizard.
     */
    @BindView(R.id.module_order_refill_by_page_prev_button)
    Button mPrevButton;

    /**
     * A button that moves to the next step, or completes the offer on the review page
     */
    @BindView(R.id.module_order_refill_by_page_next_button)
    Button mNextButton;

    /**
     * The current page sequence
     */
    List<Page> mCurrentPageSequence;

    /**
     * When set, the next page selected event is consumed without updating the bottom bar
     */
    boolean mConsumePageSelectedEvent;

    /**
     * Whether the user is editing a page after having reached the review page
     */
    boolean mEditingAfterReview;

    /**
     * Picks the review-step button label and decides whether the final click also starts a phone
     * call; this class never assigns it.
     */
    protected boolean mIsNewPatient;

    /**
     * Set the first time the review step is shown; it is saved and restored, so trackOfferComplete
     * runs at most once per flow.
     */
    private boolean mOfferCompleteTracked;

    /**
     * Suffix on every interaction event key; set once in onCreate and carried across saved state.
     */
    private String mAnalyticToken;

    /**
     * Never null: setCallback swaps null for the fallback instance, and this default covers calls
     * made before onCreate.
     */
    protected ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public void setCallback(ModuleCallback pCallback) {
        mCallback = pCallback == null ? ModuleCallback.Fallback.INSTANCE : pCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWizardModel = getWizardModel();
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        // Assigned only when empty, so a token already held survives a repeated onCreate; a saved
        // value takes precedence over the fresh default from TimeUtils.nowUtcString().
        if (TextUtils.isEmpty(mAnalyticToken)) {
            String defaultToken = TimeUtils.nowUtcString();
            mAnalyticToken =
                savedInstanceState != null ? savedInstanceState.getString(KEY_ANALYTICS_TOKEN,
                    defaultToken) : defaultToken;
        }
        // A parent fragment that is not a ModuleCallback throws ClassCastException here; with no
        // parent the cast yields null and so the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });

        // Model data and the completion flag are restored before this fragment registers as
        // listener and before the pager is bound.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle(KEY_WIZARD_MODEL_DATA));
            mOfferCompleteTracked = savedInstanceState.getBoolean(KEY_OFFER_COMPLETE_TRACKED, false);
        }

        mWizardModel.registerListener(this);

        mPagerAdapter = new WizardPagerAdapter(getChildFragmentManager(), this);
        // Keep every page of the sequence alive off screen
        mPager.setOffscreenPageLimit(mWizardModel.getCurrentPageSequence().size());

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position equal to the sequence size is the review step, where the button ends
                // the flow instead of advancing.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
                    onExitAsked(null);

                    // For a new patient, the button also starts a call to the order phone number.
                    if (mIsNewPatient) {
                        trackPageAnalyticsAction("Done", "Confirm pharmacy order phone call");
                        final Intent callIntent =
                            IntentUtils.newViewIntent(Uri.parse(getString(R.string.module_order_refill_complete_phone_str)));
                        //noinspection MissingPermission
                        startActivity(callIntent);
                    }
                } else {
                    // While editing after review, next jumps straight back to the adapter's last
                    // item rather than stepping forward one page.
                    if (mEditingAfterReview) {
                        mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
                    } else {
                        // A page implementing WizardPageListener can consume the click by
                        // returning true; otherwise, or for any other fragment, the default
                        // onNextButtonClicked runs.
                        final Fragment currentFragment = mPagerAdapter.getCurrentItem();
                        if (currentFragment == null || !(currentFragment instanceof WizardPageListener)) {
                            onNextButtonClicked();
                        } else {
                            if (!((WizardPageListener) currentFragment).onNextButtonClicked()) {
                                onNextButtonClicked();
                            }
                        }
                    }
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous button is hidden on position 0 by updateBottomBar, so this normally
                // steps back from position 1 or later.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_order_refill;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the adapter exists and the model listener is registered when
        // initializePager uses them.
        initializePager();
    }

    /**
     * Binds the adapter to the pager and keeps the pager and the pager strip in sync
     */
    private void initializePager() {
        mPager.setAdapter(mPagerAdapter);
        mStepPagerStrip.setOnPageSelectedListener(
            new StepPagerStrip.OnPageSelectedListener() {
                @Override
                public void onPageStripSelected(int position) {
                    // The strip has one slot more than the sequence and can report a position the
                    // adapter lacks; with 3 adapter items, position 4 becomes 2.
                    final int clampedPosition = Math.min(mPagerAdapter.getCount() - 1, position);
                    if (mPager.getCurrentItem() != clampedPosition) {
                        mPager.setCurrentItem(clampedPosition);
                    }
                }
            });
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The strip always follows the pager; the flag only decides whether editing mode
                // is cleared and the bottom bar refreshed.
                mStepPagerStrip.setCurrentPage(position);
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false;
                } else {
                    // Any ordinary page change leaves editing-after-review mode, so the next label
                    // falls back to the plain next text.
                    mEditingAfterReview = false;
                    updateBottomBar();
                }
            }
        });

        // Sets the strip count and the first cut-off before the initial bottom bar paint.
        onPageTreeChanged();
        updateBottomBar();
    }

    /**
     * Callback when we click on the next button without being in the review panel
     * and the current page didn't handle the click. Moves on to the next page by default.
     */
    protected void onNextButtonClicked() {
        // Subclasses can override this to replace the default advance; the base version only goes
        // through onPreMoveToNextPage.
        onPreMoveToNextPage();
    }

    /**
     * Is called when we want to move to the next page. The current fragment may take over the move.
     */
    protected final void onPreMoveToNextPage() {
        final Fragment currentFragment = mPagerAdapter.getCurrentItem(); // The current fragment
        // True means the current page took over the move, so the pager stays where it is.
        boolean ignore =
            currentFragment != null && currentFragment instanceof WizardPageListener && ((WizardPageListener) currentFragment).onMoveToNextPage();
        if (!ignore) {
            moveToNextPage();
        }
    }

    /**
     * Public and final, so pages can request the advance directly through the callback without the
     * next button.
     */
    @Override
    public final void moveToNextPage() {
        // Move to next page
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    @Override
    public boolean onBackButtonPressed() {
        // Always returns true, so the back press is consumed: wizard pages show the cancel dialog,
        // and the review step exits.
        if (mPager.getCurrentItem() != mCurrentPageSequence.size()) {
            showCancelDialog();
        } else {
            onExitAsked(null);
        }
        return true;
    }

    /**
     * Locks or unlocks the swiping of the pager and the page pager strip.
     *
     * @param pLocked The setting to lock the page or not
     */
    @Override
    public void setPageLocked(boolean pLocked) {
        // Disabling the strip as well stops both swipes and strip taps from changing the step;
        // updateBottomBar locks on the review step.
        mPager.setLocked(pLocked);
        mStepPagerStrip.setEnabled(!pLocked);
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Forwards to the parent callback, or to the fallback when none was set.
        mCallback.onModuleActionAsked(uri);
    }

    /**
     * Called when the page sequence of the wizard model has changed.
     */
    @Override
    public void onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        // For example, 3 pages give a strip of 4 steps, the last being review.
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // +1 for the review fragment

        // The adapter is notified only when the cut-off actually moved.
        if (recalculateCutOffPage()) {
            mPagerAdapter.notifyDataSetChanged();
        }

        // Always update the bottom bar as the cutoff page might be unchanged but data still be modified.
        updateBottomBar();
    }

    /**
     * Is called when a page data has changed, we refresh the view accordingly
     */
    @Override
    public void onPageDataChanged(Page page) {
        // Only required pages can move the cut-off, so other pages skip the recalculation but
        // still refresh the bottom bar.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
            }
        }
        updateBottomBar();
    }

    /**
     * Sets the label, colours, enabled state and visibility of both buttons from the current
     * position, and records an interaction event for the page shown.
     */
    final void updateBottomBar() {
        int position = mPager.getCurrentItem();
        if (position == mCurrentPageSequence.size()) {
            trackReviewPageAnalytics();

            mNextButton.setText(mIsNewPatient ? R.string.module_order_refill_complete_done_experience_new_patient : R.string.module_order_refill_complete_done_experience_repeat_patient);
            mNextButton.setTextColor(Color.WHITE);
            mNextButton.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
            mNextButton.setEnabled(true);

            mPrevButton.setVisibility(View.INVISIBLE);

            setPageLocked(true);
        } else {
            // Here the position is below the sequence size, so it names a wizard page.
            Page page = mCurrentPageSequence.get(position);
            trackOfferInteraction(page.getAnalyticName());

            // Label order: the page's string resource id, then its literal text, then review or
            // next depending on editing mode.
            if (page.getNextButtonStringRes() != 0) {
                // A page specific label takes precedence
                mNextButton.setText(page.getNextButtonStringRes());
            } else if (!TextUtils.isEmpty(page.getNextButtonText())) {
                mNextButton.setText(page.getNextButtonText());
            } else {
                mNextButton.setText(mEditingAfterReview ? R.string.pods_wizard_review : R.string.pods_wizard_next);
            }

            // A disabled next button shows grey text on a transparent background; on the review
            // step it is always enabled.
            final boolean enabled = page.isNextButtonEnabled();
            mNextButton.setTextColor(enabled ? CareDroidTheme.getInstance().getPrimaryColor() : getResources().getColor(R.color.grey_500));
            mNextButton.setBackgroundColor(Color.TRANSPARENT);
            mNextButton.setEnabled(enabled);

            mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Every review display records an interaction, but the completion event is sent only once,
     * guarded by the saved flag.
     */
    private void trackReviewPageAnalytics() {
        trackOfferInteraction(getReviewFragmentAnalyticsPageValue());
        if (!mOfferCompleteTracked) {
            mOfferCompleteTracked = true;
            trackOfferComplete();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with registerListener in onCreateView.
        super.onDestroy();
        // Stop listening to model changes
        mWizardModel.unregisterListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values are read back in onCreate (token) and onCreateView (model data and
        // flag).
        outState.putBundle(KEY_WIZARD_MODEL_DATA, mWizardModel.save());
        outState.putBoolean(KEY_OFFER_COMPLETE_TRACKED, mOfferCompleteTracked);
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
    }

    @Override
    public Page onGetPage(String key) {
        // Pages find other pages by key through the model.
        return mWizardModel.findByKey(key);
    }

    /**
     * Tracks the outcome of the offer, once, when the review page is first shown
     */
    protected void trackOfferComplete() {
        final String analyticsPageValue = getReviewFragmentAnalyticsPageValue();
        final boolean unavailable = TextUtils.equals(analyticsPageValue, "Sorry Charlie");
        final boolean completed = TextUtils.equals(analyticsPageValue, "Done");
        // Only these two review values send an outcome event; any other value sends nothing.
        if (unavailable) {
            Analytics.getInstance().trackOfferUnavailableExternal();
        } else if (completed) {
            Analytics.getInstance().trackOfferCompletedExternal();
        }
    }

    @Override
    public Fragment getReviewFragment() {
        // Returns null here; a subclass can override it to supply a review fragment.
        return null;
    }

    /**
     * Re-calculate the cut off page: the first required page that is not completed yet.
     *
     * @return {@code true} if the {@link #mPagerAdapter} must be notified, {@code false} otherwise.
     */
    private boolean recalculateCutOffPage() {
        // Cut off is the first required page that isn't completed.
        int cutOffPage = mCurrentPageSequence.size() + 1; // Default to the review
        Page page;
        // Scans in order and stops at the first required page not yet completed; pages [completed,
        // required-incomplete, required-incomplete] give 1, and with none the value stays size+1.
        for (int idx = 0; idx < mCurrentPageSequence.size(); idx++) {
            page = mCurrentPageSequence.get(idx);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = idx;
                break;
            }
        }

        // Returns true only when the stored cut-off changed, so callers skip notifyDataSetChanged
        // otherwise.
        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }
        return false;
    }

    @Override
    public List<Page> getCurrentPageSequence() {
        // Returns the list last fetched from the model in onCreate or onPageTreeChanged.
        return mCurrentPageSequence;
    }

    @Override
    public void onPageChanged(Fragment oldPage, Fragment newPage) { }

    public Fragment getCurrentFragment() {
        return mPagerAdapter.getCurrentItem();
    }

    /**
     * Call-us starts a view intent for a phone string resource and then leaves the flow, the
     * neutral button leaves without calling, and the positive button only dismisses, so the wizard
     * continues; each records an abandoned-panel interaction.
     */
    private void showCancelDialog() {
        //noinspection deprecation
        new AlertDialog.Builder(getActivity()).setTitle(R.string.module_order_refill_dialog_cancel_title)
            .setMessage(R.string.module_order_refill_dialog_cancel_message)
            .setNegativeButton(R.string.module_order_refill_dialog_cancel_call_us,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent callIntent =
                            IntentUtils.newViewIntent(Uri.parse(getString(R.string.module_order_refill_dialog_cancel_call_us_phone_str)));
                        //noinspection MissingPermission
                        startActivity(callIntent);
                        onLeaveFlowClicked();
                        trackOfferInteraction("Abandoned offer panel", "Call us");
                    }
                })
            .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onLeaveFlowClicked();
                    trackOfferInteraction("Abandoned offer panel", "Cancel offer");
                }
            })
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    trackOfferInteraction("Abandoned offer panel", "Continue offer");
                }
            })
            .show();
    }

    /**
     * Page fragments report through these overloads, which all end in the private three-argument
     * trackOfferInteraction.
     */
    @Override
    public void trackPageAnalyticsAction(String pageName, String action) {
        trackPageAnalyticsAction(pageName, action, null);
    }

    @Override
    public void trackPageAnalyticsAction(String pageName, String action, JSONObject properties) {
        trackOfferInteraction(pageName, action, properties);
    }

    private void trackOfferInteraction(String pageName) {
        trackOfferInteraction(pageName, null, null);
    }

    final void trackOfferInteraction(String pageName, String action) {
        trackOfferInteraction(pageName, action, null);
    }

    private void trackOfferInteraction(String pageName, String action, JSONObject properties) {
        // Callers may pass null; a new JSONObject is then used.
        if (properties == null) {
            properties = new JSONObject();
        }
        Analytics.put(properties, "Offer type", getAnalyticsOfferType());
        final String offerName = getAnalyticsOfferName();
        if (!TextUtils.isEmpty(offerName)) {
            Analytics.put(properties, "Offer name", offerName);
        }
        final int meds = getPreviouslyOrderedMedsCount();
        // Zero or fewer previously ordered meds marks a new patient lead; for example, 2 gives an
        // existing patient lead.
        String offerStatus = meds > 0 ? "Existing patient lead" : "New patient lead";
        Analytics.put(properties, "Med count", meds);
        Analytics.put(properties, "Offer status", offerStatus);
        // The subclass adds its own properties before the page, tweak, UTM and action values are
        // put.
        getOfferInteractionAdditionalsProperties(pageName, properties);

        Analytics.put(properties, "Page", pageName);

        // Current value of the pharmacy flow type tweak.
        Analytics.put(properties, "Test: Pharmacy Flow Type",
            Analytics.sTweakPharmacyFlowType.get());

        // Campaign UTM properties.
        final Uri ciUri = (Uri) ModuleUri.getParcelableArguments(getUri(), "ciuri");
        // UTM pairs come from the ciuri argument of this module's URI; when that argument is
        // absent, nothing is added.
        if (ciUri != null) {
            final List<PairCompat<String, String>> utmProperties =
                ModuleCiUri.getUtmProperties(ciUri);
            if (utmProperties != null && !utmProperties.isEmpty()) {
                for (PairCompat<String, String> pairCompat : utmProperties) {
                    Analytics.put(properties, pairCompat.first, pairCompat.second);
                }
            }
        }

        if (!TextUtils.isEmpty(action)) {
            Analytics.put(properties, "Action", action);
            // The action is appended with no separator, so page "Done" with action "Call" gives
            // the key "DoneCall@" plus the token.
            pageName += action;
        }
        // Because the key carries the token, the same page and action pair keeps one key within a
        // flow and gets a different key in a flow with another token.
        Analytics.getInstance()
            .trackEventOnce(String.format("%s@%s", pageName, mAnalyticToken), "Offer interaction",
                properties);
    }

    /**
     * Called when the user picks either leaving option in the cancel dialog.
     */
    protected abstract void onLeaveFlowClicked();

    protected abstract String getAnalyticsOfferName();

    protected abstract String getAnalyticsOfferType();

    /**
     * Fills the given properties in place for every interaction event.
     */
    protected abstract void getOfferInteractionAdditionalsProperties(String pageName,
                                                                     JSONObject properties);

    /**
     * Read on every event to set the med count and the lead status.
     */
    public abstract int getPreviouslyOrderedMedsCount();

    /**
     * Called once in onCreate; its result becomes mWizardModel.
     */
    protected abstract AbstractWizardModel getWizardModel();

    /**
     * Reported as the review step's page name and compared with the two outcome values in
     * trackOfferComplete.
     */
    protected abstract String getReviewFragmentAnalyticsPageValue();
}
