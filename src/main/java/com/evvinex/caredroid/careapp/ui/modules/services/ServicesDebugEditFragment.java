/*
 * Debug screen for adding, editing and deleting Service records: an outer fragment supplies a
 * toolbar and an add button and hosts a ServiceDebugFragment child that shows the services. Call
 * order matters: onCreate takes the parent fragment as callback, onCreateView wires the toolbar,
 * and onActivityCreated finds or creates the child and hands it the callback, so menu and add
 * actions only work once the child exists. Toolbar items flip one-tap edit or delete flags on the
 * child, which its click handler consumes. Its dialog saves asynchronously through Content, and a
 * StoreContentEvent subscriber then signals a change in the Service data.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/**
 * {@link BaseFragment} that contains {@link ServicesFragment} and a toolbar with proper listener setup
 */
@ModuleFragment(name = "services", action = "edit")
public class ServicesDebugEditFragment extends BaseFragment implements ModuleCallback {

    private static final String TAG = ServicesDebugEditFragment.class.getSimpleName();
    /**
     * Name the child is registered under in the child FragmentManager, so a restored child can be
     * found again instead of being added twice.
     */
    private static final String SERVICES_FRAG_TAG = Authorities.keyName(TAG,
            "services"); /*Expand tag with module name*/


    @BindView(R.id.module_services_edit_toolbar)
    Toolbar mToolbar;

    /**
     * Set in onActivityCreated; the toolbar listener and onAddServiceClicked dereference it, so
     * they rely on that having run.
     */
    ServiceDebugFragment mServicesFragment;
    /**
     * Never null once setCallback has run, because a null callback is replaced by
     * ModuleCallback.Fallback.INSTANCE.
     */
    ModuleCallback mCallback;

    /**
     * @param uri passed as fragment argument
     * @return new instance of {@link ServicesDebugEditFragment}
     */
    public static ServicesDebugEditFragment newInstance(Uri uri) {
        ServicesDebugEditFragment servicesDebugEditFragment = new ServicesDebugEditFragment();
        Bundle bundle = new Bundle();
        // Stored under KEY_FRAGMENT_URI_ARG, the same key ServiceDebugFragment.newInstance uses,
        // so onActivityCreated can pass getUri() on to the child.
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        servicesDebugEditFragment.setArguments(bundle);
        return servicesDebugEditFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback or the cast throws ClassCastException;
        // with no parent the cast yields null, which setCallback turns into the fallback.
        setCallback((ModuleCallback)getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mToolbar is used right after, so it must be bound by the time super.onCreateView
        // returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        // Edit and delete are made visible explicitly; any other items in toolbar_viewer keep the
        // visibility the menu resource gives them.
        mToolbar.getMenu().findItem(R.id.menu_edit).setVisible(true);
        mToolbar.getMenu().findItem(R.id.menu_delete).setVisible(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation click sends a cancelled edit-close action, built with
                // forEveryone(), up through the callback.
                mCallback.onModuleActionAsked(
                        ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each menu item toggles its flag: the first press turns the mode on with a hint
                // toast, and a second press turns it off silently. Returning true marks edit and
                // delete as handled; other items return false so they fall through to other
                // handling.
                final boolean menuItemAsked;
                switch (item.getItemId()) {
                    case R.id.menu_edit:
                        if (!mServicesFragment.isEditMode)
                            CareDroidToast.showText(getActivity(),
                                    "Tap the Service you want to edit", CareDroidToast.Style.INFO);
                        mServicesFragment.isEditMode = !mServicesFragment.isEditMode;
                        menuItemAsked = true;
                        break;
                    case R.id.menu_delete:
                        if (!mServicesFragment.isDeleteMode)
                            CareDroidToast.showText(getActivity(),
                                    "Tap the Service you want to delete", CareDroidToast.Style.INFO);
                        mServicesFragment.isDeleteMode = !mServicesFragment.isDeleteMode;
                        menuItemAsked = true;
                        break;
                    default:
                        menuItemAsked = false;
                }
                return menuItemAsked;
            }
        });

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_services_debug_edit;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager(); /*Retrieve internal FragmentManager in order to associate Fragment state with parent Fragment*/
        // Looking up by tag first reuses a child the FragmentManager restored, e.g. after
        // rotation, instead of stacking a second one in the container.
        mServicesFragment = (ServiceDebugFragment) fm.findFragmentByTag(SERVICES_FRAG_TAG);

        if (mServicesFragment == null) { /*If null create it, according to the FragmentManager's state*/
            mServicesFragment = ServiceDebugFragment.newInstance(getUri());
            fm.beginTransaction().add(R.id.services_fragment_container, mServicesFragment, SERVICES_FRAG_TAG).commit();
        }

        // Done on both paths so a restored child also gets this fragment's current callback.
        mServicesFragment.setCallback(mCallback);
    }

