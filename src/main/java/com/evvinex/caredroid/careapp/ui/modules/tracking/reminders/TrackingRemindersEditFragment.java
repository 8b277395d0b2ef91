/*
 * Lets the user edit the sample reminders of one tracker by hosting a child
 * SampleRemindersEditFragment under a toolbar titled with that tracker's name. The tracker id is
 * the entity id of the fragment's URI. Leaving, by toolbar navigation or the back button, goes
 * through onLeaveFragmentAsked. With no changes it closes at once; otherwise it queues run() on
 * the shared Content edit queue under SAMPLE_REMINDERS_UPDATER_ID. run() saves the changes and
 * records in mChanged whether anything was written, and the matching ContentOperationEvent then
 * triggers an optional sync and the close request sent to the parent through mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

@ModuleFragment(action = "edit", name = "tracking_reminder")
public class TrackingRemindersEditFragment extends BaseFragment implements RunnableExt {

    // Static ------------------------------------------------------------------------------------

    public static final String TAG = TrackingRemindersEditFragment.class.getSimpleName();
    /**
     * Tag of the child editor in the child fragment manager, used to find it again after
     * recreation instead of adding a second copy.
     */
    public static final String TAG_CHILD = TAG + ".child";
    public static final String MODULE_SAMPLE_REMINDERS = "sample_reminders";

    @BindView(R.id.module_reminders_toolbar)
    Toolbar mToolbar;

    /**
     * Id under which the save task is queued and by which its completion event is recognised in
     * onContentOperationComplete.
     */
    private static final long SAMPLE_REMINDERS_UPDATER_ID = Authorities.loaderId(TAG,
            "sample.reminders.saver");

    //- Members ----------------------------------------------------------------------------------

    private ModuleCallback mCallback;
    /**
     * Set by run() to the result of resolveRemindersModifications and read when the completion
     * event arrives, so a sync is requested only if the save reported changes.
     */
    private boolean mChanged;
    private SampleRemindersEditFragment mRemindersFragment;

    public static TrackingRemindersEditFragment newInstance(final Uri uri) {
        return setupInstance(new TrackingRemindersEditFragment(), uri);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback for this cast; with no parent,
        // setCallback substitutes the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    public void setCallback(final ModuleCallback callback) {
        // Substituting the fallback keeps mCallback non-null, so exitAsked can call it without
        // checks.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    // Fragment ----------------------------------------------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_tracking_reminders_edit;
    }

    // Constructor -------------------------------------------------------------------------------

    public TrackingRemindersEditFragment() { /* Mandatory empty constructor */ }

    // Lifecycle ---------------------------------------------------------------------------------

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View re = super.onCreateView(inflater, container, savedInstanceState);
        final String trackerId = ModuleUri.getEntityIdString(getUri());
        final String title = getString(R.string.module_tracking_sample_reminders_edit_title,
                getString(TrackingRegistry.getInstance().getTracker(trackerId).getNameResId()));

        mToolbar.setTitle(title);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        // Toolbar navigation and the back press share onLeaveFragmentAsked, so pending changes are
        // saved before leaving either way.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onLeaveFragmentAsked();
            }
        });

        return re;
    }

    /**
     * Returning true marks the back press as handled here, leaving the actual close to exitAsked
     * once any save has finished.
     */
    @Override
    public boolean onBackButtonPressed() {
        onLeaveFragmentAsked();
        return true;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored child is reused by tag; a new one is added only on first creation.
        // onLeaveFragmentAsked and run() rely on mRemindersFragment being set by this point.
        mRemindersFragment = (SampleRemindersEditFragment) getChildFragmentManager()
                .findFragmentByTag(TAG_CHILD);
        if (mRemindersFragment == null) {
            mRemindersFragment = SampleRemindersEditFragment.newInstance(getUri());
            getChildFragmentManager().beginTransaction().add(R.id.module_reminders_edit_root,
                    mRemindersFragment, TAG_CHILD).commit();
        }
    }

    //- Interaction ------------------------------------------------------------------------------

    public void onLeaveFragmentAsked() {
        if (!mRemindersFragment.isChanged()) {
            exitAsked();
        } else {
            final Content.Edit edit = Content.getInstance().getEdit();
            // Without this check, repeated leave requests while a save is still queued would queue
            // the same save twice; the queued task's completion event still closes the fragment.
            if (!Content.Edit.hasCustomTask(SAMPLE_REMINDERS_UPDATER_ID)) {
                Content.getInstance().getEdit().perform(SAMPLE_REMINDERS_UPDATER_ID, this);
            }
        }
    }

    // Runnable ----------------------------------------------------------------------------------

    @Override
    public void run() throws SQLException {
        final String trackerId = ModuleUri.getEntityIdString(getUri());
        final Tracker tracker = TrackingRegistry.getInstance().getTracker(trackerId);
        // The tracker is looked up again from the URI because run() takes no arguments; the
        // child's result tells whether any reminder changes were written.
        mChanged = mRemindersFragment.resolveRemindersModifications(tracker, true);
    }

    // Subscribe ---------------------------------------------------------------------------------

    @Subscribe
    public void onContentOperationComplete(final ContentOperationEvent event) {
        if (event.getLoaderId() == SAMPLE_REMINDERS_UPDATER_ID) {
            // The sync for this person is requested only when the save changed something; the
            // close below happens either way.
            if (mChanged) {
                final Integer[] types = {44};
                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), types);
            }

            exitAsked();
        }
    }

    /**
     * Asks the parent to close this editor with an edit-close-cancelled action on the sample
     * reminders module for the URI's person.
     */
    private void exitAsked() {
        mCallback.onModuleActionAsked(ModuleUri
                .performActionEditCloseCancelled()
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(MODULE_SAMPLE_REMINDERS)
                .build());
    }

}
