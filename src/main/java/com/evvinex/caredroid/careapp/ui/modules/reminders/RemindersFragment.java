/*
 * Shows one person's triggered alarm reminders as a stack of module fragments and dismisses them
 * one at a time. onCreate prepares a query for triggered alarm notifications that carry infos. A
 * session list loader runs that query, and RemindersPostProcessor keeps only sample reminders that
 * have a module URI, also reading the person's time zone from settings. onLoadFinished adds one
 * child module fragment per reminder and sets the toolbar to the date and a page counter. A
 * tracking_reminder result from a child flies the last reminder out; an empty load, or removing
 * the last reminder, syncs and asks the parent to close.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.FragmentContainerFactory;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.impl.FrameLayoutStackFragmentContainer;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@ModuleFragment(name = "reminders", action = "edit")
public class RemindersFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, ModuleCallback {

    /* **************************************************************************************************************
	 * STATIC
 	 **************************************************************************************************************/

    public static final String TAG = RemindersFragment.class.getCanonicalName();

    /**
     * One id shared by onActivityCreated, onCreateLoader, onLoadFinished and onDestroyView, so all
     * four refer to the same loader.
     */
    public static final int LOCAL_NOTIFICATION_LOADER_ID = Authorities.loaderId(TAG, "local_notification.loader.id");

    /* **************************************************************************************************************
	 * MEMBERS
 	 **************************************************************************************************************/

    private Handler mHandler;

    /**
     * Prepared once in onCreate, which must run before onCreateLoader reads it.
     */
    private PreparedQuery<LocalNotification> mLocalNotificationQuery;

    /**
     * Set to the list size when a load finishes and not reduced on dismissal, so the counter's
     * total stays fixed while reminders are removed.
     */
    private int mPageCount;

    /**
     * One-based page shown in the counter; dismissCurrent increments it and refreshPageInfo clamps
     * it to mPageCount.
     */
    private int mCurrentPage = 1;

    @BindView(R.id.module_reminders_toolbar)
    Toolbar mToolbar;

    /**
     * Sixteen dp converted to pixels in onCreate and used as padding on every child wrapper.
     */
    int mPadding16;

    /**
     * Reminders from the latest load; dismissCurrent removes entries from its end.
     */
    RemindersPostProcessorResult mRemindersPostProcessorResult;

    /**
     * Recreated in each onCreateView; addNotificationModules and dismissCurrent add and remove
     * children through it by notification local id.
     */
    BaseFragmentContainer mContainer;

    /**
     * Never null: setCallback swaps a null callback for the fallback instance.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static RemindersFragment newInstance(Uri fragmentUri){
        RemindersFragment instance = new RemindersFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        instance.setArguments(arguments);
        // A retained instance keeps this object and its fields across configuration changes
        // instead of rebuilding them.
        instance.setRetainInstance(true);
        return instance;
    }

    /* **************************************************************************************************************
     * Lifecycle
     **************************************************************************************************************/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so mLocalNotificationQuery is ready when onCreateLoader builds the
        // loader.
        getLoaderManager().initLoader(LOCAL_NOTIFICATION_LOADER_ID, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mLocalNotificationQuery = buildLocalNotificationQuery(content());
        mPadding16 = ViewUtils.dpToPx(getContext(), 16);
        // The parent fragment is cast to ModuleCallback, so a parent that does not implement it
        // throws ClassCastException. With no parent, null reaches setCallback and the fallback is
        // used.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mContainer = FragmentContainerFactory.create(
                getChildFragmentManager(),
                FrameLayoutStackFragmentContainer.class,
                R.id.module_reminders_anchor,
                getUri());
        return v;
	}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_reminders;
    }

    /* **************************************************************************************************************
	 * Implements LoaderManager.LoaderCallbacks
 	 **************************************************************************************************************/

    @Override
    public Loader onCreateLoader(int loaderId, Bundle arguments) {
        if (loaderId == LOCAL_NOTIFICATION_LOADER_ID) {
            // The post processor gets this fragment's URI and extracts the person id from it for
            // the settings lookup.
            return Content.getInstance().getDao(LocalNotification.class).getSessionListLoader(
                    getActivity(),
                    mLocalNotificationQuery,
                    true,
                    new RemindersPostProcessor(getUri()));
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        // Results for other loaders, null results and results arriving while the view is gone are
        // ignored.
        if (loader.getId() == LOCAL_NOTIFICATION_LOADER_ID && result != null) {
            if (ensureView()) {
                mRemindersPostProcessorResult = (RemindersPostProcessorResult) result.getProcessedData();
                // A null or empty processed list closes the module at once instead of showing an
                // empty stack.
                if (mRemindersPostProcessorResult != null && !mRemindersPostProcessorResult.isEmpty()) {
                    mPageCount = mRemindersPostProcessorResult.size();
                    addNotificationModules();
                    refreshPageInfo();
                } else {
                    closeAndExit();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loaderResultLoader) {
        //nothing to do here.
    }

    /* **************************************************************************************************************
	 *
 	 **************************************************************************************************************/

    final void closeAndExit() {
        // Syncs using the person id from the fragment URI before asking the parent to close.
        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{Integer.valueOf(42)});
        // Asks the parent to cancel the reminders edit action. The result URI views the same
        // person's home with view=services, which is where the close leads.
        mCallback
                .onModuleActionAsked(ModuleUri
                        .performActionEditCloseCancelled()
                        .withModuleResultUri(ModuleUri
                                .performActionView()
                                .withParameter("view", "services")
                                .forPerson(getUri())
                                .on("home")
                                .build())
                        .forPerson(getUri())
                        .on("reminders")
                        .build());
    }

    @Override
    public void onModuleActionAsked(Uri resultUri) {
        boolean proxy;
        // Results from a tracking_reminder entity are handled here by dismissing the top reminder
        // and are not forwarded.
        if (TextUtils.equals(ModuleUri.getOptionalEntityName(resultUri), "tracking_reminder")) {
            dismissCurrent();
            proxy = false;
        } else {
            final List<String> actions = ModuleUri.getActions(resultUri);
            if (actions != null && actions.contains("edit")) {
                final List<String> actionParameters = ModuleUri.getActionParameters(resultUri);
                // Edit results are forwarded unless a parameter is cancel, sync or error; a null
                // parameter list forwards. For example, an edit with parameters [save] goes up,
                // while [cancel] stops here.
                proxy = actionParameters == null || (!actionParameters.contains("cancel")
                        && !actionParameters.contains("sync")
                        && !actionParameters.contains("error"));
            } else {
                // Any result without an edit action is forwarded unchanged.
                proxy = true;
            }
        }
        if (proxy) {
            mCallback.onModuleActionAsked(resultUri);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroying the loader with the view makes the next initLoader start a fresh load instead
        // of handing back the previous result.
        getLoaderManager().destroyLoader(LOCAL_NOTIFICATION_LOADER_ID);
        super.onDestroyView();
    }

    private void addNotificationModules() {
        if (ensureView()) {
            if (mRemindersPostProcessorResult != null) {
                // Posted to run later on the handler's thread, so ensureView is checked again
                // inside because the view may be gone by then.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ensureView()) {
                            ModulesProvider modulesProvider = ModulesProvider.getInstance();
                            for (ExpandedLocalNotification notification : mRemindersPostProcessorResult) {
                                if (notification.getUri2() != null) {
                                    final Uri moduleUri = notification.getUri2();
                                    // The fragment class is the one the module owning this URI
                                    // supports for the "view" action.
                                    final Class moduleClazz = modulesProvider.getSupportedClazzByAction(
                                            modulesProvider.get(moduleUri), "view");
                                    // Keyed by the notification's local id, which dismissCurrent
                                    // later uses to find this child's view and remove it.
                                    mContainer.addModuleFragment(
                                            notification.getNotification().getLocalId(),
                                            moduleClazz,
                                            moduleUri,
                                            new BaseFragmentContainer.CreateContainerCallback() {
                                                @Override
                                                public View create(Context context) {
                                                    // Each child sits in its own FrameLayout padded by
                                                    // mPadding16 on all four sides.
                                                    FrameLayout frameLayout = new FrameLayout(getActivity());
                                                    frameLayout.setPadding(mPadding16, mPadding16, mPadding16, mPadding16);
                                                    return frameLayout;
                                                }
                                            });
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private void refreshPageInfo() {
        // Today's date is shown in the person's time zone. If no valid setting is found, timeZone
        // stays null and the default zone is used.
        final DateTimeZone timeZone = mRemindersPostProcessorResult.timeZone;
        final DateTime now = DateTime.now(timeZone != null ? timeZone : DateTimeZone.getDefault());

        final String dateLong = getString(
                R.string.module_reminders_title_format,
                String.format(Locale.getDefault(), "%s %s", DateUtils.formatMonthShort(now), DateUtils.formatDayWithOrdinalSuffix(now))
        );

        // The counter clamps the current page to the total. With 3 reminders, dismissing all three
        // brings mCurrentPage to 4, but the counter still shows 3 of 3.
        final String pageInfoText = getString(
                R.string.module_reminders_page_info_text_format,
                Integer.valueOf(Math.min(mCurrentPage, mPageCount)),
                Integer.valueOf(mPageCount));

        mToolbar.setTitle(getString(R.string.module_reminders_toolbar_format, dateLong, pageInfoText));
    }

    /**
     * Flings the last reminder away, removes it once the animation is done and closes when none are left.
     */
    private void dismissCurrent() {
        // With no reminders left nothing happens, and the page counter does not move.
        if (mRemindersPostProcessorResult != null && mRemindersPostProcessorResult.size() > 0) {
            // The last element of the list is treated as the current reminder.
            final int currentIndex = mRemindersPostProcessorResult.size() - 1;
            final ExpandedLocalNotification currentExpandedNotification = mRemindersPostProcessorResult.get(currentIndex);
            final long currentNotificationId = currentExpandedNotification.getNotification().getLocalId();
            // The fragment is removed only in the end callback, after the fly-out animation
            // finishes.
            ViewUtils.animateFlyOut(
                    mContainer.getContainerEntryFromId(currentNotificationId).getContainerView(),
                    SKIP_FLING_ANIMATION_VELOCITY_X,
                    SKIP_FLING_ANIMATION_VELOCITY_Y,
                    SKIP_FLING_ANIMATION_DURATION_STEP,
                    new Runnable() {
                        @Override
                        public void run() {
                            mContainer.removeFragmentById(currentNotificationId);
                            // Removed by reference; ExpandedLocalNotification does not override
                            // equals.
                            mRemindersPostProcessorResult.remove(currentExpandedNotification);
                            if (mRemindersPostProcessorResult.isEmpty()) {
                                closeAndExit();
                            }
                        }
                    }).start();
            // The counter advances before the animation ends, so the title updates at once.
            mCurrentPage++;
            refreshPageInfo();
        }
    }

    private void setCallback(ModuleCallback callback) {
        mCallback = (callback == null) ? Fallback.INSTANCE : callback;
    }

    /* **************************************************************************************************************
	 * STATIC
 	 **************************************************************************************************************/

    /** Query triggered alarm notifications that carry infos */
    private static PreparedQuery<LocalNotification> buildLocalNotificationQuery(Content content) {
        try {
            // Matches only rows with non-null infos, type TYPE_ALARM and is_triggered true.
            QueryBuilder<LocalNotification, Long> qb = ((LocalNotificationDao) content.getDao(LocalNotification.class)).queryBuilder();
            qb.where()
                    .isNotNull("infos")
                    .and()
                    .eq("type", LocalNotification.TYPE_ALARM)
                    .and()
                    .eq("is_triggered", Boolean.TRUE);
            return qb.prepare();
        } catch (SQLException e) {
            // A query-building failure is rethrown unchecked, so onCreate fails rather than
            // running without a query.
            throw new RuntimeException(e);
        }
    }

    private static final float SKIP_FLING_ANIMATION_VELOCITY_X = -1000f;

    private static final float SKIP_FLING_ANIMATION_VELOCITY_Y = 45f;

    private static final int SKIP_FLING_ANIMATION_DURATION_STEP = 23;

    /**
     * The reminder list plus the person's time zone. The constructor is private, so only
     * RemindersPostProcessor creates it, and timeZone stays null when no setting is found.
     */
    final static class RemindersPostProcessorResult extends ArrayList<ExpandedLocalNotification> {

        private DateTimeZone timeZone;

        private RemindersPostProcessorResult(){}

    }

    /**
     * Pairs a notification with the module URI that AlertManager returns for its local id, looked
     * up once when the object is constructed.
     */
    final static class ExpandedLocalNotification {

        private final LocalNotification notification;

        private final Uri uri;

        public ExpandedLocalNotification(LocalNotification notification) {
            this.notification = notification;
            this.uri = AlertManager.getInstance().getModuleUri(notification.getLocalId());
        }

        public final Uri getUri2() {
            return uri;
        }

        public final LocalNotification getNotification() {
            return notification;
        }

        /**
         * Entries without a module URI fail this check and are left out of the result.
         */
        public final boolean isValid() {
            return notification != null && uri != null;
        }
    }

    /**
     * Turns the loader's raw notification list into a RemindersPostProcessorResult and attaches
     * the person's time zone.
     */
    private static class RemindersPostProcessor implements LoaderResult.PostLoaderProcessor<List<LocalNotification>> {

        private static final String logTag = RemindersPostProcessor.class.getSimpleName();

        private final long personId;

        public RemindersPostProcessor(Uri personUri) {
            // The person id comes from the fragment URI and selects that person's Settings row.
            personId = ModuleUri.getPersonId(personUri);
        }

        @Override
        public Object postQueryProcessor(LoaderResult loaderResult) {
            RemindersPostProcessorResult result = new RemindersPostProcessorResult();
            try {
                final SettingsDao dao = (SettingsDao) Content.getInstance().getDao(Settings.class);
                final QueryBuilder<Settings, Long> qb = dao.queryBuilder();
                qb.where()
                        .eq("person_local_id", personId);
                final Settings settings = dao.queryForFirst(qb.prepare());
                if (settings != null && !TextUtils.isEmpty(settings.getTimeZone())) {
                    // An id that TimeZone does not recognize resolves to GMT, so only a missing or
                    // empty setting leaves timeZone null.
                    result.timeZone = DateTimeZone.forID(TimeZone.getTimeZone(settings.getTimeZone()).getID());
                }
                //noinspection unchecked
                List<LocalNotification> notificationList = (List<LocalNotification>) loaderResult.getData();
                ExpandedLocalNotification expandedLocalNotification;
                if (notificationList != null) {
                    for (LocalNotification notification : notificationList) {
                        // Only notifications whose entity type is the SampleReminder class are
                        // kept.
                        if (SampleReminder.CLAZZ.equals(notification.getEntityType())) {
                            expandedLocalNotification = new ExpandedLocalNotification(notification);
                            if (expandedLocalNotification.isValid()) {
                                result.add(expandedLocalNotification);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is reported and the partly filled result is still returned. If it is
                // empty, onLoadFinished closes the module.
                CareDroidBugReport.reportWithException(logTag, "Failed to build the expanded medication list", e);
            }
            return result;
        }

    }
}
