/*
 * Binds ProfileCompletionCard's view fields and its click handler to an inflated view, then
 * releases them again. The constructor looks up each required view by id and assigns it to the
 * matching card field. It also installs a ProfileCompletionCardClickListener on the card root.
 * unbind nulls those fields, removes the listener and drops the target, so the card must not touch
 * its views after unbinding.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class ProfileCompletionCard_ViewBinding<T extends ProfileCompletionCard> implements Unbinder {
  protected T target;

  /**
   * Keeps the root view so unbind can remove the click listener it was given.
   */
  private View view2131691059;

  @UiThread
  public ProfileCompletionCard_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, so the
    // layout must contain all seven views.
    target.mProfileDesc = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_desc, "field 'mProfileDesc'", SpannableTextView.class);
    target.mGender = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_gender_img, "field 'mGender'", RoundImageView.class);
    target.mFullName = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_fullname_img, "field 'mFullName'", RoundImageView.class);
    target.mYourAddress = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_your_address_img, "field 'mYourAddress'", RoundImageView.class);
    target.mYourDateOfBirth = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_your_date_of_birth_img, "field 'mYourDateOfBirth'", RoundImageView.class);
    target.mAllergies = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_allergies_img, "field 'mAllergies'", RoundImageView.class);
    target.mConditions = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_conditions_img, "field 'mConditions'", RoundImageView.class);
    view = Utils.findRequiredView(source, R.id.profile_completion_card_root, "method 'onProfileCompletionCardClickAsked'");
    view2131691059 = view;
    view.setOnClickListener(new ProfileCompletionCardClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProfileDesc = null;
    target.mGender = null;
    target.mFullName = null;
    target.mYourAddress = null;
    target.mYourDateOfBirth = null;
    target.mAllergies = null;
    target.mConditions = null;

    view2131691059.setOnClickListener(null);
    view2131691059 = null;

    this.target = null;
  }
}
