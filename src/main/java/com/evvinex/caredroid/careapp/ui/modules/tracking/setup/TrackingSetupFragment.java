/*
 * Lets the user choose which trackers are shown for one person and drag them into order. onCreate
 * fetches the module's TrackingLocalSettings and the person id from the fragment URI. onCreateView
 * lists every registered tracker type, sorts the list by the saved ordering, and wraps it in an
 * adapter that keeps each type's check state. Pressing OK writes show or hide for each type, saves
 * the adapter's current row order as the new ordering and notifies listeners. Both OK and Cancel
 * then ask the parent callback to close the module, so onCreate must have run before the view is
 * built.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.setup;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.mobeta.android.dslv.DragSortController;
import com.evvinex.caredroid.pods.dslv.DragSortListAdapter;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ModuleFragment(name = "tracking_setup", action = "edit")
public class TrackingSetupFragment extends BaseFragment {

    private TrackerAdapter mAdapter;

    /**
     * Starts as the fallback so exitAsked always has a target; setCallback replaces it in
     * onCreate.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @BindView(R.id.module_tracking_setup_list)
    DragSortListView mTrackersList;

    /**
     * Tracker types in their sorted starting order; the adapter's positions and the OK handler
     * both index into this list.
     */
    private List<String> mTypes;
    private TrackingLocalSettings mSettings;
    private long mPersonId;

    /**
     * Puts the module URI in the fragment arguments so it survives fragment re-creation.
     */
    public static TrackingSetupFragment newInstance(Uri arg) {
        final TrackingSetupFragment fragment = new TrackingSetupFragment();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, arg);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = (TrackingLocalSettings) ModulesProvider.getInstance().get(getUri()).getModuleSettings();
        mPersonId = ModuleUri.getPersonId(getUri());
        // The parent fragment is cast to ModuleCallback; when there is no parent, setCallback
        // keeps the fallback instance.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, container, savedInstanceState);
        // Collects the type string of every registered tracker.
        mTypes = ListProcessor.fromCollection(TrackingRegistry.getInstance().getAllTrackers())
                .map2(new ListProcessor.ListMapper<Tracker, String>() {
                    @Override
                    public String map(Tracker tracker) {
                        return tracker.getType();
                    }
                })
                .toList();

        // Drags start only from the handle view in each row, and removing rows by gesture is
        // turned off.
        final DragSortController controller = new DragSortController(mTrackersList);
        controller.setDragHandleId(R.id.module_tracking_hide_show_reorder);
        controller.setRemoveEnabled(false);
        controller.setDragInitMode(0);

        final TrackingLocalSettings.TrackerOrdering orderFromDb =
                mSettings.getOrdering(mPersonId);
        // Inverts the saved index-to-type map into type-to-index so the comparator can look up
        // each type's saved position.
        final Map<String, Integer> order = new HashMap<>();
        for (Map.Entry<Integer, String> entry : orderFromDb.entrySet()) {
            order.put(entry.getValue(), entry.getKey());
        }
        // Types missing from the saved ordering get null and sort first; for example saved
        // {0:"a",1:"b"} with types a, b, c yields c, a, b.
        Collections.sort(mTypes, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return compareIntegers(order.get(lhs), order.get(rhs));
            }
        });

        mAdapter = new TrackerAdapter(mTypes);

        // One controller serves as both touch listener and float view manager, so the drag gesture
        // and the floating row are handled together.
        mTrackersList.setOnTouchListener(controller);
        mTrackersList.setFloatViewManager(controller);
        mTrackersList.setAdapter(mAdapter);

        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_tracking_setup;
    }

    @OnClick(R.id.module_tracking_setup_button_ok)
    public void onSetupButtonOkClickAsked() {
        // Every type gets an explicit show or hide, so the stored visibility matches the
        // checkboxes exactly.
        for (String type : mTypes) {
            if (mAdapter.isChecked(type)) {
                mSettings.show(type, mPersonId);
            }
            else {
                mSettings.hide(type, mPersonId);
            }
        }
        mSettings.hideEmptyState();
        final TrackingLocalSettings.TrackerOrdering order = new TrackingLocalSettings.TrackerOrdering();
        {
            int i = 0;
            // getPositions gives indices into mTypes in display order; for example after dragging
            // the third row to the top it yields 2, 0, 1, saving {0:mTypes[2], 1:mTypes[0],
            // 2:mTypes[1]}.
            for (int position : mAdapter.getPositions()) {
                order.put(i++, mTypes.get(position));
            }
        }
        mSettings.setOrdering(order, mPersonId);
        // The ordering is stored before notifying, so listeners of KEY_ORDER_OF_TRACKERS read the
        // new order.
        mSettings.notifyChanges(TrackingLocalSettings.KEY_ORDER_OF_TRACKERS);
        exitAsked();
    }

    @OnClick(R.id.module_tracking_setup_button_cancel)
    public void onSetupButtonCancelClickAsked() {
        exitAsked();
    }

    private void exitAsked() {
        // Both buttons send the same close action for this person's tracking_setup module.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .forPerson(getUri())
                .on("tracking_setup")
                .build());
    }

    /**
     * Compare two (possibly {@code null}) integers.
     * <p/>
     * Ordering is {@code null} {@code <} {@link Integer}
     */
    final int compareIntegers(Integer i0, Integer i1) {
        // Two nulls compare equal, so types without a saved position keep their relative order
        // under the stable Collections.sort.
        if (i0 == null && i1 == null) {
            return 0;
        }

        if (i0 == null || i1 == null) {
            return i0 == null ? -1 : 1;
        }

        // Uses < on the unboxed values but equals for equality, since == on Integer objects
        // compares references.
        if (i0 < i1) {
            return -1;
        }
        else if (i0.equals(i1)) {
            return 0;
        }
        else {
            return 1;
        }
    }

    private void setCallback(ModuleCallback callback) {
        mCallback = (callback != null) ? callback
                                       : ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * Keeps each type's checked state in a map keyed by type rather than in the row views, because
     * rows are recycled while scrolling and dragging.
     */
    private final class TrackerAdapter extends DragSortListAdapter<String> implements
            CompoundButton.OnCheckedChangeListener {

        private final LayoutInflater inflater = CareDroidTheme.createThemedInflater(getActivity());

        private final Map<String, Boolean> checkedStates = new HashMap<>();

        final TrackingSetupFragment fragment = TrackingSetupFragment.this;

        public TrackerAdapter(List<String> strings) {
            super(getActivity(), 0, 0, strings);
            for (String type : strings) {
                // A type starts checked when it is not hidden for this person.
                checkedStates.put(type, !fragment.mSettings.isHidden(type, fragment.mPersonId));
            }
        }

        public final boolean isChecked(String type) {
            return checkedStates.get(type);
        }

        @Override
        public final String getItem(int position) {
            return getType(position);
        }

        private String getType(int position) {
            // Maps the displayed row through the drag-sort position list to an index in mTypes.
            return fragment.mTypes.get(getPosition(position));
        }

        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_tracker_hide_show, parent, false);
            }

            final String type = getType(position);

            final CheckBox checkBox =
                    (CheckBox) convertView.findViewById(R.id.module_tracking_hide_show_toggle);
            checkBox.setText(TrackingRegistry.getInstance().getTracker(type).getNameResId());
            // The tag is set before setChecked because a recycled checkbox still has this listener
            // attached, so any change it fires is written under the new row's type rather than the
            // previous one.
            checkBox.setTag(type);
            checkBox.setChecked(checkedStates.get(type));
            checkBox.setOnCheckedChangeListener(this);

            return convertView;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the row's tracker type, set in getView.
            checkedStates.put(String.valueOf(buttonView.getTag()), isChecked);
        }
    }
}
