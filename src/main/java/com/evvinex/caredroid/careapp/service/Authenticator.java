/*
 * Account authenticator that AccountManager calls through the binder from AuthenticationService.
 * addAccount does not create an account itself. It returns an intent for AccountActivity so the
 * user can sign in. getAuthToken returns the current session's auth token, but only when the token
 * type matches and the account stores a password. hasFeatures reports no features, editProperties
 * throws, and the other operations return null.
 */
package com.evvinex.caredroid.careapp.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.AccountActivity;

class Authenticator extends AbstractAccountAuthenticator
{

    // Authentication Service context
    private final Context myContext;
    private static final String logTag = Authenticator.class.getSimpleName();

    public Authenticator(Context context)
    {
        super(context);
        myContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String s2, String[] strings,
                             Bundle bundle) {
        // The token type passed in as s2 and the framework response go into the activity intent,
        // so the activity can report its result back to AccountManager.
        Intent intent = AccountActivity.createUserAuthActivityFromAuthenticatorIntent(myContext, s2, accountAuthenticatorResponse);
        Bundle result = new Bundle();
        // A bundle carrying KEY_INTENT tells AccountManager to launch that activity rather than
        // treat the account as added.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle)
    {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s)
    {
        // Callers that ask to edit properties get an UnsupportedOperationException, not a result
        // bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType,
                               Bundle options)
    {
        Log.e(logTag, "getAuthToken(): NOT IMPLEMENTED....!!!!!!! SHOULD NEVER HAPPENS..!!!!!");

        // If the caller requested an authToken type we don't support, then
        // return an error
        String sharedAccountAuthTk = myContext.getString(R.string.cz_authority_account);
        // The token type is checked against a string resource. A mismatch returns an error-message
        // bundle rather than null.
        if (!authTokenType.equals(sharedAccountAuthTk))
        {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Invalid AppCo authTokenType");
            return result;
        }

        // Only answer with the session token when the account has a password
        AccountManager am = AccountManager.get(myContext);
        String sharedAccountPassword = am.getPassword(account);
        if (sharedAccountPassword != null)
        {
            Session session = null;
            try
            {
                // Any exception here is passed to handleSyncException and session stays null, so
                // the method falls through to return null.
                session = SessionController.getInstance().getScopedSession();
            }
            catch (Exception e)
            {
                CareAppException.handleSyncException(myContext, logTag, "Error while trying to get the token from the authenticator service.", e, null);
            }

            // A null session or an empty auth token also ends in null, the same result as an
            // account with no password.
            if (session != null && !TextUtils.isEmpty(session.getAuthToken()))
            {
                final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                // The account type entry is filled with the same resource string used as the
                // accepted token type.
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, sharedAccountAuthTk);
                result.putString(AccountManager.KEY_AUTHTOKEN, session.getAuthToken());
                return result;
            }
        }
        return null;
    }

    @Override
    public String getAuthTokenLabel(String s)
    {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings)
    {
        final Bundle result = new Bundle();
        // Always false, so the account never matches a query that asks for specific features.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle)
    {
        return null;
    }

}
