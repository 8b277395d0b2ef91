/*
 * Handles taps on clickable excerpts of a SpannableTextView by comparing the tapped text with the
 * two link captions given at construction. On a match it opens the matching fixed web address from
 * string resources through IntentUtils.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.IntentUtils;

class WelcomePageSignFragmentAarpTermsClickifyListener implements SpannableTextView.ClickifyListener {

    private Activity activity;
    private String privacyLinkText;
    private String termsLinkText;

    WelcomePageSignFragmentAarpTermsClickifyListener(WelcomePageSignFragment welcomePageSignFragment, String linkTextTerms, Activity activity,
            String linkTextPrivacy) {
        termsLinkText = linkTextTerms;
        this.activity = activity;
        privacyLinkText = linkTextPrivacy;
    }

    @Override
    public void onClick(View textView, int position, String textExcerpt) {
        // Matching uses the exact text through TextUtils.equals, and the terms caption is checked
        // first; an excerpt that matches neither caption does nothing, and the position argument
        // is never consulted.
        if (TextUtils.equals(textExcerpt, termsLinkText))
            IntentUtils.openWebUrl((Context) activity, activity.getString(R.string.link_aarp_terms_of_service));
        else if (TextUtils.equals(textExcerpt, privacyLinkText))
            IntentUtils.openWebUrl((Context) activity, activity.getString(R.string.link_aarp_privacy_policy));
    }
}
