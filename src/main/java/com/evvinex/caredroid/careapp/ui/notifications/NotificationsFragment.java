package com.evvinex.caredroid.careapp.ui.notifications;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to display notifications in a listView.
 */
public class NotificationsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>,
                                                                   AdapterView.OnItemClickListener {

    /**
     * Used both as the log tag and as the key from which both loader ids are derived, so renaming
     * the class changes those ids.
     */
    public static final String TAG = NotificationsFragment.class.getSimpleName();

    /**
     * List of callbacks triggered by the fragment.
     */
    @SuppressWarnings("EmptyMethod")
    public interface Callback {
        /**
         * Called if notifications are dismissed.
         */
        void onNotificationsDismissed();

        /**
         * On navigation requested by the user.
         */
        void onNavigationRequested(Uri navigationUri);

        /**
         * Called when a notification item is clicked.
         */
        void onNotificationItemClicked();
    }

    /**
     * A fallback implementation for the callback interface ensuring safe calls.
     */
    private static final class Fallback implements Callback {
        /**
         * Shared stateless instance installed whenever no real callback is set, so callers never
         * need a null check before invoking mCallback.
         */
        public static final Callback INSTANCE = new Fallback();

        @Override
        public final void onNotificationsDismissed() {
            Log.w(TAG, "Fallback: onNotificationsDismissed()");
        }

        @Override
        public final void onNotificationItemClicked() {
            Log.w(TAG, "Fallback: onNotificationItemClicked()");
        }

        @Override
        public final void onNavigationRequested(final Uri navigationUri) {
            // Do nothing
        }
    }

    /**
     * Instantiate a new NotificationsFragment without sub-section identifier.
     */
    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    /**
     * Instantiate a new NotificationsFragment with a sub-section identifier.
     */
    public static NotificationsFragment newInstance(final Uri subSection) {
        // Reuses the no-argument factory so both paths start from the same bare instance before
        // arguments are attached.
        final NotificationsFragment fragment = newInstance();
        final Bundle args = new Bundle();
        // The sub-section travels as a fragment argument so it survives the fragment being
        // recreated by the framework.
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, subSection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * LoaderManager Id to load items.
     */
    private static final int NOTIFICATIONS_LIST_LOADER_ID = Authorities.loaderId(TAG, "notificationsListLoader");

    /**
     * LoaderManager Id update items.
     */
    private static final int NOTIFICATIONS_LOADER_ID = Authorities.loaderId(TAG, "notificationsUpdater");

    /**
     * Task marking notifications as read.
     */
    private MarkNotificationReadTask mMarkNotificationReadTask;

    /**
     * Callback listening for interaction with the fragment.
     */
    private Callback mCallback = Fallback.INSTANCE;

    /**
     * A callback listening for events of the fragment.
     */
    public void setCallback(final Callback callback) {
        // A null argument restores the fallback rather than clearing the field, keeping mCallback
        // non-null at all times.
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    /**
     * List containing all the notifications.
     */
    private ListView mNotificationsList;

    /**
     * View displaying that no notifications are available.
     */
    private TextView mNotificationsNoContentTextView;

    /**
     * Adapter handling the cursor generate by the content provider.
     */
    private NotificationsAdapter mNotificationsAdapter;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View viewRoot = super.onCreateView(inflater, container, savedInstanceState);
        mNotificationsNoContentTextView = (TextView) viewRoot.findViewById(R.id.notifications_no_content_text);
        mNotificationsList = (ListView) viewRoot.findViewById(R.id.notifications_content_list);
        mNotificationsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // single selection
        mNotificationsList.setOnItemClickListener(this);
        return viewRoot;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notifications;
    }

    /**
     * Return the {@link ListView} displaying Notifications.
     */
    public ListView getListView() {
        return mNotificationsList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // adapter for listview
        mNotificationsAdapter = new NotificationsAdapter(getActivity());
        // The adapter starts with no cursor; rows appear only after the list loader delivers one.
        mNotificationsList.setAdapter(mNotificationsAdapter);
        // initLoader reuses an existing loader with this id, so after a configuration change the
        // last result is redelivered instead of requerying.
        getLoaderManager().initLoader(NOTIFICATIONS_LIST_LOADER_ID, null, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // Destroying the loader here releases its cursor while the adapter's list is torn down,
        // before the base class clears the view.
        getLoaderManager().destroyLoader(NOTIFICATIONS_LIST_LOADER_ID);
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == NOTIFICATIONS_LIST_LOADER_ID) {
            // Any other id yields null; only the list loader is created through this callback.
            loader = NotificationsAdapter.createNotificationsLoader(getBaseActivity());
            // set listview visibility to only visible when loading content for the first time
            if (getView() != null && mNotificationsList.getChildCount() == 0) {
                mNotificationsList.setVisibility(View.VISIBLE);
            }
        }
        return loader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        if (loader.getId() == NOTIFICATIONS_LIST_LOADER_ID) {
            // The result is cast without a type check, so this loader must always deliver a Cursor
            // in result.data.
            Cursor cursor = (Cursor) result.data;
            // if the cursor is null or closed there is nothing to read
            if (cursor != null && !cursor.isClosed()) {
                // swapCursor hands ownership of the new cursor to the adapter, which manages its
                // lifetime from here on.
                mNotificationsAdapter.swapCursor(cursor);
                if (getView() != null) {
                    // An empty cursor swaps the list for the no-content text; any rows swap them
                    // back, so exactly one of the two is visible.
                    if (cursor.getCount() == 0) {
                        mNotificationsList.setVisibility(View.GONE);
                        mNotificationsNoContentTextView.setVisibility(View.VISIBLE);
                    } else {
                        mNotificationsList.setVisibility(View.VISIBLE);
                        mNotificationsNoContentTextView.setVisibility(View.GONE);
                        // walks all rows; the read state is evaluated but not used
                        cursor.moveToFirst();
                        do {
                            // Column 8 is read by position, so it depends on the column order of
                            // the loader's projection.
                            IntExt.intToBoolean(cursor.getInt(8)).booleanValue();
                            cursor.moveToNext();
                        } while (!cursor.isAfterLast());
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == NOTIFICATIONS_LIST_LOADER_ID) {
            // Dropping the cursor here keeps the adapter from reading a cursor the loader is about
            // to close.
            mNotificationsAdapter.swapCursor(null);
        }
    }

    /**
     * Mark the shared notifications as read
     */
    public void close() {
        try {
            // Runs on the calling thread and marks only rows whose icon column equals "shared",
            // not every notification.
            UpdateBuilder updateBuilder = content().getDao(Notification.class).updateBuilder();
            // where icon is shared
            updateBuilder.updateColumnValue("confirmed", true).where().eq("icon", "shared");
            // The update is tagged with the updater loader id, not the list loader id.
            content().getEdit().update(NOTIFICATIONS_LOADER_ID, Notification.class, updateBuilder.prepare());
        } catch (SQLException sqle) {
            final String message = "Error while trying to perform action for all notifications";
            CareDroidBugReport.reportWithException(TAG, message, sqle);
        }
    }

    /**
     * When the user performs a tap on an item in the ListView.
     * Marks the item read and navigates to its target, if any.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Columns are read by index below (0, 4, 5), so they must match the projection used by
        // createNotificationsLoader.
        Cursor currentSelectedItemCursor = (Cursor) mNotificationsAdapter.getItem(position);
        if (currentSelectedItemCursor != null) {
            // mark notification as read
            long rowId = currentSelectedItemCursor.getLong(0);

            // The row is marked read before any navigation checks, so even non-tappable items are
            // confirmed when tapped.
            try {
                UpdateBuilder updateBuilder = content().getDao(Notification.class).updateBuilder();
                updateBuilder.updateColumnValue("confirmed", true).where().idEq(rowId);
                content().getEdit().update(NOTIFICATIONS_LOADER_ID, Notification.class, updateBuilder.prepare());
            } catch (SQLException sqle) {
                String message = "Error while trying to mark notification read: " + rowId;
                CareDroidBugReport.reportWithException(TAG, message, sqle);
            }

            // don't perform navigation for item if a valid tap action doesn't exist
            String tapActionRawName = currentSelectedItemCursor.getString(4);
            // Returning here skips the item-clicked callback entirely, so the host is notified
            // only for navigable items.
            if (!NotificationsAdapter.isTappable(tapActionRawName)) {
                return;
            }

            String nid = currentSelectedItemCursor.getString(5);
            if (TextUtils.isEmpty(nid)) {
                return; // no destination exists
            }

            // Fires before the target URI is built and before the navigation request.
            mCallback.onNotificationItemClicked();

            // Convert ci-uri into a Uri object
            StringBuilder targetCiUri = new StringBuilder();
            targetCiUri.append(ModuleCiUri.defaultScheme());
            // Strip a leading slash so the Uri is built properly. Anything else is taken as is.
            if (nid.startsWith("/")) {
                targetCiUri.append(nid.substring(1, nid.length()));
            } else {
                targetCiUri.append(nid);
            }
            Uri ciUri = Uri.parse(targetCiUri.toString());
            // Track the click
            trackNotificationPanelItemClick(ciUri);
            // Navigate to the target of the notification
            mCallback.onNavigationRequested(ciUri);
        }
    }

    /**
     * Track a click in the notification panel
     */
    public void trackNotificationPanelItemClick(Uri uri) {
        // A null uri is ignored silently, with no report.
        if (uri != null) {
            ModulesProvider resolvers = ModulesProvider.getInstance();
            ModuleResolver resolver = resolvers.getResolver(uri);
            if (resolver == null) {
                // A missing resolver or config is reported with a fresh exception only to capture
                // a stack trace; no event is tracked in that case.
                CareDroidBugReport.reportWithException(TAG, "No ModuleResolver for ci-uri: " + uri, new Exception());
            } else {
                ModuleConfig config = resolver.getConfig();
                if (config == null) {
                    CareDroidBugReport.reportWithException(TAG, "No ModuleConfig for ci-uri: " + uri, new Exception());
                } else {
                    try {
                        // A JSONException drops just this analytics event; navigation still
                        // proceeds in onItemClick.
                        JSONObject eventObj = new JSONObject();
                        eventObj.put("Type", config.getAnalyticsType());
                        eventObj.put("Source", "CZ notification center");
                        Analytics.getInstance().trackEvent("Notification", eventObj);
                    } catch (JSONException e) {
                        // Do nothing.
                    }
                }
            }
        }
    }

    /**
     * Subscribed for content update action and incoming synchronization hooks.
     *
     * @param event The update event
     */
    @Subscribe
    public void onUpdateEvent(UpdateContentEvent event) {
        new StringBuilder("onUpdateEvent(): event=").append(event);
        // Any update event triggers a notification-change signal, whatever content it concerns.
        NotificationsAdapter.notifyNotificationsChanges(getBaseActivity());
    }

    /**
     * Task which marks in background thread the user's notifications as read.
     *
     * With an id only that notification is updated, otherwise all notifications.
     */
    private class MarkNotificationReadTask extends AsyncTaskCompat<String, Void, Void> {

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clearing the field lets the next mark-read request start a new task.
            mMarkNotificationReadTask = null;
        }

        @Override
        protected final Void doInBackground(String... notificationIds) {
            return markNotificationsRead(notificationIds);
        }

        private Void markNotificationsRead(final String... notificationIds) {
            try {
                Content content = Content.getInstance();
                UpdateBuilder updateBuilder = content.getDao(Notification.class).updateBuilder();
                updateBuilder.updateColumnValue("confirmed", true);
                // if a specific Notification has to be read
                if (notificationIds.length > 0) {
                    String notificationId = notificationIds[0];
                    updateBuilder.where().eq("id", notificationId);
                }
                content.getEdit().update(NOTIFICATIONS_LOADER_ID, Notification.class, updateBuilder.prepare());
            } catch (SQLException sqle) {
                // The error message distinguishes a single-id failure from the all-notifications
                // case.
                String targetId = notificationIds.length > 0 ? notificationIds[0] : null;
                final String message = notificationIds.length > 0 ? "Error while trying to mark notification read: " + targetId
                                                                  : "Error while trying to perform action for all notifications";
                CareDroidBugReport.reportWithException(TAG, message, sqle);
            }
            return null;
        }
    }

    /**
     * Mark a single notification as read in background thread.
     */
    public void markNotificationRead(String notificationId) {
        // Requests made while a task is still running are dropped, not queued, so a second
        // mark-read in quick succession is lost.
        if (mMarkNotificationReadTask == null) {
            mMarkNotificationReadTask = new MarkNotificationReadTask();
            mMarkNotificationReadTask.execute(notificationId);
        }
    }

    /**
     * Mark all notifications as read in background thread.
     */
    public void markAllNotificationsRead() {
        // Shares the single task slot with markNotificationRead, so a pending single mark blocks
        // this call and vice versa.
        if (mMarkNotificationReadTask == null) {
            mMarkNotificationReadTask = new MarkNotificationReadTask();
            mMarkNotificationReadTask.execute();
        }
    }
}
