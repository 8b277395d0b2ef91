package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.dslv.DragSortCursorAdapter;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;

public class TodosAdapter extends DragSortCursorAdapter implements CompoundButton.OnCheckedChangeListener, AdapterExt {

    public static final String TAG = TodosAdapter.class.getSimpleName();

    /**
     * Loader id passed with every sort_index update that drop writes.
     */
    private static final int TODO_UPDATER_ID = Authorities.loaderId(TAG, "todoUpdaterId");

    private final LayoutInflater mInflater;

    /**
     * Held weakly so the adapter does not keep its callback alive. A null callback is replaced by
     * Fallback.INSTANCE, which is held statically and so is never cleared. A real callback may be
     * collected, after which checkbox toggles are dropped without effect.
     */
    private final WeakReference<Callback> mCallbackRef;

    /**
     * Local _id of the row to draw highlighted on its next bind. bindView resets it to 0 after one
     * match, so the highlight shows once and not on later rebinds.
     */
    private long mHighlightedTodoLocalId;

    public TodosAdapter(final Context context, final Callback callback) {
        super(context);
        mInflater = CareDroidTheme.createThemedInflater(context);
        mCallbackRef = new WeakReference<Callback>(callback == null ? Fallback.INSTANCE : callback);
    }

    /*
     * Loaders
     */

    public static Loader createTodosNotCompletedLoader(final Context context, final long personLocalId, final LoaderResult.PostLoaderProcessor postProcessor) {
        // Open, non-deleted to-dos. Rows with sort_index -1 get created_at as their first sort
        // key, newest first, and every other row gets NULL there. Rows with a positive sort_index
        // are then ordered by it ascending. For values -1, -1, 2 and 1, the two -1 rows order by
        // creation time and the others come as 1 then 2. A sort_index of 0 gives NULL for both
        // keys.
        return new ProviderSessionCursorLoader(context, ContentContract.Persons.personTodosUri(personLocalId), TodosQuery.PROJECTION, TodosQuery.SELECTION_IS_NOT_DELETED + " AND " + TodosQuery.SELECTION_IS_NOT_COMPLETED, null,
                "CASE WHEN sort_index=-1 THEN created_at END DESC, CASE WHEN sort_index>0 THEN sort_index ELSE NULL END ASC", postProcessor);
    }

    public static Loader createTodosCompletedLoader(final Context context, final long personLocalId, final LoaderResult.PostLoaderProcessor postProcessor) {
        // Completed, non-deleted to-dos, most recently completed first; sort_index plays no part
        // in this list.
        return new ProviderSessionCursorLoader(context, ContentContract.Persons.personTodosUri(personLocalId), TodosQuery.PROJECTION, TodosQuery.SELECTION_IS_NOT_DELETED + " AND " + TodosQuery.SELECTION_IS_COMPLETED, null,
                "completed_at DESC", postProcessor);
    }

    public static void notifyTodosChanges(final Context context, long personLocalId) {
        // Notifies observers of the person's to-dos uri, the same uri both loaders query, so they
        // can reload.
        context.getContentResolver().notifyChange(ContentContract.Persons.personTodosUri(personLocalId), null);
    }

    /*
     * UI binding
     */

