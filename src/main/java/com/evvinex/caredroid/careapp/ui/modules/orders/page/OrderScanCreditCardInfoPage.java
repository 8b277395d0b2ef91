/*
 * The credit card step of the order wizard, which checks its payment state in the page data in one
 * of two ways, chosen at construction by mUseBraintree. It is complete only when the card counts
 * as processed and CREDIT_CARD_SUBMIT_KEY is true. Next is always enabled and shows the submit
 * string. The fragment gets the page URI, the key and the same flag.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.page;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderScanCreditCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OrderScanCreditCardInfoPage extends Page {

    private static final String TAG = OrderScanCreditCardInfoPage.class.getCanonicalName();

    public static final String CC_NONCE_KEY = Authorities.buildKey(TAG, "nonce");
    public static final String CREDIT_CARD_SUBMIT_KEY = Authorities.buildKey(TAG, "creditCardComplete");

    // Use the name of the ENUM as the default key
    public static final String DONE = ScannerType.CREDIT_CARD_SCAN.name();

    private final String mSubTitle;
    private final boolean mUseBraintree;

    public OrderScanCreditCardInfoPage(Uri uri, ModelCallbacks callbacks,
            String formTitle, String subTitle, String pageTitle, boolean useBraintree) {
        super(uri, callbacks, formTitle, pageTitle);

        mSubTitle = subTitle;
        mUseBraintree = useBraintree;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    @Override public Fragment createFragment() {
        return OrderScanCreditCardFragment.newInstance(mUri, getKey(), mUseBraintree);
    }

    @Override public void getReviewItems(ArrayList<ReviewItem> dest) {
        // The review entry shows the string stored under DONE, which is null when no card result
        // has been stored.
        dest.add(new ReviewItem(mTitle, mData.getString(DONE), getKey(), -1));
    }

    @Override public boolean isCompleted() {
        // A missing flag counts as not submitted.
        final boolean hasBeenSubmitted = mData.getBoolean(CREDIT_CARD_SUBMIT_KEY, false);
        return isCreditCardProcessed() && hasBeenSubmitted;
    }

    public boolean isCreditCardProcessed() {
        // With the flag set, only the presence of CC_NONCE_KEY is tested, so even a stored null
        // counts. Otherwise the DONE string must be non-empty. Example: flag false and DONE holds
        // "" gives false.
        return mUseBraintree
                ? mData.containsKey(CC_NONCE_KEY)
                : !TextUtils.isEmpty(mData.getString(DONE));
    }

    @Override public boolean isNextButtonEnabled() {
        return true;
    }

    @Override public int getNextButtonStringRes() {
        return R.string.pods_wizard_submit;
    }
}
