/*
 * Shows a medications call-to-action card with no visibility check of its own: it keeps the person
 * from onSegmentPeopleLoaded and, on click, sends either a camera scan action or an add-form
 * action for the card's person.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;

import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;

/**
 * Static card with a call to action to get the user to scan or add their medications.
 */

public class MedicationsCardScanPromoteStatic extends EmptyStateCardFragment
{
    public static final String TAG = MedicationsCardScanPromoteStatic.class.getCanonicalName();

    /**
     * Null until onSegmentPeopleLoaded runs; a click before then does nothing.
     */
    Person mSelectedPerson;
    MedicationLocalSettings mSettings;

    public static MedicationsCardScanPromoteStatic newInstance(final Uri uri)
    {
        MedicationsCardScanPromoteStatic fragment = new MedicationsCardScanPromoteStatic();
        return setupInstance(fragment, uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Looked up by the "medications" module key; a null result still routes clicks to the
        // form.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
    }

    @Override
    protected boolean loadModuleUriComponents()
    {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(Person selectedPerson)
    {
        mSelectedPerson = selectedPerson;
    }

    @Override
    protected int getCardLayout()
    {
        return R.layout.medication_card_scan_promote_static;
    }

    @OnClick(R.id.medication_card_scan_promote_static_action)
    public void addMedicationButtonClicked()
    {
        getParentFragment();
        // Analytics uses the fixed location "Med List Share" and the label "Med scan text button",
        // which differ from the values the non-static card sends.
        String location = "Med List Share";

        // The "Form" branch runs when settings are null or report no camera, and the "Camera"
        // branch runs otherwise; both build the action for this card's URI person on the
        // "medications" module.
        if (mSelectedPerson != null)
        {
            // Go to scan if camera is available
            if (mSettings == null || mSettings.isCameraNotAvailable())
            {
                Analytics.getInstance().trackItemInitialized("Medication", "Med scan text button", location, "Form");
                mCallback
                    .onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("medications").build());
            }
            else
            {
                Analytics.getInstance().trackItemInitialized("Medication", "Med scan text button", location, "Camera");
                mCallback.onModuleActionAsked(
                    ModuleUri.performActionScanMedication().forPerson(getUri()).on("medications").build());
            }
        }
    }
}