    public static void bindView(final View view, final Context context, final Todo todo) {
        // Content
        ((TextView) view.findViewById(R.id.list_item_todo_description)).setText(todo.getDescription());

        // Completed
        updateViewState(view, todo.isCompleted());
        ((CheckBox) view.findViewById(R.id.list_item_todo_completed)).setChecked(todo.isCompleted());

        // Responsible
        final View assignRoot = view.findViewById(R.id.list_item_todo_assign_root);
        // A lookup still running for the to-do this recycled row showed before must not fill it.
        if (assignRoot.getTag() instanceof DetailsHelperTask) {
            ((DetailsHelperTask) assignRoot.getTag()).cancel(false);
        }
        // Rows are recycled, so all three assignment views are made visible first and each branch
        // below hides only what it does not use.
        ViewUtils.setVisibilityById(view, R.id.list_item_todo_assign_root, View.VISIBLE);
        ViewUtils.setVisibilityById(view, R.id.list_item_todo_assign_txt, View.VISIBLE);
        ViewUtils.setVisibilityById(view, R.id.list_item_todo_assign_avatar, View.VISIBLE);
        // A to-do that needs a volunteer shows the needs-volunteer text instead of an avatar,
        // whether or not a responsible person is set.
        if (todo.isNeedsVolunteer()) {
            ViewUtils.setVisibilityById(view, R.id.list_item_todo_assign_avatar, View.GONE);
            ViewUtils.showNeedsVolunteerText(view, R.id.list_item_todo_assign_txt, R.string.helper_picker_dialog_needs_volunteer);
        } else if (TextUtils.isEmpty(todo.getResponsiblePersonId())) {
            // With no responsible person the text and avatar are hidden, but the assignment root
            // itself stays visible.
            ViewUtils.setVisibilityById(view, R.id.list_item_todo_assign_avatar, View.GONE);
            ViewUtils.setVisibilityById(view, R.id.list_item_todo_assign_txt, View.GONE);
        } else {
            ViewUtils.setVisibilityById(view, R.id.list_item_todo_assign_avatar, View.VISIBLE);
            // The contact lookup runs off the UI thread, and the text and avatar are filled in
            // when it completes, unless the row is bound again before then.
            assignRoot.setTag(new DetailsHelperTask(assignRoot).execute(new String[]{todo.getResponsiblePersonId()}));
        }
    }

    /**
     * Completed rows lose the reorder handle and are drawn at half opacity. Both bind and the
     * checkbox listener call this, so a toggle shows before the data reloads.
     */
    private static void updateViewState(final View view, final boolean completed) {
        view.findViewById(R.id.list_item_todo_reorder_bton).setVisibility(completed ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.list_item_todo_root).setAlpha(completed ? 0.5f : 1.0f);
    }

    public static void updateStatus(final Context context, final View view,
            final View statusView, final Cursor cursor) {
        final TextView statusTxtView = (TextView) view.findViewById(R.id.list_item_todo_status_message);
        final boolean isUnusual = IntExt.intToBoolean(cursor.getInt(TodosQuery.COLUMN_TODO_IS_NEW));
        final boolean isPendingUpdate = IntExt.intToBoolean(cursor.getInt(TodosQuery.COLUMN_TODO_IS_DIRTY));
        final String restStatusJsonData = cursor.getString(TodosQuery.COLUMN_TODO_REST_STATUS);
        RestStatus restStatus = null;
        // A null or empty rest_status leaves restStatus null, which takes the grey, no-message
        // branch below.
        if (!TextUtils.isEmpty(restStatusJsonData)) {
            restStatus = RestStatus.deserialize(restStatusJsonData);
        }
        final CareDroidTheme theme = CareDroidTheme.getInstance();
        final int errorColor = theme.getReportColor();
        final int infoColor = context.getResources().getColor(R.color.grey_500);
        if (isUnusual || isPendingUpdate) {
            statusTxtView.setVisibility(View.GONE);
            if (restStatus == null) { // Message
                statusView.setBackgroundColor(infoColor);
            } else { // Error
                statusTxtView.setVisibility(View.VISIBLE);
                statusTxtView.setText(restStatus.getErrorsAsString());
                statusView.setBackgroundColor(errorColor);
            }
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusTxtView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }
    }

    /*
     * Public API
     */

    public void setHighlightedTodoLocalId(final long todoLocalId) {
        // Takes effect only when the matching row is next bound; this method does not refresh the
        // list itself.
        mHighlightedTodoLocalId = todoLocalId;
    }

    /*
     * Overrides
     */

    @Override
    public LoaderResult getResult() {
        // Wraps whatever cursor is current, which may be null.
        return new LoaderResult<Cursor>(getCursor());
    }

