/*
 * Base for the app's fragments. It ties the lifecycle to a ModuleUri.UriLoader built from the
 * fragment's Uri argument, to a CardsWrapper for child card fragments, to an Otto bus subscription
 * and to dialogs. onAttach registers on the bus and creates the CardsWrapper. onCreate builds the
 * loader for the "people" and "userId" segments. The loader starts in onViewCreated or in
 * onActivityCreated, depending on mLoadAfterViewCreated. onDestroyView tears down the dialogs,
 * cards, loader and view bindings, and onDetach unregisters from the bus. Loaded segments reach
 * subclasses through onSegmentPeopleLoaded and onSegmentUserLoaded. Module sync requests go from
 * the Uri to a ModuleConfig and its content types.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingComponent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ScrollableContainerWrapper;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseFragment extends Fragment implements ModuleUri.UriLoader.Callback, ScrollableContainerWrapper {

    //region Static fields
    private static final Method sPerformPendingDeferredStart;
    private static final Field sDeferStart;
    private static final Field sState;
    private static final Field sUserVisibleHint;
    private static final int STARTED;
    static {
        // The reflective handles are resolved once, when the class loads. If any of these
        // support-library members is missing, the initializer throws a RuntimeException and
        // BaseFragment cannot be loaded at all.
        try {
            sPerformPendingDeferredStart = Class.forName("android.support.v4.app.FragmentManagerImpl").getDeclaredMethod("performPendingDeferredStart", Fragment.class);
            sPerformPendingDeferredStart.setAccessible(true);

            sDeferStart = Fragment.class.getDeclaredField("mDeferStart");
            sDeferStart.setAccessible(true);

            sState = Fragment.class.getDeclaredField("mState");
            sState.setAccessible(true);

            sUserVisibleHint = Fragment.class.getDeclaredField("mUserVisibleHint");
            sUserVisibleHint.setAccessible(true);

            final Field fSTARTED = Fragment.class.getDeclaredField("STARTED");
            fSTARTED.setAccessible(true);
            // STARTED is a static field, so get(null) reads it. The cast unboxes the Integer.
            STARTED = (int) fSTARTED.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    //endregion

    //region Constant
    public static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * setupInstance stores the Uri under this key, and getUri reads it back from the same key.
     */
    public static final String KEY_FRAGMENT_URI_ARG = Authorities.keyName(TAG, "fragmentUri");
    //endregion

    //region Constructors

    public static <T extends BaseFragment> T setupInstance(T frag, Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        // setArguments has to run before the fragment is added to a manager. Any arguments set
        // earlier are replaced by this new Bundle.
        frag.setArguments(args);
        return frag;
    }
    //endregion

    //region Members
    protected AlertDialog mConfirmationDialog;
    protected ProgressDialog mProgressDialog;
    //endregion

    //region Attribute members
    private Content mContent;
    protected ModuleUri.UriLoader mUriLoader;
    private boolean mIsPaused = false;
    private BaseFragmentContainer mContainer;
    private String mContainerTag;
    private Unbinder mUnbinder;
    private CardsWrapper mCardsWrapper;
    /**
     * This flag chooses which callback starts mUriLoader. It defaults to false, so the loader
     * normally starts in onActivityCreated.
     */
    protected boolean mLoadAfterViewCreated;
    //endregion

    //region Inherited Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The segment names passed here must match the strings tested in onSegmentLoaded. getUri
        // already works here because the arguments are set before onCreate.
        mUriLoader = new ModuleUri.UriLoader(this, getUri(), this, loadModuleUriComponents(), "people", "userId");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final int layoutId = getLayoutId();
        View view = null;
        // A layout id of 0 (the default from getLayoutId) yields a null view with no bindings, so
        // mUnbinder stays null. onDestroyView checks for that.
        if (layoutId != 0) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = CareDroidTheme.createThemedInflater(getActivity()).inflate(layoutId, container, false);
            mUnbinder = ButterKnife.bind(this, view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Exactly one of the two callbacks starts the loader. onViewCreated runs only when a
        // non-null view was returned, so a fragment with no layout and this flag set never starts
        // its loader.
        if (mLoadAfterViewCreated) {
            mUriLoader.start();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mLoadAfterViewCreated) {
            mUriLoader.start();
        }
    }
    public boolean ensureView() {
        return getActivity() != null && this.getView() != null && this.isAdded();
    }

    @Subscribe
    public void onSyncBelovedsChanged(final BelovedsSyncEvent event) {
        // The loader reloads only after a sync that is complete (progress 100) and error-free. The
        // getView check skips the restart once the view is gone, because onDestroyView has already
        // destroyed the loader.
        if (event.getProgress() == 100 && CareDroidException.isNull(event.getResult())) {
            if (getView() != null) {
                mUriLoader.restart();
            }
        }
    }

    @Override
    public void onDetach() {
        // mCardsWrapper was created in onAttach, so it exists here.
        mCardsWrapper.onDetach();
        super.onDetach();
        EventProvider.getBus().unregister(this);
    }

    @Override
    public void onAttach(final Context context) {
        // Bus registration here is paired with unregistration in onDetach, so events reach the
        // fragment only while it is attached.
        EventProvider.getBus().register(this);
        mContent = Content.getInstance();
        // A new wrapper is built on each attach and works on this fragment's child fragment
        // manager.
        mCardsWrapper = new CardsWrapper(context, getChildFragmentManager());
        super.onAttach(context);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The request goes through the activity, so the result comes back to the activity's
        // onActivityResult with the request code unchanged.
        if (getActivity() == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cards are notified before super writes the fragment state.
        mCardsWrapper.onSavedInstance();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        mIsPaused = true;
        mCardsWrapper.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mIsPaused = false;
        mCardsWrapper.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The dialogs are dismissed and the loader destroyed here, so neither outlives the view.
        hideConfirmationDialog();
        hideProgressDialog();
        mCardsWrapper.onDestroyView();
        mUriLoader.destroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroyView();
    }

    /**
     * Delegating this method to {@link android.support.v4.app.FragmentManagerImpl#performPendingDeferredStart(Fragment)}  to execute
     * fragment deferred start/resume.
     * @param isVisibleToUser flag to indicate whether this fragment can be seen by user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            // The support-library flags are set directly through reflection, and super is never
            // called. If any reflective step fails, the catch logs the error and the visibility
            // hint stays as it was.
            boolean oldVisibility = getUserVisibleHint();
            int mState = (int) sState.get(this);

            // For example, a hidden fragment whose state is still below STARTED that becomes
            // visible has its deferred start run at once by its fragment manager.
            if (oldVisibility == false && isVisibleToUser == true && mState < STARTED) {
                sPerformPendingDeferredStart.invoke(getFragmentManager(), this);
            }

            // mDeferStart is set to the opposite of visibility, so hidden fragments keep their
            // start deferred while visible ones start normally.
            sDeferStart.set(this, !isVisibleToUser);
            sUserVisibleHint.set(this, isVisibleToUser);
        } catch (Exception e) {
            Log.e(TAG, "Cannot force Fragment lifecycle", e);
        }
    }

    //endregion

    //region Interface Methods

    @LayoutRes
    protected int getLayoutId() {
        // Returning 0 means the fragment has no layout, so onCreateView returns null.
        return 0;
    }

    public Content content() {
        return mContent;
    }

    public CardsWrapper getCardsWrapper() {
        return mCardsWrapper;
    }

    protected boolean isPaused() {
        return mIsPaused;
    }

    public void showProgressDialog(boolean cancelable, int messageRes) {
        showProgressDialog(cancelable, getString(messageRes));
    }

    protected void showProgressDialog(boolean cancelable, String message) {
        // Only one progress dialog exists at a time. While one is showing, further calls are
        // ignored, even ones with a different message or cancelable flag. hideProgressDialog
        // clears the field so the next call creates a new dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void showConfirmationDialog(String title, String message) {
        // Each call builds and shows a new dialog and overwrites mConfirmationDialog. The two
        // buttons route to the overridable hooks onConfirmationDialogOK and
        // onConfirmationDialogCancelled.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

        adb.setTitle(title);
        adb.setMessage(message);

        adb.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirmationDialogOK();
            }
        });

        adb.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirmationDialogCancelled();
            }
        });

        mConfirmationDialog = adb.show();
    }

    protected void hideConfirmationDialog() {
        if (mConfirmationDialog != null) {
            mConfirmationDialog.dismiss();
        }
    }

    /**
     * The container and tag are set from outside and are used only by removeSelfFromContainer.
     * That method does nothing while no container has been set.
     */
    public <VIEW extends ViewGroup> void setContainer(BaseFragmentContainer<VIEW> container) {
        mContainer = container;
    }

    public void setContainerTag(String containerTag) {
        mContainerTag = containerTag;
    }

    protected void removeSelfFromContainer() {
        if (mContainer != null) {
            mContainer.removeFragmentByContainerTag(mContainerTag);
        }
    }

    protected CareDroidTheme.Theme getTheme() {
        // The module's own theme wins. The global theme is used when the Uri has no module config
        // or the config has no theme.
        ModuleConfig config = ModulesProvider.getInstance().get(getUri());
        CareDroidTheme.Theme theme = config != null ? config.getTheme() : null;
        if (theme == null) {
            theme = CareDroidTheme.getInstance().getTheme();
        }
        return theme;
    }

    protected void onConfirmationDialogOK() {
    }

    protected void onConfirmationDialogCancelled() {
    }

    protected View createTopPaddingView() {
        // getDimension returns pixels as a float, and the cast truncates them, so 56.7 becomes 56.
        return createTopPaddingView((int) this.getResources().getDimension(R.dimen.quick_return_top_view_height));
    }

    protected View createTopPaddingView(int height) {
        return createPaddingView(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    protected View createBottomPaddingView() {
        return createBottomPaddingView((int) this.getResources().getDimension(R.dimen.quick_return_bottom_view_height));
    }

    protected View createBottomPaddingView(int height) {
        return createPaddingView(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    protected View createPaddingView(int width, int height) {
        View paddingView = new View(this.getBaseActivity());
        // AbsListView.LayoutParams lets the padding view be added to a list as a header or footer.
        paddingView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        return paddingView;
    }

    public void startActionMode(ActionMode.Callback actionModeCbs) {
        this.getBaseActivity().startSupportActionMode(actionModeCbs);
    }

    public Uri getUri() {
        final Bundle args = this.getArguments();
        // With no arguments this returns Uri.EMPTY. With arguments that lack the key,
        // getParcelable returns null.
        return args != null ? (Uri) this.getArguments().getParcelable(KEY_FRAGMENT_URI_ARG) : Uri.EMPTY;
    }

    public BaseActivity getBaseActivity() {
        // This returns null while the fragment is detached. It throws a ClassCastException if the
        // host activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return null;
    }

    protected Toolbar getToolbar() {
        return this.getBaseActivity().getToolbar();
    }

    public void finishCurrentModule() {
        this.getBaseActivity().finish();
    }

    public boolean onBackButtonPressed() {
        return false;
    }

    public boolean onToolbarBackPressed() {
        // The toolbar back button is handled exactly like the hardware back button.
        return this.onBackButtonPressed();
    }

    public boolean offlineModeSupported(Uri moduleUri) {
        return true;
    }

    protected boolean loadModuleUriComponents() {
        return false;
    }

    protected void restartUriLoader() {
        mUriLoader.restart();
    }

    protected boolean isActivityPaused() {
        BaseActivity activity = getBaseActivity();
        // A detached fragment counts as paused. The saved-state and destroyed checks below treat a
        // missing activity the same way.
        return activity == null || activity.isPaused();
    }

    protected boolean isActivitySavedInstance() {
        BaseActivity activity = getBaseActivity();
        return activity == null || activity.isSavedInstance();
    }

    protected boolean isActivityDestroyed() {
        BaseActivity activity = getBaseActivity();
        return activity == null || activity.isDestroyed();
    }

    protected boolean isActivityAllowStatusLoss() {
        // This is true when the fragment is detached, when the activity is paused, or after the
        // activity has saved its state.
        return isActivityPaused() || isActivitySavedInstance();
    }

    @Override
    public void onSegmentLoaded(String segment, BaseModel model) {
        // Both segments are cast to Person. The segment names are the ones given to the loader in
        // onCreate.
        if ("people".equals(segment)) {
            onSegmentPeopleLoaded((Person) model);
        } else if ("userId".equals(segment)) {
            onSegmentUserLoaded((Person) model);
        }
    }

    public void onSegmentUserLoaded(Person user) {
    }

    public void onSegmentPeopleLoaded(Person people) {
    }

    @Override
    public void onSegmentsLoaded() {
    }

    public DataBindingComponent getBindingComponent() {
        return null;
    }
    public void sync() {
        // Sync goes from the fragment's Uri to its ModuleConfig, and from there to its sync
        // content types. A null config or null types stops the chain without syncing.
        sync(ModulesProvider.getInstance().get(getUri()));
    }
    /**
     * Synchronize the module with the given name.
     * @param moduleName the string representation of the asked module
     * @see ModulesProvider#get(String)
     */
    protected void sync(String moduleName) {
        // An empty or null module name triggers no sync.
        if (!TextUtils.isEmpty(moduleName)) {
            sync(ModulesProvider.getInstance().get(moduleName));
        }
    }
    private void sync(ModuleConfig config) {
        if (config != null) {
            sync(config.getSyncContentTypes());
        }
    }
    private void sync(final Integer... contentTypes) {
        // Only module Uris are synced. People Uris sync the content types for the person id taken
        // from the Uri, and all other module Uris sync by content type alone.
        if (ModuleUri.isModuleUri(getUri()) && contentTypes != null) {
            if (ModuleUri.isPeopleUri(getUri())) {
                UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), contentTypes);
            } else {
                UiUtils.syncWithContentType(getContext(), contentTypes);
            }
        }
    }
    //endregion
}
