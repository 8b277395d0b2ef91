package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

/**
 * The wallet's scan card: shows the upload of the scanned cards like {@link CardScanUpload}, and
 * its button scans another card into the wallet.
 */
public class CardScanStatus extends CardScanUpload {

    public static final String TAG = CardScanStatus.class.getCanonicalName();

    /**
     * Set in the constructor so the card wording is in place before any transfer event reaches
     * showUpload.
     */
    public CardScanStatus() {
        mFinishedLabel = R.string.card_scan_status_finished;
        mNextScanLabel = R.string.card_scan_status_action_next_card_scan;
    }

    public static CardScanStatus newInstance(Uri uri) {
        return setupInstance(new CardScanStatus(), uri);
    }

    @Override
    public void onScanMedsClickAsked() {
        // Always scans a card into the wallet; unlike the parent, the camera setting is not
        // consulted.
        mCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
                .forPerson(getUri())
                .on("wallet")
                .build());
    }
}
