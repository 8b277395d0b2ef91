/*
 * Binds the rows of the uploads list and provides the query pieces that the list and
 * UploadViewerFragment share. UploadQuery holds the column projection, the matching index
 * constants and restore, which builds an Upload from the current cursor row. The static methods
 * create one loader for a person's non-deleted uploads and another for a single upload, and
 * notifyPersonUploadsChanged makes the first reload. bindView fills each row and tags its info
 * button with UploadItemArgs. onClick reads that tag back and asks the weakly held callback to
 * open the viewer.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * The adapter itself is the click listener for every row's info area and info button.
 */
class UploadsAdapter extends BaseCursorAdapter implements View.OnClickListener {

    private static final String TAG = UploadsAdapter.class.getSimpleName();

    public static final class UploadQuery {

        /**
         * Only the person list loader uses this raw SQL selection. The single-upload loader passes
         * no selection.
         */
        public static final String SELECTION_IS_NOT_DELETED = "uploads.is_deleted=0";

        /**
         * The order here must match the COLUMN_ constants below. For example, "body" is entry 5,
         * which is COLUMN_UPLOAD_BODY, so reordering entries without updating the indices would
         * misread columns.
         */
        public static final String[] PROJECTION = {
                "_id",
                "id",
                "person_id",
                "author_id",
                "person_local_id",
                "body",
                "upload_file_name",
                "upload_file_type",
                "upload_local_file_path",
                "locked",
                "is_authored_by_system",
                "update_author_id",
                "created_at",
                "updated_at",
                "is_new",
                "is_dirty",
                "rest_status",
                "rest_processing",
        };

        public static final int COLUMN_UPLOAD_LOCAL_ID = 0;
        public static final int COLUMN_UPLOAD_SERVER_ID = 1;
        public static final int COLUMN_UPLOAD_PERSON_ID = 2;
        public static final int COLUMN_UPLOAD_AUTHOR_ID = 3;
        public static final int COLUMN_UPLOAD_PERSON_LOCAL_ID = 4;
        public static final int COLUMN_UPLOAD_BODY = 5;
        public static final int COLUMN_UPLOAD_FILE_NAME = 6;
        public static final int COLUMN_UPLOAD_FILE_TYPE = 7;
        public static final int COLUMN_UPLOAD_LOCAL_FILE_PATH = 8;
        public static final int COLUMN_UPLOAD_IS_LOCKED = 9;
        public static final int COLUMN_UPLOAD_IS_AUTHORED_BY_SYSTEM = 10;
        public static final int COLUMN_UPLOAD_UPDATE_AUTHOR_ID = 11;
        public static final int COLUMN_UPLOAD_CREATED_AT = 12;
        public static final int COLUMN_UPLOAD_UPDATED_AT = 13;
        public static final int COLUMN_UPLOAD_NEW = 14;
        public static final int COLUMN_UPLOAD_DIRTY = 15;
        public static final int COLUMN_UPLOAD_REST_STATUS = 16;

        /**
         * Expects a cursor already positioned on a row with PROJECTION's columns. Integer flag
         * columns become booleans through IntExt.intToBoolean. rest_status is not read here;
         * bindView reads it separately.
         */
        public static Upload restore(Cursor cursor) {
            // The server id from column 1 seeds the object, and every other field is set
            // afterwards from its own column.
            final Upload upload = Upload.create(cursor.getString(COLUMN_UPLOAD_SERVER_ID));

            upload.setLocalId(cursor.getLong(COLUMN_UPLOAD_LOCAL_ID));
            upload.setPersonId(cursor.getString(COLUMN_UPLOAD_PERSON_ID));
            upload.setAuthorId(cursor.getString(COLUMN_UPLOAD_AUTHOR_ID));
            upload.setPersonLocalId(cursor.getLong(COLUMN_UPLOAD_PERSON_LOCAL_ID));
            upload.setBody(cursor.getString(COLUMN_UPLOAD_BODY));
            upload.setUploadFileName(cursor.getString(COLUMN_UPLOAD_FILE_NAME));
            upload.setUploadFileType(cursor.getString(COLUMN_UPLOAD_FILE_TYPE));
            upload.setUploadLocalFilePath(cursor.getString(COLUMN_UPLOAD_LOCAL_FILE_PATH));
            upload.setIsLocked(IntExt.intToBoolean(cursor.getInt(COLUMN_UPLOAD_IS_LOCKED)));
            upload.setIsAuthoredBySystem(IntExt.intToBoolean(cursor.getInt(COLUMN_UPLOAD_IS_AUTHORED_BY_SYSTEM)));
            upload.setUpdateAuthorId(cursor.getString(COLUMN_UPLOAD_UPDATE_AUTHOR_ID));
            upload.setCreatedAt(cursor.getString(COLUMN_UPLOAD_CREATED_AT));
            upload.setUpdatedAt(cursor.getString(COLUMN_UPLOAD_UPDATED_AT));
            upload.setIsNew(IntExt.intToBoolean(cursor.getInt(COLUMN_UPLOAD_NEW)));
            upload.setIsDirty(IntExt.intToBoolean(cursor.getInt(COLUMN_UPLOAD_DIRTY)));

            return upload;
        }
    }


    /**
     * Attached as the info button's tag so a click can find the row's upload without touching the
     * cursor.
     */
    public static class UploadItemArgs {

        private final Upload mUpload;

        /**
         * Held weakly, so the tag does not keep a row view alive, and getItemView can return null.
         */
        private final WeakReference<View> mItemView;

        public static void setTag(View pActionButton, View pItemView, Upload pUpload) {
            pActionButton.setTag(new UploadItemArgs(pItemView, pUpload));
        }

        public static UploadItemArgs getTag(View pActionButton) {
            return (UploadItemArgs) pActionButton.getTag();
        }

