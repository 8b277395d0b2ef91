/*
 * Shows a dismissible pharmacy promo banner whose source, "tracking" or "adherence", is stored in
 * the fragment arguments. The source picks the refill loader type, the Options flag, the layout
 * variant and the analytics name. onCreateView queues the PharmacyRefillLoader task through
 * Content, and its completion event in onOptionsLoaded either detaches the card or sets the button
 * text and starts a Picasso image load. Either Picasso callback sizes the image view and attaches
 * the card while logging the promo as displayed. Close detaches the card and passes the source to
 * setPharmacyBannerDismissed, while the button or image launches the refill flow.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.common.PharmacyRefillLoader;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.orders.OrdersLocalSettings;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;

public class PharmacyCard extends CardFragment implements Callback {

    //region Constants

    public static final String TAG = PharmacyCard.class.getSimpleName();

    public static final String TYPE_TRACKING = "tracking";
    public static final String TYPE_ADHERENCE = "adherence";

    /**
     * Argument key holding the banner source; REFILL_LOADER_ID ties the queued task to the event
     * handled in onOptionsLoaded.
     */
    private static final String KEY_SOURCE = Authorities.keyName(TAG, "pharmacy.type");
    private static final int REFILL_LOADER_ID = Authorities.loaderId(TAG, "options.cta");

    //endregion

    //region Fields

    @BindView(R.id.card_pharmacy_image) ImageView mImageView;
    @BindView(R.id.card_pharmacy_close) ImageButton mCloseButton;
    @BindView(R.id.card_pharmacy_button) Button mCtaButton;

    @BindView(R.id.card_pharmacy_button_container) ViewGroup mButtonContainer;

    /**
     * Settings of the "native_order" module, asked before showing the banner and told when it is
     * dismissed.
     */
    private OrdersLocalSettings mSettings;
    private PharmacyRefillLoader mPharmacyRefillLoader;

    //endregion

    //region Factories && IoC

    public static PharmacyCard newInstance(Uri uri, String pharmacyType) {
        PharmacyCard card = setupInstance(new PharmacyCard(), uri);
        // Stores the source string in the arguments bundle, so it survives fragment recreation and
        // can be read back by getSource().
        card.getArguments().putString(KEY_SOURCE, pharmacyType);
        return card;
    }

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = (OrdersLocalSettings) ModulesProvider.getInstance().get("native_order").getModuleSettings();
        // getPharmacyType is called here, so an unknown source already fails in onCreate.
        mPharmacyRefillLoader = new PharmacyRefillLoader(getPharmacyType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create card content and image view
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Caps the image at a third of the screen height, so a 1920 px screen gives a 640 px
        // maximum, which onSuccess uses later.
        mImageView.setMaxHeight(getResources().getDisplayMetrics().heightPixels / 3);

        // Adherence banners show the button on top and the close button at the bottom end
        if (getPharmacyType() == 3) {
            ((FrameLayout.LayoutParams) mButtonContainer.getLayoutParams()).gravity = Gravity.TOP;
            ((FrameLayout.LayoutParams) mCloseButton.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.END;
        }

        // The task is queued only when no task with this id is pending, so recreating the view
        // does not load the options twice.
        if (!Content.getInstance().getEdit().hasLoadTask(REFILL_LOADER_ID)) {
            Content.getInstance().getEdit().perform(REFILL_LOADER_ID, mPharmacyRefillLoader);
        }

        return contentView;
    }

    //region Accessors

    private String getSource() {
        return getArguments().getString(KEY_SOURCE);
    }

    @PharmacyRefillLoader.Type
    private int getPharmacyType() {

        // Maps "tracking" to 2 and "adherence" to 3; any other string throws
        // IllegalArgumentException, and a null source throws NullPointerException from the string
        // switch.
        switch (getSource()) {
            case TYPE_TRACKING:
                return 2;

            case TYPE_ADHERENCE:
                return 3;
        }

        throw new IllegalArgumentException("Invalid banner source given!");
    }

    private String getAnalyticsFeatureName() {
        switch (getSource()) {
            case TYPE_TRACKING:
                return "Pharmacy promo (Trackers)";

            case TYPE_ADHERENCE:
                return "Pharmacy promo (Adherence)";
        }

        throw new IllegalArgumentException("Invalid banner source given!");
    }

    private boolean isEnabled(Options options) {

        // Reads the Options banner flag that matches the source; null options or an unmatched
        // source count as disabled.
        if (options != null) {
            switch (getSource()) {
                case TYPE_TRACKING:
                    return options.mTrackingPharmacyBanner;

                case TYPE_ADHERENCE:
                    return options.mAdherencePharmacyBanner;
            }
        }

        return false;
    }

    //endregion

    //region Loader Callbacks

    @Subscribe
    public void onOptionsLoaded(ContentOperationEvent loaderEvent) {
        // Only this card's options task is handled, and nothing happens once ensureView() fails.
        if (loaderEvent.getLoaderId() == REFILL_LOADER_ID) {

            if (ensureView()) {

                String source = getSource();
                Options options = mPharmacyRefillLoader.getOptions();
                // Check if card ready to be displayed
                boolean isEnabled = options != null && isEnabled(options);
                boolean hasVendor = isEnabled && !TextUtils.isEmpty(mPharmacyRefillLoader.getOfferName());
                boolean canShow = hasVendor && mSettings.shouldShowPharmacyBanner(source);

                // Otherwise the card is attached only after the image load reports back, since
                // this card is the Picasso callback for onSuccess and onError.
                if (!isEnabled || !hasVendor || !canShow) {
                    detachSelf();

                } else {
                    // CTA button text
                    mCtaButton.setText(mPharmacyRefillLoader.getRefillButtonString(getContext()));

                    // Ask to the Picasso loader to fetch the banner image
                    CareDroidPicasso.loadDrawable(R.drawable.refill_marketing_image)
                            .transform(new CareDroidPicasso.FitPhotoTransformation(getActivity(), mImageView))
                            .into(mImageView, this);

                }
            }
        }
    }

    //endregion

    //region Image Loader callback

    @Override
    public void onSuccess() {
        // The height is the smaller of the cap and the drawable's intrinsic height: with a 640 px
        // cap, a 900 px image gets 640 and a 400 px image gets 400.
        if (ensureView()) {

            // Fix the image view size to be as large as possible while limiting the max size
            mImageView.getLayoutParams().height = Math.min(mImageView.getMaxHeight(),
                    mImageView.getDrawable().getIntrinsicHeight());

            // Real show the card to also invite the user to check the content
            showSelf();
        }
    }

    @Override
    public void onError() {
        if (ensureView()) {

            // An error occurred, the user should still be able to refill its order
            mImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // A failed image still counts as a displayed promo in analytics, because showSelf
            // records it before attaching.
            showSelf();
        }
    }

    @Override
    protected int getCardLayout() {
        return R.layout.card_pharmacy_banner;
    }

    private void showSelf() {
        // Logs under the source's feature name, whose switch covers the same two sources that
        // getPharmacyType accepts.
        Analytics.getInstance().trackFeature(getAnalyticsFeatureName(), "Displayed promo");

        attachSelf();
    }

    //endregion

    //region Callbacks

    @OnClick(R.id.card_pharmacy_close)
    public void onCloseButtonClicked() {
        // The card is detached before the settings call, which receives the same source key that
        // shouldShowPharmacyBanner is later asked about in onOptionsLoaded.
        Analytics.getInstance().trackFeature(getAnalyticsFeatureName(), "Dismissed promo");

        detachSelf();

        mSettings.setPharmacyBannerDismissed(getSource());
    }

    @OnClick({R.id.card_pharmacy_image_container, R.id.card_pharmacy_button})
    public void onCtaButtonClicked() {
        // Analytic
        Analytics.getInstance().trackFeature(getAnalyticsFeatureName(), "Clicked promo");

        // Launch the pharmacy module
        Uri uri = FlowResolver.generateMakeOfferCiUri(mPharmacyRefillLoader, null);

        // The button and the image container both reach here; the flow URI is generated from
        // mPharmacyRefillLoader and sent through the callback for the card's person.
        mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(uri.toString())
                .forPerson(getUri())
                .build());
    }

    //endregion
}
