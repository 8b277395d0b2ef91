/*
 * Builds the onboarding scan wizard's page list from a CardsCompletion record, with one page for
 * each card kind whose scan is not yet done. The pages come in the fixed order insurance, driver's
 * license, other cards. Each page carries scanner parameters asking for both card sides, plus
 * localized texts and an analytics name, and is marked not required. When all three scans are
 * complete the list is empty, and the host screen shows only its review step.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.PageList;

public class OnboardingScanWizardModel extends AbstractWizardModel {

    private final CardsCompletion mCardsCompletion;

    public OnboardingScanWizardModel(final Context context, final Uri uri, final CardsCompletion cardsCompletion) {
        super(context, uri, false);
        mCardsCompletion = cardsCompletion;
        // The root list is built after mCardsCompletion is stored, because onNewRootPageList
        // dereferences that field.
        mRootPageList = onNewRootPageList();
    }

    @Override
    protected PageList onNewRootPageList() {
        final PageList pageList = new PageList();

        // add a page for each card scan not yet completed
        if (!mCardsCompletion.isInsuranceCardScanCompleted()) {
            // The insurance page passes a title and an action text but no subtitle, unlike the two
            // pages below.
            pageList.add(new OnboardingScanPage(getUri(), this, CardScannerParameters.builder("Health")
                    .scanSide(CardScannerParameters.ScannerSide.BOTH_SIDES)
                    .build(), mContext.getString(R.string.module_onboarding_scan_insurance_title), mContext.getString(R.string.module_onboarding_scan_insurance_action), "Insurance")
                    .setRequired(false));
        }
        if (!mCardsCompletion.isDriverLicenseCardScanCompleted()) {
            pageList.add(new OnboardingScanPage(getUri(), this, CardScannerParameters.builder("Driver's License")
                    .scanSide(CardScannerParameters.ScannerSide.BOTH_SIDES)
                    .build(), mContext.getString(R.string.module_onboarding_scan_driver_license_title), mContext.getString(R.string.module_onboarding_scan_driver_license_sub_title),
                    mContext.getString(R.string.module_onboarding_scan_driver_license_action), "Drivers license")
                    .setRequired(false));
        }
        if (!mCardsCompletion.isOtherCardScanCompleted()) {
            // This page names no card type in the builder and sets the card dialog selector flag
            // instead.
            pageList.add(new OnboardingScanPage(getUri(), this, CardScannerParameters.builder()
                    .showCardDialogSelector(true)
                    .scanSide(CardScannerParameters.ScannerSide.BOTH_SIDES)
                    .build(), mContext.getString(R.string.module_onboarding_scan_other_title), mContext.getString(R.string.module_onboarding_scan_other_sub_title),
                    mContext.getString(R.string.module_onboarding_scan_other_action), "Other cards")
                    .setRequired(false));
        }
        return pageList;
    }
}
