/*
 * Turns the send-referral module URI into an action URI that opens a share picker carrying a
 * Branch short link. resolveCiUri normalizes the incoming URI through getCiUri and asks
 * BranchIoController for a short link. It wraps that link in a plain-text ACTION_SEND intent
 * inside a chooser and returns a ModuleUri start-activity action addressed to everyone. If no link
 * comes back, it throws instead of returning null. The pre- and post-resolve hooks do no work.
 */
package com.evvinex.caredroid.careapp.ui.modules.referral;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.BranchIoController;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class SendReferralResolver extends ModuleResolver
{

    /* **************************************************************************************************************
	 *
	 * MEMBERS
	 *
	 **************************************************************************************************************/

    /** URI pattern for sending a referral link */
    public static final Uri SEND_REFERRAL_URI = ModuleCiUri.newBuilder()
            .segment(Config.CIURI_SEND_REFERRAL)
            .segment(Config.CIURI_BRANCHIO)
            .build();

    /* **************************************************************************************************************
     *
     * CONSTRUCTORS
     *
     **************************************************************************************************************/

    public SendReferralResolver(Context appContext, ModuleConfig moduleConfig)
    {
        super(appContext, moduleConfig);
    }

    /* **************************************************************************************************************
     *
     * METHOD
     *
     **************************************************************************************************************/

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri)
    {
        return false;
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) throws CareDroidException
    {
        // The normalized URI from the base class is what the link builder receives and what the
        // error message shows.
        ciUri = getCiUri(ciUri);

        Uri outUri = null;
        // A null or empty link skips the intent building below and leaves outUri null, which ends
        // in the exception.
        String branchioLink = BranchIoController.getInstance().buildShortLink(mAppContext, ciUri);
        if (!TextUtils.isEmpty(branchioLink))
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, mAppContext.getString(R.string.module_send_referral_subject));
            // The body string resource is formatted with the short link as its single argument, so
            // the link travels inside the shared text.
            intent.putExtra(Intent.EXTRA_TEXT, mAppContext.getString(R.string.module_send_referral_body, branchioLink));
            // Intent.createChooser makes the system show an app picker titled with the referral
            // title string, instead of handing the intent straight to a default app.
            outUri = ModuleUri.performActionStartActivity(Intent.createChooser(
                                                                    intent,
                                                                    mAppContext.getString(R.string.module_send_referral_title)
                                                              ))
                              .forEveryone()
                              .build();
        }

        if (outUri == null)
        {
            // Callers get a CareDroidException rather than a null URI whenever no short link could
            // be built.
            throw new CareDroidException("Failed to resolve ciurl for sending referral: " + ciUri);
        }
        return outUri;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Result result)
    {

    }
}
