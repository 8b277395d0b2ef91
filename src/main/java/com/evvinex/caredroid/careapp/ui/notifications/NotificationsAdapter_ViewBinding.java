/*
 * Resolves the four color fields of NotificationsAdapter from resources against the context's
 * theme; with no view references held, unbind only drops the target.
 */
package com.evvinex.caredroid.careapp.ui.notifications;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class NotificationsAdapter_ViewBinding<T extends NotificationsAdapter> implements Unbinder {
  protected T target;

  /**
   * @deprecated Use {@link #NotificationsAdapter_ViewBinding(NotificationsAdapter, Context)} for local binds.
   */
  @Deprecated
  @UiThread
  public NotificationsAdapter_ViewBinding(T target, View source) {
    // The View form only takes the view's context and then resolves the same colors.
    this(target, source.getContext());
  }

  @UiThread
  public NotificationsAdapter_ViewBinding(T target, Context context) {
    this.target = target;

    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    // ResourcesCompat.getColor applies the theme where the platform supports themed colors and
    // ignores it otherwise.
    target.mUnreadNotificationBackgroundColor = ResourcesCompat.getColor(res, R.color.cz_notification_background_unread, theme);
    target.mReadNotificationBackgroundColor = ResourcesCompat.getColor(res, R.color.cz_notification_background_read, theme);
    target.mUnreadNotificationBodyTextColor = ResourcesCompat.getColor(res, R.color.cz_notification_body_text_unread, theme);
    target.mReadNotificationBodyTextColor = ResourcesCompat.getColor(res, R.color.cz_notification_body_text_read, theme);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;
  }
}
