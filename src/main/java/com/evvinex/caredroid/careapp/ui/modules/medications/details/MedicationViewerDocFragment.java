/*
 * Documentation tab for a medication. Once laid out, it clips part of its layout to a circle, and
 * on older platform levels it shifts its scroll content. onCreate casts the parent fragment to
 * ModuleCallback: a null parent becomes the fallback, and a parent of another type throws
 * ClassCastException. onCreateView sets a top margin on the scroll view according to platform
 * level. It also registers a one-shot pre-draw listener that, from KitKat on, adds a circle clip
 * matching the bounds of a placeholder view.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class MedicationViewerDocFragment extends BaseFragment {

    public static final String TAG = MedicationViewerDocFragment.class.getCanonicalName();
    @BindView (R.id.module_medication_viewer_documentation_scroll)
    ScrollView mRootScrollContent;
    @BindView (R.id.module_medication_viewer_documentation_root)
    ClipperLayout mClipperLayout;
    @BindView(R.id.module_medication_viewer_documentation_round_image_clip_region)
    View                                             mRoundClipRegionView;
    private   ModuleCallback                         mCallback   = ModuleCallback.Fallback.INSTANCE;

    /**
     * The uri is stored under the base class's KEY_FRAGMENT_URI_ARG key and is not read in this
     * class.
     */
    public static MedicationViewerDocFragment newInstance(Uri uri) {
        MedicationViewerDocFragment fragment = new MedicationViewerDocFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Before Jelly Bean, a negative top margin of avatar_jis_ultra_huge_half_size pulls the
        // content up. From Jelly Bean up to KitKat, a positive margin of avatar_ultra_huge_size
        // pushes it down. KitKat and later keep the layout's own parameters.
        if (!PlatformUtils.hasJellyBean()) {
            // These new parameters replace any that were set in the layout file.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, -(int) getResources().getDimension(R.dimen.avatar_jis_ultra_huge_half_size), 0, 0);
            mRootScrollContent.setLayoutParams(params);
        } else if (PlatformUtils.hasJellyBean() && !PlatformUtils.hasKitkat()) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, (int) getResources().getDimension(R.dimen.avatar_ultra_huge_size), 0, 0);
            mRootScrollContent.setLayoutParams(params);
        }

        // Bounds are known only after layout, so the clip is added at the first pre-draw.
        ViewUtils.addPreDrawListener(mRoundClipRegionView, new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the clip region is added only one time.
                ViewUtils.removePreDrawListener(mRoundClipRegionView, this);

                if (PlatformUtils.hasKitkat()) {
                    // Builds the circle from the placeholder view's bounds copied into a RectF,
                    // then invalidates so the next draw uses the clip.
                    mClipperLayout.addClipRegion(new ClipperLayout.CircleClip(ViewUtils.copyBoundsF(mRoundClipRegionView, new RectF())));
                    mClipperLayout.invalidate();
                }

                // Returning true lets the current frame draw.
                return true;
            }
        });

        return view;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_medication_viewer_documentation;
    }
}
