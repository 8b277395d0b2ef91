package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.PushNotificationController;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

/**
 * Adapter for ciuris with the ability to edit ciuris.
 */
class DebugCiuriAdapter extends ArrayAdapter<String> {

  /**
   * Receives taps on a link row; callers pass the row position, not the link text.
   */
  public static interface Callbacks {

    /**
     * No-op implementation for callers that need a non-null Callbacks.
     */
    public Callbacks FALLBACK = new Callbacks() {
      @Override
      public final void onLinkClicked(int position) {
      }
    };

    public void onLinkClicked(int position);
  }

  private final List<String> links;

  /**
   * Held weakly so the adapter does not keep the fragment alive; a cleared reference makes link
   * taps do nothing.
   */
  WeakReference<Callbacks> callbacks;

  Person person;


  /**
   * Init.
   *
   * @param context The current context.
   * @param resource The resource ID for a layout file containing a TextView to use when
   * instantiating views.
   * @param textViewResourceId The id of the TextView within the layout resource to be populated
   * @param objects The objects to represent in the ListView.
   */
  public DebugCiuriAdapter(Context context, int resource, int textViewResourceId, List<String> objects, Callbacks callbacks) {
    // The resource and textViewResourceId arguments are ignored; the ciuri row layout and link
    // TextView are always used.
    super(context, R.layout.list_item_debug_ciuri, R.id.debug_ciuri_link, objects);
    // Kept so setLink and getView work on the same list the ArrayAdapter displays; clear and
    // addAll on the adapter change this list too.
    this.links = objects;
    person = null;
    this.callbacks = new WeakReference<Callbacks>(callbacks);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View v = super.getView(position, convertView, parent);
    final TextView ciUri = (TextView) v.findViewById(R.id.debug_ciuri_link);
    Button showNotification = (Button) v.findViewById(R.id.debug_ciuri_notification);


    // Links with a "people" segment can carry a person id, so only they offer the in-app
    // notification button.
    final String link = links.get(position);
    if (link.contains("people")) {
      showNotification.setVisibility(View.VISIBLE);
    } else {
      showNotification.setVisibility(View.INVISIBLE);
    }
    // A "*" means a wildcard segment could not be filled with a real id, so the row is colored as
    // a report.
    if (link.contains("*")) {
      ciUri.setTextColor(CareDroidTheme.getInstance().getReportColor());
    } else {
      ciUri
          .setTextColor(CareDroidTheme.getInstance().getPrimaryColor());
    }
    ciUri.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v1) {
        if (callbacks.get() != null) {
          callbacks.get().onLinkClicked(position);
        }
      }
    });
    showNotification.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v1) {
        // Nothing happens until setPerson has been called with a loaded person.
        if (person != null) {
          Uri uri = Uri.parse(link);
          // Segment 2 of the link is used as the notification id; an empty segment skips creating
          // one.
          String notifId = ModuleCiUri.getSegment(uri, 2);
          if (!TextUtils.isEmpty(notifId)) {
            // The link's default scheme is replaced by "/" so the stored notification holds a path
            // rather than a full ciuri.
            Notification notification = Notification.create("", DateUtils.formatUtcIsoTime(System.currentTimeMillis()), "Test <strong>CIURL</strong>: " + link, notifId, link.replace(ModuleCiUri.defaultScheme().toString(), "/"), "0xFFFF", 2, "Push html", "push text");
            try {
              Content ctn = Content.getInstance();
              ctn.getDao(
                  Notification.class).create(notification);
              // Listeners are told after the insert so the new test notification shows up.
              PushNotificationController.getInstance().notifyNotificationsChanged();
            } catch (SQLException e) {
              // Do nothing as this sql problem should not happen in that case.
            }
          }
        }
      }
    });
    return v;
  }

  /**
   * Set the link at given position.
   *
   * @param position The position where to set the link.
   * @param value The new value.
   */
  public final void setLink(int position, String value) {
    // Replaces the entry in place; position must be within the list or List.set throws.
    links.set(position, value);
    notifyDataSetChanged();
  }

  public final void setPerson(Person person) {
    this.person = person;
  }
}
