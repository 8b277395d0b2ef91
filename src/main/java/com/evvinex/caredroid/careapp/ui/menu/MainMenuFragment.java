/*
 * Runs a side menu that shows a banner for the chosen beloved and switches between two stacked
 * lists, one of modules and one of beloveds. A loader feeds beloveds rows into onLoadFinished,
 * which picks the person from State or SettingsController, fills the modules adapter and banner,
 * and may trigger a module click that builds a view URI for the host Callback. State holds the
 * person id (0 means none chosen yet, -1 means everyone), the view type and the module remembered
 * per side, and is parceled across recreation. mState must exist before changeView runs, adapters
 * are created in onActivityCreated, and animators only after the switcher's first pre-draw.
 */
package com.evvinex.caredroid.careapp.ui.menu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnAddButton;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

/**
 * Acts as the beloveds loader's callbacks and as the click listener for the add-beloved footer and
 * its avatar button.
 */
public class MainMenuFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, View.OnClickListener {

    /**
     * Also serves as the seed for the bundle key and loader id built through Authorities below.
     */
    public static final String TAG = MainMenuFragment.class.getSimpleName();

    /**
     * Used for the first module chosen on the first load, and again when a beloved has just been
     * added.
     */
    private static final int DEFAULT_MODULE_POSITION = 0;

    /**
     * Bundle key under which the parceled State is saved and restored.
     */
    private static final String KEY_STATE = Authorities.keyName(TAG, "state");
    /**
     * Loader id checked in onCreateLoader, onLoadFinished and onLoaderReset, so loads with any
     * other id are ignored.
     */
    private static final int    BELOVEDS_LIST_LOADER_ID = Authorities.loaderId(TAG, "belovedsListLoader");

    /**
     * Host-facing events; setCallback replaces a null host with FALLBACK, so calls through
     * mCallback never need a null check.
     */
    public interface Callback {

        /**
         * Called to signal that a user has switched to a different beloved in the list
         *
         * @param uri the view viz uri
         */
        void onMainMenuBelovedAsked(Uri uri);

        /**
         * Called to signal that a user has asked for the close action
         */
        void onMainMenuCloseAsked();

        /**
         * Called when module's action is needed
         *
         * @param uri the module action viz uri
         */
        void onMainMenuModuleActionAsked(Uri uri);

        /**
         * Called to signal that a user has asked for the add beloved action
         */
        void onMainMenuAddBelovedAsked();

        /**
         * Called when main menu has performed list beloveds loading action
         *
         * @param defaultUri the default view viz uri for the current selected beloved
         */
        void onMainMenuBelovedsListLoaded(Uri defaultUri);

        /**
         * Called when main menu has tried to populate the belovedlist with no content
         */
        void onMainMenuBelovedsListLoadedEmpty();

        /**
         * Called when theme needs to be changed
         */
        void onMainMenuThemeChangedAsked();

        /**
         * Called when settings needs to be called
         */
        void onMenuSettingsAsked();

        /**
         * Fallback implementation when no callback is set.
         */
        static final Callback FALLBACK = new MainMenuFragmentFallbackCallback();

    }

    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    // Data
    private BelovedsAdapter             mBelovedsAdapter;
    /**
     * Holds the current Person, the everyone/beloved switch and the selected module position used
     * by onLoadFinished.
     */
    private MainMenuModulesAdapter      mModulesAdapter;

    // Callbacks
    private Callback mCallback;

    // Views
    @BindView (R.id.menu_main_switcher_root)
    FrameLayout         mSwitcherViewRoot;

    /**
     * The content root and the no-content root are toggled as a pair by showContent.
     */
    @BindView (R.id.menu_main_content_root)
    View      mContentRootView;

    @BindView (R.id.menu_main_no_content_root)
    View      mNoContentRootView;

    /**
     * Sign-out row shown in the no-content state; its click is handled by onSignoutClickAsked.
     */
    @BindView (R.id.menu_main_no_content_signout_root)
    View      mNoContentSignoutView;

    @BindView (R.id.menu_main_no_content_signout_img)
    ImageView mSignoutIconView;

    /**
     * Both lists live inside mSwitcherViewRoot; whichever is brought to front is the one showing.
     */
    @BindView (R.id.menu_main_beloveds_list)
    ListView  mBelovedsListView;

    @BindView (R.id.menu_main_modules_list)
    ListView  mModulesListView;

