/*
 * Creates cursor loaders for a person's contact row, a person's dossier row and a standalone
 * contact row. It sends change notifications on those same URIs and maps cursor rows back to
 * Contact and Dossier models. Both contact loaders use ProfileQuery.PROJECTION and the dossier
 * loader uses DossierQuery.PROJECTION. Use the restore method of the matching nested class on each
 * cursor, since it reads columns by position. notifyProfileChanges targets the two URIs behind the
 * person loaders, and notifyContactChanges targets the one behind createContactLoader.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.utils.IntExt;

/**
 * Holds only static members and nested query classes; TAG and the key are its only fields.
 */
public class ProfileAdapter
{
	/**
	 * Class simple name, passed to Authorities.buildKey to form KEY_PERSON_LOCAL_ID.
	 */
	private static final String TAG = ProfileAdapter.class.getSimpleName();

	public static final String KEY_PERSON_LOCAL_ID = Authorities.buildKey(TAG, "personLocalId");

	/**
	 * The URI carries the person's local id, with no selection or sort. Read the rows with
	 * ProfileQuery.restore.
	 */
	public static Loader createPersonContactLoader(final Context context, final long personLocalId)
	{
		return new ProviderSessionCursorLoader(context, ContentContract.Persons.personContactUri(personLocalId), ProfileQuery.PROJECTION, null, null, null);
	}

	/**
	 * Read the rows with DossierQuery.restore. There is no selection, so every row the dossier URI
	 * returns is delivered.
	 */
	public static Loader createPersonDossierLoader(final Context context, final long personLocalId)
	{
		return new ProviderSessionCursorLoader(context, ContentContract.Persons.dossierUri(personLocalId), DossierQuery.PROJECTION, null, null, null);
	}

	/**
	 * Addresses a contact by its own local id, unlike the person-keyed loaders, and shares
	 * ProfileQuery.PROJECTION with createPersonContactLoader.
	 */
	public static Loader createContactLoader(final Context context, final long contactLocalId)
	{
		return new ProviderSessionCursorLoader(context, ContentContract.Contacts.contactUri(contactLocalId), ProfileQuery.PROJECTION, null, null, null);
	}

	/**
	 * Notifies the contact URI and then the dossier URI, passing no observer as sender, so
	 * observers on either URI hear of the change. Call this after writing a person's contact or
	 * dossier data.
	 */
	public static void notifyProfileChanges(final Context context, final long personLocalId)
	{
		context.getContentResolver().notifyChange(ContentContract.Persons.personContactUri(personLocalId), null);
		context.getContentResolver().notifyChange(ContentContract.Persons.dossierUri(personLocalId), null);
	}

	/**
	 * Counterpart for the URI used by createContactLoader.
	 */
	public static void notifyContactChanges(final Context context, final long contactLocalId)
	{
		context.getContentResolver().notifyChange((ContentContract.Contacts.contactUri(contactLocalId)), null);
	}

	public static final class ProfileQuery
	{
		/**
		 * Selects contacts whose caregiver flag is clear, qualified with contacts. like the other
		 * filters here.
		 */
		public static final String SELECTION_REAL_CONTACT = "contacts.is_caregiver=0";
		public static final String SELECTION_NOT_DELETED = "contacts.is_deleted=0";
		/**
		 * The "?" is a bind parameter for the filter text, wrapped in wildcards so names containing
		 * it match.
		 */
		public static final String SELECTION_LIKE_FILTER_NOT_DELETED = "best_name LIKE '%' || ? || '%' AND contacts.is_deleted=0";
		/**
		 * A sort clause, not a WHERE filter. The LIKE test gives 1 or 0, so DESC puts matching
		 * names first, and each group is then sorted by best_name ascending.
		 */
		public static final String SELECTION_LIKE_FILTER_ORDER = "best_name LIKE '?%' DESC, best_name ASC";

		/**
		 * Projection
		 */
		public static final String[] PROJECTION = new String[] {
			// 0-4
			"contacts._id", "contacts.id", "contact_for_person_id",
			"person_local_id", "is_caregiver",
			// 5-8
			"created_at", "updated_at", "name", "phone_number_cell",
			// 9-14
			"phone_number_home", "phone_number_work", "phone_number_fax", "email_address_home", "email_address_work",
			"address",
			// 15-19
			"best_name", "called_by", "company_name", "description", "remarks",
			// 20-24
			"website", "avatar_medium", "synthetic", "contacts.is_new",
				"contacts.is_dirty",
			// 25
			"contacts.rest_status", };

