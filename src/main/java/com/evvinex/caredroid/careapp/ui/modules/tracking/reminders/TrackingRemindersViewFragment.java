/*
 * Shows a tracker reminder opened from a notification as a small read-only graph above an inline
 * entry form. The notification's local id travels in the URI arguments. Both the graph and the
 * form are child fragments built from URIs for the same person and tracker id. They are reused by
 * tag when already present and placed into their containers on every onCreateView. The skip,
 * snooze and record buttons all end in closeFragment, which clears the notification and asks the
 * parent callback to close. Snooze first starts AlertService with a snooze intent, and record
 * closes only if the entry form saved successfully.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

@ModuleFragment(action = "view", name = "tracking_reminder")
public class TrackingRemindersViewFragment extends BaseFragment implements ModuleCallback {

    // Static ------------------------------------------------------------------------------------

    public static final String TAG = TrackingRemindersViewFragment.class.getCanonicalName();
    /**
     * Argument key, derived from the canonical class name, under which the URI carries the Long id
     * of the notification being handled.
     */
    public static final String KEY_LOCAL_NOTIFICATION_ID = Authorities.keyName(TAG, "localNotificationID");

    /**
     * Caps how many measurements the preview graph is given to show.
     */
    private static final int MAX_PREVIEW_MEASUREMENTS_COUNT = 5;

    // Members -----------------------------------------------------------------------------------

    private FragmentManager mFragmentManager;
    private TrackingEditFragment mTrackingEditFragment;
    private TrackingViewerFragment mTrackingViewerFragment;
    /**
     * Starts as the fallback so there is always a target, even if the parent fragment is null.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    // Constructor -------------------------------------------------------------------------------

    public static TrackingRemindersViewFragment newInstance(final Uri uri) {
        return setupInstance(new TrackingRemindersViewFragment(), uri);
    }

    public TrackingRemindersViewFragment() {
        // Mandatory default constructor
    }

    // BaseFragment ------------------------------------------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_tracking_reminders_view;
    }

    // Lifecycle ---------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child fragments live in this fragment's own child manager, which onCreateView queries
        // for existing instances.
        mFragmentManager = getChildFragmentManager();
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View re = super.onCreateView(inflater, container, savedInstanceState);

        // Existing children are reused so they keep their state across recreation; new ones are
        // built only when the tag lookup finds nothing.
        mTrackingEditFragment = (TrackingEditFragment) mFragmentManager.findFragmentByTag(TrackingEditFragment.TAG);
        if (mTrackingEditFragment == null) {
            mTrackingEditFragment = TrackingEditFragment.newInstance(ModuleUri
                    .performActionEdit()
                    .withParameter("source", "notification")
                    .withBooleanArgument(true, TrackingEditFragment.KEY_HIDE_TOP_CONTROL_BAR)
                    .withBooleanArgument(true, TrackingEditFragment.KEY_HIDE_KEYBOARD)
                    .forPerson(getUri())
                    .on("tracking")
                    .withId(ModuleUri.getEntityIdString(getUri()))
                    .build());
        }

        mTrackingViewerFragment = (TrackingViewerFragment) mFragmentManager.findFragmentByTag(TrackingViewerFragment.TAG);
        // These graph settings are built every time but reach only a newly created viewer; a
        // reused viewer keeps the parameters it was created with.
        final BaseTrackerViewerFragment.Parameters parameters = new BaseTrackerViewerFragment.Parameters();
        parameters.mGraphOnly = true;
        parameters.mGraphBackgroundColor = Color.WHITE;
        parameters.mGraphBestFit = true;
        parameters.mGraphShowValues = true;
        parameters.mGraphHideXYAxisValues = true;
        parameters.mGraphHideAxisLines = false;
        parameters.mGraphDisallowTouch = true;
        parameters.mAnimate = true;
        parameters.mMaxPreviewMeasurementsCount = MAX_PREVIEW_MEASUREMENTS_COUNT;
        if (mTrackingViewerFragment == null) {
            mTrackingViewerFragment = TrackingViewerFragment.newInstance(ModuleUri
                    .performActionViewer()
                    .withParameter("source", "notification")
                    .withParcelableArgument(parameters, BaseTrackerViewerFragment.PARAMETERS)
                    .forPerson(getUri())
                    .on("tracking")
                    .withId(ModuleUri.getEntityIdString(getUri()))
                    .build());
        }

        // Both children are replaced into their containers on each view creation, reused instances
        // included, so they are attached to the freshly inflated layout.
        mFragmentManager.beginTransaction()
                .replace(R.id.module_tracking_reminders_view_graph_container, mTrackingViewerFragment, TrackingViewerFragment.TAG)
                .replace(R.id.module_tracking_reminders_view_edit_container, mTrackingEditFragment, TrackingEditFragment.TAG)
                .commit();

        return re;
    }

    // Interaction -------------------------------------------------------------------------------

    @OnClick(R.id.module_tracking_reminders_view_skip_bton)
    public void onSkipButtonClickAsked() {
        closeFragment();
    }

    @OnClick(R.id.module_tracking_reminders_view_snooze_bton)
    public void onSnoozeButtonClickAsked() {
        // The snooze intent carries the local notification id so AlertService acts on that same
        // notification.
        getActivity().startService(AlertService.createSnoozeIntent(getActivity(), getLocalNotificationId()));
        closeFragment();
    }

    @OnClick(R.id.module_tracking_reminders_view_record_bton)
    public void onRecordButtonClickAsked() {
        // A false result from saveSamplesAndReminders keeps the screen open; the null check covers
        // clicks before onCreateView has set the field.
        if (null != mTrackingEditFragment &&
                mTrackingEditFragment.saveSamplesAndReminders()) {
            closeFragment();
        }
    }

    // Utility -----------------------------------------------------------------------------------

    private void closeFragment() {
        ViewUtils.hideKeyboardDelayed(getActivity());
        // The stored Long id is cast to int for resetNotification; for example 7L is passed as 7.
        AlertManager.getInstance().resetNotification((int) getLocalNotificationId());
        // Closing is reported as a cancelled edit from the tracking_reminder module for the URI's
        // person, whichever button was pressed.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .forPerson(getUri())
                .from("tracking_reminder")
                .build());
    }

    /**
     * Implementing ModuleCallback lets this fragment act as the callback of its child fragments,
     * whose requests pass straight through to the parent's callback.
     */
    @Override
    public void onModuleActionAsked(final Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    private long getLocalNotificationId() {
        // Requires the notification id argument to be present, since the returned Long is unboxed.
        return (Long) ModuleUri.getSerializableArgument(getUri(), KEY_LOCAL_NOTIFICATION_ID);
    }

    private void setCallback(final ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }
}
