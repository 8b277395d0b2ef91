/*
 * Butter Knife view binding for AdherenceProgressCard. The constructor looks up the four views by
 * id and wires the container click to onLaunchMedTracking. unbind clears those fields and the
 * listener, releasing the references.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.TextProgressView;

public class AdherenceProgressCard_ViewBinding<T extends AdherenceProgressCard> implements Unbinder {
  protected T target;

  private View containerView;

  @UiThread
  public AdherenceProgressCard_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing or of the wrong type, naming the field in the
    // message.
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.adherence_card_description, "field 'mDescription'", TextView.class);
    target.mEmptyImage = Utils.findRequiredViewAsType(source, R.id.adherence_card_empty_image, "field 'mEmptyImage'", ImageView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.adherence_card_progress, "field 'mProgressView'", TextProgressView.class);
    target.mDosesMissed = Utils.findRequiredViewAsType(source, R.id.adherence_card_doses_missed, "field 'mDosesMissed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.adherence_card_container, "method 'onLaunchMedTracking'");
    containerView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has handled, so a
    // quick double tap launches the module once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLaunchMedTracking();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDescription = null;
    target.mEmptyImage = null;
    target.mProgressView = null;
    target.mDosesMissed = null;

    // The container is kept only so its listener can be removed here.
    containerView.setOnClickListener(null);
    containerView = null;

    this.target = null;
  }
}