    @Override
    public void swapResult(final LoaderResult result) {
        // A null result empties the adapter and invalidates the list; otherwise the new cursor's
        // rows are reported as changed.
        if (result == null) {
            swapCursor(null);
            notifyDataSetInvalidated();
        } else {
            swapCursor((Cursor) result.data);
            notifyDataSetChanged();
        }
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Uses the themed inflater; attachToRoot is false because the list attaches the row
        // itself.
        return getInflater().inflate(R.layout.list_item_todo, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // Restore todo
        final Todo todo = TodosQuery.restore(cursor);

        // Listener for checkbox
        final CheckBox completedView = (CheckBox) view.findViewById(R.id.list_item_todo_completed);
        // The listener is detached while the static bindView sets the checkbox, so restoring a
        // row's saved state does not fire onCheckedChanged as if the user had tapped it.
        completedView.setOnCheckedChangeListener(null);
        // The tag must be set before the listener is reattached, since onCheckedChanged reads the
        // to-do and row from it.
        TodoItemArgs.setTag(completedView, view, todo);

        // Binding
        TodosAdapter.bindView(view, context, todo);
        completedView.setOnCheckedChangeListener(this);

        // Status
        updateStatus(context, view, view.findViewById(R.id.list_item_todo_status), cursor);

        // Hightlight supported
        final boolean shouldHighlight = cursor.getLong(TodosQuery.COLUMN_TODO_ID) == mHighlightedTodoLocalId;
        // Example: after setHighlightedTodoLocalId(42), the row whose _id is 42 gets the
        // highlighted card and the field drops to 0. The next bind of that row then uses the plain
        // card.
        final int backgroundResourceId = shouldHighlight ? R.drawable.item_card_highlighted : R.drawable.item_card;
        view.setBackgroundResource(backgroundResourceId);
        if (shouldHighlight) {
            mHighlightedTodoLocalId = 0;
        }
    }

    /*
     * CompoundButton
     */

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // When network editing is not allowed the box is flipped back and nothing is reported.
        if (!UiUtils.allowNetworkEdition()) {
            buttonView.setChecked(!isChecked);
        } else {
            // If the callback has been collected, neither the row's look nor any caller is
            // updated.
            if (mCallbackRef.get() != null) {
                // The row is dimmed or restored at once, before the callback acts on the change.
                updateViewState(TodoItemArgs.getTag(buttonView).getItemView(), isChecked);
                mCallbackRef.get().onTodoCompletedInListAsked(TodoItemArgs.getTag(buttonView), isChecked);
            }
        }
    }

    @Override
    public void drop(int from, int to) {
        // super.drop updates the adapter's own position mapping before any sort_index is written.
        super.drop(from, to);
        // A drop back onto the same place writes nothing and is not tracked.
        if (from != to) {
            final ArrayList<Integer> positions = getCursorPositions();
            final Content content = Content.getInstance();
            try {
                for (Integer cursorPosition : positions) {
                    final int position = cursorPosition;
                    final Todo todo = TodosQuery.restore((Cursor) getItem(position));
                    final UpdateBuilder updateBuilder = content.getDao(Todo.class).updateBuilder();
                    updateBuilder.updateColumnValue("sort_index", position)
                            .where().eq("_id", todo.getLocalId());
                    Content.getInstance().getEdit().update(TODO_UPDATER_ID, Todo.class, updateBuilder.prepare());
                }
            } catch (Exception e) {
                // Any failure stops the remaining row updates and is reported, and the reorder is
                // still tracked below.
                CareDroidBugReport.reportWithException(TAG, "Error while trying to update todos sortindex", e);
            }
            TodosFragment.trackAnalyticsTodoReordered();
        }
    }

    /*
     * Private
     */

    private LayoutInflater getInflater() {
        return mInflater;
    }

    /*
     * Inner classes, interface
     */

    public static final class TodosQuery {

        /**
         * Selection fragments that the loaders join with AND; deleted rows are excluded from both
         * lists.
         */
        public static final String SELECTION_IS_NOT_DELETED = "is_deleted=0";
        public static final String SELECTION_IS_NOT_COMPLETED = "completed=0";
        public static final String SELECTION_IS_COMPLETED = "completed=1";

