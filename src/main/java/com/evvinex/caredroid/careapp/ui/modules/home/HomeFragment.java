/*
 * Home screen module built on the base header fragment. onCreateView sets the collapsed panel
 * height and creates or recovers the profile fragment, which getSlideUpPanelFragment hands to the
 * base class. When the person's segment loads, the banner shows the person's name. Tabs are added
 * in bindTabsAdapter, and once they are loaded, onTabsLoaded opens the view asked for by the uri.
 * A finished, error-free profile sync for the same person restarts the uri loader, which reloads
 * the segment and the name.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderTabsAdapter;
import com.evvinex.caredroid.careapp.ui.modules.home.common.HomeTabsProvider;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingHeaderView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

/**
 * The home module's view: a header with the person's name over the home tabs (inbox, news feed,
 * tips), and the person's profile in the slide-up panel. The uri's "view" parameter picks what
 * opens first: "profile" opens the panel, "inbox" or "tips" select that tab.
 */
@ModuleFragment(name = "home", action = "view")
public class HomeFragment extends BaseHeaderFragment {

    public static final String TAG = HomeFragment.class.getCanonicalName();

    /**
     * The profile fragment is stored under this tag in the child fragment manager, so it can be
     * found again after the fragment is recreated.
     */
    private static final String PROFILE_TAG = TAG + ".profile";

    private BaseHomeProfileFragment mProfileFragment;

    public static HomeFragment newInstance(final Uri uri) {
        return setupInstance(new HomeFragment(), uri);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Collapsed, the profile peeks as a strip (its completion) that a tap opens.
        mSlidingUpPanelLayout.setPanelHeight(ViewUtils.dpToPx(getActivity(), 48));

        // A restored instance already holds the profile fragment, so it is looked up first.
        final FragmentManager manager = getChildFragmentManager();
        // On a fresh instance this lookup returns null and a new profile fragment is made from the
        // same uri. On a restored instance the existing one is reused, so no second copy gets
        // added.
        mProfileFragment = (BaseHomeProfileFragment) manager.findFragmentByTag(PROFILE_TAG);
        if (mProfileFragment == null) {
            mProfileFragment = setupInstance(new BaseHomeProfileFragment(), getUri());
            manager.beginTransaction()
                    .replace(R.id.module_base_header_slide_up_anchor, mProfileFragment, PROFILE_TAG)
                    .commit();
        }
        return view;
    }

    @Override
    public void onSegmentPeopleLoaded(final Person person) {
        super.onSegmentPeopleLoaded(person);
        // When the person or their contact is missing, the banner keeps its current text.
        final Contact contact = person != null ? person.getContact() : null;
        if (contact != null && ensureView()) {
            // The best name wins unless it is empty. For example, an empty best name with the full
            // name "Ann Lee" shows "Ann Lee".
            mBannerTitle.setText(!TextUtils.isEmpty(contact.getBestName()) ? contact.getBestName() : contact.getFullName());
        }
    }

    /**
     * The banner follows the person's name: his segment is loaded again once his profile synced.
     */
    @Subscribe
    public void onProfileSynced(final ProfilesSyncEvent event) {
        // All four checks must pass: progress 100 (finished), no error result, the synced person
        // is the one in this fragment's uri, and the view still exists.
        if (event.getProgress() == 100 && CareDroidException.isNull(event.getResult())
                && event.getBelovedId() == ModuleUri.getPersonId(getUri()) && getView() != null) {
            restartUriLoader();
        }
    }

    @Override
    protected void bindTabsAdapter(final Person person, final BaseHeaderTabsAdapter adapter) {
        // The tabs provider is told whether the inbox was asked for, so it can build the tab list
        // to suit.
        for (final HeaderTab tab : HomeTabsProvider.getHomeTabs(TextUtils.equals(getRequestedView(), "inbox"))) {
            adapter.addTab(tab.mClazz, tab.mTitleId);
        }
    }

    @Override
    protected void onTabsLoaded(final Person person) {
        final String view = getRequestedView();
        // With no "view" parameter, or an unknown value, nothing is opened and the default tab
        // stays selected.
        if (TextUtils.equals(view, "profile")) {
            mSlidingUpPanelLayout.expandPanel();
        } else if (TextUtils.equals(view, "inbox")) {
            selectTab(getString(R.string.module_home_tabs_inbox));
        } else if (TextUtils.equals(view, "tips")) {
            selectTab(getString(R.string.module_home_tabs_updates));
        }
    }

    private String getRequestedView() {
        return ModuleUri.getParameter(getUri(), "view");
    }

    /**
     * Home adds nothing under the banner, no overlapping header and no menu item, and it does not
     * react to the header opening or closing or to tab selection.
     */
    @Override
    protected void attachHeaderBottomBanner(final FrameLayout bannerTitleBottomAnchor) {
    }

    @Override
    protected View attachOverlappingHeaderView(final OverlappingHeaderView overlappingHeaderView) {
        return null;
    }

    @Override
    protected void attachMenuItem(final LinearLayout root) {
    }

    @Override
    protected BaseFragment getSlideUpPanelFragment() {
        // This is null until onCreateView has run.
        return mProfileFragment;
    }

    @Override
    protected void onHeaderOpened() {
    }

    @Override
    protected void onHeaderClosed() {
    }

    @Override
    protected void onTabSelected(final int position) {
    }
}
