/*
 * Shows one card with its front and back images and its label as the toolbar title, and lets the
 * user open either image in a photo viewer or delete the card. The card loads asynchronously:
 * refreshView starts a load for the entity id in the fragment URI, keyed by WALLET_CARD_LOADER_ID.
 * The result arrives through the event bus in onInsuranceCardRestored, which sets mCard and fills
 * the views. Until then mCard is null, so the click and delete handlers check it first. Closing
 * and deleting are reported to the parent through mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

@ModuleFragment(name = "wallet", action = "viewer")
public class WalletCardFragment extends BaseFragment {

    public static final String TAG = WalletCardFragment.class.getSimpleName();

    /**
     * Fixed id that ties the load started in refreshView to the RestoreContentEvent it produces;
     * events carrying other ids are ignored.
     */
    private static final long WALLET_CARD_LOADER_ID = Authorities.loaderId(TAG, "wallet.card.loaderId");

    @BindView(R.id.module_wallet_card_back_img)
    ImageView mBackImage;

    @BindView(R.id.module_wallet_card_back_root)
    FrameLayout mBackRoot;

    private Card mCard;
    /**
     * setCallback replaces null with this same fallback, so the code here calls mCallback without
     * a null check.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    private CardsResolver mCardsResolver;

    @BindView(R.id.module_wallet_card_front_img)
    ImageView mFrontImage;

    @BindView(R.id.module_wallet_card_front_root)
    FrameLayout mFrontRoot;

    @BindView(R.id.module_wallet_card_swipe_refresh)
    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.module_wallet_card_toolbar)
    Toolbar mToolbar;

    public static WalletCardFragment newInstance(final Uri uri) {
        final WalletCardFragment fragment = new WalletCardFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        // Retained across configuration changes, so mCard survives rotation; mCallback is taken
        // again from the parent fragment in onActivityCreated.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // A missing parent yields the fallback callback, but a parent that is not a ModuleCallback
        // throws ClassCastException here.
        setCallback((ModuleCallback) getParentFragment());
        mCardsResolver = new CardsResolver(getActivity());
        Analytics.getInstance().trackModuleEvent("Item viewed", "Insurance card");
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unlike onCreate, a missing parent here keeps the current callback instead of resetting
        // it to the fallback.
        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Set up the swipe refresh layout
        mSwipeRefreshLayout.setLocked(true);
        // The refreshing indicator reflects whether a sync is running at the moment the view is
        // created.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Set-up the toolbar
        if (getBaseActivity().isLoadedInDetails(getUri())) {
            // When this URI is shown in the details pane, the navigation icon is removed.
            mToolbar.setNavigationIcon(null);
        }
        mToolbar.inflateMenu(R.menu.toolbar_insurance_card_preview_menu);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The navigation click sends the callback a performActionEditCloseCancelled URI
                // built forEveryone.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean success = false;

                // Only the delete item is handled; any other id returns false, so the click is not
                // consumed.
                switch (item.getItemId()) {
                    case R.id.menu_insurance_card_delete:
                        success = onInsuranceCardDeleteAsked();
                        break;
                }
                return success;
            }
        });

        // Refresh all views
        refreshView();

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_wallet_card;
    }

    public void setCallback(final ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @OnClick(R.id.module_wallet_card_front_root)
    void onInsuranceCardFrontClickAsked() {
        // The card may not be restored yet
        if (mCard == null) {
            return;
        }
        // A card without a front image URI makes this click do nothing.
        final Uri frontImageUri = mCard.getFrontImageUri(getActivity());
        if (frontImageUri != null) {
            showPhotoActivity(mFrontImage, frontImageUri);
        }
    }

    @OnClick(R.id.module_wallet_card_back_root)
    void onInsuranceCardBackClickAsked() {
        // The card may not be restored yet
        if (mCard == null) {
            return;
        }
        final Uri backImageUri = mCard.getBackImageUri(getActivity());
        if (backImageUri != null) {
            showPhotoActivity(mBackImage, backImageUri);
        }
    }

    private void showPhotoActivity(final ImageView imageView, final Uri uri) {
        // Builds a photo-view URI for the image and the current person, then parses its first
        // action parameter. This way the intent and its viewer parameters come from the same URI.
        final Uri photoUri = ModuleUri.performActionPhotoView(uri.toString(), true).forPerson(getUri()).build();
        final String paramsString = ModuleUri.getActionParameters(photoUri).get(0);
        final PhotoViewActivity.Parameters params = PhotoViewActivity.Parameters.fromActionParameters(paramsString);
        final Activity activity = getActivity();
        final Intent intent = PhotoViewActivity.createOpenPhotoViewIntent(activity, photoUri, params);
        // The tapped image is the shared element named "photo" for the scene transition into the
        // viewer.
        final Bundle options = ViewUtils.makeSceneTransitionOptions(activity, imageView, "photo");
        activity.startActivity(intent, options);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onInsuranceCardRestored(final RestoreContentEvent event) {
        // Events for other loaders, and failed loads, are ignored; a successful event with null
        // content leaves mCard null and the views unchanged.
        if (event.getLoaderId() == WALLET_CARD_LOADER_ID && event.isSuccess()) {
            mCard = (Card) event.getContent();
            if (mCard != null) {
                // Set up the front image of the card
                final Uri frontImageUri = mCard.getFrontImageUri(getActivity());
                if (frontImageUri != null) {
                    CareDroidPicasso.getPicasso(getActivity()).load(frontImageUri).into(mFrontImage);
                }
                final Uri backImageUri = mCard.getBackImageUri(getActivity());
                // The back side is hidden when there is no back image, or when the label resolves
                // to a driver licence card even if it has a back image.
                if (backImageUri != null && !mCardsResolver.isDriverLicenseCard(mCard.mLabel)) {
                    CareDroidPicasso.getPicasso(getActivity()).load(backImageUri).into(mBackImage);
                } else {
                    mBackRoot.setVisibility(View.GONE);
                }
                // Set up the title of the card
                if (!TextUtils.isEmpty(mCard.mLabel)) {
                    // A null or empty label keeps the toolbar's existing title.
                    mToolbar.setTitle(mCardsResolver.getTitle(mCard.mLabel));
                }
            }
        }
    }

    @Override
    protected void onConfirmationDialogOK() {
        super.onConfirmationDialogOK();
        // Passing true makes the delete action ask the module to close once deletion finishes.
        new CardDeleteAction(getActivity(), getUri(), mCallback, true).start(Card.class);
    }

    final boolean onInsuranceCardDeleteAsked() {
        if (mCard != null) {
            // Before the card loads no dialog is shown, yet true is still returned, so the delete
            // menu click counts as handled.
            showConfirmationDialog(mCard.mLabel, getString(R.string.module_insurance_card_delete_description));
        }
        return true;
    }

    private void refreshView() {
        final Content content = content();
        final Content.Edit edit = content.getEdit();

        // hasLoadTask is checked statically by loader id, so a load still pending for this id is
        // not started again when the retained fragment recreates its view.
        if (!Content.Edit.hasLoadTask(WALLET_CARD_LOADER_ID)) {
            try {
                final QueryBuilder query = content().getDao(Card.class).queryBuilder();
                // Selects the single card whose _id equals the entity id parsed from the fragment
                // URI.
                query.where().eq("_id", ModuleUri.getEntityId(getUri()));
                edit.load(WALLET_CARD_LOADER_ID, Card.class, query, null);
            } catch (Exception e) {
                // A failure while building or starting the query is reported rather than thrown,
                // leaving mCard null.
                CareDroidBugReport.reportWithException(TAG, "Failed to start the query to restore wallet card information", e);
            }
        }
    }

}
