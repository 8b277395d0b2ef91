/*
 * Builds the order wizard's four pages in a fixed order: an optional marketing page, a required
 * insurance card scan, a required driver's license scan and a required patient info page. Both
 * scan pages ask for both card sides. The patient info page's final button label comes from
 * getPatientInfoNextBtonText, which can swap in an analytics-driven label for one offer.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderMarketingInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderPatientInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderScanCardInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.PageList;

public class OrderWizardModel extends AbstractWizardModel {

    public OrderWizardModel(final Context context, final Uri uri) {
        super(context, uri);
    }

    @Override
    protected PageList onNewRootPageList() {
        Page marketingPage = new OrderMarketingInfoPage(getUri(), this, mContext.getString(R.string.module_order_refill_marketing_title),
                mContext.getString(R.string.module_order_refill_marketing_sub_title), "Marketing").setRequired(false);

        final CardScannerParameters insuranceParameters = CardScannerParameters.builder("Health")
                .scanSide(CardScannerParameters.ScannerSide.BOTH_SIDES).build();
        // Only the insurance page gets a checkbox label; the driver's license page below passes
        // null for it.
        Page insurancePage = new OrderScanCardInfoPage(getUri(), this, insuranceParameters, 3,
                mContext.getString(R.string.card_title_health), mContext.getString(R.string.module_order_refill_scan_insurance_sub_title),
                "Insurance card", mContext.getString(R.string.module_order_refill_scan_insurance_checkbox)).setRequired(true);

        final CardScannerParameters driverLicenseParameters = CardScannerParameters.builder("Driver's License")
                .scanSide(CardScannerParameters.ScannerSide.BOTH_SIDES).build();
        Page driverLicensePage = new OrderScanCardInfoPage(getUri(), this, driverLicenseParameters,
                4, mContext.getString(R.string.card_title_driver_license),
                mContext.getString(R.string.module_order_refill_scan_driver_sub_title), "Driver's license", null).setRequired(true);

        Page patientInfoPage = new OrderPatientInfoPage(getUri(), this, mContext.getString(R.string.module_order_refill_bton_list), "Patient info",
                getPatientInfoNextBtonText(mContext, getUri())).setRequired(true);

        // The order of the arguments sets the order of the pages in the wizard.
        return new PageList(marketingPage, insurancePage, driverLicensePage, patientInfoPage);
    }

    /**
     * Returns the default submit label unless the URI's offerName is "offer_26". In that case a
     * non-empty tweak value is used and registered with analytics; otherwise the default is
     * restored and the registration removed, so analytics always describes the label that is
     * actually shown.
     */
    public static String getPatientInfoNextBtonText(Context context, Uri mUri) {
        String nextOrEditText = context.getString(R.string.pods_wizard_submit);
        if (TextUtils.equals(ModuleUri.getParameter(mUri, "offerName"), "offer_26")) {
            // Use the tweaked button text if set, the default text otherwise.
            nextOrEditText = Analytics.sTweakPlaceOrderButton.get();
            if (!TextUtils.isEmpty(nextOrEditText)) {
                Analytics.getInstance().registerPlaceOrderButtonProperties(nextOrEditText);
            } else {
                nextOrEditText = context.getString(R.string.pods_wizard_submit);
                Analytics.getInstance().unregisterPlaceOrderButtonProperties();
            }
        }
        return nextOrEditText;
    }
}