		/**
		 * Constants
		 */
		public static final int COLUMN_CONTACT_LOCAL_ID = 0;
		public static final int COLUMN_CONTACT_SERVER_ID = 1;
		public static final int COLUMN_CONTACT_FOR_PERSON_ID = 2;
		public static final int COLUMN_CONTACT_PERSON_LOCAL_ID = 3;
		public static final int COLUMN_CONTACT_IS_CAREGIVER = 4;
		public static final int COLUMN_CONTACT_CREATED_AT = 5;
		public static final int COLUMN_CONTACT_UPDATED_AT = 6;
		public static final int COLUMN_CONTACT_FULLNAME = 7;
		public static final int COLUMN_CONTACT_PHONE_NUMBER_CELL = 8;
		public static final int COLUMN_CONTACT_PHONE_NUMBER_HOME = 9;
		public static final int COLUMN_CONTACT_PHONE_NUMBER_WORK = 10;
		public static final int COLUMN_CONTACT_PHONE_NUMBER_FAX = 11;
		public static final int COLUMN_CONTACT_EMAIL_ADDRESS_HOME = 12;
		public static final int COLUMN_CONTACT_EMAIL_ADDRESS_WORK = 13;
		public static final int COLUMN_CONTACT_ADDRESS = 14;
		/**
		 * Each value equals the entry's position in PROJECTION. For example, "best_name" is the
		 * sixteenth entry, so this constant is 15.
		 */
		public static final int COLUMN_CONTACT_BEST_NAME = 15;
		public static final int COLUMN_CONTACT_CALLED_BY = 16;
		public static final int COLUMN_CONTACT_COMPANY_NAME = 17;
		public static final int COLUMN_CONTACT_DESCRIPTION = 18;
		public static final int COLUMN_CONTACT_REMARKS = 19;
		public static final int COLUMN_CONTACT_WEBSITE = 20;
		public static final int COLUMN_CONTACT_AVATAR_MEDIUM = 21;
		public static final int COLUMN_CONTACT_IS_SYNTHETIC = 22;
		public static final int COLUMN_CONTACT_IS_NEW = 23;
		public static final int COLUMN_CONTACT_IS_DIRTY = 24;
		public static final int COLUMN_CONTACT_REST_STATUS = 25;

		/**
		 * The caller positions the cursor first. Maps columns 0-21 into a new Contact created from
		 * its server id and converts the caregiver flag through IntExt.intToBoolean.
		 */
		public static Contact restore(final Cursor cursor)
		{
			Contact contact = Contact.create(cursor.getString(COLUMN_CONTACT_SERVER_ID));
			contact.setLocalId(cursor.getLong(COLUMN_CONTACT_LOCAL_ID));
			contact.setContactForPersonId(cursor.getString(COLUMN_CONTACT_FOR_PERSON_ID));
			contact.setPersonLocalId(cursor.getLong(COLUMN_CONTACT_PERSON_LOCAL_ID));
			contact.setIsCareGiver(IntExt.intToBoolean(cursor.getInt(COLUMN_CONTACT_IS_CAREGIVER)));
			// Timestamps are kept as the strings the cursor holds; nothing is parsed here.
			contact.setCreatedAt(cursor.getString(COLUMN_CONTACT_CREATED_AT));
			contact.setUpdatedAt(cursor.getString(COLUMN_CONTACT_UPDATED_AT));
			contact.setFullName(cursor.getString(COLUMN_CONTACT_FULLNAME));
			contact.setPhoneNumberCell(cursor.getString(COLUMN_CONTACT_PHONE_NUMBER_CELL));
			contact.setPhoneNumberHome(cursor.getString(COLUMN_CONTACT_PHONE_NUMBER_HOME));
			contact.setPhoneNumberWork(cursor.getString(COLUMN_CONTACT_PHONE_NUMBER_WORK));
			contact.setPhoneNumberFax(cursor.getString(COLUMN_CONTACT_PHONE_NUMBER_FAX));
			contact.setEmailAddressHome(cursor.getString(COLUMN_CONTACT_EMAIL_ADDRESS_HOME));
			contact.setEmailAddressWork(cursor.getString(COLUMN_CONTACT_EMAIL_ADDRESS_WORK));
			contact.setAddress(cursor.getString(COLUMN_CONTACT_ADDRESS));
			contact.setBestName(cursor.getString(COLUMN_CONTACT_BEST_NAME));
			contact.setCalledBy(cursor.getString(COLUMN_CONTACT_CALLED_BY));
			contact.setCompanyName(cursor.getString(COLUMN_CONTACT_COMPANY_NAME));
			contact.setDescription(cursor.getString(COLUMN_CONTACT_DESCRIPTION));
			contact.setRemarks(cursor.getString(COLUMN_CONTACT_REMARKS));
			contact.setWebsite(cursor.getString(COLUMN_CONTACT_WEBSITE));
			contact.setAvatarMedium(cursor.getString(COLUMN_CONTACT_AVATAR_MEDIUM));
			return contact;
		}
	}

