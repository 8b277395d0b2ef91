/*
 * Connects InviteBelovedFragment to its inflated layout. The constructor looks up four views,
 * stores three of them in the fragment's fields, and attaches listeners that forward the item
 * click and the three button clicks to the fragment's handler methods. Each view that got a
 * listener is also kept in a field here so unbind can detach it. unbind undoes all of this and may
 * run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class InviteBelovedFragment_ViewBinding<T extends InviteBelovedFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  protected T target;

  private View view2131689854;

  private View view2131689850;

  private View view2131689851;

  private View view2131689852;

  @UiThread
  public InviteBelovedFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an error naming the description string when the source layout lacks
    // the id, so every id bound here must exist in that layout.
    view = Utils.findRequiredView(source, R.id.invite_beloved_helper_listview, "field 'mHelpersList' and method 'onInviteHelperListClickAsked'");
    target.mHelpersList = Utils.castView(view, R.id.invite_beloved_helper_listview, "field 'mHelpersList'", ListView.class);
    view2131689854 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The four item-click arguments are passed through unchanged, so the fragment sees the
        // real position and row id.
        target.onInviteHelperListClickAsked(p0, p1, p2, p3);
      }
    });
    // A field binding only, with no listener, so this view gets no field of its own here.
    target.mInviteSomeoneFromEvviNexRoot = Utils.findRequiredView(source, R.id.invite_beloved_someone_from_evvinex_root, "field 'mInviteSomeoneFromEvviNexRoot'");
    view = Utils.findRequiredView(source, R.id.invite_beloved_self_care_button, "field 'mSelfCareButtonRoot' and method 'onInviteSelfCareButtonClickAsked'");
    target.mSelfCareButtonRoot = view;
    view2131689850 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been reset,
    // so a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteSelfCareButtonClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_beloved_contact_button, "method 'onInviteContactButtonClickAsked'");
    view2131689851 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteContactButtonClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_beloved_input_button, "method 'onInviteInputButtonClickAsked'");
    view2131689852 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteInputButtonClickAsked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view fields stops the retained fragment from holding on to the old
    // view hierarchy.
    target.mHelpersList = null;
    target.mInviteSomeoneFromEvviNexRoot = null;
    target.mSelfCareButtonRoot = null;

    ((AdapterView<?>) view2131689854).setOnItemClickListener(null);
    // The listeners are detached before the saved views are dropped, because each anonymous
    // listener holds a reference to the fragment.
    view2131689854 = null;
    view2131689850.setOnClickListener(null);
    view2131689850 = null;
    view2131689851.setOnClickListener(null);
    view2131689851 = null;
    view2131689852.setOnClickListener(null);
    view2131689852 = null;

    this.target = null;
  }
}
