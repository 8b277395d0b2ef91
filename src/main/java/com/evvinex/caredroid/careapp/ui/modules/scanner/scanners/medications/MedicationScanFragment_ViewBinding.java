/*
 * Binds the medication scan fragment's views and resources in Butter Knife style. The constructor
 * finds each required view in the inflated layout by id and stores it in a field of the target
 * fragment. It then attaches the two click listeners and loads the arrow drawables with the layout
 * context's theme. unbind() undoes this: it clears the view fields, removes both listeners and
 * drops the target, so it may run at most once after construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.v4.content.res.ResourcesCompat;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;

public class MedicationScanFragment_ViewBinding<T extends MedicationScanFragment> implements Unbinder {
    protected T target;
    /**
     * Kept so unbind() can remove the shutter root's click listener even after the fragment field
     * for the same view has been nulled.
     */
    private View controlScanShutterRootView;
    /**
     * The type-instead view has no fragment field, so this reference is the only handle unbind()
     * has for detaching its listener.
     */
    private View typeInsteadView;

    @UiThread
    public MedicationScanFragment_ViewBinding(T target, View source) {
        this.target = target;

        View view;
        // Each lookup fails fast. Utils throws IllegalStateException if the id is absent, or, for
        // the AsType variants, if the view has another class. The quoted text names the field in
        // that message.
        target.mCameraView = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_camera, "field 'mCameraView'", CameraView.class);
        target.mRoot = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_root, "field 'mRoot'", FrameLayout.class);
        target.mBottleLayout = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_view, "field 'mBottleLayout'", ClipperLayout.class);
        target.mViewFinder = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_view_finder, "field 'mViewFinder'", MedicationScanFinderView.class);
        // One lookup serves both a field and a click handler, so it uses findRequiredView and then
        // castView. The raw view is kept for the listener and the cast result goes into the
        // fragment.
        view = Utils.findRequiredView(source, R.id.fragment_scan_medication_control_shutter_root, "field 'mControlScanShutterRoot' and method 'onShotButtonClickAsked'");
        target.mControlScanShutterRoot = Utils.castView(view, R.id.fragment_scan_medication_control_shutter_root, "field 'mControlScanShutterRoot'", FrameLayout.class);
        controlScanShutterRootView = view;
        view.setOnClickListener(new MedicationScanFragmentShotButtonClickListener(this, target));
        target.mShutterBtonProgress = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_control_shutter_bton_progress, "field 'mShutterBtonProgress'", ProgressBar.class);
        target.mShutterBton = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_control_shutter_bton, "field 'mShutterBton'", ImageView.class);
        target.mInstructionsDynamicRoot = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_dynamic_root, "field 'mInstructionsDynamicRoot'", FrameLayout.class);
        // Views bound with plain findRequiredView keep the View type, so any view class in the
        // layout is accepted here.
        target.mInstructionsCenterRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_center_root, "field 'mInstructionsCenterRoot'");
        target.mInstructionsCenterText = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_center_content_text, "field 'mInstructionsCenterText'", TextView.class);
        target.mInstructionsShutterRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_shutter_root, "field 'mInstructionsShutterRoot'");
        target.mInstructionsTopRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_top_root, "field 'mInstructionsTopRoot'");
        target.mInstructionsTopContentRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_top_content_root, "field 'mInstructionsTopContentRoot'");
        target.mInstructionsTopText = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_top_content_text, "field 'mInstructionsTopText'", TextView.class);
        target.mInstructionsTopAsset = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_top_content_asset, "field 'mInstructionsTopAsset'", ImageView.class);
        target.mUserControlMessage = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_contextual_control_message, "field 'mUserControlMessage'", TextView.class);
        target.mContentOverlapRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_overlap_anchor, "field 'mContentOverlapRoot'");
        view = Utils.findRequiredView(source, R.id.fragment_scan_medication_option_type_instead, "method 'onTypeInsteadButtonClicked'");
        typeInsteadView = view;
        view.setOnClickListener(new MedicationScanFragmentTypeInsteadButtonClickListener(this, target));

        // Drawables are resolved through the source view's context, so theme attributes inside
        // them follow that context's theme.
        Context context = source.getContext();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        target.mLeftArrowDrawable = ResourcesCompat.getDrawable(res, R.drawable.med_scan_arrow_left, theme);
        target.mRightArrowDrawable = ResourcesCompat.getDrawable(res, R.drawable.med_scan_arrow_right, theme);
    }

    @Override @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind() finds target already null and throws, so a double teardown shows up
        // instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fragment's view fields releases its references to the view hierarchy; the
        // two arrow drawables are not part of this reset.
        target.mCameraView = null;
        target.mRoot = null;
        target.mBottleLayout = null;
        target.mViewFinder = null;
        target.mControlScanShutterRoot = null;
        target.mShutterBtonProgress = null;
        target.mShutterBton = null;
        target.mInstructionsDynamicRoot = null;
        target.mInstructionsCenterRoot = null;
        target.mInstructionsCenterText = null;
        target.mInstructionsShutterRoot = null;
        target.mInstructionsTopRoot = null;
        target.mInstructionsTopContentRoot = null;
        target.mInstructionsTopText = null;
        target.mInstructionsTopAsset = null;
        target.mUserControlMessage = null;
        target.mContentOverlapRoot = null;

        // Listeners are removed through the stored views rather than the fragment fields, because
        // those fields were nulled above.
        controlScanShutterRootView.setOnClickListener(null);
        controlScanShutterRootView = null;
        typeInsteadView.setOnClickListener(null);
        typeInsteadView = null;

        // Cleared last, so the null check at the start of unbind() trips on any later call.
        this.target = null;
    }
}
