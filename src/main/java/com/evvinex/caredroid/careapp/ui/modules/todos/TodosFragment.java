/*
 * Shows one person's to-do list as a sortable list with a selector that switches between
 * not-completed and completed items, plus an input bar for adding a to-do and an optional
 * assignee. mState holds the selector choice: getLoader reads it to pick the list query, the drag
 * controller is enabled only in the not-completed view, and it is saved and restored with the
 * instance state. New to-dos and completion toggles are saved through content().getEdit() under
 * one saver id, and the result comes back on the event bus in onStoreEvent. The assignee button's
 * text is set in two ways: directly from the volunteer and assignment flags, or from a contact
 * load that arrives later as a RestoreContentEvent. After each successful save, a Timer task runs
 * two seconds later and hands work to the UI thread.
 */
package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.TodosSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.TodosCardEmptyState;
import com.evvinex.caredroid.careapp.ui.cards.TodosNotCompletedCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithAdapter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnSelectorView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import android.support.v4.widget.SwipeRefreshLayout;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@ModuleFragment(name = "to-dos", action = "view")
public class TodosFragment extends BaseProgressCollectionFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        HelperPickerDialogFragment.Callback, ModuleCallback, TodosAdapter.Callback, QuickReturnSelectorView.Callback,
        SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Internal TAG
	 */
	public static final String TAG = TodosFragment.class.getSimpleName();

    /**
     * Both footer cards are added at this position; onLoadFinished keeps at most one of them
     * attached at a time.
     */
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    /**
     * Card ids come from Authorities.nextId(), so they differ from any other id drawn from the
     * same source.
     */
    public static final long CARD_EMPTY_STATE_ID = Authorities.nextId();
    public static final long CARD_NOTCOMPLETED_EMPTY_STATE_ID = Authorities.nextId();

    private static final int QUICK_RETURN_SELECTOR_COMPLETED_POSITION = 1;
    private static final int QUICK_RETURN_SELECTOR_NOT_COMPLETED_POSITION = 0;

	/**
	 * Bundle key States
	 */
	public static final String KEY_QUERY_STATE = Authorities.keyName(TAG, "query.state");
    
	/**
	 * Loaders Ids
	 */
	static final int HELPERS_LOADER_ID = Authorities.loaderId(TAG, "helpersLoader");
	static final int ASSIGN_PERSON_LOADER_ID = Authorities.loaderId(TAG, "assignPersonLoader");
	static final int TODOS_LIST_LOADER_ID = Authorities.loaderId(TAG, "todoListLoader");

    /**
     * Bundle key for Person reference
     */
    static final String KEY_PERSON_LOCAL_ID = Authorities.keyName(TAG, "personLocalId");

	/**
	 * Bundle key for Persons responsibility dialog
	 */
	static final String KEY_ASSIGN_CONTACT_FOR_PERSON_ID = Authorities.keyName(TAG, "assignContactPersonId");
	static final String KEY_IS_NEED_VOLUNTEER = Authorities.keyName(TAG, "isNeedVolunteer");
	static final String KEY_IS_NEED_ASSIGNEMENT = Authorities.keyName(TAG, "isNeedAssignement");

	/**
	 * Save task id
	 */
	private static final long TODO_SAVER_ID = Authorities.loaderId(TAG, "todoSaverId");

	/**
	 * ScrollContainer
	 */
	private final ListViewScrollableContainer mScrollableContainer = new ListViewScrollableContainer();

	/**
	 * Reference to states
	 */
	private State mState;

	/**
	 * Views
	 */
	@BindView(R.id.todo_sticky_view_assign) Button mTodoAssignBton;
	@BindView(R.id.todo_sticky_view_edit) ClearEditText mTodoEditTxt;
	@BindView(R.id.module_todo_list) DragSortListView mTodoList;
	@BindView(R.id.module_todo_quick_return) QuickReturnLayout mQuickReturnLayout;
	@BindView(R.id.module_todo_swipe_refresh) SwipeRefreshLayoutExt mSwipeRefreshLayout;

	/**
	 * Built in onCreateView and attached to the top of mQuickReturnLayout only while the person
	 * has at least one to-do.
	 */
	private QuickReturnSelectorView mSelectorView;

	/**
	 * Kept so refreshViewFromState can turn sorting on or off when the view switches.
	 */
	private DragSortController mDragSortController;

	/**
	 * Extra data
	 */
	private String mAssignPersonId = BaseCachedModel.INVALID_SERVER_ID;
	private boolean mIsNeedVolunteer = false;
	private boolean mIsAssignementRequired = false;

	/**
	 * Timer for the delayed task run after a todo was saved
	 */
	private Timer mTimer;

	/**
	 * Callback
	 */
	private ModuleCallback mCallback;

	/**
	 * Dialog fragment
	 */
	private HelperPickerDialogFragment mHelperPickerDialogFragment;

    /**
     * Post processor to count items and manage empty views
     */
    private TodosPostLoaderProcessor mTodosPostLoaderProcessor;

    /**
     * Starts with the fallback callback, so mCallback is never null, even before onCreate runs.
     */
    public TodosFragment() {
		super();
		mCallback = ModuleCallback.Fallback.INSTANCE;
	}

	/**
	 * The module Uri stored here is what getUri() returns later; it gives the person id and the
	 * path used for highlighting.
	 */
	public static TodosFragment newInstance(Uri moduleUri) {
		final TodosFragment todosFragment = new TodosFragment();
		final Bundle args = new Bundle();
		args.putParcelable(KEY_FRAGMENT_URI_ARG, moduleUri);
		todosFragment.setArguments(args);
		return todosFragment;
	}

	public void setCallback(ModuleCallback callback) {
		// Null falls back to ModuleCallback.Fallback.INSTANCE, so callers can forward actions
		// without a null check.
		mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Both empty-state cards are registered here but not shown yet; onLoadFinished decides
        // which one to attach to the list.
        getCardsWrapper().add(CardsWrapper.Builder.create(CARD_EMPTY_STATE_ID).inFooter().atPosition(CARD_EMPTY_STATE_POSITION).withFrontCard(TodosCardEmptyState.newInstance(getUri())));
        getCardsWrapper().add(CardsWrapper.Builder.create(CARD_NOTCOMPLETED_EMPTY_STATE_ID).inFooter().atPosition(CARD_EMPTY_STATE_POSITION).withFrontCard(TodosNotCompletedCardEmptyState.newInstance(getUri())));
    }

    /*
	 * Lifecycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new TodosAdapter(getBaseActivity(), this);
		// The parent fragment must implement ModuleCallback or this cast throws; a null parent
		// falls back through setCallback.
		setCallback((ModuleCallback)getParentFragment());
		Analytics.getInstance().trackModuleViewed("To-do", ModuleUri.isEveryone(getUri()));

        // Created here because getLoader needs it, and the list loader starts after this point.
        mTodosPostLoaderProcessor = new TodosPostLoaderProcessor(content(), getUri());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = super.onCreateView(inflater, container, savedInstanceState);

		// On a restore, the view, the assignee id and both flags come back from the bundle; a
		// missing assignee string gives null, which the TextUtils.isEmpty checks treat as empty.
		if (savedInstanceState != null) {
			mState = savedInstanceState.getParcelable(KEY_QUERY_STATE);

			mAssignPersonId = savedInstanceState.getString(KEY_ASSIGN_CONTACT_FOR_PERSON_ID);
			mIsNeedVolunteer = savedInstanceState.getBoolean(KEY_IS_NEED_VOLUNTEER);
			mIsAssignementRequired = savedInstanceState.getBoolean(KEY_IS_NEED_ASSIGNEMENT);
		} else {
			// A first creation starts in the not-completed view.
			mState = State.createDefault();
		}

        mSelectorView = new QuickReturnSelectorView(getActivity());
        // Preselects the selector entry that matches the restored or default state, so the
        // selector and the loaded query agree.
        mSelectorView.setItems(getResources().getStringArray(R.array.todos_quick_view_selector),  mState.notCompletedOnly ? QUICK_RETURN_SELECTOR_NOT_COMPLETED_POSITION : QUICK_RETURN_SELECTOR_COMPLETED_POSITION);
        mSelectorView.setCallback(this);

        // Pull-to-refresh is locked; the spinner only reflects the sync state, starting with
        // whatever SyncService reports right now.
        mSwipeRefreshLayout.setLocked(true);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

		// todo list
		final DragSortController controller = new DragSortController(mTodoList);
		mDragSortController = controller;
		// Dragging starts on touch-down, but only on the reorder handle of a row; swipe-to-remove
		// is off.
		controller.setDragHandleId(R.id.list_item_todo_reorder_bton);
		controller.setRemoveEnabled(false);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		mTodoList.setOnTouchListener(controller);
		mTodoList.setFloatViewManager(controller);
		mTodoList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mTodoList.setDragEnabled(true);
		mTodoList.setOnItemClickListener(this);
		mTodoList.setOnItemLongClickListener(this);
		mTodoList.setOnScrollListener(mQuickReturnLayout);
		// A padding header that cannot be selected sits above the first to-do.
		mTodoList.addHeaderView(createTopPaddingView(), null, false);

        getCardsWrapper().attach(mTodoList);

        mScrollableContainer.setScrollableView(mTodoList);

		// assignement state
		if (!TextUtils.isEmpty(mAssignPersonId)) {
			// Restores the assignee's display name through an async contact load, which
			// onRestoreEvent applies.
			restoreAssignPerson();
		}

		// For an empty assignee, this sets the button text from the volunteer flag.
		refreshAssignmentState();

        // Only the not-completed view can be reordered.
        controller.setSortEnabled(mState.notCompletedOnly);

		return root;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With false, nothing is restarted; the first load comes from the base class.
        refreshViewFromState(false);
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same four values that onCreateView reads back.
		outState.putParcelable(KEY_QUERY_STATE, mState);
		outState.putString(KEY_ASSIGN_CONTACT_FOR_PERSON_ID, mAssignPersonId);
		outState.putBoolean(KEY_IS_NEED_VOLUNTEER, mIsNeedVolunteer);
		outState.putBoolean(KEY_IS_NEED_ASSIGNEMENT, mIsAssignementRequired);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Tells the base class which person's sync to wait for before it treats the collection as
		// loaded.
		setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));

		// After recreation, the dialog may still be in the fragment manager; it is looked up here
		// so onResume can attach this fragment as its callback again.
		mHelperPickerDialogFragment = (HelperPickerDialogFragment)getFragmentManager().findFragmentByTag(HelperPickerDialogFragment.TAG);

		// The helpers loader is started after the base setup, using the same LoaderManager as the
		// list.
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(HELPERS_LOADER_ID, null, this);
	}

	@Override
	public void onResume() {
		// Reattaches the callback that onDestroyView cleared, so picks made in a surviving dialog
		// reach this fragment.
		if (mHelperPickerDialogFragment != null) {
			mHelperPickerDialogFragment.setCallback((HelperPickerDialogFragment.Callback)this);
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Removes the helpers loader and detaches the dialog callback before the views go away, so
		// neither touches views that no longer exist.
		getLoaderManager().destroyLoader(HELPERS_LOADER_ID);

		if (mHelperPickerDialogFragment != null) {
			mHelperPickerDialogFragment.setCallback(null);
		}

		super.onDestroyView();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		// The list loader id delegates to getLoader, which picks the query from mState; the
		// helpers id builds the share-with loader for the session user and the shown person; any
		// other id gives null.
		if (getLoaderId() == id) {
			loader = getLoader(id, args);
		} else if (HELPERS_LOADER_ID == id) {
			loader = ShareWithAdapter.createLoader(getActivity(), SessionController.getInstance().getPersonId(),
					ModuleUri.getPersonId(getUri()));
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, LoaderResult result) {
		if (getLoaderId() == loader.getId()) {
			super.onLoadFinished(loader, result);

            final Long personCount = (Long)result.getProcessedData();
            // A null count skips this branch. A count of 0 means the person has no to-dos at all,
            // so the selector is hidden and the general empty card is shown; -1 from a failed
            // count takes the else branch.
            if (result.getProcessedData() != null && personCount == 0l) {
                mQuickReturnLayout.detachQuickReturnFromTop(mSelectorView);
                getCardsWrapper().attachToView(CARD_EMPTY_STATE_ID);
                getCardsWrapper().detachFromView(CARD_NOTCOMPLETED_EMPTY_STATE_ID);
            } else {
                // Re-adds the selector only if it is not already in a parent.
                if (mSelectorView.getParent() == null) {
                    mQuickReturnLayout.attachQuickReturnToTop(mSelectorView);
                }

                // mCollectionCount is the size of the current filtered list. For example, with 3
                // to-dos that are all completed, the not-completed view gets a count of 3 and a
                // collection of 0, so the not-completed empty card is shown.
                if (mCollectionCount == 0) {
                    highlightSelectedItem((TodosAdapter)getAdapter());

                    if (mState.notCompletedOnly) {
                        getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);
                        getCardsWrapper().attachToView(CARD_NOTCOMPLETED_EMPTY_STATE_ID);
                    } else {
                        getCardsWrapper().attachToView(CARD_EMPTY_STATE_ID);
                        getCardsWrapper().detachFromView(CARD_NOTCOMPLETED_EMPTY_STATE_ID);
                    }
                } else {
                    getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);
                    getCardsWrapper().detachFromView(CARD_NOTCOMPLETED_EMPTY_STATE_ID);
                }
            }
		} else if (HELPERS_LOADER_ID == loader.getId()) {
			// The assign button is shown only when the helpers query returns at least one row; a
			// null or closed cursor, or a missing view, leaves it as it is.
			final Cursor person = (Cursor)result.data;
			if (person != null && !person.isClosed() && getView() != null) {
				if (person.getCount() == 0) {
					mTodoAssignBton.setVisibility(View.GONE);
				} else {
					mTodoAssignBton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Only the list loader is reset through the base class; a reset of the helpers loader
		// needs no cleanup here.
		if (getLoaderId() == loader.getId()) {
			super.onLoaderReset(loader);
		}
	}

    @Override
    public void onRefresh() {
        // Starts a sync for the shown person; the spinner is then driven by onSyncChanged.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[] { 5 });
    }

    @Override
    @Subscribe
    public void onSyncChanged(SyncEvent syncEvent) {
        // Sync events can arrive after the view is gone, so the view and the layout are checked
        // first.
        if (getView() != null && isAdded() && mQuickReturnLayout != null) {
            // Only non-failed events that keep their entity drive the spinner: progress 0 starts
            // it, progress other than 100 leaves it untouched. Every other event, including a
            // non-failed one at 100, stops it.
            if (!syncEvent.isFailed() && !syncEvent.isEntityGone()) {
                if (syncEvent.getProgress() == 0) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    return;
                }

                if (syncEvent.getProgress() != 100) {
                    return;
                }
            }

            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

	/**
	 * Tracking methods
	 */
	private static void trackAnalyticsAddTodo(final Todo todo) {
		try {
			final JSONObject props = new JSONObject();

			// Puts each new to-do in one of three buckets: an empty responsible id is Unassigned,
			// the session user's own id is "user", and any other id is "helper".
			if (TextUtils.isEmpty(todo.getResponsiblePersonId())) {
				props.put("To-do assignment", "Unassigned");
			} else if (todo.getResponsiblePersonId().equals(SessionController.getInstance().getPersonId())) {
				props.put("To-do assignment", "Assigned - user");
			} else {
				props.put("To-do assignment", "Assigned - helper");
			}

			Analytics.getInstance().trackModuleEvent("Item added", "To-do", props);
		} catch (final JSONException e) {
		}
	}

	/**
	 * Only a change to completed is tracked; unchecking a to-do sends no event. A JSONException
	 * drops the event silently.
	 */
	private static void trackAnalyticsTodoCompleted(final Todo todo) {
		try {
			final JSONObject props = new JSONObject();
			if (todo.isCompleted()) {
				props.put("To-do action", "Completed to-do");
				Analytics.getInstance().trackModuleEvent("Item edited", "To-do", props);
			}
		} catch (final JSONException e) {
		}
	}

	/**
	 * Public and static, so code outside this fragment can report a reorder.
	 */
	public static void trackAnalyticsTodoReordered() {
		try {
			final JSONObject props = new JSONObject();
			props.put("To-do action", "Reordered to-do");
			Analytics.getInstance().trackModuleEvent("Item edited", "To-do", props);
		} catch (final JSONException e) {
		}
	}

	/**
	 * OnClick events
	 */
	@OnClick(R.id.todo_sticky_view_send)
	public void onSendButtonClicked() {
		// Handles the send button in the sticky input bar.
		handleSendButton();
	}

	@OnClick(R.id.todo_sticky_view_assign)
	public void onAssignButtonClicked() {
		// Opens the helper picker with no extra arguments.
		showHelperChooserDialog(null);
	}

	/**
	 * TodosAdapter.Callback
	 */
	@Override
	public void onTodoCompletedInListAsked(TodosAdapter.TodoItemArgs data, boolean toggle) {
		// Offline, completion toggles are refused with an info toast instead of being saved
		// locally.
		if (UiUtils.allowNetworkEdition()) {
			final Todo objToModify = data.getTodo();
			if (objToModify != null) {
				objToModify.setIsCompleted(toggle);
				objToModify.setCompletedAt(TimeUtils.nowUtcString());
				// This uses the same saver id as new to-dos, so the save result also goes through
				// onStoreEvent, which hides the progress dialog, clears the input and assignment
				// draft, and schedules the delayed sync task.
				content().getEdit().save(TODO_SAVER_ID, Todo.class, objToModify);
				// Analytics
				trackAnalyticsTodoCompleted(objToModify);
			}
		} else {
			CareDroidToast.showTextResource(getBaseActivity(), R.string.offline_content_edition_start, CareDroidToast.Style.INFO);
		}
	}

    @Override
    protected AdapterExt getAdapter() {
        return mAdapter;
    }

    /**
	 * HelperPickerDialogFragment.Callback implementation
	 */
	@Override
	public void onHelperPickedYouAsked(String personId, Bundle arg) {
		// Clears the volunteer flag, then follows the same path as picking any helper.
		mIsNeedVolunteer = false;
        onHelperPickedAsked(personId, arg);

	}

	@Override
	public void onHelperPickedAsked(String personId, Bundle args) {
		// Picks that arrive without a view are ignored, because restoreAssignPerson and the button
		// update need the view.
		if (getView() != null) {
			mAssignPersonId = personId;
			mIsAssignementRequired = true;

        	// The button text for a chosen person arrives later through onRestoreEvent;
        	// refreshAssignmentState does not change it while an id is set.
        	restoreAssignPerson();
        	refreshAssignmentState();
		}
	}

	@Override
	public void onHelperPickedUnassignedAsked(Bundle info) {
		// Unassigned clears both flags, while needs-volunteer below sets both flags; in both cases
		// the person id is cleared.
		mAssignPersonId = Person.INVALID_SERVER_ID;
		mIsNeedVolunteer = false;
		mIsAssignementRequired = false;
		refreshAssignmentState();
	}

	@Override
	public void onHelperPickedNeedsVolunteerAsked(Bundle info) {
		mAssignPersonId = Person.INVALID_SERVER_ID;
		mIsNeedVolunteer = true;
		mIsAssignementRequired = true;
		refreshAssignmentState();
	}

    @Override
    public void onQuickReturnSelectorSelectionChanged(int selectedItem) {
        // Acts only when the choice differs from mState, so picking the current entry again does
        // not reload.
        if (selectedItem == QUICK_RETURN_SELECTOR_NOT_COMPLETED_POSITION && !mState.notCompletedOnly) {
            mState.notCompletedOnly = true;
            refreshViewFromState(true);
        } else  if (selectedItem == QUICK_RETURN_SELECTOR_COMPLETED_POSITION && mState.notCompletedOnly) {
            mState.notCompletedOnly = false;
            refreshViewFromState(true);
        }
    }

    @Override
    public void onQuickReturnSelectorItemAsked(int selectedItem) {

    }

    private void refreshViewFromState(boolean restart) {
        // Runs only when asked to restart and once the container and adapter exist.
        if (restart && getScrollableContainer() != null && mAdapter != null) {
            mAdapter = getAdapter();
            // The sort setting must match the new view before the reload; completed items are
            // never reorderable.
            mDragSortController.setSortEnabled(mState.notCompletedOnly);
            // A restart makes onCreateLoader call getLoader again, which now builds the query for
            // the other view.
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        }
    }

    /**
     *  AdapterView.OnItemClickListener implementation
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, final long id) {
        if (parent.getAdapter() != null) {
            // Reads the to-do's server id from the row cursor and asks the parent to open the edit
            // action for it.
            final Cursor todoCursor = (Cursor)parent.getAdapter().getItem(position);
            if (todoCursor != null) {
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                        .forPerson(getUri())
                        .on("to-dos")
                        .withId(todoCursor.getLong(TodosAdapter.TodosQuery.COLUMN_TODO_ID))
                        .build());
            }
        }
    }

	/**
	 * AdapterView.OnItemLongClickListener impl..
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long-press starts an action mode for the pressed to-do, built on a result Uri for that
		// id.
		if (parent.getAdapter() != null) {
			final Cursor todoCursor = (Cursor)parent.getAdapter().getItem(position);
			if (todoCursor != null) {
                startActionMode(new TodoActionMode(getActivity(), ModuleUri.performResult().forPerson(getUri()).on("to-dos").withId(todoCursor.getLong(TodosAdapter.TodosQuery.COLUMN_TODO_ID)).build(), this));
			}
		}
		// Always consumes the long-press, so a normal click does not follow it.
		return true;
	}

	/**
	 * Sync
	 * @param event
	 */
	@Subscribe
	public void onSyncTodosChanged(TodosSyncEvent event) {
		// A sync for the shown person that has no result yet allows dragging only once progress
		// reaches 100, so items are not reordered during a sync.
		if (event.getResult() == null
                && getWaitForLoadCollectionForPersonId() == event.getLocalId()
                && mTodoList != null && getView() != null) {
            mTodoList.setDragEnabled(event.getProgress() == 100);
        }

        // Forward default processing
        onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
    }

	private void refreshAssignmentState() {
		// Only the unassigned case is handled here: the text shows either the needs-volunteer
		// label or the default assign label.
		if (TextUtils.isEmpty(mAssignPersonId)) {
			if (mIsNeedVolunteer) {
				mTodoAssignBton.setText(getString(R.string.helper_picker_dialog_needs_volunteer));
			} else {
				mTodoAssignBton.setText(getString(R.string.module_todo_list_add_assign));
			}
		}
	}

    private void highlightSelectedItem(TodosAdapter adapter) {
        // The module Uri is expected to look like x/y/to-dos/<localId>. For example, segments a,
        // b, to-dos, 42 highlight the to-do with local id 42.
        final List<String> segments = getUri().getPathSegments();
        if (segments.size() == 4 && segments.get(2).equals("to-dos")) {
            adapter.setHighlightedTodoLocalId(Long.valueOf(segments.get(3)));
        }
    }

	/**
	 * Delayed task run after a todo was saved
	 */
	class SyncTodosTask extends TimerTask {
		/** The fragment this task syncs for, read by TodosFragmentSyncTodosTaskRunnable. */
		final TodosFragment fragment = TodosFragment.this;

		/**
		 * Private so that only this fragment schedules it, from onStoreEvent.
		 */
		private SyncTodosTask() {
		}

		@Override
		public void run() {
			// Runs on the Timer thread, so it checks the view and then moves work to the UI thread
			// through a runnable that reads this task's fragment.
			if (ensureView()) {
				getActivity().runOnUiThread(new TodosFragmentSyncTodosTaskRunnable(this));
			}
		}
	}

	private void handleSendButton() {
		// The input is trimmed, so a text made only of whitespace counts as empty and shows the
		// "add something" toast.
		final String todoText = mTodoEditTxt.getTrimmedText();
		if (!TextUtils.isEmpty(todoText)) {
			final Content.Edit content = content().getEdit();
			// While an earlier save with this saver id is pending, further sends are ignored,
			// which prevents duplicate to-dos from repeated taps.
			if (!content.hasSaveTask(TODO_SAVER_ID)) {
				Todo objToCreate = Todo.create(ModuleUri.getPersonId(getUri()));
				objToCreate.setIsDraft(false);
				// New to-dos get sort index -1, apart from any value given by reordering.
				objToCreate.setSortIndex(-1L);
				objToCreate.setCreatedAt(TimeUtils.nowUtcString());
				objToCreate.setDescription(todoText);
				objToCreate.setResponsiblePersonId(mAssignPersonId);
				objToCreate.setIsNeedsVolunteer(mIsNeedVolunteer);
				objToCreate.setIsAssignmentRequired(mIsAssignementRequired);

				// The dialog blocks the screen until onStoreEvent hides it.
				showProgressDialog(false, getString(R.string.saving));
				content().getEdit().save(TODO_SAVER_ID, Todo.class, objToCreate);

				// Analytics
				trackAnalyticsAddTodo(objToCreate);
				// Switches the selector to the not-completed view, the only view that includes the
				// new unfinished to-do.
				mSelectorView.setSelection(QUICK_RETURN_SELECTOR_NOT_COMPLETED_POSITION);
			}
		} else {
			CareDroidToast.showTextResource(getBaseActivity(), R.string.module_todo_list_edit_add_something, CareDroidToast.Style.INFO);
		}
	}

	private void restoreAssignPerson() {
		try {
			// Loads the Contact whose contact_for_person_id matches the chosen person; the result
			// comes back as a RestoreContentEvent under ASSIGN_PERSON_LOADER_ID.
			final QueryBuilder builder = content().getDao(Contact.class).queryBuilder();
			builder.where().eq("contact_for_person_id", mAssignPersonId);
			content().getEdit().load(ASSIGN_PERSON_LOADER_ID, Contact.class, builder, null);
		} catch (SQLException e) {
			// If the query cannot be built, the button keeps its current text.
			Log.w(TAG, "Failed to prepare query to retreive helper info.");
		}
	}

	@Subscribe
	public void onStoreEvent(StoreContentEvent event) {
		if (event.getLoaderId() == TODO_SAVER_ID) {
			hideProgressDialog();
			// A failed save, or a view that is gone, falls through to the error toast.
			if (ensureView() && event.isSuccess()) {
				// A success toast is shown only offline.
				if (!NetworkController.getInstance().isConnected()) {
					CareDroidToast.showTextResource(getActivity(), R.string.module_todo_list_save_succeed, CareDroidToast.Style.INFO);
				}
				// Clears the input and the assignment draft, so the next to-do starts unassigned.
				mAssignPersonId = BaseCachedModel.INVALID_SERVER_ID;
				mTodoEditTxt.setText("");
				mTodoAssignBton.setText(getString(R.string.module_todo_list_add_assign));
				mIsNeedVolunteer = false;
				mIsAssignementRequired = false;
				// Cancels any pending task first, so quick successive saves leave only the latest
				// task, due two seconds after the last save.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
				mTimer = new Timer();
				mTimer.schedule(new SyncTodosTask(), TimeUnit.SECONDS.toMillis(2));
			} else {
				CareDroidToast.showTextResource(getActivity(), R.string.module_todo_list_save_error, CareDroidToast.Style.ALERT);
			}
		}
	}

	@Subscribe
	public void onRestoreEvent(RestoreContentEvent event) {
		// Only a successful contact load that has content updates the button; other restore events
		// are ignored.
		if (event.getLoaderId() == ASSIGN_PERSON_LOADER_ID && CareAppException.isNull(event.getResult()) && event.getContent() != null) {
			final Contact helper = (Contact)event.getContent();
			// The name is resolved against the session user, so picking oneself can be shown
			// differently from picking another helper.
			final String helperName = Contact.resolveNameFromSession(getBaseActivity(), helper.getContactForPersonId(),
					SessionController.getInstance().getPersonId(), helper.getBestName());
			mTodoAssignBton.setText(getString(R.string.module_todo_list_assigned, helperName));
		}
	}

	@Override
	protected Loader getLoader(int id, Bundle args) {
		// Only the list id gets a loader; the not-completed or completed query is chosen from
		// mState, and both share the post-processor that counts all to-dos.
		return id == TODOS_LIST_LOADER_ID
				? mState.notCompletedOnly
						? TodosAdapter.createTodosNotCompletedLoader(getBaseActivity(), ModuleUri.getPersonId(getUri()),
								mTodosPostLoaderProcessor)
						: TodosAdapter.createTodosCompletedLoader(getBaseActivity(), ModuleUri.getPersonId(getUri()),
								mTodosPostLoaderProcessor)
				: null;
	}

	@Override
	public void onModuleActionAsked(Uri uri) {
		// Forwards actions requested by child views, such as the action mode, to the parent
		// callback.
		mCallback.onModuleActionAsked(uri);
	}

	@Override
	protected int getLoaderId() {
		return TODOS_LIST_LOADER_ID;
	}

	@Override
	protected int getContentType() {
		return 5;
	}

	@Override
	public BaseScrollableContainer getScrollableContainer() {
		return mScrollableContainer;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_module_todo;
	}

	/**
	 * Helper dialog to launch and displays all helpers
	 *
	 * @param args
	 */
	protected void showHelperChooserDialog(Bundle args) {
		// While paused, no dialog is shown, because a fragment transaction at that time could
		// fail.
		if (!isPaused()) {
			final Fragment previouslyShown = getFragmentManager().findFragmentByTag(HelperPickerDialogFragment.TAG);
			final FragmentTransaction ft = getFragmentManager().beginTransaction();
			// An earlier picker is removed in the same transaction, so only one picker exists at a
			// time.
			if (previouslyShown != null) {
				ft.remove(previouslyShown);
			}
			// The current assignee and volunteer flag are passed so the picker opens with the
			// draft's choice.
			mHelperPickerDialogFragment = HelperPickerDialogFragment.newInstance(0, ModuleUri.getPersonId(getUri()), mAssignPersonId, mIsNeedVolunteer,
					args);
			mHelperPickerDialogFragment.setCallback((HelperPickerDialogFragment.Callback)this);
			mHelperPickerDialogFragment.show(ft, HelperPickerDialogFragment.TAG);
		}
	}

    /**
     * Components
     */
    static final class State implements Parcelable {
        /**
         * True is the not-completed view; it is written to the parcel as one byte.
         */
        boolean notCompletedOnly = true;

        protected State(Parcel in) {
            // Any non-zero byte reads back as true, matching writeToParcel's 1 or 0.
            notCompletedOnly = in.readByte() != 0;
        }

        private State(boolean notCompletedOnly) {
            this.notCompletedOnly = true;
        }

        /**
         * This creator rebuilds the State from the bundle in onCreateView.
         */
        public static final Creator<State> CREATOR = new TodosFragmentStateCreator();

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (notCompletedOnly ? 1 : 0));
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * The default state is the not-completed view.
         */
        public static State createDefault() {
            return new State(true);
        }
    }

    /**
     * Runs after the list query and returns the total to-do count as the loader's processed data,
     * which onLoadFinished uses to choose the empty state.
     */
    private static class TodosPostLoaderProcessor implements LoaderResult.PostLoaderProcessor  {
        private final Uri personUri;
        private final Content content;

        protected TodosPostLoaderProcessor(Content content, Uri personUri) {
            this.content = content;
            this.personUri = personUri;
        }

        @Override
        public Object postQueryProcessor(LoaderResult loaderResult) {
            // -1 marks a failed count, and onLoadFinished treats it as non-empty.
            long personCount = -1;

            try {
                // Counts non-deleted to-dos for the person whether they are completed or not, so
                // the result does not depend on the selected view.
                personCount = content.getDao(Todo.class).queryBuilder().where().eq("person_local_id", ModuleUri.getPersonId(personUri)).and()
                        .eq("is_deleted", false).countOf();
            } catch (Exception e) { /* Ignore */ };

            // Autoboxed to Long, which matches the cast in onLoadFinished.
            return personCount;
        }
    }
}