        /**
         * Column order here defines the indexes below. Adding or moving a column means renumbering
         * the COLUMN_ constants to match.
         */
        public static final String PROJECTION[] = {
                "_id",
                "id",
                "author_id",
                "person_id",
                "person_local_id",
                "completed_by_person_id",
                "responsible_person_id",
                "assignment_required",
                "needs_volunteer",
                "update_author_id",
                "completed",
                "completed_at",
                "description",
                "is_authored_by_system",
                "created_at",
                "updated_at",
                "is_new",
                "is_dirty",
                "rest_status",
        };

        /**
         * Indexes into PROJECTION, valid only for cursors built with it.
         */
        public static final int COLUMN_TODO_ID = 0;
        public static final int COLUMN_TODO_SERVER_ID = 1;
        public static final int COLUMN_TODO_AUTHOR_ID = 2;
        public static final int COLUMN_TODO_PERSON_ID = 3;
        public static final int COLUMN_TODO_PERSON_LOCAL_ID = 4;
        public static final int COLUMN_TODO_COMPLETED_BY_PERSON_ID = 5;
        public static final int COLUMN_TODO_RESPONSIBLE_PERSON_ID = 6;
        public static final int COLUMN_TODO_IS_ASSIGNEMENT_REQUIRED = 7;
        public static final int COLUMN_TODO_IS_NEED_VOLUNTEER = 8;
        public static final int COLUMN_TODO_UPDATE_AUTHOR_ID = 9;
        public static final int COLUMN_TODO_IS_COMPLETED = 10;
        public static final int COLUMN_TODO_COMPLETED_AT = 11;
        public static final int COLUMN_TODO_DESCRIPTION = 12;
        public static final int COLUMN_TODO_IS_AUTHORED_BY_SYSTEM = 13;
        public static final int COLUMN_TODO_CREATED_AT = 14;
        public static final int COLUMN_TODO_UPDATED_AT = 15;
        public static final int COLUMN_TODO_IS_NEW = 16;
        public static final int COLUMN_TODO_IS_DIRTY = 17;
        public static final int COLUMN_TODO_REST_STATUS = 18;

        public static Todo restore(final Cursor cursor) {
            final Todo todo = Todo.create(cursor.getString(COLUMN_TODO_SERVER_ID));
            todo.setLocalId(cursor.getLong(COLUMN_TODO_ID));
            todo.setAuthorId(cursor.getString(COLUMN_TODO_AUTHOR_ID));
            todo.setPersonId(cursor.getString(COLUMN_TODO_PERSON_ID));
            todo.setPersonLocalId(cursor.getLong(COLUMN_TODO_PERSON_LOCAL_ID));
            todo.setCompletedByPersonId(cursor.getString(COLUMN_TODO_COMPLETED_BY_PERSON_ID));
            todo.setResponsiblePersonId(cursor.getString(COLUMN_TODO_RESPONSIBLE_PERSON_ID));
            todo.setIsAssignmentRequired(IntExt.intToBoolean(cursor.getInt(COLUMN_TODO_IS_ASSIGNEMENT_REQUIRED)));
            todo.setIsNeedsVolunteer(IntExt.intToBoolean(cursor.getInt(COLUMN_TODO_IS_NEED_VOLUNTEER)));
            todo.setUpdateAuthorId(cursor.getString(COLUMN_TODO_UPDATE_AUTHOR_ID));
            todo.setIsCompleted(IntExt.intToBoolean(cursor.getInt(COLUMN_TODO_IS_COMPLETED)));
            todo.setCompletedAt(cursor.getString(COLUMN_TODO_COMPLETED_AT));
            todo.setDescription(cursor.getString(COLUMN_TODO_DESCRIPTION));
            todo.setIsAuthoredBySystem(IntExt.intToBoolean(cursor.getInt(COLUMN_TODO_IS_AUTHORED_BY_SYSTEM)));
            todo.setCreatedAt(cursor.getString(COLUMN_TODO_CREATED_AT));
            todo.setUpdatedAt(cursor.getString(COLUMN_TODO_UPDATED_AT));
            todo.setIsNew(IntExt.intToBoolean(cursor.getInt(COLUMN_TODO_IS_NEW)));
            todo.setIsDirty(IntExt.intToBoolean(cursor.getInt(COLUMN_TODO_IS_DIRTY)));
            return todo;
        }
    }

