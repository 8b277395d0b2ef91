/*
 * Sets up care for a person in one of four ways and can mark a cared-for person as deleted. The
 * care method reads the type tag from a parameters object and routes it to one initializer. Each
 * initializer creates or updates Person, Contact, Dossier or Invitation rows through the DAOs of
 * the given Content, and returns a person local id. The uncare method either marks the person
 * deleted at once, or first shows a dialog where the user must type a confirmation word. The
 * nested parameter classes carry the type tag and the inputs each initializer needs.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.InvitationBelovedHelper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class Beloveds {

    private final static String TAG = Beloveds.class.getCanonicalName();

    /**
     * Returns 0 when mType matches none of the four constants. An SQLException thrown by any
     * initializer is passed on to the caller.
     */
    public static long care(Context ctx, Content content, Person person, CareParameters parameters) throws SQLException {
        long result = 0;
        // Each subclass constructor passes its own constant, so the casts below match the subclass
        // unless the package-private mType is changed later.
        switch (parameters.mType) {
            case CareParameters.CARE_YOURSELF:
                result = initializeSelfCare(ctx, content, person, (SelfCareParameters) parameters);
                break;
            case CareParameters.CARE_CONTACT:
                result = initializeContactCare(ctx, content, (ContactCareParameters) parameters);
                break;
            case CareParameters.CARE_SOMEONE:
                result = initializeSomeoneCare(ctx, content, (SomeoneCareParameters) parameters);
                break;
            case CareParameters.CARE_HELPER:
                result = initializeHelperCare(ctx, content, (HelperCareParameters) parameters);
                break;
        }

        return result;
    }

    /**
     * Call this method to delete a beloved by updating the "deleted" state
     * of {@link Content}
     *
     * @param person        The beloved's person
     * @param localId       Local id passed along with the content update
     * @param withWarning   Whether the user has to type a confirmation first
     */
    public static void uncare(final Activity ctx, final Person person, final long localId, boolean withWarning) {
        // Without a warning, the person is marked deleted at once and no dialog is shown.
        if (!withWarning) {
            updateBelovedToDelete(person, localId);
        } else {
            final View layout = CareDroidTheme.createThemedInflater(ctx).inflate(R.layout.dialog_beloved_delete, null, false);
            // This is a fixed resource word, not the person's name. Typed input is lowercased
            // before it is compared with it.
            final String expectedName = ctx.getString(R.string.dialog_beloved_delete_confirmation_str);

            ((TextView) layout.findViewById(R.id.dialog_beloved_delete_confirmation_label))
                    .setText(ctx.getString(R.string.dialog_beloved_delete_confirmation_message, person.getContact().getBestName()));
            final ClearEditText editText = (ClearEditText) layout.findViewById(R.id.dialog_beloved_delete_confirmation_edit);

            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(R.string.dialog_beloved_delete_confirmation_title)
                    .setView(layout)
                    .setNegativeButton(R.string.dialog_beloved_delete_confirmation_action_cancel, new DialogInterface.OnClickListener() {
                        // AlertDialog closes itself after any button click, so Cancel only needs
                        // to close the dialog.
                        public final void onClick(DialogInterface dialog, int which) {
                            // NoOp
                        }
                    })
                    .setPositiveButton(R.string.dialog_beloved_delete_confirmation_action_delete, new DialogInterface.OnClickListener() {
                        // The text is checked again here. It is trimmed, then lowercased, so "
                        // Delete " becomes "delete". If the text does not match, the dialog closes
                        // and nothing is deleted.
                        public final void onClick(DialogInterface dialog, int which) {
                            if (layout != null) {
                                final String text = editText.getTrimmedText();
                                if (!TextUtils.isEmpty(text) && TextUtils.equals(text.toLowerCase(), expectedName)) {
                                    String textfromres = ctx.getString(R.string.dialog_beloved_delete_confirmation_action_delete_msg, person.getContact().getBestName());
                                    CareDroidToast.showText(ctx, textfromres, CareDroidToast.Style.ALERT);
                                    updateBelovedToDelete(person, localId);
                                }
                            }
                        }
                    });

            // The listeners below need this dialog. AlertDialog only provides its buttons once it
            // is shown, so they have an effect only while the dialog is on screen.
            final AlertDialog dialog = builder.create();

            // The Delete button starts out enabled. It is disabled here when the field gains focus
            // while its text differs from the word, ignoring case.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public final void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (!expectedName.equalsIgnoreCase(editText.getText().toString())) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        }
                    }
                }
            });

            // Enables Delete only when the lowercased text equals the word exactly. The text is
            // not trimmed here, so a trailing space keeps the button off even though the click
            // handler would accept it.
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public final void afterTextChanged(Editable s) {
                    if (s != null) {
                        final String text = s.toString();
                        if (text != null) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(TextUtils.equals(text.toLowerCase(), expectedName));
                        }
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds an UPDATE that sets is_deleted to true for the row whose _id is the person's local
     * id. It passes this, with localId, to the content's edit object. A failure is reported and
     * swallowed, so callers are never told of it.
     */
    static void updateBelovedToDelete(Person person, long localId) {
        Content content = Content.getInstance();
        UpdateBuilder<Person, ?> updateBuilder = content.getDao(Person.class).updateBuilder();

        try {
            updateBuilder.updateColumnValue("is_deleted", true).
                    where().eq("_id", person.getLocalId());

            content.getEdit().update(localId, Person.class, updateBuilder.prepare());
        } catch (SQLException e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to update person state to delete", e);
        }
    }

    /**
     * When a Google account name exists and the contact is not yet set up, the device contact with
     * that email replaces the stored contact. Otherwise the stored contact is kept, and a
     * non-empty name in the parameters overrides calledBy and bestName. The Person and Contact
     * rows are then updated, and the Dossier row is rewritten from person.getDossier().
     */
    private static long initializeSelfCare(Context ctx, Content content, Person person, SelfCareParameters parameters) throws SQLException {
        // account
        String googleAccountName = AccountServiceHelper.getGoogleAccountName(ctx);
        Dossier dossier = person.getDossier();
        Contact contact;
        if (!TextUtils.isEmpty(googleAccountName) && !person.getContact().isAlreadySetup()) {
            contact = ResourceContact.map(ResourceContact.getContactFromEmail(ctx, googleAccountName));
        } else {
            contact = person.getContact();
            String name = parameters.getName();
            if (!TextUtils.isEmpty(name)) {
                contact.setCalledBy(name);
                contact.setBestName(name);
            }
        }

        // The person is flagged dirty before the update so the flag is stored with it.
        person.setIsDirty(true);

        content.getDao(Person.class).update(person);

        // The stored Contact and Dossier rows of this person are looked up so their local ids can
        // be copied onto the objects being saved. This makes update() overwrite those rows.
        // queryForFirst returns null when no row matches, so both rows must already exist.
        QueryBuilder<Contact, ?> qbContact = content.getDao(Contact.class).queryBuilder();
        qbContact.where().eq("person_local_id", person.getLocalId());
        Contact cContact = content.getDao(Contact.class).queryForFirst(qbContact.prepare());

        QueryBuilder<Dossier, ?> qbDossier = content.getDao(Dossier.class).queryBuilder();
        qbDossier.where().eq("person_local_id", person.getLocalId());
        Dossier cDossier = content.getDao(Dossier.class).queryForFirst(qbDossier.prepare());

        // An existing creation time is kept; one is set only when it is empty.
        if (TextUtils.isEmpty(contact.getCreatedAt())) {
            contact.setCreatedAt(TimeUtils.nowUtcString());
        }

        // reuse the stored rows of this person
        contact.setLocalId(cContact.getLocalId());
        // Links the contact to the person by local id and by server id, and marks it as a
        // caregiver.
        contact.setPersonLocalId(person.getLocalId());
        contact.setContactForPersonId(person.getId());
        contact.setIsCareGiver(true);
        content.getDao(Contact.class).update(contact);

        if (TextUtils.isEmpty(dossier.getCreatedAt())) {
            dossier.setCreatedAt(TimeUtils.nowUtcString());
        }

        dossier.setLocalId(cDossier.getLocalId());
        dossier.setPersonLocalId(person.getLocalId());

        content.getDao(Dossier.class).update(dossier);

        return person.getLocalId();
    }

    /**
     * Always creates a new person with an invalid server id, marked new and beloved. Its contact
     * is mapped from the chosen system contact. The person row is created first so the contact and
     * dossier can refer to its local id.
     */
    private static long initializeContactCare(Context ctx, Content content, ContactCareParameters parameters) throws SQLException {
        Person person = Person.create(BaseCachedModel.INVALID_SERVER_ID);
        person.setIsNew(true);
        person.setIsBeloved(true);

        content.getDao(Person.class).create(person);

        Contact contact = ResourceContact.map(parameters.getSystemContact());
        contact.setCreatedAt(TimeUtils.nowUtcString());
        contact.setPersonLocalId(person.getLocalId());
        contact.setContactForPersonId(person.getId());
        contact.setIsCareGiver(true);
        content.getDao(Contact.class).create(contact);

        Dossier dossier = Dossier.create(person.getLocalId());
        dossier.setCreatedAt(TimeUtils.nowUtcString());
        content.getDao(Dossier.class).create(dossier);

        return person.getLocalId();
    }

    /**
     * With reuse requested, the first person whose id column is null is taken. Otherwise, or when
     * none exists, a new person is created along with a fresh contact and dossier. A reused person
     * gets its cached contact and dossier by person_local_id. createOrUpdate covers both cases.
     * Unlike self-care, the creation times are overwritten every time.
     */
    private static long initializeSomeoneCare(Context ctx, Content content, SomeoneCareParameters parameters) throws SQLException {
        // when asked, reuse a person that was created before but has no server id yet
        Person person = null;
        Contact contact = null;
        Dossier dossier = null;

        if (parameters.mReusePreviouslyCreated) {
            PersonDao personDao = (PersonDao) content.getDao(Person.class);
            person = personDao.queryForFirst(personDao.queryBuilder().where().isNull("id").prepare());
        }

        if (person == null) {
            person = Person.create(BaseCachedModel.INVALID_SERVER_ID);
            person.setIsNew(true);
            content.getDao(Person.class).create(person);

            contact = Contact.create(person.getLocalId());
            dossier = Dossier.create(person.getLocalId());
        } else {
            contact = OrmLiteUtils.findCachedModelByLong(Contact.class, "person_local_id", person.getLocalId());
            dossier = OrmLiteUtils.findCachedModelByLong(Dossier.class, "person_local_id", person.getLocalId());
        }

        person.setIsBeloved(parameters.mIsBeloved);
        content.getDao(Person.class).update(person);

        contact.setCreatedAt(TimeUtils.nowUtcString());
        contact.setContactForPersonId(person.getId());
        contact.setCalledBy(parameters.getName());
        // bestName is set from the calledBy value just stored, which is the name from the
        // parameters.
        contact.setBestName(contact.getCalledBy());
        contact.setIsCareGiver(true);
        content.getDao(Contact.class).createOrUpdate(contact);

        dossier.setCreatedAt(TimeUtils.nowUtcString());
        content.getDao(Dossier.class).createOrUpdate(dossier);

        return person.getLocalId();
    }

    /**
     * Creates no person. It looks up the session's person, selecting only the _id column, so only
     * the local id is loaded. It then stores a new Invitation holding the serialized helper built
     * from the parameter id. The returned value is the local id of the current person.
     * queryForFirst returns null when no row has that id, so the session person must already be
     * stored.
     */
    private static long initializeHelperCare(Context ctx, Content content, HelperCareParameters parameters) throws SQLException {
        String currentPersonId = SessionController.getInstance().getPersonId();
        QueryBuilder<Person, ?> qbPerson = content.getDao(Person.class).queryBuilder();
        qbPerson.selectColumns("_id").where().eq("id", currentPersonId);

        Person currentPerson = qbPerson.queryForFirst();

        InvitationBelovedHelper helper = InvitationBelovedHelper.create(parameters.getId());
        // Serialize and store InvitationBelovedHelper
        Invitation invitation = Invitation.create(currentPerson.getLocalId(), helper.serialize(), 1);
        invitation.setIsNew(true);

        content.getDao(Invitation.class).create(invitation);

        return currentPerson.getLocalId();
    }

    /**
     * Base of the care parameters. The type constants are the cases handled by care(). The three
     * getters return null here, and no subclass in this file overrides them.
     */
    public abstract static class CareParameters {
        public final static int CARE_YOURSELF = 0;
        public final static int CARE_CONTACT = 1;
        public final static int CARE_SOMEONE = 2;
        public final static int CARE_HELPER = 3;

        /**
         * Read directly by care() to choose the initializer.
         */
        int mType;

        public CareParameters(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        public String getYourCalledBy() {
            return null;
        }

        public String getYourEmail() {
            return null;
        }

        public String getPassword() {
            return null;
        }
    }

    /**
     * A null name, which the no-argument constructor uses, leaves the stored contact's names
     * unchanged in self-care.
     */
    public static class SelfCareParameters extends CareParameters {
        final String mName;

        public SelfCareParameters() {
            this(null);
        }

        public SelfCareParameters(String name) {
            super(CARE_YOURSELF);
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * Holds the system contact that initializeContactCare maps into a new Contact.
     */
    public static class ContactCareParameters extends CareParameters {
        final ResourceContact mContact;

        public ContactCareParameters(ResourceContact contact) {
            super(CARE_CONTACT);
            mContact = contact;
        }

        public ResourceContact getSystemContact() {
            return mContact;
        }
    }

    /**
     * The reuse flag defaults to false in the two-argument constructor. The fields are private but
     * are read directly by the enclosing Beloveds class.
     */
    public static class SomeoneCareParameters extends CareParameters {
        private final String mName;
        private final boolean mIsBeloved;
        private final boolean mReusePreviouslyCreated;

        public SomeoneCareParameters(String name, boolean isBeloved) {
            this(name, isBeloved, false);
        }

        public SomeoneCareParameters(String name, boolean isBeloved, boolean reuse) {
            super(CARE_SOMEONE);
            mName = name;
            mIsBeloved = isBeloved;
            mReusePreviouslyCreated = reuse;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * The id is passed to InvitationBelovedHelper.create when the invitation is built.
     */
    public static class HelperCareParameters extends CareParameters {
        private final String mId;

        public HelperCareParameters(String id) {
            super(CARE_HELPER);
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
