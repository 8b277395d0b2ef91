/*
 * Lets the user filter calendar events to all events, to those needing a volunteer, or to those
 * assigned to themselves. The current choice travels in a Parcelable State inside the fragment
 * arguments. onCreateDialog turns the three options into header rows of the dialog's list and
 * ticks the row that matches State. A tap updates State, reports the matching Callback method with
 * the caller's user bundle and dismisses the dialog, while a background YouLoader fills the third
 * row's avatar with the session user's picture.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

public class EventFilterDialogFragment extends PatchedDialogFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = EventFilterDialogFragment.class.getSimpleName();

    // Arguments
    private static final String KEY_ARGUMENTS = Authorities.keyName(TAG, "arguments");
    private static final String KEY_USER_ARGS = Authorities.keyName(TAG, "userArgs");

    /**
     * The dialog's ListView, kept so onItemClick can reach its visible rows to clear their check
     * marks.
     */
    private ListView mBelovedList;
    private Callback mCallback = Fallback.INSTANCE;

    public static EventFilterDialogFragment newInstance(State arguments, Bundle userArgs) {
        // Create
        EventFilterDialogFragment fragment = new EventFilterDialogFragment();

        // Args
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ARGUMENTS, arguments);
        bundle.putBundle(KEY_USER_ARGS, userArgs);
        fragment.setArguments(bundle);

        // OK
        return fragment;
    }

    /**
     * Works only on rows inflated from list_item_event_filter, which contain the check view.
     */
    private static void checkItem(View view, boolean check) {
        ((CheckedTextView) view.findViewById(R.id.list_item_event_filter_check)).setChecked(check);
    }

    private static void hideAvatarItem(View view) {
        view.findViewById(R.id.list_item_event_filter_avatar).setVisibility(View.GONE);
    }

    public void setCallback(Callback callback) {
        this.mCallback = (callback == null) ? Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // All
        View viewAll = CareDroidTheme.createThemedInflater(builder.getContext()).inflate(R.layout.list_item_event_filter, null);
        ((TextView) viewAll.findViewById(R.id.list_item_event_filter_name)).setText(builder.getContext().getString(R.string.event_filter_dialog_all));
        // All three rows come from the same layout; All and Needs volunteer hide the avatar, while
        // You keeps it for the session user's picture.
        hideAvatarItem(viewAll);
        if (getState().getCurrentSelection() == State.Selection.ALL) {
            checkItem(viewAll, true);
        } else {
            checkItem(viewAll, false);
        }

        // Need volunteer
        View viewNeedsVolunteer = CareDroidTheme.createThemedInflater(builder.getContext()).inflate(R.layout.list_item_event_filter, null);
        ((TextView) viewNeedsVolunteer.findViewById(R.id.list_item_event_filter_name)).setText(builder.getContext().getString(R.string.event_filter_dialog_need_volunteer));
        hideAvatarItem(viewNeedsVolunteer);
        if (getState().getCurrentSelection() == State.Selection.NEEDS_VOLUNTEER) {
            checkItem(viewNeedsVolunteer, true);
        } else {
            checkItem(viewNeedsVolunteer, false);
        }

        // You
        View viewYou = CareDroidTheme.createThemedInflater(builder.getContext()).inflate(R.layout.list_item_event_filter, null);
        ((TextView) viewYou.findViewById(R.id.list_item_event_filter_name)).setText(builder.getContext().getString(R.string.event_filter_dialog_assigned_to_you));
        AvatarCircleView avatarCircleView = (AvatarCircleView) viewYou.findViewById(R.id.list_item_event_filter_avatar);
        // Loads the session user off the main thread and sets the avatar when it finishes; the
        // dialog is returned without waiting for it.
        new YouLoader(getActivity(), avatarCircleView).execute(new Void[0]);
        if (getState().getCurrentSelection() == State.Selection.YOU) {
            checkItem(viewYou, true);
        } else {
            checkItem(viewYou, false);
        }

        if (getState().getCurrentSelection() == State.Selection.NEEDS_VOLUNTEER) {
            checkItem(viewAll, false);
            checkItem(viewYou, false);
        }

        builder.setTitle(R.string.event_filter_dialog_title);
        // An empty adapter makes the builder create a ListView; the three options are added to it
        // below as header views rather than as adapter items.
        builder.setAdapter(new ArrayAdapter<View>(getActivity(), android.R.layout.simple_list_item_1), null);
        final AlertDialog dialog = builder.create();
        // getListView is read after create(), once the builder has produced the list.
        mBelovedList = dialog.getListView();

        mBelovedList.setItemsCanFocus(false);
        mBelovedList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mBelovedList.setOnItemClickListener(this);
        // Header order fixes the click positions: All is 0, Needs volunteer is 1 and You is 2, as
        // the switch in onItemClick expects. Inserting a header between them would shift every
        // later case.
        mBelovedList.addHeaderView(viewAll, null, true);
        mBelovedList.addHeaderView(viewNeedsVolunteer, null, true);
        mBelovedList.addHeaderView(viewYou, null, true);

        // OK
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clears the check on every child currently attached to the list, then checks the tapped
        // row, so at most one visible row stays checked.
        int childCount = mBelovedList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            checkItem(mBelovedList.getChildAt(i), false);
        }
        checkItem(view, true);

        // Example: tapping Needs volunteer arrives as position 1, stores NEEDS_VOLUNTEER in the
        // State held in the arguments and calls onEventFilterNeedsVolunteerAsked. Positions past 2
        // change nothing but still dismiss the dialog.
        switch (position) {
            case 0:
                getState().setCurrentSelection(State.Selection.ALL);
                mCallback.onEventFilterAllAsked(getUserArgs());
                break;
            case 1:
                getState().setCurrentSelection(State.Selection.NEEDS_VOLUNTEER);
                mCallback.onEventFilterNeedsVolunteerAsked(getUserArgs());
                break;
            case 2:
                getState().setCurrentSelection(State.Selection.YOU);
                mCallback.onEventFilterYouAsked(getUserArgs());
                break;
            default:
                break;
        }
        // Allowing state loss avoids an exception when the tap is handled after the host has saved
        // its state.
        dismissAllowingStateLoss();
    }

    /**
     * Returns the State object held in the arguments, so setCurrentSelection changes what later
     * calls to getState on this fragment see.
     */
    private State getState() {
        return getArguments().getParcelable(KEY_ARGUMENTS);
    }


    private Bundle getUserArgs() {
        return getArguments().getBundle(KEY_USER_ARGS);
    }

    private static final class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public final void onEventFilterAllAsked(Bundle userArgs) {
            Log.w(TAG, "Fallback : onEventFilterAllAsked()");
        }

        @Override
        public final void onEventFilterYouAsked(Bundle userArgs) {
            Log.w(TAG, "Fallback : onEventFilterAsked()");
        }

        @Override
        public final void onEventFilterNeedsVolunteerAsked(Bundle userArgs) {
            Log.w(TAG, "Fallback : onEventFilterNeedsVolunteerAsked()");
        }
    }

    /**
     * Carries the filter choice; it defaults to ALL and is written to a Parcel as the enum's
     * serialized form.
     */
    public static class State implements Parcelable {

        public static enum Selection {
            ALL,
            YOU,
            NEEDS_VOLUNTEER
        }

        public static final Selection DEFAULT_SELECTION = Selection.ALL;
        /**
         * Required by Parcelable so the framework can rebuild State from the arguments Bundle.
         */
        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
            @Override
            public final State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public final State[] newArray(int size) {
                return new State[size];
            }
        };

        private Selection mCurrentSelection;

        private State() {
            mCurrentSelection = DEFAULT_SELECTION;
        }

        private State(State other) {
            mCurrentSelection = other.getCurrentSelection();
        }

        protected State(Parcel parcel) {
            // Mirrors writeToParcel: the single field is read back as a Serializable and cast to
            // Selection.
            mCurrentSelection = (Selection) parcel.readSerializable();
        }

        public static State create() {
            return new State();
        }

        /**
         * Copies another State's selection, or falls back to the ALL default when given null.
         */
        public static State create(State other) {
            return (other == null) ? create() : new State(other);
        }

        public Selection getCurrentSelection() {
            return mCurrentSelection;
        }

        public void setCurrentSelection(Selection currentSelection) {
            mCurrentSelection = currentSelection;
        }

        @Override
        public String toString() {
            return "State{" +
                    "mCurrentSelection=" + mCurrentSelection +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeSerializable(mCurrentSelection);
        }
    }

    /**
     * Fetches the session user in the background and loads their medium avatar into the view it
     * was created with.
     */
    private static class YouLoader extends AsyncViewTask {

        private final Context context;

        public YouLoader(Context context, View view) {
            super(view);
            this.context = context;
        }

        @Override
        protected Person doInBackground(Object[] params) {
            return loadSessionUser();
        }

        @Override
        protected void onPostExecute(Object data) {
            Person sessionUser = (Person) data;
            // A null result, for example after a reported failure, leaves the avatar unchanged.
            if (sessionUser != null) {
                AvatarCircleView view = (AvatarCircleView) getView();
                view.load(sessionUser.getContact().getAvatarMedium(), sessionUser.getContact().getPersonLocalId());
            }
        }

        private Person loadSessionUser() {
            Person session = null;
            try {
                session = SessionApi.getCurrentPerson(context);
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG, "Error loading session user info", e);
            }
            return session;
        }
    }

    /**
     * Receives the chosen filter; each method gets the user bundle that was passed to newInstance.
     */
    public interface Callback {

        public void onEventFilterAllAsked(Bundle userArgs);

        public void onEventFilterYouAsked(Bundle userArgs);

        public void onEventFilterNeedsVolunteerAsked(Bundle userArgs);
    }
}
