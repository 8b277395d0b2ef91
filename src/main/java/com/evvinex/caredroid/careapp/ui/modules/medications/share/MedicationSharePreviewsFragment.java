/*
 * Shows a grid of four medication share previews for one person and hides the ones the server
 * cannot serve. onAttach registers two header cards, and onCreateView wires the toolbar, the card
 * wrapper and the grid adapter. onActivityCreated then either starts the person loader or reuses a
 * person already held. onLoadFinished or that reuse calls loadPreviews, which rebuilds the shared
 * preview list and starts PreviewsCheckTask. The task sends one HEAD request per preview, pushes
 * each reachable preview into the adapter, and at the end swaps between the grid and an
 * empty-state card. A grid click on a reachable preview asks the module callback to open a viewer.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.handler.HttpHeadHandler;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.cards.CardScanUpload;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanPromoteStatic;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@ModuleFragment(action = "view", name = "medications_share_previews")
public class MedicationSharePreviewsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, ModuleCallback {

    public static final String TAG = MedicationSharePreviewsFragment.class.getSimpleName();

    /**
     * Card ids come from Authorities.nextId() so CardsWrapper can tell the cards apart; the
     * positions are their slots in the header.
     */
    public static final long        CARD_EMPTY_STATE_ID     = Authorities.nextId();
    public static final int         CARD_EMPTY_STATE_POSITION = 0;

    public static final long        CARD_SCAN_UPLOAD        = Authorities.nextId();
    public static final int         CARD_SCAN_UPLOAD_POSITION = 1;

    /**
     * The loader id is derived from TAG plus a key, so this loader gets its own id within the
     * LoaderManager.
     */
    private static final int SELECTED_PERSON_LOADER_ID = Authorities.loaderId(TAG, "selectedPersonLoaderId");

    /**
     * The uri goes into the fragment arguments so the framework keeps it when it re-creates the
     * fragment.
     */
    public static MedicationSharePreviewsFragment newInstance(Uri uri) {
        final MedicationSharePreviewsFragment instance = new MedicationSharePreviewsFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        instance.setArguments(args);
        return instance;
    }

    /**
     * A null callback is replaced by Fallback.INSTANCE, so mCallback is never null and callers
     * need no check.
     */
    public void setCallback(ModuleCallback callback) {
        this.mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @BindView(R.id.module_medications_share_previews_list)
    protected GridView mPreviewsView;

    @BindView(R.id.module_medications_share_previews_swipe_refresh)
    protected SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.module_medications_share_previews_no_content)
    protected ViewGroup mNoContent;

    @BindView(R.id.module_medications_share_previews_content_switcher)
    protected FrameLayout                           mNoContentSwitcher;


    /**
     * PreviewsCheckTask gets this same list object, so loadPreviews only clears and refills it
     * while no task is running.
     */
    private final List<Preview> mPreviews = new ArrayList<>();

    private MedicationSharePreviewsAdapter mMedicationSharePreviewsAdapter;

    private PreviewsCheckTask mPreviewCheckTask;

    /**
     * Tasks register with this tracker; onDestroy cancels them all, and loadPreviews asks it
     * whether the last task is still running.
     */
    private EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * The person lives in the fragment instance, not the view, so it survives onDestroyView and a
     * later onActivityCreated reuses it.
     */
    private Person mSelectedPerson;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        final long delayTime = ViewUtils.getLongAnimTime(getActivity());
        // The empty-state card sits at header position 0 and is only shown by PreviewsCheckTask
        // when no preview answered.
        getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(CARD_EMPTY_STATE_ID, delayTime)
                .inHeader()
                .atPosition(CARD_EMPTY_STATE_POSITION)
                .withFrontCard(MedicationsCardScanPromoteStatic.newInstance(getUri())));

        getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(CARD_SCAN_UPLOAD, delayTime)
                .inHeader()
                .atPosition(CARD_SCAN_UPLOAD_POSITION)
                .withFrontCard(CardScanUpload.newInstance(getUri()))
                .preLoad());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent fragment must implement ModuleCallback or the cast throws ClassCastException;
        // with no parent the cast yields null and setCallback falls back.
        this.setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running check task from touching views or the adapter after the
        // fragment is gone.
        mTracker.cancelAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Restarting the loader queries the person again; onLoadFinished then calls loadPreviews,
        // which does nothing while a check is still running.
        getLoaderManager().restartLoader(SELECTED_PERSON_LOADER_ID, null, this);
    }

    //region Live Cycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A person already held in this instance means the person was loaded, so the loader is
        // not started again and the previews are checked again for the new view.
        if (mSelectedPerson == null){
            getLoaderManager().initLoader(SELECTED_PERSON_LOADER_ID, null, this);
        } else {
            loadPreviews(mSelectedPerson);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Toolbar navigation asks the callback for a cancelled edit-close action addressed to
        // everyone.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });

        // Old children are removed before the card wrapper attaches, so a re-created view does not
        // keep stale card views.
        mNoContent.removeAllViews();
        getCardsWrapper().attach(mNoContent);

        mSwipeRefreshLayout.setLocked(true);

        // The adapter is made per view, and the PreviewsCheckTask constructor uses it, so
        // loadPreviews must only run after this method.
        mMedicationSharePreviewsAdapter = new MedicationSharePreviewsAdapter(getActivity());
        mPreviewsView.setAdapter(mMedicationSharePreviewsAdapter);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_medication_share_previews;
    }
    //endregion

    //region ModuleCallback
    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }
    //endregion

    @Override
    public void onDestroyView() {
        // Destroying the loader here means the next onActivityCreated starts it fresh unless a
        // person is already held.
        getCardsWrapper().detach(mNoContent);
        getLoaderManager().destroyLoader(SELECTED_PERSON_LOADER_ID);
        super.onDestroyView();
    }

    // --------------------------------------------------------------------------------
    //  Loader Callbacks
    // --------------------------------------------------------------------------------
    //region Loader Callbacks
    @Override
    public Loader onCreateLoader(final int id, Bundle args) {
        // Only the person loader id is handled; any other id gets null.
        return id == SELECTED_PERSON_LOADER_ID ? PersonAdapter.loadPersonContactExtInfos(getActivity(), ModuleUri.getPersonId(getUri())) : null;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult){
        if (loader.getId() == SELECTED_PERSON_LOADER_ID){
            Cursor cursor = (Cursor)loaderResult.data;
            // A null or empty cursor leaves mSelectedPerson unchanged and loads no previews.
            if (cursor != null && cursor.moveToFirst()){
                mSelectedPerson = PersonAdapter.restoreExt(cursor);
                loadPreviews(mSelectedPerson);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        //NO-OP
    }
    //endregion

    @OnItemClick(R.id.module_medications_share_previews_list)
    public void onPreviewClickAsked(AdapterView<?> parent, View view, int position, long id){
        final Preview preview = mMedicationSharePreviewsAdapter.getItem(position);
        // Clicks are ignored for missing previews (mAvailable false after a 404) and for previews
        // that hit a server error (m500Error true).
        if (preview != null && preview.mAvailable && !preview.m500Error){
            // The viewer action carries the preview's parameters and the person's local id, and
            // names this module as the source.
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer(preview.toActionParameters())
                            .forPerson(preview.mPerson.getLocalId())
                            .on("medications_share_previews")
                            .build()
            );
        }
    }

    // --------------------------------------------------------------------------------
    //  Load Previews
    // --------------------------------------------------------------------------------
    private void loadPreviews(Person person){

        // While a check is running the call is ignored, so the list under the task is never
        // cleared halfway.
        if (!mTracker.isRunning(mPreviewCheckTask)){
            mPreviews.clear();
            // The four previews are always created in this order, each from the person, a print
            // key and a label resource.
            mPreviews.add(Preview.create(person, "print_schedule",    R.string.module_medication_share_preview_schedule));
            mPreviews.add(Preview.create(person, "print_list",        R.string.module_medication_share_preview_list));
            mPreviews.add(Preview.create(person, "print_list_detail", R.string.module_medication_share_preview_list_details));
            mPreviews.add(Preview.create(person, "print_wallet",      R.string.module_medication_share_preview_wallet));

            //Start Preview Check Task
            mPreviewCheckTask = new PreviewsCheckTask(getBaseActivity(), mTracker, mPreviews);
            mPreviewCheckTask.executeParallel();
        }
    }

    /**
     * Runs the reachability checks off the UI thread and reports each reachable preview to the
     * adapter. Its constructor runs on the calling thread and touches views, so it must be built
     * on the UI thread after onCreateView.
     */
    public class PreviewsCheckTask extends AuthenticatedAsyncTask<BaseActivity, Void, Preview, Boolean> {
        private final List<Preview> mPreviewList;
        /**
         * Counts successful HEAD requests; zero at the end means the empty state is shown.
         */
        private long                mPreviewLoadedCounter = 0;

        public PreviewsCheckTask(BaseActivity activity, EnhancedAsyncTask.Tracker tracker, List<Preview> previewList) {
            super(activity, tracker);


            mPreviewList = previewList;

            mSwipeRefreshLayout.setRefreshing(true);
            mMedicationSharePreviewsAdapter.startUpdate();
        }

        @Override
        protected Boolean run(Void... voids) {
            for (final Preview preview : mPreviewList) {
                available(preview);
            }
            // Always reports true, because each failure is recorded on its preview instead.
            return true;
        }

        @Override
        protected void onProgressUpdate(Preview... values) {
            // Only previews whose HEAD request succeeded are published, so the adapter receives
            // only those.
            mMedicationSharePreviewsAdapter.update(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mMedicationSharePreviewsAdapter.finishUpdate();
            mSwipeRefreshLayout.setRefreshing(false);
            // For example, if all four previews answer 404, the counter stays 0 and the grid is
            // replaced by the empty-state card.
            if (mPreviewLoadedCounter == 0){ //None Preview => Empty state
                mPreviewsView.setVisibility(View.GONE);

                mNoContent.setVisibility(View.VISIBLE);
                mNoContentSwitcher.bringChildToFront(mNoContent);
                getCardsWrapper().attachToView(CARD_EMPTY_STATE_ID);
            } else {
                mPreviewsView.setVisibility(View.VISIBLE);

                mNoContent.setVisibility(View.GONE);
                mNoContentSwitcher.bringChildToFront(mPreviewsView);
                getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);
            }
        }

        // Checks with a HEAD request whether the preview can be fetched
        private void available(Preview preview) {
            Uri uri = preview.getPreviewUri();
            String scheme = uri.getScheme();

            // A URI whose scheme does not contain "http" (which also matches https) is skipped:
            // not counted, not published and its flags left as created.
            if (scheme != null && scheme.contains("http")){
                try {
                    HttpRequest request = HttpRequest.Builder.fromUri(uri.toString())
                            .setSession(SessionController.getInstance().getScopedSession())
                            .setMethod(HttpRequest.Method.HEAD)
                            .disableAcceptVendor(true)
                            .build();
                    request.setHandler(new HttpHeadHandler());

                    // execute throws on failure, so reaching the next line means the HEAD request
                    // succeeded.
                    HttpExecutor.requireInstance().execute(request);
                    preview.mAvailable = true;
                    preview.m500Error = false;
                    mPreviewLoadedCounter++;
                    publishProgress(preview);
                } catch (Exception e) {
                    // Exceptions other than these two leave the preview's flags as they were, and
                    // the preview is not published.
                    if (e instanceof NotFoundException){
                        preview.mAvailable = false;
                        preview.m500Error = false;

                    } else if (e instanceof UnknownServerException){
                        preview.m500Error = true;
                        preview.mAvailable = true;
                    }
                }
            }
        }

    }
}
