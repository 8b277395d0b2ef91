/*
 * Binds ContactMapCard's container, map frame and text view from a source hierarchy and attaches
 * debouncing listeners for map, see-more and dismiss clicks. unbind nulls those fields and
 * detaches all three listeners, and it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class ContactMapCard_ViewBinding<T extends ContactMapCard> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept here because see-more and dismiss have no field on the
   * target, so unbind can reach them no other way.
   */
  private View mapFrameView;

  private View seeMoreView;

  private View dismissView;

  @UiThread
  public ContactMapCard_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.contact_card_mapview_container, "field 'mDetailViewContainer'");
    target.mDetailViewContainer = view;
    // The map frame is both a field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.contacts_map_card_map_frame, "field 'mMapContainer' and method 'onMapClick'");
    target.mMapContainer = Utils.castView(view, R.id.contacts_map_card_map_frame, "field 'mMapContainer'", FrameLayout.class);
    mapFrameView = view;
    mapFrameView.setOnClickListener(new ContactMapCardMapClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.contact_card_text, "field 'mSuggestionsFoundTxt'");
    target.mSuggestionsFoundTxt = Utils.castView(view, R.id.contact_card_text, "field 'mSuggestionsFoundTxt'", TextView.class);
    // Only a click is bound for this id, but a missing view still makes findRequiredView throw.
    view = Utils.findRequiredView(source, R.id.contact_card_see_more, "method 'onSeeSuggestionsClick'");
    seeMoreView = view;
    seeMoreView.setOnClickListener(new ContactMapCardSeeSuggestionsClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.contact_card_dismiss, "method 'onDismissClick'");
    dismissView = view;
    dismissView.setOnClickListener(new ContactMapCardDismissClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDetailViewContainer = null;
    target.mMapContainer = null;
    target.mSuggestionsFoundTxt = null;

    // Detaching each listener drops its reference to the card, so the views no longer hold it.
    mapFrameView.setOnClickListener(null);
    mapFrameView = null;
    seeMoreView.setOnClickListener(null);
    seeMoreView = null;
    dismissView.setOnClickListener(null);
    dismissView = null;

    this.target = null;
  }
}
