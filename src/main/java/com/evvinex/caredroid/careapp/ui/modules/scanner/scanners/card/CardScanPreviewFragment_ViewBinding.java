/*
 * Butter Knife view binding for CardScanPreviewFragment. The constructor fills the image and
 * description fields from the layout and sets debouncing click listeners on the accept and retake
 * buttons. These call onAcceptClick() and onRetakeClick() on the fragment. unbind() nulls the
 * fields, removes both listeners and clears the target, and a second call throws
 * IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class CardScanPreviewFragment_ViewBinding<T extends CardScanPreviewFragment>
    implements Unbinder
{
    /**
     * Button views are kept only so that unbind() can remove their listeners; the fragment has no
     * fields for them.
     */
    private View acceptButtonView;
    private View retakeButtonView;
    protected T target;
    
    @UiThread
    public CardScanPreviewFragment_ViewBinding(final T target, final View view) {
        this.target = target;
        target.mScanImageView = Utils.findRequiredViewAsType(view, R.id.preview_scan_view_image, "field 'mScanImageView'", ImageView.class);
        target.mImageDescription = Utils.findRequiredViewAsType(view, R.id.preview_scan_image_description, "field 'mImageDescription'", TextView.class);
        // A missing id makes findRequiredView throw IllegalStateException, quoting the method
        // named in this description.
        View acceptButton = Utils.findRequiredView(view, R.id.preview_scan_accept_btn, "method 'onAcceptClick'");
        this.acceptButtonView = acceptButton;
        // Debouncing ignores further taps until its posted reset runs, so a fast double tap on
        // either button is delivered once.
        acceptButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                target.onAcceptClick();
            }
        });
        View retakeButton = Utils.findRequiredView(view, R.id.preview_scan_retake_btn, "method 'onRetakeClick'");
        this.retakeButtonView = retakeButton;
        retakeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                target.onRetakeClick();
            }
        });
    }
    
    @Override
    @CallSuper
    public void unbind() {
        final T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mScanImageView = null;
        target.mImageDescription = null;
        this.acceptButtonView.setOnClickListener(null);
        this.acceptButtonView = null;
        this.retakeButtonView.setOnClickListener(null);
        this.retakeButtonView = null;
        this.target = null;
    }
}
