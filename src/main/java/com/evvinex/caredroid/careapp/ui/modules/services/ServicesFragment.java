/*
 * Shows one person's services as a vertical stack of full-width banners and two-per-row cards, and
 * turns a tap on a service into a module action. onCreate prepares a query of that person's
 * services, and onViewCreated starts a loader on it and requests a partial sync. Each non-empty
 * load result rebuilds the layout in buildServicesView. When a sync event reports completion with
 * no error, the loader is restarted so the layout is rebuilt from fresh rows. The person id comes
 * from getUri(), and newInstance stores that URI in the arguments.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.ServicesSyncEvent;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.dao.ServiceDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderTabsAdapter;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

@ModuleFragment(action = "view", name = "services")
public class ServicesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, OnServiceClickListener {

    public static final String TAG = ServicesFragment.class.getCanonicalName();
    /**
     * Loader id derived from this class's tag and a key. The same id is used to create, find and
     * restart the services loader.
     */
    private static final int SERVICES_LOADER = Authorities.loaderId(TAG, "services.loader.id");

    @BindView(R.id.module_services_root)
    NestedScrollView mScrollRoot;
    @BindView(R.id.module_services_container)
    LinearLayout mServicesContainer;

    /**
     * Builds the banner, card and empty-card views, and receives this fragment as its click
     * listener.
     */
    private ServicesAdapter mServiceAdapter;

    /**
     * Wraps mScrollRoot once a view exists, and is handed out by getScrollableContainer.
     */
    private final NestedScrollViewScrollableContainer mNestedScrollViewScrollableContainer = new NestedScrollViewScrollableContainer();
    /**
     * Null-object defaults, so calls need no null checks. setCallback and setTabsHostWrapper fall
     * back to these when given null.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    private BaseHeaderTabsAdapter.TabsHostWrapper mTabsHostWrapper = BaseHeaderTabsAdapter.TabsHostWrapper.FALLBACK;

    /**
     * Built once in onCreate and reused by every loader created for SERVICES_LOADER.
     */
    private PreparedQuery<Service> mServicesQuery;

    /**
     * A float so it can be passed to setWeightSum. With each cell weighted 1.0, two cards split a
     * row evenly, and the int counters are compared against it directly.
     */
    private static final float MAX_CARD_PER_ROW = 2.0f;

    /**
     * Puts the URI in the arguments so getUri() can later give the person id for the query, the
     * sync and module actions.
     */
    public static ServicesFragment newInstance(Uri uri) {
        ServicesFragment fragment = new ServicesFragment();
        Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("UnnecessaryFinalOnLocalVariableOrParameter")
    private static PreparedQuery<Service> buildServicesQuery(final Content content, final Uri uri) {
        try {
            final QueryBuilder<Service, Long> serviceQuery = ((ServiceDao) content.getDao(Service.class)).queryBuilder();
            final long personLocalId = ModuleUri.getPersonId(uri);
            serviceQuery.orderBy("layout_order", true)
                    .where()
                    .eq("person_local_id", personLocalId);
            return serviceQuery.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before onViewCreated, where the loader that runs it is started.
        mServicesQuery = buildServicesQuery(content(), getUri());
        mServiceAdapter = new ServicesAdapter(getActivity(), this);
        // A null parent casts to null and gets the fallback. A parent that is not a ModuleCallback
        // makes this cast throw ClassCastException.
        setCallback((ModuleCallback) getParentFragment());
        if (getParentFragment() instanceof BaseHeaderTabsAdapter.TabsHostWrapper) {
            setTabsHostWrapper((BaseHeaderTabsAdapter.TabsHostWrapper) getParentFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Points the scroll container at mScrollRoot on every view creation, so it follows the
        // current view rather than an earlier inflation.
        mNestedScrollViewScrollableContainer.setScrollableView(mScrollRoot);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_services;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reuses an existing loader with this id across view recreation instead of
        // creating a new one. Results arrive in onLoadFinished.
        getLoaderManager().initLoader(SERVICES_LOADER, null, this);
        final long personId = ModuleUri.getPersonId(getUri());
        // sync type 51: services of this person
        SyncService.requestPartialPersonSync(getActivity(), personId, new Integer[]{51});

    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mNestedScrollViewScrollableContainer;
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        // Any other id gets null. The loader runs mServicesQuery through the Service DAO.
        return id == SERVICES_LOADER
                ? content().getDao(Service.class).getSessionListLoader(getBaseActivity(), mServicesQuery, true) : null;

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        // Only a non-empty result rebuilds the layout. A null or empty result, or a missing view,
        // leaves the current cards in place. Example: three card services give one full row of two
        // cards plus a row of one card padded with one empty card.
        if (ensureView() && result != null && result.data != null && result.getCount() > 0) {
            buildServicesView((List<Service>) result.data);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    @Override
    public void onServiceClickAsked(Service service) {
        // A service with no action URL does nothing and is not tracked.
        if (!TextUtils.isEmpty(service.mActionUrl)) {
            final Uri url = Uri.parse(service.mActionUrl);
            final String scheme = url.getScheme();
            // Web links open in the in-app web view, titled with the service title.
            if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
                mCallback.onModuleActionAsked(ModuleUri.performActionView("contextual_open")
                        .withParcelableArgument(url, WebViewFragment.KEY_URL)
                        .withStringArgument(service.mTitle, WebViewFragment.KEY_TITLE)
                        .forPerson(getUri())
                        .on("web_view")
                        .build());

            } else if (TextUtils.equals(scheme, "evvinex")) {
                // The app's own scheme is forwarded whole as a module URI for this person.
                mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(service.mActionUrl)
                        .forPerson(getUri())
                        .build());
            } else if (TextUtils.equals(scheme, "tel")) {
                // Phone links are started as an activity from a view intent.
                Intent intent = IntentUtils.newViewIntent(url);
                mCallback.onModuleActionAsked(ModuleUri.performActionStartActivity(intent)
                                .forPerson(getUri())
                                .build());

            }
            // A tap on a URL with any other scheme gets no action but is still tracked, using the
            // service name rather than its title.
            trackServiceClickAsked(service.mName);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSyncServicesChanged(final ServicesSyncEvent event) {
        // 100: sync finished
        if (event.getProgress() == 100 && CareDroidException.isNull(event.getResult())) {
            // Restarting only when the view exists and the loader is live keeps a sync event from
            // creating a loader before onViewCreated or reviving a reset one. restartLoader reruns
            // the query and delivers fresh rows to onLoadFinished.
            final Loader localFactsLoader = getLoaderManager().getLoader(SERVICES_LOADER);
            if (getView() != null && localFactsLoader != null && !localFactsLoader.isReset()) {
                getLoaderManager().restartLoader(SERVICES_LOADER, null, this);
            }
        }
    }

    /**
     * Rebuilds the whole list from scratch. Cards fill rows of MAX_CARD_PER_ROW, and a row is
     * attached as soon as it is full. A partial row stays detached until a banner or the end of
     * the list attaches it and pads it with empty cards. Each banner gets a row of its own and
     * restarts the card count, and services that are neither banner nor card are skipped. Example:
     * card, banner, card, card, card gives [card, empty], banner, [card, card], [card, empty].
     */
    private void buildServicesView(List<Service> services) {
        // Clearing first keeps a reload from appending a second copy of every row.
        mServicesContainer.removeAllViews();
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Shared by every card cell. A weight of 1.0 against the row's weight sum of 2 gives each
        // card half the width.
        LinearLayout.LayoutParams CellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        LinearLayout mRowContainer = null;
        int nbCardInRow = 0;

        for (int i = 0; i < services.size(); i++) {
            Service service = services.get(i);
            ServicesAdapter.ViewHolder holderForPosition;
            if (service.isLayoutBanner()) {
                // fill last row before adding a banner
                if (mRowContainer != null && mRowContainer.getParent() == null) {
                    fillRowWithEmptyCards(mRowContainer, CellLayoutParams, nbCardInRow);
                    mServicesContainer.addView(mRowContainer);
                }

                // BANNER
                LinearLayout rowContainer = new LinearLayout(getActivity());
                rowContainer.setLayoutParams(rowLayoutParams);
                holderForPosition = mServiceAdapter.newBannerView(rowContainer, service);
                rowContainer.addView(holderForPosition.view);
                mServicesContainer.addView(rowContainer);
                // Resetting the count makes the next card open a new row below the banner.
                nbCardInRow = 0;
            } else if (service.isLayoutCard()) {
                // start a new row if last one is full
                if (nbCardInRow == 0) {
                    mRowContainer = new LinearLayout(getActivity());
                    mRowContainer.setOrientation(LinearLayout.HORIZONTAL);
                    mRowContainer.setWeightSum(MAX_CARD_PER_ROW);
                    mRowContainer.setLayoutParams(rowLayoutParams);
                }
                // add card to row (if remaining space in last one)
                if (nbCardInRow < MAX_CARD_PER_ROW) {
                    holderForPosition = mServiceAdapter.newCardView(null, service);
                    holderForPosition.view.setLayoutParams(CellLayoutParams);
                    mRowContainer.addView(holderForPosition.view);
                    nbCardInRow++;
                }
                // add row to layout if full
                if (nbCardInRow == MAX_CARD_PER_ROW) {
                    mServicesContainer.addView(mRowContainer);
                    nbCardInRow = 0;
                }
            }
        }
        // fill last row with empty cards
        if (mRowContainer != null && mRowContainer.getParent() == null) {
            mServicesContainer.addView(mRowContainer);
        }
        // Padding after attaching still shows, since the row is already in the container. With a
        // count of 0 (no cards, or a full last row) nothing is added, so a null mRowContainer is
        // never touched.
        fillRowWithEmptyCards(mRowContainer, CellLayoutParams, nbCardInRow);

    }

    private void fillRowWithEmptyCards(LinearLayout row, LinearLayout.LayoutParams cellLayoutParams, int nbCardInRow) {
        // A count of 0 means there is no open row, so nothing is padded. Otherwise empty cards are
        // appended until the row holds two, so one card gets one empty card.
        if (nbCardInRow > 0) {
            while (nbCardInRow < MAX_CARD_PER_ROW) {
                View view = mServiceAdapter.newEmptyCardView(null);
                view.setLayoutParams(cellLayoutParams);
                row.addView(view);
                nbCardInRow++;
            }
        }
    }

    /**
     * Sends an "Item viewed" event whose properties set the type to Service and carry the service
     * name.
     */
    private void trackServiceClickAsked(String name) {
        JSONObject arguments = new JSONObject();
        Analytics.put(arguments,
                "Type", "Service");
        Analytics.put(arguments,
                "Service offer", name);
        Analytics.getInstance().trackEvent("Item viewed", arguments);
    }

    private void setTabsHostWrapper(BaseHeaderTabsAdapter.TabsHostWrapper fragment) {
        mTabsHostWrapper = fragment == null ? BaseHeaderTabsAdapter.TabsHostWrapper.FALLBACK : fragment;
    }

}
