/*
 * Card fragment that receives scan-session transfer events through an Otto @Subscribe method and
 * shows their state: a label, a progress bar, a preview of the image being sent and, once the
 * upload ends, a button to scan again. The card starts detached. It attaches itself for each state
 * it shows and detaches for the others. Subclasses change the finished label and the button text
 * through two protected fields. The button's action depends on whether the medications module's
 * settings report a camera.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * Shows the upload of a scan session while it runs: the scan being sent, its progress, then the
 * end of the upload with a button to scan more medications. Hidden while no upload runs.
 */
public class CardScanUpload extends CardFragment {

    public static final String TAG = CardScanUpload.class.getCanonicalName();

    @BindView(R.id.card_scan_upload_root)
    View mRootView;

    @BindView(R.id.card_scan_upload_image)
    ImageView mScanUploadPreview;

    @BindView(R.id.card_scan_upload_label)
    TextView mScanUploadLabel;

    @BindView(R.id.card_scan_upload_progress)
    ProgressBar mScanUploadProgress;

    @BindView(R.id.card_scan_uploading_action_next_meds_scan_sep)
    View mScanMedsSep;

    @BindView(R.id.card_scan_uploading_action_next_meds_scan)
    Button mScanMedsButton;

    /**
     * Taken from the "medications" module in onCreate; onScanMedsClickAsked treats null the same
     * as having no camera.
     */
    private MedicationLocalSettings mSettings;

    /** The finished upload's words and its button's: of medications here, of cards in the wallet's {@link CardScanStatus}. */
    protected int mFinishedLabel = R.string.card_scan_upload_finished;
    /**
     * Field initializers run before a subclass constructor's body, so values a subclass assigns
     * there replace these defaults.
     */
    protected int mNextScanLabel = R.string.card_scan_uploading_action_next_meds_scan;

    public CardScanUpload() {
    }

    public static CardScanUpload newInstance(Uri uri) {
        return setupInstance(new CardScanUpload(), uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Like the scan status card, "scan" opens the camera or, without one, the manual add.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is uploading until a transfer event says otherwise.
        detachSelf();
    }

    @Override
    protected int getCardLayout() {
        return R.layout.card_scan_upload;
    }

    @OnClick(R.id.card_scan_uploading_action_next_meds_scan)
    public void onScanMedsClickAsked() {
        // With no settings or no camera, it asks for the manual add action; otherwise it asks for
        // the medication scan. Both target the card's person URI on "medications".
        if (mSettings == null || mSettings.isCameraNotAvailable()) {
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                    .forPerson(getUri())
                    .on("medications")
                    .build());
        } else {
            mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                    .forPerson(getUri())
                    .on("medications")
                    .build());
        }
    }

    /**
     * States: 0 ready, 1 started, 2 progress, 3 finished, 4 failed, 5 cancelled, 6 no network.
     */
    @Subscribe
    public void onScanSessionTransferStateChanged(ScanSessionTransferEvent event) {
        // Events are dropped while ensureView() reports false, so the bound views are not touched
        // when they are unavailable.
        if (!ensureView() || event == null) {
            return;
        }
        // Example: state 2 with progress 40 shows the progress label, sets the bar to 40 and hides
        // the button; state 3 sets 100, hides the bar and shows the button under mFinishedLabel.
        switch (event.state) {
            case 1:
                showUpload(R.string.card_scan_upload_started, 0, false);
                break;
            case 2:
                showUpload(R.string.card_scan_upload_progress, event.progress, false);
                if (event.info != null) {
                    // The preview loads only when the cached image file exists; otherwise the
                    // earlier image stays in place.
                    final File image = ScanCache.get(getActivity()).getImageFile(event.info);
                    if (image != null && image.exists()) {
                        CareDroidPicasso.load(Uri.fromFile(image).toString()).fit().centerCrop().into(mScanUploadPreview);
                    }
                }
                break;
            case 3:
                showUpload(mFinishedLabel, 100, true);
                break;
            case 4:
                showUpload(R.string.card_scan_upload_failed, 0, true);
                break;
            // No network keeps the bar visible at 0 with no button, while failure (4) hides the
            // bar and offers the button.
            case 6:
                showUpload(R.string.card_scan_uploading_no_network, 0, false);
                break;
            // States 0 and 5, and any value not listed, hide the card.
            default:
                // Ready or cancelled: no upload to show.
                detachSelf();
                break;
        }
    }

    /**
     * done switches between the bar and the button with its separator. The button text is set on
     * every call, so a subclass's label always applies. The card is attached only after its
     * contents are set.
     */
    private void showUpload(int labelRes, int progress, boolean done) {
        mScanUploadLabel.setText(labelRes);
        mScanUploadProgress.setVisibility(done ? View.GONE : View.VISIBLE);
        // Progress is set even when the bar is hidden, so it holds the current value the next time
        // the bar is shown.
        mScanUploadProgress.setProgress(progress);
        mScanMedsSep.setVisibility(done ? View.VISIBLE : View.GONE);
        mScanMedsButton.setVisibility(done ? View.VISIBLE : View.GONE);
        mScanMedsButton.setText(mNextScanLabel);
        attachSelf();
    }
}
