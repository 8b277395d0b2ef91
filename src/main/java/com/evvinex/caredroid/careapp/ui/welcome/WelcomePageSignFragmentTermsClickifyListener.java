package com.evvinex.caredroid.careapp.ui.welcome;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.IntentUtils;

class WelcomePageSignFragmentTermsClickifyListener implements SpannableTextView.ClickifyListener {

    /**
     * Activity.
     */
    private Activity activity;

    private String otherLinkText;

    /**
     * The privacy link text.
     */
    private String privacyLinkText;

    /**
     * The terms link text.
     */
    private String termsLinkText;

    WelcomePageSignFragmentTermsClickifyListener(WelcomePageSignFragment welcomePageSignFragment, String linkTextTerms, Activity activity,
            String linkTextPrivacy, String linkTextOther) {
        termsLinkText = linkTextTerms;
        this.activity = activity;
        privacyLinkText = linkTextPrivacy;
        otherLinkText = linkTextOther;
    }

    @Override
    public void onClick(View view, int linkIndex, String text) {
        if (TextUtils.equals(text, termsLinkText)) {
            // For example, a tap on the terms caption reported at index 3 opens
            // R.string.link_aarp_terms_of_service, while the same caption at any other index, say
            // 0, opens LinksController.getTermsOfService().
            if (linkIndex == 3) {
                IntentUtils.openWebUrl((Context) activity, activity.getString(R.string.link_aarp_terms_of_service));
            } else {
                IntentUtils.openWebUrl((Context) activity, LinksController.getInstance().getTermsOfService());
            }
        } else if (TextUtils.equals(text, privacyLinkText)) {
            // In the same way, index 4 selects the resource privacy address and any other index
            // selects the LinksController one.
            if (linkIndex == 4) {
                IntentUtils.openWebUrl((Context) activity, activity.getString(R.string.link_aarp_privacy_policy));
            } else {
                IntentUtils.openWebUrl((Context) activity, LinksController.getInstance().getPrivacyPolicy());
            }
        } else if (TextUtils.equals(text, otherLinkText)) {
            IntentUtils.openWebUrl((Context) activity, LinksController.getInstance().getCopyrightPolicy());
        }
    }
}
