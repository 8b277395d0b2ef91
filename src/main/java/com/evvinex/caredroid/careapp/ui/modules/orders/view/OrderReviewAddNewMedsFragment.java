/*
 * Shows, as a wizard page, the patient's active medications that were part of the order being
 * resumed. It offers two exits: scanning a new medication, or messaging about earlier orders
 * through a dialog that calls back into onSendInboxMessageClicked. onCreate prepares an ORMLite
 * query for the person in the fragment's URI and reads the resumed order from it.
 * onActivityCreated starts a loader with that query, and onLoadFinished narrows its rows to the
 * order's previously ordered ids before handing them to the list adapter. Navigation and analytics
 * go through the parent fragment, which is cast to both callback interfaces in onAttach.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrderReviewAddNewMedsFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<LoaderResult>, QuestionsOnPrevOrdersDialog.QuestionsOnPrevOrdersListener, WizardPageListener
{

    /**
     * Both keys are built from TAG. The dialog tag is used both to find an earlier dialog and to
     * show the new one.
     */
    private static final int MEDICATION_LOADER_ID = Authorities.loaderId(TAG, "medicationLoaderId");
    private static final String TAG_QUESTIONS_DIALOG = Authorities.keyName(TAG, "questionsOnPrevOrders");

    /**
     * Starts as the fallback, and setCallback never stores null, so this field is always non-null.
     */
    private ModuleCallback mModuleCallback = ModuleCallback.Fallback.INSTANCE;
    private Order mResumedOrder;
    private MedicationStaticListAdapter mMedsAdapter;

    /**
     * Prepared once in onCreate and reused by every loader this fragment creates.
     */
    private PreparedQuery<Medication> mMedicationsQuery;

    private PageFragmentCallback mPageFragmentCallback;
    private PageAnalyticsCallback mPageAnalyticsCallback;

    @BindView(R.id.module_order_refill_add_new_meds_medications_list)
    StaticListView mMedsListView;

    /**
     * The most recently shown dialog; it is replaced on each tap.
     */
    private QuestionsOnPrevOrdersDialog mQuestionsOnPrevOrders;

    /**
     * The URI carries the person id and the order argument that are read later in onCreate and
     * buildMedicationsQuery.
     */
    public static OrderReviewAddNewMedsFragment newInstance(Uri uri) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        final OrderReviewAddNewMedsFragment fragment = new OrderReviewAddNewMedsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so the query exists before onActivityCreated starts the loader that needs it.
        mMedicationsQuery = buildMedicationsQuery();
        mResumedOrder = (Order) ModuleUri.getParcelableArguments(getUri(), "order");
        mMedsAdapter = new MedicationStaticListAdapter(getActivity());
        // getParentFragment() is null when the fragment has no parent, and setCallback then falls
        // back to the default. A parent that is not a ModuleCallback fails the cast here.
        setCallback((ModuleCallback) getParentFragment());
    }

    /**
     * Selects this person's medications that are not deleted, are marked really active and have a
     * non-null id, sorted by name in ascending order. SQLException is rethrown unchecked, so a
     * broken query fails in onCreate rather than leaving the field null.
     */
    private PreparedQuery<Medication> buildMedicationsQuery() {
        try {
            final QueryBuilder<Medication, Long> builder = ((MedicationDao) Content.getInstance().getDao(Medication.class)).queryBuilder();
            builder.orderBy("name", true).where().eq("person_local_id", ModuleUri.getPersonId(getUri())).and()
                    .eq("is_deleted", false).and()
                    .eq("is_really_active", true).and()
                    .isNotNull("id");
            return builder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        // mMedsListView must already be bound at this point. The adapter was created in onCreate,
        // so a recreated view reattaches the same adapter.
        mMedsListView.setAdapter(mMedsAdapter);

        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_order_refill_add_new_meds;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a live loader with this id if there is one; otherwise it calls
        // onCreateLoader.
        getLoaderManager().initLoader(MEDICATION_LOADER_ID, null, this);
    }

    public void setCallback(final ModuleCallback callback) {
        mModuleCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @OnClick (R.id.module_order_refill_add_new_meds_questions_on_previous_orders)
    public void onQuestionsOnPrevOrdersClicked() {
        mPageAnalyticsCallback.trackPageAnalyticsAction("Previous Orders Help", null);
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // Removing any dialog left under the same tag, in the same transaction, keeps at most one
        // copy on screen.
        final Fragment prev = fm.findFragmentByTag(TAG_QUESTIONS_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets Back dismiss the dialog by popping it.
        ft.addToBackStack(null);
        mQuestionsOnPrevOrders = QuestionsOnPrevOrdersDialog.newInstance();
        mQuestionsOnPrevOrders.setListener(this);
        // show() adds the dialog under the tag and commits the transaction.
        mQuestionsOnPrevOrders.show(ft, TAG_QUESTIONS_DIALOG);
    }

    @OnClick (R.id.module_order_refill_add_new_meds_button_container)
    public void onAddNewMedsClicked() {
        Analytics.getInstance().trackItemInitialized("Medication", "Pharmacy Med List", "Pharmacy Offer - new", "Camera");
        // The scan action is tied to the same person and to the native order module, and the
        // wizard parent carries out the exit.
        final Uri uri = ModuleUri.performActionScanMedication().forPerson(getUri()).on("native_order").build();
        mPageFragmentCallback.onExitAsked(uri);
    }

    @Override
    public void onSendInboxMessageClicked() {
        // The subject comes from resources and is passed as the subject string argument of an
        // inbox add action for this person.
        String subject = getString(R.string.module_order_refill_questions_about_prev_subject);

        final Uri uri = ModuleUri.performActionAdd().withStringArgument(subject, "subject").forPerson(getUri()).on("inbox").build();
        mPageFragmentCallback.onExitAsked(uri);
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed before super so that no result arrives after the view is gone.
        // The next onActivityCreated creates it again.
        getLoaderManager().destroyLoader(MEDICATION_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the parent fragment implements that
        // interface.
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer keeps its parent reachable.
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    @Override
    public boolean onNextButtonClicked() {
        return false;
    }

    @Override
    public boolean onMoveToNextPage() {
        return false;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.module_order_refill_add_new_meds_toolbar_title);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(final int id, final Bundle args) {
        // Any id other than the medication loader id yields null.
        Loader<LoaderResult> loader = null;
        if (id == MEDICATION_LOADER_ID) {
            loader = Content.getInstance().getSyncableDao(Medication.class, true)
                    .getSessionListLoader(getActivity(), mMedicationsQuery, true);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<LoaderResult> loader, final LoaderResult data) {
        // Results are ignored unless ensureView() passes and both the result and its payload are
        // non-null.
        if (ensureView() && data != null && data.data != null) {
            if (loader.getId() == MEDICATION_LOADER_ID) {
                final List<Medication> medications = (List<Medication>) data.data;
                final List<Medication> prevOrderedMeds = new ArrayList<>();
                // Example: loaded meds with ids 3, 5 and 8 and previous ids [5, 8, 9] give the
                // meds with ids 5 and 8, still in name order, and id 9 is simply absent.
                final List<String> prevOrderMedIds = mResumedOrder.getPreviouslyOrderedMedicationIds();
                // Only list the medications that were part of the previous order
                if (medications != null && !medications.isEmpty()) {
                    for (Medication med : medications) {
                        if (prevOrderMedIds.contains(med.getId())) {
                            prevOrderedMeds.add(med);
                        }
                    }
                }
                // An empty loaded list also reaches here and sets an empty list on the adapter.
                mMedsAdapter.setData(prevOrderedMeds);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<LoaderResult> loader) {
    }

    private static class MedicationStaticListAdapter extends StaticListView.Adapter {
        private final LayoutInflater inflater;

        public MedicationStaticListAdapter(Context context) {
            inflater = CareDroidTheme.createThemedInflater(context);
        }

        @Override
        public View getView(Context context, View convertView, ViewGroup parent, Object item) {
            final Medication medication = (Medication) item;
            final View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_previously_ordered_med_name, parent, false);
            } else {
                view = convertView;
            }

            String text = String.format("\u2022 %s", medication.getName());

            if (!TextUtils.isEmpty(medication.getDosage())) {
                text += ", " + medication.getDosage();
            }

            ((TextView) view.findViewById(R.id.med_text)).setText(text);

            return view;
        }
    }

}
