/*
 * Wires the fragment's views for Butter Knife: the constructor looks up each annotated view in the
 * inflated source, stores it in the fragment's fields and attaches the scan-area click handler,
 * and unbind clears all of it.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OrderScanCardFragment_ViewBinding<T extends OrderScanCardFragment> implements Unbinder {

    protected T target;

    private View scanContainerView;

    @UiThread
    public OrderScanCardFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // Each required lookup throws with the quoted field name when the id is missing from the
        // layout, so binding fails at once rather than leaving a null field.
        target.mTitle = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'mTitle'", TextView.class);
        target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.module_order_refill_card_scan_subtitle, "field 'mSubTitle'", TextView.class);
        target.mCardScanMode = Utils.findRequiredView(source, R.id.module_order_refill_card_scan_mode, "field 'mCardScanMode'");
        target.mCardInfoMode = Utils.findRequiredView(source, R.id.module_order_refill_card_info_mode, "field 'mCardInfoMode'");
        target.mCardFrontImg = Utils.findRequiredViewAsType(source, R.id.module_order_refill_card_info_mode_front_img, "field 'mCardFrontImg'", ImageView.class);
        target.mCardBackImg = Utils.findRequiredViewAsType(source, R.id.module_order_refill_card_info_mode_back_img, "field 'mCardBackImg'", ImageView.class);
        target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.module_order_scan_card_checkbox, "field 'mCheckBox'", CheckBox.class);
        // The scan root is both a field and the click target; it is kept in scanContainerView so
        // unbind can remove the listener. The debouncing listener suppresses rapid repeat clicks.
        View view = Utils.findRequiredView(source, R.id.module_order_refill_card_scan_root, "field 'mScanContainer' and method 'onCardScanClickAsked'");
        target.mScanContainer = view;
        scanContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCardScanClickAsked();
            }
        });
        target.mBackRoot = Utils.findRequiredView(source, R.id.module_order_refill_card_info_mode_back_root, "field 'mBackRoot'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.mTitle = null;
        target.mSubTitle = null;
        target.mCardScanMode = null;
        target.mCardInfoMode = null;
        target.mCardFrontImg = null;
        target.mCardBackImg = null;
        target.mCheckBox = null;
        target.mScanContainer = null;
        target.mBackRoot = null;

        // Removing the listener drops the view's reference to the fragment before the binding lets
        // go of it.
        scanContainerView.setOnClickListener(null);
        scanContainerView = null;

        this.target = null;
    }
}
