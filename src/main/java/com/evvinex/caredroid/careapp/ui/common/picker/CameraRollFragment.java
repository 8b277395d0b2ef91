/*
 * Shows a three-column grid of images from the public DCIM and Pictures directories, with two
 * constant rows at the top, and turns taps into calls on a Callback. The adapter is rebuilt, and
 * the directories rescanned, each time the view is created. Clicks come back to this fragment,
 * which maps the first constant row to the camera picker, the second to the gallery picker and
 * file rows to a selected photo. The list starts locked, and a parent can unlock it with
 * lockScroll and ask canScroll. Both callback fields start as no-op Fallback instances, and the
 * setters put the fallback back for null, so they are never null.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.view.ExtRecyclerView;

import java.io.File;

public class CameraRollFragment extends BaseFragment implements CameraRollAdapter.OnItemClickListener {

    public static final String TAG = CameraRollFragment.class.getCanonicalName();

    // ====================================================================================================
    //      VIEWS
    // ====================================================================================================

    @BindView(R.id.camera_roll_list_view) ExtRecyclerView mCameraRollList;

    // ====================================================================================================
    //      ATTRIBUTES
    // ====================================================================================================

    private Callback mPhotoCallback = Callback.Fallback.INSTANCE;

    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    private CameraRollAdapter mCameraRollAdapter;

    // ====================================================================================================
    //      FACTORY
    // ====================================================================================================

    public static CameraRollFragment newInstance(final Uri uri) {
        final CameraRollFragment fragment = new CameraRollFragment();
        final Bundle bundle = new Bundle();
        // The uri is kept in the arguments under the BaseFragment key so it goes along when the
        // fragment state is saved and restored.
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);
        // A retained instance keeps its fields across configuration changes, so onCreate does not
        // run again then, while onCreateView does.
        fragment.setRetainInstance(true);
        return fragment;
    }

    // ====================================================================================================
    //      CALLBACKS
    // ====================================================================================================

    public void setCallback(final ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    public void setCameraRollCallback(final Callback callback) {
        mPhotoCallback = callback == null ? Callback.Fallback.INSTANCE : callback;
    }

    // ====================================================================================================
    //      LOCK
    // ====================================================================================================

    public void lockScroll(final boolean lock) {
        // Does nothing unless ensureView() returns true and the list is bound, so calls made
        // before the view exists, or after the binding has cleared the field, are ignored.
        if (ensureView() && mCameraRollList != null) {
            mCameraRollList.setLocked(lock);
        }
    }

    // ====================================================================================================
    //      SCROLL
    // ====================================================================================================

    public boolean canScroll(final int direction) {
        // Direction follows canScrollVertically: negative checks upward and positive downward;
        // without a bound list the answer is false.
        return ensureView() && mCameraRollList != null && mCameraRollList.canScrollVertically(direction);
    }

    public void smoothScrollTo(final int position) {
        if (ensureView() && mCameraRollList != null) {
            mCameraRollList.smoothScrollToPosition(0);
        }

    }

    // ====================================================================================================
    //      LIFECYCLE
    // ====================================================================================================

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback or the cast throws; with no parent
        // fragment, the setter falls back to the no-op instance.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup root, @Nullable final Bundle savedInstanceState) {
        // mCameraRollList is used right after this returns, so the base call must already have
        // inflated getLayoutId() and bound the views.
        final View view = super.onCreateView(inflater, root, savedInstanceState);

        // Changes to the adapter's content do not alter the list's own size, so RecyclerView can
        // skip resizing itself on them.
        mCameraRollList.setHasFixedSize(true);
        mCameraRollList.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // The adapter scans both directories in its constructor, so that work runs on the thread
        // that creates the view.
        mCameraRollAdapter = new CameraRollAdapter(
                getActivity(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        );
        // The adapter keeps this fragment only through a weak reference, so clicks stop reaching
        // it once the fragment is collected.
        mCameraRollAdapter.setOnItemClickListener(this);

        mCameraRollList.setAdapter(mCameraRollAdapter);
        // The list starts locked, and lockScroll(false) is the way to release it.
        mCameraRollList.setLocked(true);
        return view;
    }

    // ====================================================================================================
    //      VIEW
    // ====================================================================================================

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_camera_roll;
    }

    // ====================================================================================================
    //      CALLBACKS
    // ====================================================================================================

    @Override
    public void onItemClick(final CameraRollAdapter.CameraRollItem item, final File file) {
        // Constant rows arrive with a null file and are told apart by their sub type.
        switch (item.mViewType) {
            case CameraRollAdapter.VIEW_TYPE_CONSTANT: {
                // Position 0 binds sub type 1, equal to ITEM_CAMERA_PICK, and position 1 binds 2,
                // equal to ITEM_PHOTO_PICK.
                if (item.mSubType == CameraRollAdapter.ITEM_CAMERA_PICK) {
                    mPhotoCallback.onCameraPickerAsked();
                }
                else if (item.mSubType == CameraRollAdapter.ITEM_PHOTO_PICK) {
                    mPhotoCallback.onGalleryPickerAsked();
                }
                break;
            }
            case CameraRollAdapter.VIEW_TYPE_FILE: {
                // Only file rows reach here, and they are only forwarded when their file tag is
                // set, so file is never null.
                mPhotoCallback.onCameraRollPhotoSelected(file);
                break;
            }
        }
    }

    // ====================================================================================================
    //      CALLBACK HOLDER
    // ====================================================================================================

    public interface Callback {

        void onCameraPickerAsked();

        void onGalleryPickerAsked();

        void onCameraRollPhotoSelected(File photo);

        /**
         * Shared no-op implementation used whenever no real callback is set, so calls through
         * mPhotoCallback need no null checks.
         */
        class Fallback implements Callback {

            public static final Callback INSTANCE = new Callback.Fallback();

            @Override
            public void onCameraPickerAsked() {

            }

            @Override
            public void onGalleryPickerAsked() {

            }

            @Override
            public void onCameraRollPhotoSelected(final File photo) {

            }
        }
    }
}
