/*
 * Lists one generated deep link for each URI returned by the modules provider's resolver matcher,
 * and lets the user open a link, post it as a system notification, or edit it. When the people
 * segment has loaded, onSegmentPeopleLoaded gives the person to the adapter and queues
 * SetupCiurisTask on the content edit queue under the SETUP_CIURIS loader id. The task fills its
 * own ciuris list, and onSetupTaskComplete copies that list into the adapter when the matching
 * ContentOperationEvent arrives. Row taps and list item clicks both end in onLinkClicked, whose
 * outcome depends on the edit-mode flag and the notification checkbox.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A simple ui fragment showing ciuris list.
 */
@ModuleFragment(action = "edit", name = "debug_ciuri")
public class DebugCiuriFragment extends BaseFragment implements DebugCiuriAdapter.Callbacks {

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // CONSTANTS
  // /////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * TAG used for debugging purpose.
   */
  public static final String TAG = DebugCiuriFragment.class.getSimpleName();

  /**
   * Base for per-row notification ids: a row's notification id is this value plus its list
   * position, so position 3 gets BASE_NOTIFICATION_ID + 3. Tapping the same row again replaces its
   * earlier notification, while different rows post separate ones.
   */
  private static final int BASE_NOTIFICATION_ID = Authorities.notificationId(TAG, "ciuri");