    @BindView (R.id.menu_main_banner_background)
    ImageView mBannerBackgroundView;

    @BindView (R.id.menu_main_banner_beloved_name)
    TextView  mBannerBelovedNameView;

    @BindView (R.id.menu_main_banner_beloved_avatar)
    AvatarCircleView mBannerBelovedAvatarView;

    @BindView (R.id.menu_main_banner_beloved_caret)
    ImageView mBannerBelovedCaretView;

    View mAddBelovedView;

    // Animations
    Animation mCarretAnimationIn;
    /**
     * Built in setupAnimations from the medium animation time.
     */
    Animation mCarretAnimationOut;
    /**
     * Fades the modules list out; its listener receives the slide offset and medium time.
     */
    private Animator  mModuleListOutAnimator;
    /**
     * Slides the beloveds list from 0 to the negative switcher height; its listener receives the
     * offset and short time.
     */
    private Animator  mModuleListInAnimator;

    /**
     * Restored or created in onCreateView and written back in onSaveInstanceState.
     */
    private State                           mState;
    /**
     * Wrapper from BelovedsAdapter.resolvedCursor; keeps the loader's initial cursor for row
     * counts, and its everyone cursor is closed in onDestroy.
     */
    private BelovedsAdapter.BelovedsCursor  mBelovedsCursor;
    /**
     * Color and icon used by updateBanner when the everyone entry (person id -1) is selected.
     */
    private int               mCzEveryoneColor;
    private Drawable          mEveryoneIcon;
    /**
     * Accepted only while no person is chosen yet, and consumed at most once by
     * buildModuleViewUri.
     */
    private Uri               mPendingUri;

    /**
     * Default constructor
     */
    public MainMenuFragment() {
        super();
        // Starts with FALLBACK so events fired before setCallback still reach a receiver.
        mCallback = Callback.FALLBACK;
    }

