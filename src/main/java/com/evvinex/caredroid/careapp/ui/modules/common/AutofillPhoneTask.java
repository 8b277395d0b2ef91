/*
 * Looks up the stored contacts that match one person and one company name, and puts the best phone
 * number found into an attached text field. run executes an ORMLite query on the Contact table,
 * filtered by the person id taken from the URI and by the company name, and returns one number or
 * null. onSuccess then writes that number into the field, but only while the field still exists
 * and is blank.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class AutofillPhoneTask extends AuthenticatedAsyncTask<Activity, Void, Void, String> {

    private static final String TAG = AutofillPhoneTask.class.getSimpleName();

    private final Uri mUri;
    /**
     * The field is held weakly, so it is not kept alive while the query runs. If it has been
     * collected by the time onSuccess runs, get() returns null and nothing is filled.
     */
    private final WeakReference<ClearEditText> mAttachedEditFieldRef;
    private final String mCompanyName;

    public AutofillPhoneTask(Activity activity, Uri uri, ClearEditText attachedEditField, String companyName) {
        super(activity, null);
        mUri = uri;
        mAttachedEditFieldRef = new WeakReference<>(attachedEditField);
        mCompanyName = companyName;
    }

    @Override
    protected String run(Void... params) {
        String phoneNumber = null;
        try {
            // A cell number wins at once; otherwise work (2), then home (3), then fax (4): lower rank is preferred.
            int phoneType = Integer.MAX_VALUE;

            final QueryBuilder<Contact, Long> queryBuilder = Content.getInstance().getDao(Contact.class).queryBuilder();
            // SelectArg binds the company name as a query parameter, so quotes or other SQL
            // characters in the name are matched literally.
            final SelectArg arg = new SelectArg(mCompanyName);
            queryBuilder.where().eq("person_local_id", ModuleUri.getPersonId(mUri)).and().eq("company_name", arg);

            // Example: the contacts come back as [home "111"], [work "222"], [fax "333"]. The
            // first sets "111" with rank 3. The second sets "222" because 3 > 2. The third is
            // skipped because 2 > 4 is false. The result is "222". Each contact sets at most one
            // of its numbers, because the branches are else-if.
            for (Contact contact : queryBuilder.query()) {
                if (!TextUtils.isEmpty(contact.getPhoneNumberCell())) {
                    phoneNumber = contact.getPhoneNumberCell();
                    break;
                } else if (!TextUtils.isEmpty(contact.getPhoneNumberWork()) && phoneType > 2) {
                    phoneNumber = contact.getPhoneNumberWork();
                    phoneType = 2;
                } else if (!TextUtils.isEmpty(contact.getPhoneNumberHome()) && phoneType > 3) {
                    phoneNumber = contact.getPhoneNumberHome();
                    phoneType = 3;
                } else if (!TextUtils.isEmpty(contact.getPhoneNumberFax()) && phoneType > 4) {
                    phoneNumber = contact.getPhoneNumberFax();
                    phoneType = 4;
                }
            }

        } catch (SQLException e) {
            CareDroidBugReport.reportWithException(TAG, "Could not get phone number", e);
        }

        return phoneNumber;
    }

    @Override
    protected void onSuccess(String phoneNumber) {
        super.onSuccess(phoneNumber);
        // A null or empty result leaves the field untouched.
        if (!TextUtils.isEmpty(phoneNumber)) {
            final ClearEditText clearEditText = mAttachedEditFieldRef.get();
            if (null != clearEditText) {
                // Only a blank field is filled, so text the user typed while the query was running
                // is not overwritten.
                if (TextUtils.isEmpty(clearEditText.getTrimmedText())) {
                    clearEditText.setText(phoneNumber);
                }
            }
        }
    }

}
