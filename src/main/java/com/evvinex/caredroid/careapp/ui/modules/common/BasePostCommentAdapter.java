/*
 * List adapter for comments that keeps its own copy of the latest loader result's data and hands
 * each row's view to a weakly held callback. swapResult replaces the copy and notifies the list.
 * getView asks the callback to bind the comment at the given position. Once the callback has been
 * garbage-collected, getView returns null.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BasePostCommentAdapter<COMMENT extends BaseCachedModel> extends BaseAdapter implements AdapterExt<COMMENT> {

  /**
   * Held weakly so that the adapter does not keep the callback alive.
   */
  private final WeakReference<ViewCallback> mViewCallbackRef;

  private List<COMMENT> mResults;

  public BasePostCommentAdapter(final Context context, final ViewCallback viewCallback) {
    mViewCallbackRef = new WeakReference<>(viewCallback);
  }

  @Override public LoaderResult<COMMENT> getResult() {
    return null;
  }

  @Override public void swapResult(final LoaderResult<COMMENT> result) {
    // The adapter's previous copy is emptied before being replaced.
    if (mResults != null) {
      mResults.clear();
    }
    if (result == null) {
      mResults = null;
      // Invalidated rather than changed, since there is no longer any data to show.
      notifyDataSetInvalidated();
    } else {
      // The adapter holds a copy of the result's list, not the list itself.
      mResults = result.data == null ? null : new ArrayList<COMMENT>((List) result.data);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    // Zero both when there is no result and when the result's data was null.
    return mResults != null ? mResults.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return position < mResults.size() ? mResults.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // The position itself serves as the id, so ids do not stay stable across swaps.
    return position;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    ViewCallback viewCallback = mViewCallbackRef.get();
    return viewCallback != null ? viewCallback.bindPostCommentView(parent, convertView, mResults.get(position)) : null;
  }

  public interface ViewCallback<COMMENT extends BaseCachedModel> {

    /**
     * Binds the comment to a row view and returns that view.
     */
    View bindPostCommentView(final ViewGroup parent, final View convertView, final COMMENT topicPost);
  }
}