  /**
   * Loader id with two uses: it schedules the setup task, and onSetupTaskComplete uses it to
   * ignore ContentOperationEvents that belong to other operations.
   */
  private static final long SETUP_CIURIS = Authorities.loaderId(TAG, "setupCiuris");

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // FACTORY
  // /////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Create a new instance of {@link DebugCiuriFragment}.
   *
   * @return A fresh new instance of {@link DebugCiuriFragment}.
   */
  public static DebugCiuriFragment newInstance(Uri uri) {
    final DebugCiuriFragment fragment = new DebugCiuriFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
    fragment.setArguments(bundle);
    // A retained instance keeps mSetupTask, mAdapter and the edit flag when the activity is
    // recreated, because onCreate does not run again for a retained fragment.
    fragment.setRetainInstance(true);
    return fragment;
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // INJECTED VIEWS
  // /////////////////////////////////////////////////////////////////////////////////////////////

  @BindView(R.id.debug_ciuri_list) public ListView mCiUriList;

  @BindView(R.id.module_debug_ciuri_edit_toolbar) public Toolbar mToolbar;

  /**
   * Checked state is read in onLinkClicked and chooses between posting a notification and opening
   * the link directly.
   */
  @BindView(R.id.debug_ciuri_notification) CheckBox mShowNotification;

  /**
   * Starts as the fallback, so the toolbar navigation click has a callback to call even before a
   * parent is attached.
   */
  ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // MEMBERS
  // /////////////////////////////////////////////////////////////////////////////////////////////

  DebugCiuriAdapter mAdapter;

  /**
   * Created once in onCreate and reused for every run; onSetupTaskComplete reads its public ciuris
   * list after the completion event.
   */
  private SetupCiurisTask mSetupTask;

  /**
   * Check if we are editing a generated Ciuri.
   */
  boolean mIsEditMode;

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // ACCESSORS
  // /////////////////////////////////////////////////////////////////////////////////////////////

  public void setCallback(ModuleCallback callback) {
    // A null callback is swapped for the fallback, so mCallback is never null.
    mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // FRAGMENT METHODS
  // /////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSetupTask = new SetupCiurisTask(getActivity(), getUri(), content());
    mAdapter = new DebugCiuriAdapter(getActivity().getApplicationContext(), R.layout.list_item_debug_ciuri, R.id.debug_ciuri_link, new ArrayList<String>(), this);
    // With no parent fragment the cast yields null and the fallback is used. A parent that does
    // not implement ModuleCallback makes this cast throw ClassCastException.
    setCallback((ModuleCallback) getParentFragment());
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Repeats the lookup once the activity exists, but only a non-null parent replaces the current
    // callback.
    if (getParentFragment() != null) {
      setCallback((ModuleCallback) getParentFragment());
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // mCiUriList must already be bound when super.onCreateView returns, because the adapter is
    // attached straight after it.
    mCiUriList.setAdapter(mAdapter);

    // Setup Toolbar
    mToolbar.inflateMenu(R.menu.toolbar_viewer);
    mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
    // The edit item toggles edit mode in the menu listener below, and the delete item stays
    // hidden.
    mToolbar.getMenu().findItem(R.id.menu_edit).setVisible(true);
    mToolbar.getMenu().findItem(R.id.menu_delete).setVisible(false);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Back navigation asks the module callback to perform the edit-close-cancelled action
        // built through ModuleUri.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
      }
    });
    mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
          case R.id.menu_edit:
            // The hint appears only when edit mode is being switched on. Because the flag then
            // toggles, a second press turns edit mode off without a message.
            if (!mIsEditMode) {
              CareDroidToast.showText(getActivity(), "Tap the ciuri you want to edit", CareDroidToast.Style.INFO);
            }
            mIsEditMode = !mIsEditMode;
            break;
          default:
            // Returning false for any other item leaves it to other handlers.
            handled = false;
        }
        return handled;
      }
    });

    return v;
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_debug_ciuris;
  }

  @Override protected boolean loadModuleUriComponents() {
    return true;
  }

  @Override public void onSegmentPeopleLoaded(Person person) {
    super.onSegmentPeopleLoaded(person);
    // The person must reach the adapter first, because the adapter's row notification button does
    // nothing while its person is null. The task then resolves its own person from the fragment
    // URI, not from this argument.
    mAdapter.setPerson(person);
    Content.getInstance().getEdit().perform(SETUP_CIURIS, mSetupTask);
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // SUBSCRIBE EVENTS
  // /////////////////////////////////////////////////////////////////////////////////////////////

  @Subscribe public void onSetupTaskComplete(ContentOperationEvent event) {
    // Events from other loader ids are ignored. The task's list is copied before the adapter is
    // refilled, so the adapter's rows do not share the list that the next run clears.
    if (event.getLoaderId() == SETUP_CIURIS) {
      List<String> ciuris = new ArrayList<>();
      ciuris.addAll(mSetupTask.ciuris);
      // Clearing first makes each completed run replace the rows instead of appending to them.
      mAdapter.clear();
      mAdapter.addAll(ciuris);
    }
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // UI EVENTS
  // /////////////////////////////////////////////////////////////////////////////////////////////

  @OnItemClick(R.id.debug_ciuri_list) public void onCiurlClicked(AdapterView<?> parent, View view, int position,
                                                                 long id) {
    // Item clicks on the list take the same path as a tap on a row's link text.
    onLinkClicked(position);
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // HELPERS
  // /////////////////////////////////////////////////////////////////////////////////////////////

  public void showDialog(final int position) {
    final LayoutInflater inflater = CareDroidTheme.createThemedInflater(getActivity());
    View v = inflater.inflate(R.layout.dialog_debug_ciuri, null);
    final EditText ciUriEditText = (EditText) v.findViewById(R.id.debug_ciuri_dialog_value);
    String link = mAdapter.getItem(position);
    // The edit field is prefilled only when the current link is non-empty.
    if (!TextUtils.isEmpty(link)) {
      ciUriEditText.setText(link);
    }
    new AlertDialog.Builder(getActivity()).setView(v).setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Saving replaces the entry in memory and refreshes the list through setLink. A later run
        // of the setup task clears and refills the adapter, so that replaces the edit as well.
        mAdapter.setLink(position, ciUriEditText.getText().toString());
      }
    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    }).show();
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // IMPLEMENT
  // /////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onLinkClicked(int position) {
    // Edit mode lasts for one tap only. The tap that opens the dialog also turns the mode off, so
    // the next tap opens a link again.
    if (mIsEditMode) {
      mIsEditMode = false;
      showDialog(position);
    } else {
      Uri uri = Uri.parse(mAdapter.getItem(position));
      if (mShowNotification.isChecked()) {
        // The same id is used as the notification id and as the PendingIntent request code, so
        // each position gets its own pending intent. FLAG_ONE_SHOT lets that intent be used only
        // once.
        final int notificationId = BASE_NOTIFICATION_ID + position;
        final NotificationManager manager = (NotificationManager) getContext()
            .getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The content intent carries only the link as its data and sets no action.
        manager.notify(
            notificationId,
            new Notification.Builder(getContext()).setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(
                    PendingIntent
                        .getActivity(getContext(), notificationId,
                            new Intent().setData(uri), PendingIntent.FLAG_ONE_SHOT))
                .setContentTitle("Ci-Uri Notification")
                .setContentText(uri.toString())
                .build()
        );
      } else {
        // If no activity handles the URI, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
      }
    }

  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // INNER CLASSES
  // /////////////////////////////////////////////////////////////////////////////////////////////

  private static final class SetupCiurisTask implements RunnableExt {

    /**
     * Cleared at the start of run and filled only after sorting, so it stays empty while a run is
     * in progress.
     */
    public List<String> ciuris = new ArrayList<>();

    private final Uri uri;

    private final Content content;

    public SetupCiurisTask(Context context, Uri uri, Content content) {
      context.getApplicationContext();
      this.uri = uri;
      this.content = content;
    }

    @Override public final void run() throws Exception {
      ciuris.clear();
      // Compute ciuris.
      long personId = ModuleUri.getPersonId(uri);
      // A person id of 0 or -1 falls back to the person of the current session. Any other value is
      // looked up directly by id.
      final Person person = personId == 0 || personId == -1 ? OrmLiteUtils.findPersonByStringId(SessionController.getInstance().getPersonId()) :
          OrmLiteUtils.findPersonById(personId);
      List<String> list = new ArrayList<>();
      // Builds one link per registered module URI. The authority becomes the first segment, and
      // each path segment is copied, with a "*" replaced according to its position. For example, a
      // "*" at path position 1 becomes the person id, or "offer_26_refill" when
      // ModuleCiUri.getSegment(moduleUri, 0) is "make_offer".
      for(Uri moduleUri : ModulesProvider.getInstance().getModuleResolverMatcher().getUris()) {
        try {
          ModuleConfig config = ModulesProvider.getInstance().getResolver(moduleUri).getConfig();
          ModuleCiUri ciUriBuilder = ModuleCiUri.newBuilder();
          ciUriBuilder.segment(moduleUri.getAuthority());
          Iterator<String> segmentsIt = moduleUri.getPathSegments().iterator();
          String segment;
          int segNum = 0;
          while (segmentsIt.hasNext()) {
            segment = segmentsIt.next();
            // segNum counts path segments from 1, and the authority is not counted.
            segNum++;
            if (TextUtils.equals(segment, "*")) {
              switch (segNum) {
                case 1:
                  // First segment means id of the person.
                   String segmentValue = ModuleCiUri.getSegment(moduleUri, 0);
                  if (TextUtils.equals(segmentValue, "make_offer")) {
                    ciUriBuilder.segment("offer_26_refill");
                  } else {
                    ciUriBuilder.segment(person.getId());
                  }
                  break;
                case 3:
                  // third segment means full id
                  BaseDao dao = content.getDao(config.getModelClass());
                  // Takes the newest row of the module's model class, ordered by _id descending,
                  // that has a non-null id and is not flagged deleted. With no such row, the "*"
                  // is kept in the link.
                  final BaseCachedModel result = (BaseCachedModel) dao.queryForFirst(
                      dao.queryBuilder().orderBy("_id", false).where().isNotNull("id").and().eq(
                          "is_deleted", false).prepare());
                  if (result != null) {
                    ciUriBuilder.segment(result.getId());
                  } else {
                    ciUriBuilder.segment(segment);
                  }
                  break;
                default:
                  // A "*" at any position other than 1 or 3 is copied unchanged. The adapter
                  // colours every link that still contains "*" with the report colour.
                  ciUriBuilder.segment(segment);
              }
            } else {
              ciUriBuilder.segment(segment);
            }
          }
          list.add(ciUriBuilder.build().toString());
        } catch (Exception e) {
          throw e;
        }
      }
      // Sorting lexicographically gives the list a stable order that does not depend on the order
      // the matcher returns its URIs.
      Collections.sort(list);
      ciuris.addAll(list);
    }
  }
}
