/*
 * Checks in the background whether a person needs synthetic contacts, then creates them. run reads
 * the person id from the uri and counts that person's contacts with the same best name and with
 * the same company name. It records in two flags whether each is missing, and onSuccess starts one
 * ContactCreateAction per set flag. A failed query leaves its own flag, and any not yet reached,
 * false.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactCreateAction;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

public class CreateSyntheticsTask extends AuthenticatedAsyncTask<Activity, Void, Void, Void>
{
    private static final String       TAG                = CreateSyntheticsTask.class.getSimpleName();

    private final String              mBestName;
    private final String              mCompanyName;
    private final Uri                 mUri;
    private final String              mPhoneNumber;
    /**
     * Set by run only when the best name is non-empty, differs from the company name and matches
     * none of this person's contacts.
     */
    private       boolean             mMakeNameContact   = false;
    /**
     * Set by run only when the company name is non-empty and matches none of this person's
     * contacts.
     */
    private       boolean             mMakeCompanyContact= false;

    public CreateSyntheticsTask(Activity activity, final Uri uri, final String bestName, final String companyName, final String phoneNumber)
    {
        super(activity, null);
        mUri = uri;
        mBestName = bestName;
        mCompanyName = companyName;
        mPhoneNumber = phoneNumber;
    }

    @Override
    protected Void run(Void... params)
    {
        // When the name and company are the same non-empty text, only a company contact is made,
        // and only when no such company contact exists yet. For example, "Acme" and "Acme" give
        // one company contact and no name contact.
        final QueryBuilder queryBuilder = Content.getInstance().getDao(Contact.class).queryBuilder();

        try
        {
            final long personId = ModuleUri.getPersonId(mUri);
            if(!TextUtils.isEmpty(mBestName) && !TextUtils.equals(mBestName, mCompanyName))
            {
                queryBuilder.reset();
                // SelectArg binds the name as a query argument instead of placing it in the SQL
                // text, so quotes in a name don't break the statement.
                final SelectArg bestNameArg = new SelectArg(mBestName);
                queryBuilder.where().eq("best_name", bestNameArg).and().eq("person_local_id", personId);
                // A count of zero means the contact is missing; a count of 1 or more leaves the
                // flag false.
                mMakeNameContact = (queryBuilder.countOf() == 0L);
            }

            if(!TextUtils.isEmpty(mCompanyName))
            {
                // The builder is shared by both queries, so it is reset to drop the name condition
                // before the company condition is added.
                queryBuilder.reset();
                final SelectArg companyNameArg = new SelectArg(mCompanyName);
                queryBuilder.where().eq("company_name", companyNameArg).and().eq("person_local_id", personId);
                mMakeCompanyContact = (queryBuilder.countOf() == 0L);
            }
        }
        catch (SQLException e)
        {
            // The error is reported and swallowed; run still returns normally, keeping any flag
            // set before the failure.
            CareDroidBugReport.reportWithException(TAG, "Error search for contacts", e);
        }
        return null;
    }

    @Override
    protected void onSuccess(Void result)
    {
        super.onSuccess(result);
        if(mMakeNameContact)
        {
            // The name contact gets the best name as both called-by and best name, and never gets
            // the phone number.
            final Contact contact = Contact.create(ModuleUri.getPersonId(mUri));
            contact.setCreatedAt(TimeUtils.nowUtcString());
            contact.setCalledBy(mBestName);
            contact.setBestName(mBestName);
            contact.setIsSynthetic(true);

            final ContactCreateAction action = new ContactCreateAction(getActivity(), mUri);
            action.setEntity(contact);
            action.start(Contact.class);
        }

        if(mMakeCompanyContact)
        {
            final Contact contact = Contact.create(ModuleUri.getPersonId(mUri));
            contact.setCreatedAt(TimeUtils.nowUtcString());
            contact.setCompanyName(mCompanyName);
            contact.setBestName(mCompanyName);
            contact.setIsSynthetic(true);
            // A null or empty phone leaves the work phone unset.
            if(!TextUtils.isEmpty(mPhoneNumber))
            {
                contact.setPhoneNumberWork(mPhoneNumber);
            }

            // Each contact gets its own action, so when both flags are set two independent
            // creations start.
            final ContactCreateAction action = new ContactCreateAction(getActivity(), mUri);
            action.setEntity(contact);
            action.start(Contact.class);
        }
    }
}