        private UploadItemArgs(View pItemView, Upload pUpload) {
            mUpload = pUpload;
            mItemView = new WeakReference<>(pItemView);
        }

        public Upload getUpload() {
            return mUpload;
        }

        public View getItemView() {
            return mItemView.get();
        }
    }


    /**
     * Weak, so once the callback has been collected, clicks are silently ignored.
     */
    private WeakReference<ModuleCallback> callbackRef;

    /**
     * A person's uploads from the person uploads URI, deleted rows excluded, most recently updated
     * first.
     */
    public static Loader createPersonUploadsLoader(Context context, long personId) {
        return new ProviderSessionCursorLoader(context, ContentContract.Persons.personUploadsUri(personId),
                UploadQuery.PROJECTION, UploadQuery.SELECTION_IS_NOT_DELETED, null,
                "updated_at DESC");
    }

    /**
     * The same URI the list loader queries, so its loaders reload after this call. The viewer
     * calls it after a save.
     */
    public static void notifyPersonUploadsChanged(Context context, long personLocalId) {
        context.getContentResolver().notifyChange(ContentContract.Persons.personUploadsUri(personLocalId), null);
    }

    /**
     * One row addressed by local upload id, with no selection or sort order.
     */
    public static Loader createUploadsLoader(Context context, long id) {
        return new ProviderSessionCursorLoader(context, ContentContract.Uploads.buildUploadUri(id), UploadQuery.PROJECTION,
                null, null, null);
    }

    public UploadsAdapter(Context context, ModuleCallback callback) {
        super(context);

        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = getInflater().inflate(R.layout.list_item_upload, parent, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A full Upload is rebuilt for every bound row, and the same object later becomes the
        // button's tag.
        final Upload upload = UploadQuery.restore(cursor);
        final String description = !TextUtils.isEmpty(upload.getBody()) ? upload.getBody()
                : context.getString(R.string.module_upload_list_item_no_description);
        final String fileName = upload.getUploadFileName();
        final String lowerFileName = fileName.toLowerCase();

        // Example: body empty and "scan.pdf" gives the file name as heading and the placeholder as
        // body. Body empty and "Photo.JPG" gives the placeholder as heading and the file name as
        // body, because the check uses the lower-cased name.
        if (!TextUtils.isEmpty(upload.getBody()) || lowerFileName.endsWith(".jpg") || lowerFileName.endsWith(".png")) {
            ViewUtils.setTextById(view, R.id.list_item_upload_heading, description);
            ViewUtils.setTextById(view, R.id.list_item_upload_body, fileName);
        } else {
            ViewUtils.setTextById(view, R.id.list_item_upload_heading, fileName);
            ViewUtils.setTextById(view, R.id.list_item_upload_body, description);
        }

        final View infoRoot = view.findViewById(R.id.list_item_upload_info_root);
        infoRoot.setOnClickListener(this);
        final ImageButton infoButton = (ImageButton) view.findViewById(R.id.list_item_upload_info_button);
        infoButton.setOnClickListener(this);
        // A focusable child in a list row would take the touch away from the row itself.
        infoButton.setFocusable(false);
        // A locked upload gets the lock icon and a disabled button. onClick checks isLocked as
        // well.
        if (upload.isLocked()) {
            final int lockDrawableRes = R.drawable.ic_item_locked;
            infoButton.setImageResource(lockDrawableRes);
            infoButton.setEnabled(false);
        } else {
            infoButton.setImageResource(R.drawable.ic_item_info);
            infoButton.setEnabled(true);
        }
        // Rewritten on every bind, so a recycled row view always carries the upload it currently
        // shows.
        UploadItemArgs.setTag(infoButton, view, upload);

        final View status = view.findViewById(R.id.list_item_upload_status);
        // The flags are read from the cursor again, and rest_status only here, to decide the
        // status marker.
        final boolean isNew = IntExt.intToBoolean(cursor.getInt(UploadQuery.COLUMN_UPLOAD_NEW));
        final boolean isDirty = IntExt.intToBoolean(cursor.getInt(UploadQuery.COLUMN_UPLOAD_DIRTY));
        final String rawRestStatus = cursor.getString(UploadQuery.COLUMN_UPLOAD_REST_STATUS);
        final RestStatus restStatus;
        // A null or empty rest_status string leaves restStatus null.
        if (!TextUtils.isEmpty(rawRestStatus)) {
            restStatus = RestStatus.deserialize(rawRestStatus);
        } else {
            restStatus = null;
        }

        final int reportColor = CareDroidTheme.getInstance().getReportColor();
        final int defaultColor = context.getResources().getColor(R.color.grey_500);

        // The marker shows only for new or dirty rows: grey when no rest status is stored, the
        // theme's report color when one is. Rows that are neither new nor dirty hide it.
        if (isNew || isDirty) {
            if (restStatus == null) {
                status.setBackgroundColor(defaultColor);
            } else {
                status.setBackgroundColor(reportColor);
            }

            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Views without an UploadItemArgs tag produce null here and are ignored.
        final UploadItemArgs args = UploadItemArgs.getTag(view);
        if (args != null && args.getUpload() != null) {
            // Get the upload item
            final Upload upload = args.getUpload();
            if (!upload.isLocked()) {
                // If item is not locked, perform the action
                if (callbackRef.get() != null) {
                    // Builds the viewer URI for the "files" module with the person's local id and
                    // the upload's local id, which UploadViewerFragment then loads by entity id.
                    final Uri uri = ModuleUri.performActionViewer().forPerson(upload.getPersonLocalId()).on("files")
                            .withId(upload.getLocalId()).build();
                    callbackRef.get().onModuleActionAsked(uri);
                }
            }
        }
    }
}
