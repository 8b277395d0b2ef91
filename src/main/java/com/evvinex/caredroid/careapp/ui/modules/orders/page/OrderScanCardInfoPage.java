/*
 * A wizard page for scanning a card, set up by CardScannerParameters, whose mCardLabel also names
 * the data entry that holds the scan result. The page is complete when that entry holds a
 * non-empty string or when INSURANCE_PROVIDED_KEY holds Boolean false. Its fragment gets the page
 * URI, the key and the checkbox text. Getters expose the subtitle, the card label, the scanner
 * parameters and the permission rationale type.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.page;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderScanCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OrderScanCardInfoPage extends Page {

    public static final String TAG = OrderScanCardInfoPage.class.getCanonicalName();

    public static final String SCAN_SESSION_ID_KEY = Authorities.buildKey(TAG, "scanSessionId");
    public static final String IDENTIFICATION_CARD_ID_KEY = Authorities.buildKey(TAG, "cardId");
    public static final String INSURANCE_PROVIDED_KEY = Authorities.buildKey(TAG, "insuranceCardProvided");

    /**
     * Must not be null: getCardLabel and isCompleted dereference it without a check.
     */
    protected final CardScannerParameters mCardScannerParameters;
    protected final String mSubTitle;
    protected final String mCheckboxText;
    private final int mPermissionRationaleType;

    public OrderScanCardInfoPage(Uri uri, ModelCallbacks callbacks,
            final CardScannerParameters parameters, final int permissionRationaleType,
            String formTitle, String subTitle, String pageTitle, String checkbox) {
        super(uri, callbacks, formTitle, pageTitle);

        this.mPermissionRationaleType = permissionRationaleType;
        mSubTitle = subTitle;
        mCheckboxText = checkbox;
        mCardScannerParameters = parameters;
    }

    public CardScannerParameters getCardScannerParameters() {
        return mCardScannerParameters;
    }

    public String getCardLabel() {
        return mCardScannerParameters.mCardLabel;
    }

    @Override
    public boolean isCompleted() {
        // Read as a Serializable Boolean, so it is null when absent, and the null test below
        // guards the unboxing.
        Boolean isInsuranceProvided = (Boolean) mData.getSerializable(INSURANCE_PROVIDED_KEY);

        // && binds tighter than ||, so this reads as: scan present, OR (flag stored AND false).
        // Example: no scan and the flag false gives true, while no scan and the flag true or
        // absent gives false.
        return !TextUtils.isEmpty(mData.getString(mCardScannerParameters.mCardLabel))
                || isInsuranceProvided != null && !isInsuranceProvided;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public int getPermissionRatinaleType() {
        return mPermissionRationaleType;
    }

    @Override
    public Fragment createFragment() {
        return OrderScanCardFragment.newInstance(mUri, getKey(), mCheckboxText);
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
    }

}