	/**
	 * Dossier row layout. Its PROJECTION is package-private, unlike ProfileQuery's, so code
	 * outside this package reaches it only through createPersonDossierLoader.
	 */
	public static final class DossierQuery
	{
		/**
		 * Projection
		 */
		static final String[] PROJECTION = new String[] {
			// 0-5
			"_id", "id", "person_local_id", "person_id", "created_at", "updated_at",
			// 6-12
			"blood_type", "born_on", "allergies", "conditions", "faith", "ssn",
			"gender" };

		/**
		 * Indices 0-12 follow PROJECTION's thirteen entries in order.
		 */
		public static final int COLUMN_DOSSIER_LOCAL_ID = 0;
		public static final int COLUMN_DOSSIER_SERVER_ID = 1;
		public static final int COLUMN_DOSSIER_PERSON_LOCAL_ID = 2;
		public static final int COLUMN_DOSSIER_PERSON_SERVER_ID = 3;
		public static final int COLUMN_DOSSIER_CREATED_AT = 4;
		public static final int COLUMN_DOSSIER_UPDATED_AT = 5;
		public static final int COLUMN_DOSSIER_BLOOD_TYPE = 6;
		public static final int COLUMN_DOSSIER_BORN_ON = 7;
		public static final int COLUMN_DOSSIER_ALLERGIES = 8;
		public static final int COLUMN_DOSSIER_CONDITIONS = 9;
		public static final int COLUMN_DOSSIER_FAITH = 10;
		public static final int COLUMN_DOSSIER_SSN = 11;
		public static final int COLUMN_DOSSIER_GENDER = 12;

		/**
		 * Builds a Dossier from its server id, then copies the local ids, timestamps and health
		 * fields as the cursor holds them. The cursor must already be on a row.
		 */
		public static Dossier restore(final Cursor cursor)
		{
			Dossier dossier = Dossier.create(cursor.getString(COLUMN_DOSSIER_SERVER_ID));
			dossier.setLocalId(cursor.getLong(COLUMN_DOSSIER_LOCAL_ID));
			dossier.setPersonLocalId(cursor.getLong(COLUMN_DOSSIER_PERSON_LOCAL_ID));
			dossier.setCreatedAt(cursor.getString(COLUMN_DOSSIER_CREATED_AT));
			dossier.setUpdatedAt(cursor.getString(COLUMN_DOSSIER_UPDATED_AT));
			dossier.setBloodType(cursor.getString(COLUMN_DOSSIER_BLOOD_TYPE));
			dossier.setBornOn(cursor.getString(COLUMN_DOSSIER_BORN_ON));
			dossier.setAllergies(cursor.getString(COLUMN_DOSSIER_ALLERGIES));
			dossier.setConditions(cursor.getString(COLUMN_DOSSIER_CONDITIONS));
			dossier.setFaith(cursor.getString(COLUMN_DOSSIER_FAITH));
			dossier.setSsn(cursor.getString(COLUMN_DOSSIER_SSN));
			dossier.setGender(cursor.getString(COLUMN_DOSSIER_GENDER));
			return dossier;
		}
	}
}
