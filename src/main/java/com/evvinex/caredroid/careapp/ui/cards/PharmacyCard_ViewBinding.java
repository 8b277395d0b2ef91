/*
 * Binds PharmacyCard's views and click handlers from an inflated view and later undoes the
 * binding. The image view and button container are bound as fields only. The close button calls
 * onCloseButtonClicked, and both the call-to-action button and the image container call
 * onCtaButtonClicked through debounced listeners. Each clickable view is kept in a field so that
 * unbind can remove its listener.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class PharmacyCard_ViewBinding<T extends PharmacyCard> implements Unbinder {
  protected T target;

  private View closeButtonView;
  private View ctaButtonView;
  private View imageContainerView;

  @UiThread
  public PharmacyCard_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field or method when the id is absent
    // from the inflated layout.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.card_pharmacy_image, "field 'mImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.card_pharmacy_close, "field 'mCloseButton' and method 'onCloseButtonClicked'");
    target.mCloseButton = Utils.castView(view, R.id.card_pharmacy_close, "field 'mCloseButton'", ImageButton.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_pharmacy_button, "field 'mCtaButton' and method 'onCtaButtonClicked'");
    target.mCtaButton = Utils.castView(view, R.id.card_pharmacy_button, "field 'mCtaButton'", Button.class);
    ctaButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCtaButtonClicked();
      }
    });
    target.mButtonContainer = Utils.findRequiredViewAsType(source, R.id.card_pharmacy_button_container, "field 'mButtonContainer'", ViewGroup.class);
    // The image container has no field in the card, only a listener, so this binding is the only
    // place that holds it for unbind.
    view = Utils.findRequiredView(source, R.id.card_pharmacy_image_container, "method 'onCtaButtonClicked'");
    imageContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCtaButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled last, so a second unbind throws instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImageView = null;
    target.mCloseButton = null;
    target.mCtaButton = null;
    target.mButtonContainer = null;

    // Listeners are removed so that the views no longer call into the card after unbinding.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    ctaButtonView.setOnClickListener(null);
    ctaButtonView = null;
    imageContainerView.setOnClickListener(null);
    imageContainerView = null;

    this.target = null;
  }
}
