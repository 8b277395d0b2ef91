/*
 * Builds the page list for the profile onboarding wizard from the profile fields that are still
 * missing. Six fields are checked through the injected ProfileCompletion, and each one not yet
 * completed adds one page, all marked not required. The superclass is built first. The completion
 * object is then stored, and only after that is the root list assigned here, because
 * onNewRootPageList reads mProfileCompletion.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.PageList;

public class OnboardingProfileWizardModel extends AbstractWizardModel {

    private final ProfileCompletion mProfileCompletion;

    public OnboardingProfileWizardModel(Context context, Uri uri, ProfileCompletion profileCompletion) {
        super(context, uri, false);

        mProfileCompletion = profileCompletion;
        // This must stay after the assignment above, because building the list queries
        // mProfileCompletion, which is null until then.
        mRootPageList = onNewRootPageList();
    }

    @Override
    protected PageList onNewRootPageList() {
        // Pages come in the order of the checks below: name, address, birth date, gender,
        // allergies, conditions. For example, a profile whose name and gender are already complete
        // yields four pages, starting at address. A fully complete profile yields an empty list.
        PageList rootPageList = new PageList();

        if (!mProfileCompletion.isCompleted("name")) {
            // Each page gets a localized title from resources and a fixed English label as its
            // last argument, and setRequired(false) makes none of them mandatory.
            rootPageList.add(
                    new OnboardingProfilePageName(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_name_title), "Beloved name")
                    .setRequired(false)
            );
        }

        if (!mProfileCompletion.isCompleted("address")) {
            rootPageList.add(
                    new OnboardingProfilePageAddress(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_address_title), "Address")
                    .setRequired(false)
            );
        }

        if (!mProfileCompletion.isCompleted("born_on")) {
            rootPageList.add(
                    new OnboardingProfilePageBirthDate(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_birth_date_title), "Date of birth")
                    .setRequired(false)
            );
        }

        if (!mProfileCompletion.isCompleted("gender")) {
            rootPageList.add(
                    new OnboardingProfilePageGender(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_gender_title), "Gender")
                    .setRequired(false)
            );
        }

        if (!mProfileCompletion.isCompleted("allergies")) {
            rootPageList.add(
                    new OnboardingProfilePageAllergies(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_allergies_title), "Allergies")
                    .setRequired(false)
            );
        }

        if (!mProfileCompletion.isCompleted("conditions")) {
            rootPageList.add(
                    new OnboardingProfilePageConditions(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_conditions_title), "Conditions")
                    .setRequired(false)
            );
        }

        return rootPageList;
    }
}