    /**
     * Used in place of a null callback; it only logs a warning.
     */
    protected static class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onTodoCompletedInListAsked(final TodoItemArgs todo, final boolean isChecked) {
            Log.w(TAG, "Fallback: onTodoCompletedInListAsked()");
        }
    }

    /**
     * Told when the user toggles a to-do's checkbox while network editing is allowed. isChecked is
     * the new state, and the args carry the to-do as it was at bind time.
     */
    public interface Callback {
        void onTodoCompletedInListAsked(TodoItemArgs todo, boolean isChecked);
    }

    /**
     * Looks up the responsible person's contact off the UI thread and fills the row's assignment
     * text and avatar from it. bindView keeps the task as the assignment root's tag so that a
     * rebind can cancel it.
     */
    private static final class DetailsHelperTask extends AsyncViewTask {

        private final static String LOG_TAG = DetailsHelperTask.class.getSimpleName();

        public DetailsHelperTask(final View view) {
            super(view);
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            // The first param is the responsible person id.
            return queryContact((String[]) params);
        }

        @Override
        protected final void onPostExecute(final Object results) {
            final Contact contact = (Contact) results;
            super.onPostExecute(contact);
            final View view = getView();
            // Nothing is filled if the view is gone, has no context, or no contact was found. The
            // text view then keeps whatever it showed before.
            if (view != null && view.getContext() != null && contact != null) {
                final TextView txtView = (TextView) view.findViewById(R.id.list_item_todo_assign_txt);
                final String responsible = Contact.resolveNameFromSession(view.getContext(), contact.getContactForPersonId(),
                        SessionController.getInstance().getPersonId(), contact.getBestName());
                txtView.setText(txtView.getResources().getString(R.string.module_todo_list_assigned, responsible));
                ((AvatarCircleView) view.findViewById(R.id.list_item_todo_assign_avatar)).load(contact.getAvatarMedium(), contact.getPersonLocalId());
            }
        }

        // Queries

        private static Contact queryContact(final String... params) {
            // Returns the first contact whose contact_for_person_id equals the given id. It
            // returns null when none matches or the query throws; a SQLException is only logged.
            Contact contact = null;
            try {
                final String contactForPersonId = params[0];
                contact = Content.getInstance().getDao(Contact.class).queryBuilder().where().eq("contact_for_person_id", contactForPersonId).queryForFirst();
            } catch (SQLException e) {
                Log.e(LOG_TAG, "Error while getting contact for helper", e);
            }
            return contact;
        }
    }

    /**
     * Stored as the checkbox tag so the shared listener can find which to-do and row a toggle came
     * from. The row is held weakly, and getItemView returns null once it is collected.
     */
    public static class TodoItemArgs {

        private final Todo mTodo;

        private final WeakReference<View> mItemView;

        private TodoItemArgs(final View view, final Todo todo) {
            mTodo = todo;
            mItemView = new WeakReference<View>(view);
        }

        /**
         * view is the checkbox that carries the tag; itemView is the row root later passed to
         * updateViewState.
         */
        public static void setTag(final View view, final View itemView, final Todo todo) {
            view.setTag(new TodoItemArgs(itemView, todo));
        }

        /**
         * Casts the tag; a tag of another type throws ClassCastException and a missing tag gives
         * null.
         */
        public static TodoItemArgs getTag(final View view) {
            return (TodoItemArgs) view.getTag();
        }

        public Todo getTodo() {
            return mTodo;
        }

        public View getItemView() {
            return mItemView.get();
        }
    }

}
