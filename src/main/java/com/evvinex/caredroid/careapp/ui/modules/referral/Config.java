/*
 * Registers the referral module with the module URI matcher. It supplies the two path segments
 * that SendReferralResolver joins into its URI and reports the module name "referrals". It binds
 * that resolver to the URI and reports no analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.referral;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig
{

    /* **************************************************************************************************************
	 *
	 * MEMBERS
	 *
	 **************************************************************************************************************/

    /**
     * Ciurl for the branch.io automated action
     */
    protected static final String CIURI_BRANCHIO = "branchio";

    /**
     * Ciurl for the action to send a referral
     */
    protected static final String CIURI_SEND_REFERRAL = "send_referral";

    /* **************************************************************************************************************
     *
     * CONSTRUCTORS
     *
     **************************************************************************************************************/

    public Config(Context context)
    {
        super(context);
        // Assigned after super(context), so this value replaces anything the base constructor may
        // have stored in mPosition.
        mPosition = -1;
    }

    /* **************************************************************************************************************
     *
     * METHOD
     *
     **************************************************************************************************************/

    @Override
    public String getAnalyticsType()
    {
        // A null return means this module reports no analytics type.
        return null;
    }

    @Override
    public String getName()
    {
        return "referrals";
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher)
    {
        // The resolver gets the shared context and this config. It is keyed by the URI built from
        // CIURI_SEND_REFERRAL followed by CIURI_BRANCHIO, so only that exact two-segment pattern
        // reaches it.
        matcher.addURI(SendReferralResolver.SEND_REFERRAL_URI, new SendReferralResolver(mContext, this));
    }

}
