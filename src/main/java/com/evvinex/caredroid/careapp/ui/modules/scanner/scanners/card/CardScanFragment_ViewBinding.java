/*
 * Butter Knife view binding for CardScanFragment. The constructor looks up each required view in
 * the inflated layout, stores it in the fragment's package-visible fields and wires the shot
 * button to onShotButtonClicked(). unbind() reverses this by nulling those fields and detaching
 * the click listener, so any fragment code running after unbind must expect nulls. This is why the
 * coach-mark runnables check the view finder for null.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class CardScanFragment_ViewBinding<T extends CardScanFragment>
    implements Unbinder
{
    protected T target;
    /**
     * Kept only so that unbind() can remove the click listener the constructor set.
     */
    private View shotButtonView;
    
    @UiThread
    public CardScanFragment_ViewBinding(final T target, final View view) {
        this.target = target;
        target.mCameraView = Utils.findRequiredViewAsType(view, R.id.fragment_scan_card_camera, "field 'mCameraView'", CameraView.class);
        target.mIDCardScanViewFinder = Utils.findRequiredViewAsType(view, R.id.fragment_scan_card_view_finder, "field 'mIDCardScanViewFinder'", CardScanFinderView.class);
        // Looked up as a plain View because it serves both the field and the click binding.
        // findRequiredView throws IllegalStateException quoting this description if the id is
        // missing from the layout.
        View shotButton = Utils.findRequiredView(view, R.id.fragment_scan_card_control_shot_bton, "field 'mShotButton' and method 'onShotButtonClicked'");
        target.mShotButton = Utils.castView(shotButton, R.id.fragment_scan_card_control_shot_bton, "field 'mShotButton'", ImageButton.class);
        shotButtonView = shotButton;
        // The debouncing listener ignores further taps until its posted reset runs on the main
        // thread, so a fast double tap calls onShotButtonClicked() once.
        shotButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                target.onShotButtonClicked();
            }
        });
        target.mContentOverlapRoot = Utils.findRequiredView(view, R.id.fragment_scan_card_overlap_anchor, "field 'mContentOverlapRoot'");
        target.mCardTitleRoot = Utils.findRequiredView(view, R.id.fragment_scan_card_title_root, "field 'mCardTitleRoot'");
        target.mCardTitle = Utils.findRequiredViewAsType(view, R.id.fragment_scan_card_title, "field 'mCardTitle'", SpannableTextView.class);
        target.mBottomInstructionText = Utils.findRequiredViewAsType(view, R.id.fragment_scan_card_instruction_text, "field 'mBottomInstructionText'", TextView.class);
        target.mNoticePopup = Utils.findRequiredViewAsType(view, R.id.fragment_scan_card_notice_popup_text, "field 'mNoticePopup'", TextView.class);
    }
    
    @Override
    @CallSuper
    public void unbind() {
        final T target = this.target;
        // A null target means unbind() already ran, and a second call throws instead of clearing
        // fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mCameraView = null;
        target.mIDCardScanViewFinder = null;
        target.mShotButton = null;
        target.mContentOverlapRoot = null;
        target.mCardTitleRoot = null;
        target.mCardTitle = null;
        target.mBottomInstructionText = null;
        target.mNoticePopup = null;
        this.shotButtonView.setOnClickListener(null);
        this.shotButtonView = null;
        this.target = null;
    }
}
