/*
 * Fragment that summarises which cards the person has scanned during onboarding. A loader, started
 * in onViewCreated and destroyed in onDestroyView, fetches the person's non-deleted cards.
 * refreshView runs them through CardsCompletion and picks a title and subtitle for none, one or
 * both of the insurance and driver licence scans. When nothing has been scanned, part of the
 * subtitle becomes a bold link that asks the parent to exit to the wallet view. An OnboardingEvent
 * restarts the loader with mDone set, so the next refresh may record a once-only analytics event
 * keyed by a token that survives state saves.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.common.OnboardingEvent;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

/**
 * Wizard page used to display result of the scan.
 */
public class OnboardingScanReview extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
    /**
     * Loader id built from TAG and a fixed suffix. The same id is used to init, restart, destroy
     * and dispatch the loader.
     */
    private static final int CARDS_LOADER_ID = Authorities.buildId(TAG, "cards.loaderId");

    /**
     * Bundle key under which the analytics token is saved and restored.
     */
    private static final String KEY_ANALYTICS_TOKEN = Authorities.buildKey(TAG, "analyticsToken");

    @BindView(R.id.module_onboarding_scan_page_review_title)
    TextView mTitle;
    @BindView(R.id.module_onboarding_scan_page_review_sub_title)
    SpannableTextView mSubTitle;

    /**
     * Holds per-type completion flags, which refreshView recomputes from each loaded card list
     * before reading them.
     */
    private CardsCompletion mCardsCompletion = new CardsCompletion();
    private PreparedQuery<Card> mInsuranceCardsQuery;
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Set from the parent in onAttach and nulled in onDetach. The wallet link in refreshView calls
     * it.
     */
    PageFragmentCallback mPageFragmentCallback = PageFragmentCallback.FALLBACK;
    private PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;
    /**
     * Becomes true only when an OnboardingEvent arrives while the loader is live. It gates the
     * analytics event in refreshView.
     */
    private boolean mDone;
    /**
     * Identifies this review session in the analytics event key. It is created from the current
     * UTC time in onCreate, or restored from saved state.
     */
    private String mAnalyticToken;

    public static OnboardingScanReview newInstance(@NonNull Uri uri) {
        final OnboardingScanReview instance = new OnboardingScanReview();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Filters only by person and by is_deleted false. Insurance and driver licence cards are told
     * apart later by CardsCompletion, not by this query.
     */
    private static PreparedQuery<Card> buildInsuranceCardsQuery(Content content, Uri uri) {
        try {
            final QueryBuilder<Card, Long> qb = ((CardDao) content.getDao(Card.class)).queryBuilder();
            qb.where()
                    .eq("person_local_id", ModuleUri.getPersonId(uri))
                    .and()
                    .eq("is_deleted", false);
            return qb.prepare();
        } catch (SQLException e) {
            // SQLException is checked, so it is rethrown unchecked and onCreate fails outright.
            throw new RuntimeException(e);
        }
    }
    
    /* ****************************************************************************************************************************************** */
    /* LIFECYCLE                                                                                                                                */
    /* ****************************************************************************************************************************************** */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before onViewCreated starts the loader, because onCreateLoader passes this query
        // on.
        mInsuranceCardsQuery = buildInsuranceCardsQuery(Content.getInstance(), getUri());

        // The token is set only when it is empty, so a second onCreate on the same instance keeps
        // it. With saved state, the saved token wins, and the fresh time string serves only as the
        // default when the key is absent.
        if (TextUtils.isEmpty(mAnalyticToken)) {
            String token = TimeUtils.nowUtcString();

            if (savedInstanceState != null) {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, token);
            } else {
                mAnalyticToken = token;
            }
        }

        // A null parent maps to the fallback, and a parent that is not a ModuleCallback fails the
        // cast.
        setCallback((ModuleCallback) getParentFragment());
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast fails if the parent does not implement PageFragmentCallback.
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulled rather than reset to the fallback, so a wallet tap after detach throws.
        mPageFragmentCallback = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_scan_page_review;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the token keeps the event key name@token the same after recreation, so
        // trackEventOnce sees the same key again.
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
    }

    /**
     * Otto delivers OnboardingEvent to this method.
     */
    @Subscribe
    public void onboardingEventDoneAsked(OnboardingEvent onboardingEvent) {
        final Loader<LoaderResult> loader = getLoaderManager().getLoader(CARDS_LOADER_ID);
        // Acts only while the view exists and the cards loader is live, that is between
        // onViewCreated and onDestroyView. Otherwise the event is ignored and mDone stays false.
        if (ensureView() && loader != null && !loader.isReset()) {
            mDone = true;
            // restartLoader discards the old loader and loads afresh, so onLoadFinished runs again
            // with mDone true.
            getLoaderManager().restartLoader(CARDS_LOADER_ID, null, this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initLoader reuses an existing loader with this id and redelivers its last data, and
        // otherwise calls onCreateLoader.
        getLoaderManager().initLoader(CARDS_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed before super, so it stops delivering results to views that are
        // about to be released.
        getLoaderManager().destroyLoader(CARDS_LOADER_ID);

        super.onDestroyView();
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == CARDS_LOADER_ID) {
            return content().getSyncableDao(Card.class, false).getSessionListLoader(getBaseActivity(), mInsuranceCardsQuery, true);
        }
        // Only CARDS_LOADER_ID is ever requested by this fragment, so this branch is not reached.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        if (loader.getId() == CARDS_LOADER_ID) {
            // A null result or a null payload is skipped and the view keeps its last text. The
            // payload is cast to a List of Card.
            if (data != null && data.data != null) {
                //noinspection unchecked
                refreshView((List<Card>) data.data);
            }
        }
    }

    private void refreshView(List<Card> cards) {
        if (ensureView()) {
            mCardsCompletion.mark(getContext(), cards);
            final boolean anyCompletion;
            // This phrase is both made bold and made clickable in the subtitle, and only when
            // nothing has been scanned.
            String info = getString(R.string.module_onboarding_scan_page_review_sub_title_clickable);
            String analyticName = null;
            JSONObject properties = new JSONObject();
            Analytics.put(properties, "Onboarding type", "Insurance/ID cards");
            // Two flags give four cases. Neither scanned gives the none texts, exactly one gives
            // the review title with the partial subtitle, and both give the complete subtitle. For
            // example, insurance scanned without a driver licence gives the title plus the partial
            // subtitle. Only the none case sets analyticName.
            if (!mCardsCompletion.mInsuranceCardScanCompleted && !mCardsCompletion.mDriverLicenseCardScanCompleted) {
                mTitle.setText(R.string.module_onboarding_scan_page_review_none_title);
                mSubTitle.setText(R.string.module_onboarding_scan_page_review_none_sub_title);
                analyticName = "No cards scanned";
                anyCompletion = false;
            } else if (mCardsCompletion.mInsuranceCardScanCompleted && !mCardsCompletion.mDriverLicenseCardScanCompleted) {
                mTitle.setText(R.string.module_onboarding_scan_page_review_title);
                mSubTitle.setText(R.string.module_onboarding_scan_page_review_partial_sub_title);
                anyCompletion = true;
            } else if (!mCardsCompletion.mInsuranceCardScanCompleted && mCardsCompletion.mDriverLicenseCardScanCompleted) {
                mTitle.setText(R.string.module_onboarding_scan_page_review_title);
                mSubTitle.setText(R.string.module_onboarding_scan_page_review_partial_sub_title);
                anyCompletion = true;
            } else {
                mTitle.setText(R.string.module_onboarding_scan_page_review_title);
                mSubTitle.setText(R.string.module_onboarding_scan_page_review_complete_sub_title);
                anyCompletion = true;
            }
            // boldify and clickify target the info phrase inside the none subtitle that was just
            // set.
            if (!anyCompletion) {
                mSubTitle.boldify(
                        CareDroidTheme.getInstance().getPrimaryColor(),
                        info
                );
                mSubTitle.clickify(
                        CareDroidTheme.getInstance().getPrimaryColor(),
                        true,
                        new SpannableTextView.ClickifyListener() {
                            @Override
                            public void onClick(View view, int index, String chunk) {
                                // Builds a modal view-action uri for this fragment's person on the
                                // wallet entity, and asks the wizard parent to exit to it.
                                final Uri exitUri = ModuleUri.performActionView().modal().forPerson(getUri()).on("wallet").build();
                                mPageFragmentCallback.onExitAsked(exitUri);
                            }
                        },
                        info
                );
            }

            // Fires only after an OnboardingEvent and only in the none case, because the other
            // branches leave analyticName null. The key is name@token, for example "No cards
            // scanned@" followed by the token, so repeat refreshes in the same session pass
            // trackEventOnce the same key.
            if (mDone && !TextUtils.isEmpty(analyticName)) {
                Analytics.put(properties, "Page", analyticName);
                Analytics.getInstance().trackEventOnce(String.format("%s@%s", analyticName, mAnalyticToken), "Onboarding profile view", properties);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }
}