    @OnClick(R.id.services_debug_add_bton)
    public void onAddServiceClicked() {
        Service s = Service.create();
        // Marked draft because the debug fragment only lets drafts be edited or deleted later.
        s.setIsDraft(true);
        mServicesFragment.showDialog(s, "ADD");
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Forwards module actions to the callback, which is the parent or the fallback.
        mCallback.onModuleActionAsked(uri);
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * {@link ServicesFragment} Fragment to manage debugging
     */
    public static class ServiceDebugFragment extends ServicesFragment {

        public static ServiceDebugFragment newInstance(Uri uri) {
            ServiceDebugFragment serviceDebugFragment = new ServiceDebugFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
            serviceDebugFragment.setArguments(bundle);
            return serviceDebugFragment;
        }

        /**
         * Loader ids tag the asynchronous save and delete tasks; onServiceSaved reacts only to
         * events carrying the saver id, so delete completions do not trigger it.
         */
        static final int DEBUG_SERVICE_SAVER_ID =
            Authorities.loaderId(TAG, "services.debug.saver");

        private static final int DEBUG_SERVICE_DELETE_ID = Authorities.loaderId(TAG, "services.debug.delete");

        /**
         * One-shot modes: the click handler clears the flag before acting, so each mode applies to
         * a single tap. Delete is checked first, so if both are on, a tap deletes and edit mode
         * waits for the next tap.
         */
        public boolean isEditMode;
        public boolean isDeleteMode;

        @Override
        public void onServiceClickAsked(Service service) { /*Listen to event regarding service click on layout*/
            if(isDeleteMode) { /*If isDeleteMode true --> means user wants to delete specific Service*/
                isDeleteMode = false;
                if (service.isDraft()) { /*Only draft Services can be deleted*/
                    try {
                        DeleteBuilder deleteBuilder =
                                Content.getInstance().getSyncableDao(Service.class, true).deleteBuilder();
                        deleteBuilder.where().eq("_id", service.getLocalId()); /*Delete API based on local Id*/

                        /*Trigger delete asynchronously*/
                        Content.getInstance().getEdit().delete(DEBUG_SERVICE_DELETE_ID, Service.class, deleteBuilder.prepare());
                    } catch (SQLException e) { /*silently failing*/  }
                } else {
                    CareDroidToast.showText(getActivity(), "You cannot delete this service",
                            CareDroidToast.Style.ALERT);
                }
            } else if (isEditMode) { /*If isEditMode true --> means user wants to edit specific Service*/
                isEditMode = false;
                if (service.isDraft()) { /*Only draft Services can be edited*/
                    showDialog(service/* Service to edit*/, "EDIT");
                } else {
                    CareDroidToast
                            .showText(getActivity(), "You cannot edit this service", CareDroidToast.Style.ALERT);
                }
            } else {
                /*Neither edit nor delete mode: default behavior*/
                super.onServiceClickAsked(service);
            }
        }

        /**
         * Refreshes the services once the debug save has succeeded
         * @param event stating for content changed
         */
        @Subscribe
        public void onServiceSaved(StoreContentEvent event) {
            // Ignores null, failed and foreign events; only a successful save with this fragment's
            // saver id asks the Service DAO to notify content changes.
            if (event != null && event.isSuccess() && event.getLoaderId() == DEBUG_SERVICE_SAVER_ID) {
                Content.getInstance().getSyncableDao(Service.class, true).notifyContentChanges();
            }
        }

        /**
         * Show dialog to overview a {@link Service} content (layout, action text and url, name, title and position)
         * @param s     Service display in the dialog where edit could be performed
         * @param button text of the positive button
         */
        public void showDialog(final Service s, String button) {
            LayoutInflater inflater = CareDroidTheme.createThemedInflater(getActivity());
            View v = inflater.inflate(R.layout.dialog_services_debug_edit, null);

            final RadioGroup layoutGroup = ((RadioGroup) v.findViewById(R.id.services_debug_dialog_layout));
            // Banner is chosen only when the service is a banner and not a card; every other case,
            // including neither, preselects card, so one radio button is always checked.
            if (!s.isLayoutCard() && s.isLayoutBanner())
                layoutGroup.check(R.id.services_debug_dialog_layout_banner);
            else layoutGroup.check(R.id.services_debug_dialog_layout_card);

            final EditText actionTextInput = ((EditText) v.findViewById(R.id.services_debug_dialog_action_text));
            // Empty or null values leave the input as inflated instead of setting text.
            if (!TextUtils.isEmpty(s.mActionText)) actionTextInput.setText(s.mActionText);

            final EditText actionUrlInput = ((EditText) v.findViewById(R.id.services_debug_dialog_action_url));
            if (!TextUtils.isEmpty(s.mActionUrl)) actionUrlInput.setText(s.mActionUrl);

            final EditText nameInput = ((EditText) v.findViewById(R.id.services_debug_dialog_name));
            if (!TextUtils.isEmpty(s.mName)) nameInput.setText(s.mName);

            final EditText titleInput = ((EditText) v.findViewById(R.id.services_debug_dialog_title));
            if (!TextUtils.isEmpty(s.mTitle)) titleInput.setText(s.mTitle);

            final EditText positionInput = ((EditText) v.findViewById(R.id.services_debug_dialog_position));
            int position = 0;
            // A service being added without an id gets a default position equal to the number of visible
            // items, for example 2 visible containers holding 3 and 1 children give 4, placing it
            // last.
            if (TextUtils.isEmpty(s.getId()) && !"EDIT".equals(button)) {
                for (int i = 0; i < mServicesContainer.getChildCount(); i++) {
                    // Each child of mServicesContainer is cast to ViewGroup; only visible
                    // containers count toward the default position.
                    ViewGroup container = (ViewGroup) mServicesContainer.getChildAt(i);
                    if (container.getVisibility() == View.VISIBLE) {
                        position += container.getChildCount();
                    }
                }
            } else {
                // Edits and services that already have an id show their stored mLayoutOrder.
                position = s.mLayoutOrder;
            }
            positionInput.setText(String.valueOf(position));

            new AlertDialog.Builder(getActivity()).setView(v)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int checkedLayoutId = layoutGroup.getCheckedRadioButtonId();
                        // The layout value is the checked radio button's label text, so s.mLayout
                        // holds whatever that label reads; the lookup finds a button because one
                        // was checked when the dialog was built.
                        String layout = ((RadioButton) layoutGroup.findViewById(checkedLayoutId)).getText().toString();

                        String layoutOrder = positionInput.getText().toString();

                            // Fields are copied onto s before the save check below, so the
                            // in-memory Service changes even when no save is started.
                            s.mActionText = actionTextInput.getText().toString();
                            s.mActionUrl = actionUrlInput.getText().toString();
                            s.mName = nameInput.getText().toString();
                            s.mTitle = titleInput.getText().toString();
                            s.mLayout = layout;
                            // An empty position becomes 0; text Integer.parseInt cannot read, such
                            // as "3a" or a number past int range, throws NumberFormatException.
                            s.mLayoutOrder = TextUtils.isEmpty(layoutOrder) ? 0 : Integer.parseInt(layoutOrder);
                            // Ties the service to the person id carried in the fragment uri.
                            s.setPersonLocalId(ModuleUri.getPersonId(getUri()));

                            if(s.isLayoutBanner()) {
                                s.mImageUrl = ContentResolver.SCHEME_ANDROID_RESOURCE +
                                        "://" + getActivity().getPackageName() + "/" + R.drawable.wallpaper_dottedcross;
                            } else {
                                s.mImageUrl = ContentResolver.SCHEME_ANDROID_RESOURCE +
                                        "://" + getActivity().getPackageName() + "/" + R.drawable.dm_img_allergies;
                            }

                            /*Save asynchronously - as UI should never handle I/O operation*/
                            if (!Content.getInstance().getEdit().hasSaveTask(DEBUG_SERVICE_SAVER_ID)) {
                                // Skipped while a save with the same id is still pending, so a
                                // second confirm during that time is dropped without any message.
                                Content.getInstance().getEdit().save(DEBUG_SERVICE_SAVER_ID, Service.class, s);
                            }
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
        }
    }
}
