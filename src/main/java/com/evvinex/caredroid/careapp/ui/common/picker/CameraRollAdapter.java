/*
 * Feeds a RecyclerView with two fixed rows followed by one row per image file found under the
 * given directories, newest first. Positions present as keys in mConstantViews (0 and 1) are
 * constant rows, and every later position maps to mFiles at the position minus the map size.
 * Binding stores the holder, and for file rows the File, as tags on the row view and makes the
 * adapter the click listener of every row. onClick then recovers both tags and forwards them to
 * the listener kept behind a WeakReference.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.FileUtilsExt;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CameraRollAdapter extends RecyclerView.Adapter<CameraRollAdapter.CameraRollItem> implements View.OnClickListener {

    private static final String TAG = CameraRollAdapter.class.getCanonicalName();

    // ====================================================================================================
    //      ITEM TYPE
    // ====================================================================================================

    public static final int ITEM_CAMERA_PICK    = 1;
    public static final int ITEM_PHOTO_PICK     = 2;

    // ====================================================================================================
    //      VIEW TYPE
    // ====================================================================================================

    public static final int VIEW_TYPE_CONSTANT  = 1;
    public static final int VIEW_TYPE_FILE      = 2;

    // ====================================================================================================
    //      ATTRIBUTES
    // ====================================================================================================

    private final HashMap<Integer, PairCompat<Integer, Integer>> mConstantViews;

    private final List<File> mFiles;

    private final DisplayMetrics mMetrics;

    private final LayoutInflater mInflater;

    private final int mImageSize;

    private WeakReference<OnItemClickListener> mOnItemClickListener;

    // ====================================================================================================
    //      CONSTRUCTOR
    // ====================================================================================================

    public CameraRollAdapter(final Context context, final File... files) {
        mConstantViews = new HashMap<Integer, PairCompat<Integer, Integer>>();
        // Keys are adapter positions, and the pair's first value becomes the holder's sub type
        // when the row is bound. Position 0 therefore gets 1 and position 1 gets 2, which the
        // click receiver compares with ITEM_CAMERA_PICK and ITEM_PHOTO_PICK.
        mConstantViews.put(0, new PairCompat<Integer, Integer>(VIEW_TYPE_CONSTANT, R.drawable.content_camera));
        mConstantViews.put(1, new PairCompat<Integer, Integer>(VIEW_TYPE_FILE, R.drawable.content_camera));

        mMetrics = context.getResources().getDisplayMetrics();
        mImageSize = (int) (100 * mMetrics.density);

        mInflater = CareDroidTheme.createThemedInflater(context);

        mFiles = new LinkedList<File>();
        // A null array leaves the list empty, so only the two constant rows are shown.
        if (files != null) {
            for (final File file : files) {
                // Every root is passed to FileUtilsExt.collectFiles along with mFiles, the one
                // list all roots share.
                FileUtilsExt.collectFiles(file, mFiles, ".");
            }

            Collections.sort(mFiles, new Comparator<File>() {
                @Override
                public int compare(final File lhs, final File rhs) {
                    // Comparing rhs to lhs reverses the usual order, so newer files come first:
                    // lhs modified at 100 and rhs at 200 gives a positive result, which places lhs
                    // after rhs.
                    return Long.valueOf(rhs.lastModified()).compareTo(lhs.lastModified());
                }
            });
        }
    }

    // ====================================================================================================
    //      CALLBACK
    // ====================================================================================================

    public void setOnItemClickListener(final OnItemClickListener pOnItemClickListener) {
        // Only a weak reference is held, so the adapter does not keep the listener alive; once the
        // listener has been collected, clicks are dropped.
        mOnItemClickListener = new WeakReference<OnItemClickListener>(pOnItemClickListener);
    }

    // ====================================================================================================
    //      VIEW HOLDER
    // ====================================================================================================

    @Override
    public CameraRollItem onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Both row kinds share one layout; the view type is stored in the holder so binding and
        // clicking can tell them apart.
        return new CameraRollItem(
                mInflater.inflate(R.layout.list_item_camera_roll, parent, false),
                viewType
        );
    }

    @Override
    public void onBindViewHolder(final CameraRollItem holder, final int position) {
        if (holder.mViewType == VIEW_TYPE_FILE) {
            // ADAPT POSITION TO TAKE CONSTANT ITEM INTO ACCOUNT
            final File item = mFiles.get(position - mConstantViews.size());
            // fit resizes the image to the view's measured size and centerCrop fills that size,
            // cropping the excess, so each grid cell is covered.
            CareDroidPicasso.load(item.getAbsolutePath())
                            .fit()
                            .centerCrop()
                            .into(holder.mImageView);
            // RecyclerView only reuses a holder for rows of the same view type, so this file tag
            // never ends up on a constant row, and onClick relies on that.
            holder.itemView.setTag(R.id.list_item_value, item);
        }
        else if (holder.mViewType == VIEW_TYPE_CONSTANT) {
            // FETCH SUBTYPE FROM CONSTANT VIEW TYPES
            holder.mSubType = mConstantViews.get(position).first;
        }
        // onClick reads this holder tag back; a row without it is ignored there.
        holder.itemView.setTag(R.id.list_item_holder, holder);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemViewType(final int position) {
        // Only positions 0 and 1 are keys, so every other position is a file row.
        return mConstantViews.containsKey(position) ? VIEW_TYPE_CONSTANT : VIEW_TYPE_FILE;
    }

    @Override
    public int getItemCount() {
        // Ten files give twelve rows, the first two of them constant.
        return mFiles.size() + mConstantViews.size();
    }

    // ====================================================================================================
    //      CALLBACK
    // ====================================================================================================

    @Override
    public void onClick(final View button) {
        // The listener is looked up at click time; a collected listener yields null and the click
        // does nothing.
        final OnItemClickListener callback = mOnItemClickListener.get();
        if (callback != null) {
            final CameraRollItem holder = (CameraRollItem) button.getTag(R.id.list_item_holder);
            if (holder != null) {
                // Only file rows carry a file tag, so constant rows reach the callback with a null
                // file and are told apart by the holder's sub type.
                final File file = (File) button.getTag(R.id.list_item_value);
                if (file != null || holder.mViewType == VIEW_TYPE_CONSTANT) {
                    callback.onItemClick(holder, file);
                }
            }
        }
    }

    // ====================================================================================================
    //      VIEW HOLDER OBJECT
    // ====================================================================================================

    /**
     * adapter item holder
     */
    public static final class CameraRollItem extends RecyclerView.ViewHolder {

        public int              mViewType;
        /**
         * Set only when a constant row is bound; holders of file rows keep the default 0.
         */
        public int              mSubType;
        public ImageView        mImageView;

        public CameraRollItem(final View view, final int viewType) {
            super(view);
            mViewType = viewType;
            mImageView = (ImageView) ViewUtils.findView(view, R.id.list_item_camera_roll_img);
        }
    }

    // ====================================================================================================
    //      CALLBACK
    // ====================================================================================================

    public interface OnItemClickListener {

        /**
         * Receives the bound holder; file is non-null only for file rows.
         */
        void onItemClick(CameraRollItem item, File file);
    }
}