    public void setCallback(Callback callback) {
        mCallback = (callback != null) ? callback : Callback.FALLBACK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Resources resources = getResources();
        mEveryoneIcon = resources.getDrawable(R.drawable.ic_menu_everybody);
        mCzEveryoneColor = CareDroidTheme.getInstance().getDefaultTheme().everyoneColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before changeView at the end of this method, which reads mState.viewType.
        mState = (savedInstanceState != null) ? savedInstanceState.<State>getParcelable(KEY_STATE) : State.create();

        // Used only for the add-beloved footer below.
        final LayoutInflater themedInflater = CareDroidTheme.createThemedInflater(getActivity());
        // The @BindView fields are read only after this call returns.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mSignoutIconView.setColorFilter(CareDroidTheme.getInstance().getAccentColor());

        // Single choice mode lets setItemChecked in updateModuleSelectionState mark exactly one
        // module.
        mModulesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mBelovedsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Both the row and its avatar button route to onClick, which asks the host to add a
        // beloved.
        mAddBelovedView = themedInflater.inflate(R.layout.list_item_beloved_add, null, false);
        mAddBelovedView.setOnClickListener(this);

        QuickReturnAddButton addButton = (QuickReturnAddButton) mAddBelovedView.findViewById(R.id.list_item_add_avatar);
        addButton.setOnClickListener(this);
        addButton.setSize(2);

        // Passing false for isSelectable keeps the footer out of item selection, so its clicks
        // arrive through its own listener.
        mBelovedsListView.addFooterView(mAddBelovedView, null, false);

        ViewTreeObserver observer = mSwitcherViewRoot.getViewTreeObserver();

        // Animations depend on the measured height of the switcher, so they are set up on first draw
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the setup run once; returning true lets that
                // frame draw.
                mSwitcherViewRoot.getViewTreeObserver().removeOnPreDrawListener(this);

                setupAnimations();

                return true;
            }

        });

        // No animation here; the animators may not exist yet, which is why the non-animated branch
        // null-checks them.
        changeView(false);

        return rootView;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu_main;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_item_add_root:
            case R.id.list_item_add_avatar:
                mCallback.onMainMenuAddBelovedAsked();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is written before super so the whole menu state survives recreation.
        outState.putParcelable(KEY_STATE, mState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Only the extra everyone cursor is closed here.
        if (mBelovedsCursor != null) {
            Cursor extended = mBelovedsCursor.getEveryoneCursor();
            if (extended != null) extended.close();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Dropping the loader with the view lets onActivityCreated start a fresh one bound to the
        // new adapters.
        getLoaderManager().destroyLoader(BELOVEDS_LIST_LOADER_ID);

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adapters are recreated with each activity creation, so mModulesAdapter is null until
        // here, which onModuleListItemClicked checks.
        mBelovedsAdapter = new BelovedsAdapter(getBaseActivity());
        mBelovedsListView.setAdapter(mBelovedsAdapter);

        mModulesAdapter = new MainMenuModulesAdapter(getBaseActivity());
        mModulesListView.setAdapter(mModulesAdapter);

        // Load cursor
        getLoaderManager().initLoader(BELOVEDS_LIST_LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads beloveds on every resume so the list reflects changes made while paused.
        restartBelovedsLoader();
    }

    /*
     * [ LOADER ]
     */

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final Loader    loader;

        // Unknown ids get a null loader.
        if (id == BELOVEDS_LIST_LOADER_ID) {
            loader = BelovedsAdapter.createListLoaderWithExtInfo(getActivity());
        } else {
            loader = null;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult result) {
        Cursor cursor = (Cursor) result.data;

        // A load from another id, or a null or closed cursor, leaves the current adapters and
        // state untouched.
        if (loader.getId() != BELOVEDS_LIST_LOADER_ID || cursor == null || cursor.isClosed()) {
            // No content, skipping that data load completely.
            return;
        }

        // Counts taken from the initial cursor before and after the swap; a rise between two
        // non-empty loads marks a newly added beloved.
        int previousCount = 0;
        if (mBelovedsCursor != null) previousCount = mBelovedsCursor.getInitialCursor().getCount();

        mBelovedsCursor = BelovedsAdapter.resolvedCursor(cursor);
        mBelovedsAdapter.swapCursor(mBelovedsCursor.getMergedCursor());

        int newCount = mBelovedsCursor.getInitialCursor().getCount();

        // Managing side (empty / content)
        if (cursor.getCount() > 0) {
            showContent(true);

            SettingsController controller = SettingsController.getInstance();
            // With no person in State, the stored current beloved is used unless it is 0 or -1;
            // otherwise the first raw row is used. An unmatched id resolves to position 0.
            long id = controller.getCurrentBelovedId();

            if (mState.personId == 0L) {
                if (id != 0L && id != -1L) {
                    cursor = (Cursor) mBelovedsAdapter.getItem(getCursorPositionFromPersonId(id));
                } else {
                    cursor.moveToFirst();
                }
            } else {
                // When State already has a person, its row is looked up; an unmatched id also
                // falls back to position 0.
                cursor = (Cursor) mBelovedsAdapter.getItem(getCursorPositionFromCurrentPersonId());
            }

            // Captured before setPerson so the person change can be detected below.
            Person previous = mModulesAdapter.getPerson();

            Person extended = PersonAdapter.restoreExt(cursor);
            mModulesAdapter.setPerson(extended, mState.isEveryoneSelected());

            // First load only: the chosen person and default module are stored, then the host gets
            // a URI, which may come from mPendingUri.
            if (mState.personId == 0L) {
                mState.personId = extended.getLocalId();
                mState.setCurrentModule((ModuleConfig) mModulesAdapter.getItem(DEFAULT_MODULE_POSITION));

                // Updating analytics to track beloved's profile view
                Analytics.getInstance().enterScopeForBeloved(extended.getId());

                mCallback.onMainMenuBelovedsListLoaded(buildModuleViewUri());
            }

            updateBanner(extended);

            // Selection captured before updateModuleSelectionState so a change can be detected.
            int selection = mModulesAdapter.getSelectedPosition();
            updateModuleSelectionState();
            updateBelovedSelectionState();

            // Example: previous 3 rows, new 4 rows, so beingCreated is true and position 0 is
            // used; on the first load previousCount is 0, so it stays false.
            boolean beingCreated = previousCount != 0 && previousCount < newCount;
            boolean personChanged = (previous == null && extended != null) ||
                    (previous != null && previous.getLocalId() != extended.getLocalId());
            boolean selectionChanged = mModulesAdapter.getSelectedPosition() != selection;
            // A module click is replayed only when the person or module selection changed, so
            // reloads with the same state send nothing to the host.
            boolean doTriggerFirst = personChanged || selectionChanged;
            int position = beingCreated ? DEFAULT_MODULE_POSITION : mModulesAdapter.getSelectedPosition();

            if (doTriggerFirst) onModuleListItemClicked(position);
        } else if (cursor.getCount() == 0) {
            showContent(false);
            mCallback.onMainMenuBelovedsListLoadedEmpty();
        }
    }

    @OnClick (R.id.menu_main_banner_background)
    void onBannerClickAsked() {
        // Flips between the modules and beloveds views before animating the switch.
        mState.viewType = mState.viewType == State.ViewType.MODULES_VIEW
                ? State.ViewType.BELOVEDS_VIEW
                : State.ViewType.MODULES_VIEW;

        trackMainMenuViewed();

        changeView(true);
    }

    @OnClick(R.id.menu_main_no_content_signout_root)
    void onSignoutClickAsked() {
        // Builds a sign_out action URI for the person id taken from getUri() and sends it as a
        // module action.
        Uri uri = ModuleUri.perform("sign_out").forPerson(ModuleUri.getPersonId(getUri())).build();
        mCallback.onMainMenuModuleActionAsked(uri);
    }

    public void onOpened() {
        trackMainMenuViewed();
    }

    private void trackMainMenuViewed() {
        // type stays null for any other view type, and then no event is sent.
        String type = null;

        switch (mState.viewType) {
            case MODULES_VIEW:
                type = "Beloved";
                break;
            case BELOVEDS_VIEW:
                type = "Beloved list";
                break;
        }

        if (!TextUtils.isEmpty(type)) {
            Analytics.getInstance().trackEvent(Analytics.builder().event("Menu viewed").type(type).build());
        }
    }

    @OnClick (R.id.menu_main_banner_beloved_caret)
    void onMenuSettings() {
        mCallback.onMenuSettingsAsked();
    }

    @OnItemClick (R.id.menu_main_modules_list)
    void onModuleListItemClicked(int position) {
        // Guards clicks replayed before onActivityCreated has created the adapter.
        if (mModulesAdapter == null) return;

        ModuleConfig module = (ModuleConfig) mModulesAdapter.getItem(position);

        // setCurrentModule also stores the module in the beloved or everyone slot according to the
        // current person.
        mState.setCurrentModule(module);

        if ((Cursor) mBelovedsAdapter.getItem(mBelovedsListView.getSelectedItemPosition()) != null) mState.saveCurrentModule();

        updateModuleSelectionState();
        updateBelovedSelectionState();

        // The URI may come from a pending URI instead of the clicked module.
        mCallback.onMainMenuModuleActionAsked(this.buildModuleViewUri());
    }

    /**
     * A pending module URI is used as is, a valid CI URI becomes an action for the current person,
     * and any other pending URI is dropped; the pending URI is cleared either way, and the current
     * module's view action is the fallback.
     */
    private Uri buildModuleViewUri() {
        Uri viewUri = null;

        if (mPendingUri != null) {

            if (ModuleUri.isModuleUri(mPendingUri)) {
                viewUri = mPendingUri;
            } else if (ModuleCiUri.isValid(mPendingUri)) {
                String uri = mPendingUri.toString();

                viewUri = ModuleUri.performActionCiUri(uri)
                                   .forPerson(mState.personId)
                                   .build();
            }

            mPendingUri = null;
        }

        if (viewUri == null) {
            viewUri = ModuleUri.performActionView().forPerson(mState.personId).on(mState.currentModule.getName()).build();
        }

        return viewUri;
    }

    @OnItemClick (R.id.menu_main_beloveds_list)
    void onBelovedListItemClicked(int position) {
        Cursor cursor = (Cursor) mBelovedsAdapter.getItem(position);
        // Positions without a row, such as the footer, are ignored.
        if (cursor == null) return;

        Person extended = PersonAdapter.restoreExt(cursor);
        // Banner, module side, analytics and host are updated only when a different person was
        // picked.
        if (mState.personId != extended.getLocalId()) {
            mState.personId = extended.getLocalId();

            updateBanner(extended);

            // Switches the modules adapter to everyone mode for id -1 and restores the module last
            // used on that side.
            mModulesAdapter.setSwitchedToEveryone(mState.isEveryoneSelected());
            mState.currentModule = !mModulesAdapter.isSwitchedToEveryone() ? mState.belovedModule : mState.everyoneModule;

            // Updating analytics to track beloved's profile view
            Analytics.getInstance().enterScopeForBeloved(extended.getId());

            mCallback.onMainMenuBelovedAsked(ModuleUri.performActionView().forPerson(mState.personId)
                                                      .on(mState.currentModule.getName()).build());

            // Track event only if the use select a user from the beloveds list (not when defined for the first time)
            Analytics.getInstance().trackModuleEvent("Item viewed", "Beloved");
        }


        // Also toggles when reached from onDeleteBelovedAsked, so that call flips the visible list
        // too.
        mState.viewType = mState.viewType == State.ViewType.MODULES_VIEW
                ? State.ViewType.BELOVEDS_VIEW
                : State.ViewType.MODULES_VIEW;

        changeView(true);

        updateBelovedSelectionState();
        updateModuleSelectionState();

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Releases the adapter's cursor when the loader's data is being reset.
        if (loader.getId() == BELOVEDS_LIST_LOADER_ID) mBelovedsAdapter.swapCursor(null);
    }

    private void restartBelovedsLoader() {
        Loader loader = getLoaderManager().getLoader(BELOVEDS_LIST_LOADER_ID);

        // Restarts a live loader when ensureView() succeeds; otherwise initLoader creates or
        // reuses one.
        if (ensureView() && loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(BELOVEDS_LIST_LOADER_ID, null, this);
        } else {
            getLoaderManager().initLoader(BELOVEDS_LIST_LOADER_ID, null, this);
        }
    }

    /**
     * Id -1 gets the fixed everyone name, icon and color; any other id gets the beloved's name,
     * avatar and theme color.
     */
    private void updateBanner(Person beloved) {

        if (mState.personId != -1L) {
            String name = Contact.resolveNameFromSession(getBaseActivity(),
                    beloved.getId(), SessionController.getInstance().getPersonId(), beloved.getContact().getBestName());

            mBannerBelovedNameView.setText(name);
            mBannerBelovedAvatarView.setColorFilter(0);
            mBannerBelovedAvatarView.load(beloved.getContact().getAvatarMedium(), beloved.getContact().getPersonLocalId(), true);

            CareGiverSettings settings = beloved.getCareGiverSettings();
            // Uses the caregiver's color, or the theme's default beloved color when there are no
            // settings; the theme is set from it and its primary color then tints the adapters and
            // banner.
            int argb = (settings != null) ? settings.getColor() : CareDroidTheme.getInstance().getDefaultTheme().defaultBelovedColor;

            CareDroidTheme.getInstance().setDefaultThemeByColor(argb);

            int color = CareDroidTheme.getInstance().getPrimaryColor();

            mBelovedsAdapter.setBelovedColor(color);
            mModulesAdapter.setModuleColor(color);

            mBannerBackgroundView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            // The host is told after the global theme changed so it can restyle.
            mCallback.onMainMenuThemeChangedAsked();

        } else {

            mBannerBelovedNameView.setText(R.string.everyone);
            mBannerBelovedAvatarView.setImageDrawable(mEveryoneIcon);
            mBannerBelovedAvatarView.setColorFilter(Color.WHITE);

            mBelovedsAdapter.setBelovedColor(mCzEveryoneColor);
            mModulesAdapter.setModuleColor(mCzEveryoneColor);
            mBannerBackgroundView.setColorFilter(mCzEveryoneColor, PorterDuff.Mode.MULTIPLY);

            CareDroidTheme.getInstance().setDefaultThemeByColor(mCzEveryoneColor);

            mCallback.onMainMenuThemeChangedAsked();
        }

    }

    /* [ PUBLIC ] */

    public ModuleConfig getCurrentModuleConfig() {
        return mState.currentModule;
    }

    public State.ViewType getCurrentViewType() {
        return mState.viewType;
    }

    public void refreshView() {
        if (mBelovedsAdapter != null) mBelovedsAdapter.notifyDataSetChanged();
    }

    private void showContent(boolean show) {
        mContentRootView.setVisibility(show ? View.VISIBLE : View.GONE);
        mNoContentRootView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void updateBelovedSelectionState() {
        mBelovedsAdapter.setSelectedPerson(mState.personId);
    }

    private void updateModuleSelectionState() {
        // A module not in the adapter (index -1) leaves the current check and selection unchanged.
        int position = mModulesAdapter.indexOf(mState.currentModule);

        if (position != -1) {
            mModulesListView.setItemChecked(position, true);
            mModulesAdapter.setSelectedPosition(position);
        }
    }

    public void onDeleteBelovedAsked(long personLocalId) {
        // Only the beloved being shown matters; the menu then moves to the row whose string id
        // matches the session's person id, or row 0.
        if (mState.personId == personLocalId) {
            SessionController controller = SessionController.getInstance();

            String id = controller.getPersonId();

            int cursorPosition = getCursorPositionFromPersonId(id);

            onBelovedListItemClicked(cursorPosition);
        }
    }

    @Override
    @Subscribe
    public void onSyncBelovedsChanged(BelovedsSyncEvent event) {
        // Only a completed sync (progress 100) triggers a reload.
        if (event.getProgress() == 100) {
            restartBelovedsLoader();
        }
    }

    private void changeView(boolean withAnimation) {
        if (withAnimation) {
            // With animation, the beloveds view fades the modules list and the modules view slides
            // the beloveds list; without a view the animator is cancelled instead.
            if (mState.viewType == State.ViewType.BELOVEDS_VIEW) {
                if (getView() != null) mModuleListOutAnimator.start();
                else mModuleListOutAnimator.cancel();
            } else if (mState.viewType == State.ViewType.MODULES_VIEW) {
                if (getView() != null) mModuleListInAnimator.start();
                else mModuleListInAnimator.cancel();
            }
        } else {
            // Without animation, pending animations are cancelled and the target list is brought
            // to front at once.
            if (mModuleListInAnimator != null) mModuleListInAnimator.cancel();
            if (mModuleListOutAnimator != null) mModuleListOutAnimator.cancel();

            if (mState.viewType == State.ViewType.BELOVEDS_VIEW) {
                mSwitcherViewRoot.bringChildToFront(mBelovedsListView);
            } else if (mState.viewType == State.ViewType.MODULES_VIEW) {
                mSwitcherViewRoot.bringChildToFront(mModulesListView);
            }
        }
    }

    /* Package local */ final void setupAnimations() {
        // Negative switcher height; with a measured height of 400 the slide runs from 0 to -400.
        float   offset = -(float) mSwitcherViewRoot.getMeasuredHeight();

        int shortAnimTime = ViewUtils.getShortAnimTime(getActivity());
        int mediumAnimTime = ViewUtils.getMediumAnimTime(getActivity());

        mCarretAnimationIn  = ViewUtils.createRotateInAnimation(mediumAnimTime);
        mCarretAnimationOut = ViewUtils.createRotateOutAnimation(mediumAnimTime);

        // Alpha 1 to 0 on the modules list over the short time.
        mModuleListOutAnimator  = ObjectAnimator.ofFloat(mModulesListView, View.ALPHA, 1F, 0F);
        mModuleListOutAnimator.setDuration(shortAnimTime);
        mModuleListOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mModuleListOutAnimator.addListener(new MainMenuFragmentModuleListOutAnimatorListener(this, offset, mediumAnimTime));

        // Translation on the beloveds list over the medium time.
        mModuleListInAnimator   = ObjectAnimator.ofFloat(mBelovedsListView, View.TRANSLATION_Y, 0F, offset);
        mModuleListInAnimator.setDuration(mediumAnimTime);
        mModuleListInAnimator.addListener(new MainMenuFragmentModuleListInAnimatorListener(this, offset, shortAnimTime));
    }

    public void updateMenuStateWithPersonId(long personId) {
        // The reload's onLoadFinished then selects this person's row.
        mState.personId = personId;

        restartBelovedsLoader();
    }

    public void updateMenuStateWithUri(Uri uri) {
        long personId = ModuleUri.getPersonId(uri);

        ModuleConfig module = ModulesProvider.getInstance().get(uri);

        // A comments URI is shown under the journal module's menu entry.
        if (module.getName().equals("comments")) {
            module = ModulesProvider.getInstance().get("journal");
        }

        int position = mModulesAdapter.indexOf(module);

        // There may be a case when a module has no 'showsInMainMenu'
        if (position != -1 && module.showsInMainMenu() &&
                (this.mState.personId != personId || this.mState.currentModule != module)) {
            this.mState.personId = personId;
            this.mState.setCurrentModule(module);

            restartBelovedsLoader();
        }
    }

    private int getCursorPositionFromCurrentPersonId() {
        return getCursorPositionFromPersonId(mState.personId);
    }

    private int getCursorPositionFromPersonId(long personId) {
        // Linear scan of the adapter's cursor by local id; returns 0 when the list view or cursor
        // is missing, the cursor is empty or no row matches, and it moves that cursor.
        int position = 0;
        if (mBelovedsListView == null) return position;

        Cursor cursor = mBelovedsAdapter.getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long currentPersonId = PersonAdapter.restoreExt(cursor).getLocalId();

                if (currentPersonId == personId) {
                    position = cursor.getPosition();
                    break;
                }
            } while (cursor.moveToNext());
        }

        return position;
    }

    private int getCursorPositionFromPersonId(String id) {
        // Same scan keyed by string id; TextUtils.equals also treats two nulls as a match.
        int position = 0;
        if (mBelovedsListView == null) return position;

        Cursor cursor = mBelovedsAdapter.getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String currentPersonId = PersonAdapter.restoreExt(cursor).getId();

                if (TextUtils.equals(currentPersonId, id)) {
                    position = cursor.getPosition();
                    break;
                }
            } while (cursor.moveToNext());
        }

        return position;
    }

    // [ PENDENCIES ]

    public void setPendingUri(Uri uri) {
        // Ignored once a person is chosen, since only the first-load path builds a URI that uses
        // it.
        if (mState.personId == 0L) {
            mPendingUri = uri;
        }
    }

    public Uri getCurrentUri() {
        // Consumes any pending URI as a side effect.
        return buildModuleViewUri();
    }

    /* [ INNER ] */

    static final class State implements Parcelable {

        /**
         * Which list is in front of the switcher.
         */
        enum ViewType {
            MODULES_VIEW,
            BELOVEDS_VIEW
        }

        /**
         * Module objects used at runtime; the name fields below are what gets parceled and mapped
         * back through ModulesProvider.
         */
        private ModuleConfig currentModule;
        private ModuleConfig belovedModule;
        private ModuleConfig everyoneModule;

        /**
         * personId 0 means no person chosen yet and -1 the everyone entry.
         */
        private ViewType viewType;
        private long     personId;

        /**
         * Kept in step with the module fields by setCurrentModule and saveCurrentModule.
         */
        private String currentModuleName;
        private String belovedModuleName;
        private String everyoneModuleName;

        private State() {
            // New state starts on the modules view with no person, and the everyone side starts on
            // all_calendars.
            this.viewType = ViewType.MODULES_VIEW;
            this.personId = 0L;
            this.everyoneModuleName = "all_calendars";

            ModulesProvider provider = ModulesProvider.getInstance();
            everyoneModule = provider.get(everyoneModuleName);
        }

        State(Parcel source) {
            // Reads fields in the same order writeToParcel writes them; changing one order without
            // the other breaks restore.
            personId            = source.readLong();
            viewType            = (ViewType) source.readSerializable();
            currentModuleName   = source.readString();
            belovedModuleName   = source.readString();
            everyoneModuleName  = source.readString();

            ModulesProvider provider = ModulesProvider.getInstance();

            this.currentModule = provider.get(currentModuleName);
            this.belovedModule = provider.get(belovedModuleName);
            this.everyoneModule = provider.get(everyoneModuleName);
        }

        public static State create() {
            return new State();
        }

        /* [ HELPERS ] */

        public final boolean isEveryoneSelected() {
            // The everyone entry is marked by person id -1.
            return (personId == -1L);
        }

        public final void setCurrentModule(ModuleConfig module) {
            // Sets the name too, then files the module under the everyone or beloved slot.
            currentModule = module;
            currentModuleName = currentModule.getName();

            saveCurrentModule();
        }

        public final void saveCurrentModule() {
            // The slot follows personId at call time, so personId must be set before the module.
            if (isEveryoneSelected()) {
                everyoneModule = currentModule;
                everyoneModuleName = everyoneModule.getName();
            } else {
                belovedModule = currentModule;
                belovedModuleName = belovedModule.getName();
            }
        }

        /* [ PARCELABLE ] */

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Order here must match the State(Parcel) constructor.
            dest.writeLong(personId);
            dest.writeSerializable(viewType);

            dest.writeString(currentModuleName);
            dest.writeString(belovedModuleName);
            dest.writeString(everyoneModuleName);
        }

        /**
         * Creator used by getParcelable when restoring KEY_STATE.
         */
        public static final Parcelable.Creator<State> CREATOR = new MainMenuFragmentStateCreator();

    }

}
