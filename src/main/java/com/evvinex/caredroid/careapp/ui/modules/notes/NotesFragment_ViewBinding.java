/*
 * Binds NotesFragment's grid, empty-state container, quick-return layout and swipe-refresh layout
 * from a root view for the ButterKnife annotations. It also installs the grid's tap and long-press
 * listeners, which call back into the fragment. The constructor looks up each required view by id
 * and casts it to the field's type. unbind clears the same fields and listeners and can run only
 * once.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class NotesFragment_ViewBinding<T extends NotesFragment> implements Unbinder {
  protected T target;

  private View view2131690381;

  @UiThread
  public NotesFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description names every member that needs this view, for the error raised when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.module_note_list, "field 'mNotesGrid', method 'onNoteGridItemClicked', and method 'OnNoteGridItemLongClicked'");
    target.mNotesGrid = Utils.castView(view, R.id.module_note_list, "field 'mNotesGrid'", GridView.class);
    // The grid is kept here so unbind can remove the two listeners set on it.
    view2131690381 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new NotesFragmentNoteGridItemClickListener(this, target));
    ((AdapterView<?>) view).setOnItemLongClickListener(new NotesFragmentNoteGridItemLongClickListener(this, target));
    target.mNoContent = Utils.findRequiredViewAsType(source, R.id.module_note_no_content, "field 'mNoContent'", ViewGroup.class);
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_note_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_note_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: it is nulled at the end of unbind, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNotesGrid = null;
    target.mNoContent = null;
    target.mQuickReturnLayout = null;
    target.mSwipeRefreshLayout = null;

    ((AdapterView<?>) view2131690381).setOnItemClickListener(null);
    ((AdapterView<?>) view2131690381).setOnItemLongClickListener(null);
    view2131690381 = null;

    this.target = null;
  }
}
