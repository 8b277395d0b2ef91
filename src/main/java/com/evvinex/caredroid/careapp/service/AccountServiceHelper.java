/*
 * Stores the app's sign-in state on the Android AccountManager. One account of the app's account
 * type, named by the user's email, carries user-data entries: the serialized Session, an API key,
 * a Braintree client token and a JSON force-sync-on-startup record. Getters and setters work on
 * the first account of that type and return null, return false or do nothing when there is none.
 * The key, token and force-sync accessors share a lock, and the remaining helpers list device
 * accounts, remove the app's accounts, mark AARP caregiving and rx accounts as migrated, and
 * detect a session that has no account or an account that has no session.
 */
package com.evvinex.caredroid.careapp.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AccountServiceHelper
{
    private static final String TAG = AccountServiceHelper.class.getSimpleName();

    // Account Keys
    private static final String SESSION_KEY = Authorities.keyName(TAG, "session");
    private static final String API_KEY = Authorities.keyName(TAG, "key");
    private static final String BRAINTREE_CLIENT_TOKEN_KEY = Authorities.keyName(TAG, "braintreeClientToken");
    private static final String FORCE_SYNC_ON_STARTUP_KEY = Authorities.keyName(TAG, "forceSyncOnStartup");
    private static final String AARP_MIGRATED_KEY = Authorities.keyName(TAG, "aarpMigrated");

    /**
     * Serialises each getAccount-then-read or getAccount-then-write pair for the key, token and
     * force-sync entries; the session methods do not take it.
     */
    private static final Object LOCK = new Object();

    private AccountServiceHelper() {}

    public static void addAccount(final Context context, final Session session)
    {
        final String authority = context.getString(R.string.cz_authority_account);
        final String contentAuthority = context.getString(R.string.cz_authority_content);
        final AccountManager manager = AccountManager.get(context);
        // The account name is the session email, which is what getAccountEmail later returns.
        final Account account = new Account(session.getEmail(), authority);
        final Bundle bundle = new Bundle();
        // The session is stored as user data at creation, so getSession works as soon as the
        // account exists.
        bundle.putString(SESSION_KEY, session.serialize());

        // Lets do a two-way sync for our content, with a sync interval of once every hour
        ContentResolver.setSyncAutomatically(account, contentAuthority, true);
        ContentResolver.setIsSyncable(account, contentAuthority, 1); // -1 is unknown, 1 is true, 0 is false
        manager.addAccountExplicitly(account, null, bundle);
        ContentResolver.addPeriodicSync(account, contentAuthority, Bundle.EMPTY, 3600L);
    }

    /**
     * Only the first account of the app type is used; any further accounts of that type are
     * ignored. Returns null when there is none.
     */
    public static Account getAccount(final Context context)
    {
        final String authority = context.getString(R.string.cz_authority_account);
        final Account[] accounts = AccountManager.get(context).getAccountsByType(authority);

        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * The name of the app's account, which is the signed-in user's email; null without an account.
     */
    public static String getAccountEmail(final Context context)
    {
        final Account account = getAccount(context);
        return account != null ? account.name : null;
    }

    public static String getAccountType(final Context context)
    {
        return context.getString(R.string.cz_authority_account);
    }

    /**
     * Returns the name of the first account of type com.google, or null if there is none.
     */
    public static String getGoogleAccountName(final Context context)
    {
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] googleAccounts = accountManager.getAccountsByType("com.google");

        return googleAccounts.length > 0 ? googleAccounts[0].name : null;
    }

    /**
     * Collects the names of all device accounts that match the email pattern, keeping first-seen
     * order and dropping duplicates; the list is empty when nothing matches.
     */
    public static List<String> getEmailAccounts(final Context context, final boolean allowMultiple)
    {
        final List<String> accountNames = new ArrayList<String>();
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] registeredAccounts = accountManager.getAccounts();

        if (registeredAccounts.length > 0)
        {
            for (final Account acct : registeredAccounts)
            {
                if (Patterns.EMAIL_ADDRESS.matcher(acct.name).matches())
                {
                    if (!accountNames.contains(acct.name))
                    {
                        accountNames.add(acct.name);
                    }
                }
            }
        }

        return accountNames;
    }

    /**
     * getResult blocks until each removal finishes; a cancelled, authenticator or IO failure is
     * logged and the loop moves on to the next account.
     */
    public static void removeAccounts(final Context context)
    {
        final AccountManager manager = AccountManager.get(context);
        final String authority = context.getString(R.string.cz_authority_account);
        final Account[] accounts = AccountManager.get(context).getAccountsByType(authority);
        for (Account account : accounts)
        {
            final AccountManagerFuture<Boolean> future = manager.removeAccount(account, null, null);

            try
            {
                future.getResult();
            }
            catch (OperationCanceledException e)
            {
                Log.w(TAG, e.toString());
            }
            catch (AuthenticatorException e)
            {
                Log.w(TAG, e.toString());
            }
            catch (IOException e)
            {
                Log.w(TAG, e.toString());
            }
        }
    }

    /**
     * Reads the serialized session from the first app account; without an account it returns null
     * without calling deserialize.
     */
    public static Session getSession(final Context context)
    {
        final AccountManager manager = AccountManager.get(context);
        final String authority = context.getString(R.string.cz_authority_account);
        final Account[] accounts = manager.getAccountsByType(authority);
        if (accounts.length == 0)
        {
            return null;
        }
        final String serial = manager.getUserData(accounts[0], SESSION_KEY);

        return Session.deserialize(serial);
    }

    public static boolean setSession(final Context context, final Session session)
    {
        final AccountManager manager = AccountManager.get(context);
        final String authority = context.getString(R.string.cz_authority_account);
        final Account[] accounts = manager.getAccountsByType(authority);
        if (accounts.length == 0)
        {
            return false;
        }

        // A null session writes null, which clearSession relies on to erase the entry. The false
        // return above means there was no account and nothing was written.
        manager.setUserData(accounts[0], SESSION_KEY, session != null ? session.serialize() : null);

        return true;
    }

    public static void clearSession(final Context context)
    {
        setSession(context, null);
    }

    public static String getApiKey(final Context context)
    {
        synchronized (LOCK)
        {
            final Account account = getAccount(context);
            return account != null ? AccountManager.get(context).getUserData(account, API_KEY) : null;
        }
    }

    public static String getBraintreeClientToken(final Context context)
    {
        synchronized (LOCK)
        {
            final Account acct = getAccount(context);
            return acct != null ? AccountManager.get(context).getUserData(acct, BRAINTREE_CLIENT_TOKEN_KEY) : null;
        }
    }

    public static void setApiKey(final Context context, final String apiKey)
    {
        synchronized (LOCK)
        {
            final Account account = getAccount(context);
            if (account != null)
            {
                AccountManager.get(context).setUserData(account, API_KEY, apiKey);
            }
        }
    }

    public static void setBraintreeClientToken(final Context context, final String clientToken)
    {
        synchronized (LOCK)
        {
            final Account acct = getAccount(context);
            if (acct != null)
            {
                AccountManager.get(context).setUserData(acct, BRAINTREE_CLIENT_TOKEN_KEY, clientToken);
            }
        }
    }

    public static ForceSyncOnStartupParameters getForceSyncOnStartupParameters(final Context context)
    {
        synchronized (LOCK)
        {
            final Account account = getAccount(context);
            if (account != null)
            {
                final String jsonParameter = AccountManager.get(context).getUserData(account, FORCE_SYNC_ON_STARTUP_KEY);
                // A missing or empty entry yields the defaults (not forced, content types [0]);
                // null comes back only when there is no account.
                return !TextUtils.isEmpty(jsonParameter) ? ForceSyncOnStartupParameters.deserialize(jsonParameter) : ForceSyncOnStartupParameters.createDefault();
            }
            return null;
        }
    }

    public static void setForceSyncOnStartupParameters(final Context context, final ForceSyncOnStartupParameters parameters)
    {
        synchronized (LOCK)
        {
            final Account account = getAccount(context);
            if (account != null)
            {
                // Written with the same Gson instance that deserialize reads with, so the JSON
                // field names follow the @SerializedName values.
                AccountManager.get(context).setUserData(account, FORCE_SYNC_ON_STARTUP_KEY, GsonFactory.getCacheFactory().toJson(parameters));
            }
        }
    }

    public static void clearForceSyncOnStartupParameters(final Context context)
    {
        synchronized (LOCK)
        {
            final Account account = getAccount(context);
            if (account != null)
            {
                // After this, getForceSyncOnStartupParameters returns the defaults rather than
                // null, as long as the account exists.
                AccountManager.get(context).setUserData(account, FORCE_SYNC_ON_STARTUP_KEY, null);
            }
        }
    }

    // Marks the AARP caregiving and rx accounts as migrated.
    public static void markAarpAccountsMigrated(Context context)
    {
        final AccountManager accountManager = AccountManager.get(context);
        final List<Account> accounts = new ArrayList<Account>();
        for (Account account : AccountManager.get(context).getAccounts())
        {
            // Matching is by substring of the account type, so any type containing either string
            // qualifies; matches are collected first and marked in a second loop.
            boolean isCaregivingOrRx = account != null && account.type.contains("com.evvinex.caredroid.careapp.aarp.caregiving");
            isCaregivingOrRx = isCaregivingOrRx || (account != null && account.type.contains("com.evvinex.caredroid.careapp.aarp.rx"));
            if (isCaregivingOrRx)
            {
                accounts.add(account);
            }
        }

        for (Account account : accounts)
        {
            accountManager.setUserData(account, AARP_MIGRATED_KEY, "migrated");
        }
    }

    /**
     * Returns true exactly when one side exists without the other; both present or both absent
     * gives false, and the email is not compared.
     */
    public static boolean hasMismatchedAccounts(Context context, Session session)
    {
        final String authority = context.getString(R.string.cz_authority_account);
        final Account[] accounts = AccountManager.get(context).getAccountsByType(authority);

        // A session without an account, or an account without a session, is a mismatch
        boolean mismatchedAccounts = false;
        try
        {
            if ((session != null && accounts.length == 0) || (session == null && accounts.length != 0))
            {
                mismatchedAccounts = true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "hasMismatchAccounts(): failed");
        }

        return mismatchedAccounts;
    }

    /**
     * A Gson-mapped record stating whether a sync is forced at startup and which content types it
     * covers.
     */
    public static final class ForceSyncOnStartupParameters
    {
        @SerializedName(value = "forceSyncOnStartUp")
        public boolean forceSyncOnStartUp;

        @SerializedName(value = "contentTypes")
        public ArrayList<Integer> contentTypes;

        private ForceSyncOnStartupParameters(final boolean forceSyncOnStartUp, final ArrayList<Integer> contentTypes)
        {
            this.forceSyncOnStartUp = forceSyncOnStartUp;
            this.contentTypes = contentTypes;
        }

        public static ForceSyncOnStartupParameters createDefault()
        {
            return create(false, 0);
        }

        /**
         * With no types given the list is [-1]; otherwise the given types are copied into a new
         * mutable list. So create(true) gives [-1], create(false, 0) gives [0], and create(true,
         * 1, 2) gives [1, 2].
         */
        public static ForceSyncOnStartupParameters create(final boolean isSyncOnStartUpForced, final Integer... syncTypes)
        {
            ArrayList<Integer> contentTypes;

            if (syncTypes.length == 0)
            {
                contentTypes = new ArrayList<Integer>();
                contentTypes.add(-1);
            }
            else
            {
                contentTypes = new ArrayList<Integer>(Arrays.asList(syncTypes));
            }
            return new ForceSyncOnStartupParameters(isSyncOnStartUpForced, contentTypes);
        }

        /**
         * Parses JSON written by setForceSyncOnStartupParameters through the shared Gson instance.
         */
        public static ForceSyncOnStartupParameters deserialize(final String params)
        {
            return GsonFactory.getCacheFactory().fromJson(params, ForceSyncOnStartupParameters.class);
        }
    }
}
