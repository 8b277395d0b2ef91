/*
 * Builds a flat key/value snapshot of one device contact from the Android contacts provider and
 * copies it into the app's Contact model. The public entry points first resolve a contact row id
 * from an id, an email address or a picked URI. convertContact then runs one provider query per
 * field through the two getField helpers. Single-column results go under a fixed key, while
 * multi-row email and phone results are routed through handleEmail or handlePhone. The photo is
 * re-encoded into a cache file whose File object is stored under the avatar key, and map later
 * reads everything back through the instance getField, which turns each value into a string.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.utils.FileUtilsExt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

/**
 * The contact's fields travel as string keys to arbitrary values; an absent key means the provider
 * returned no row for that field.
 */
public class ResourceContact extends HashMap<String, Object> implements Resource {

    private static final long serialVersionUID = -5259465308948150547L;
    /**
     * Map keys shared by convertContact, the type mappers and map; each key holds one value, so a
     * later row of the same kind replaces an earlier one.
     */
    public static String      CONTACT_NAME     = "contactName";
    public static String      CONTACT_NOTE     = "contactNote";
    public static String      CONTACT_AVATAR   = "contactAvatar";
    public static String      CONTACT_WEBSITE  = "contactWebsite";

    public static String      CONTACT_ADDRESS  = "contactHomeAddress";

    public static String      CONTACT_COMPANY  = "contactCompanyName";
    public static String      CONTACT_OCCUPATION  = "contactOccupation";
    /**
     * Set only by getContactFromEmail and getContactFromUri, to the address the lookup started
     * from; map does not copy it into the Contact.
     */
    public static String      CONTACT_EMAIL_DEFAULT = "contactEmailDefault";
    public static String      CONTACT_EMAIL_HOME = "contactEmailHome";
    public static String      CONTACT_EMAIL_WORK = "contactEmailWork";
    public static String      CONTACT_PHONE_HOME = "contactPhoneHome";
    public static String      CONTACT_PHONE_CELL = "contactPhoneCell";
    public static String      CONTACT_PHONE_WORK = "contactPhoneWork";
    public static String      CONTACT_PHONE_FAX  = "contactPhoneFax";

    private static final String TAG = ResourceContact.class.getSimpleName();

    // ==========================================================================
    // ___CONSTRUCTOR
    // ==========================================================================

    public ResourceContact() {
        super();
    }

    // ==========================================================================
    // METHODS
    // ==========================================================================

    public static ResourceContact getContactFromId(Context context, String id) {
        return convertContact(context, id);
    }

    /**
     * Same as the two-argument map, filling a new Contact made by Contact.create(0).
     */
    public static Contact map(ResourceContact src) {
        return map(src, Contact.create(0));
    }

    /**
     * Every field is overwritten, with null when its key is absent. The avatar is the exception:
     * it is set and flagged as changed only when a non-empty path exists, so otherwise the target
     * keeps its current avatar.
     */
    public static Contact map(ResourceContact src, Contact target) {
        // The display name is the only name read, so it fills all three name fields.
        target.setBestName(src.getField(CONTACT_NAME));
        target.setCalledBy(src.getField(CONTACT_NAME));
        target.setFullName(src.getField(CONTACT_NAME));
        target.setAddress(src.getField(CONTACT_ADDRESS));
        target.setRemarks(src.getField(CONTACT_NOTE));
        target.setWebsite(src.getField(CONTACT_WEBSITE));
        target.setEmailAddressHome(src.getField(CONTACT_EMAIL_HOME));
        target.setEmailAddressWork(src.getField(CONTACT_EMAIL_WORK));
        target.setPhoneNumberCell(src.getField(CONTACT_PHONE_CELL));
        target.setPhoneNumberHome(src.getField(CONTACT_PHONE_HOME));
        target.setPhoneNumberWork(src.getField(CONTACT_PHONE_WORK));
        target.setPhoneNumberFax(src.getField(CONTACT_PHONE_FAX));
        // The occupation key holds the organization title, read from its DATA4 column.
        target.setDescription(src.getField(CONTACT_OCCUPATION));
        target.setCompanyName(src.getField(CONTACT_COMPANY));
        // The stored avatar value is a File; getField turns it into its absolute path string.
        final String avatar = src.getField(CONTACT_AVATAR);
        if (!TextUtils.isEmpty(avatar)) {
            target.setAvatarMedium(avatar);
            target.setAvatarHasChanged(true);
        }
        return target;
    }

    /**
     * id must be a numeric contact row id. It is bound as the selection argument of every query
     * and parsed with Long.parseLong outside the try, so a non-numeric id throws
     * NumberFormatException to the caller.
     */
    public static ResourceContact convertContact(Context context, String id) {
        ResourceContact result = new ResourceContact();

        // The same one-element array fills the single ? in each query below.
        String args[] = new String[] { id };

        // Emails
        getField(context, result, ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{
                ContactsContract.CommonDataKinds.Email.DATA1, ContactsContract.CommonDataKinds.Email.DATA2
        }, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", args, "");

        // Name
        getField(context, result, Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, Contacts._ID + "=?", args, CONTACT_NAME);

        // Website
        getField(context, result, ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_ID
                + "=? AND " + ContactsContract.Contacts.Data.MIMETYPE + "='" + Website.CONTENT_ITEM_TYPE + "'", args,
                CONTACT_WEBSITE);

        // Company name
        getField(context, result, ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_ID
                + "=? AND " + ContactsContract.Contacts.Data.MIMETYPE + "='" + Organization.CONTENT_ITEM_TYPE + "'", args,
                CONTACT_COMPANY);
        
        // Occupation
        getField(context, result, ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA4, ContactsContract.Data.CONTACT_ID
                + "=? AND " + ContactsContract.Contacts.Data.MIMETYPE + "='" + Organization.CONTENT_ITEM_TYPE + "'", args,
                CONTACT_OCCUPATION);

        // Note
        getField(context, result, ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_ID
                + "=? AND " + ContactsContract.Contacts.Data.MIMETYPE + "='" + Note.CONTENT_ITEM_TYPE + "'", args, CONTACT_NOTE);

        // Phone number
        getField(context, result, Phone.CONTENT_URI, new String[] { Phone.DATA1, Phone.DATA2 }, Phone.CONTACT_ID + "=?", args, "");

        // Address
        getField(context, result, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, ContactsContract.CommonDataKinds.StructuredPostal.DATA1,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=? AND " + StructuredPostal.TYPE + "="
                        + StructuredPostal.TYPE_HOME, args, CONTACT_ADDRESS);

        // Get picture from the phonebook
        Bitmap bitmap = null;
        ContentResolver resolver = context.getContentResolver();
        // The photo is fetched by the contact's content URI, built from the parsed row id.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
        InputStream inputStream = null;
        // The cache file name is made before the provider is asked for a photo, so it exists
        // whether or not a photo is found.
        final File file = FileUtilsExt.createTimestampedFile(context.getCacheDir().getAbsolutePath(), "jpg");
        try {
            // A null stream means the contact has no photo, and then no avatar key is added.
            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
            if (inputStream != null) {
                inputStream = new BufferedInputStream(inputStream, 8192);
                final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file), 8192);
                // A stream that does not decode gives a null bitmap; the NullPointerException from
                // compress is caught below, leaving no avatar key. A decoded photo is re-encoded
                // as JPEG at quality 100.
                bitmap = BitmapFactory.decodeStream(inputStream);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                // The key is put only after the output is closed, so a failure while decoding or
                // writing leaves it unset.
                result.put(CONTACT_AVATAR, file.getAbsoluteFile());
            }
        } catch (final Exception e) {
            // Failures are logged and swallowed, and the text fields gathered above are still
            // returned.
            Log.e(TAG, "Failed to write avatar picture in the picture cache", e);
        } finally {
            // Runs on every path. Recycling frees the bitmap pixels, since only the written file
            // is kept.
            IOUtils.closeQuietly(inputStream);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return result;
    }

    /**
     * Takes the first email data row whose address equals email exactly, converts its contact and
     * records email as the default. Returns null when no row matches or the query gives no cursor.
     */
    public static ResourceContact getContactFromEmail(Context context, String email) {
        ResourceContact result = null;

        ContentResolver resolver = context.getContentResolver();
        String args[] = new String[] { email };
        Cursor c = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID },
                ContactsContract.CommonDataKinds.Email.DATA1 + "=?", args, null);

        if (null != c && c.moveToFirst()) {
            final int index = c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
            result = convertContact(context, c.getString(index));
            result.put(CONTACT_EMAIL_DEFAULT, email);
            c.close();
        }

        return result;
    }

    // ==========================================================================
    // ___INTERNAL
    // ==========================================================================

    
    private static void getField(Context context, HashMap<String, Object> result, Uri uri, String column, String selection,
            String[] args, String key) {
        // Wrapping the single column in an array yields a one-column cursor, which takes the
        // single-value branch of the overload below.
        getField(context, result, uri, new String[] { column }, selection, args, key);
    }

    /**
     * With one column, only the first row's value is kept under key. With more columns, every row
     * is read and key is ignored; the map key comes from each row's type via handleEmail or
     * handlePhone, chosen by uri. Multi-column rows for any other uri are read but stored nowhere,
     * and zero rows store nothing.
     */
    private static void getField(Context context, HashMap<String, Object> result, Uri uri, String[] columns, String selection,
            String[] args, String key) {
        ContentResolver resolver = context.getContentResolver();

        Cursor c = resolver.query(uri, columns, selection, args, null);
        // TODO Manage the possibility to treat all the informations in a same
        // table.
        if(c.getColumnCount() == 1 && c.moveToFirst()) {
            // getString(0) can be null when that column is empty for the row, so the key may map
            // to null.
            result.put(key, c.getString(0));
        } else if (c.getColumnCount() > 1) {
            // Example: a home email a followed by a work email b gives contactEmailHome=a and
            // contactEmailWork=b; a second home email would replace a.
            while (c.moveToNext()) {
                if (uri.equals(CommonDataKinds.Email.CONTENT_URI)) {
                    // Phone.DATA1 and Phone.DATA2 are the generic data1 and data2 column names,
                    // which on email rows hold the address and its type.
                    result.put(handleEmail(c.getInt(c.getColumnIndex(Phone.DATA2))), c.getString(c.getColumnIndex(Phone.DATA1)));
                } else if (uri.equals(CommonDataKinds.Phone.CONTENT_URI)) {
                    result.put(handlePhone(c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2))),
                            c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)));
                }
            }
        }
        c.close();
    }

    /**
     * Only the work type keeps its own key; home and every other type, including mobile and
     * custom, are filed under home.
     */
    private static String handleEmail(int type) {

        String key = null;
        switch (type) {
        case CommonDataKinds.Email.TYPE_HOME:
            key = CONTACT_EMAIL_HOME;
            break;
        case CommonDataKinds.Email.TYPE_WORK:
            key = CONTACT_EMAIL_WORK;
            break;
        default:
            key = CONTACT_EMAIL_HOME;
            break;
        }

        return key;
    }

    /**
     * Example: TYPE_MMS maps to the cell key, TYPE_WORK_PAGER to work and TYPE_OTHER_FAX to fax,
     * while TYPE_OTHER or a custom type falls back to home.
     */
    private static String handlePhone(int type) {
        String key = null;

        switch (type) {
        case CommonDataKinds.Phone.TYPE_HOME:
            key = CONTACT_PHONE_HOME;
            break;
        case CommonDataKinds.Phone.TYPE_MOBILE:
            key = CONTACT_PHONE_CELL;
            break;
        case CommonDataKinds.Phone.TYPE_MMS:
            key = CONTACT_PHONE_CELL;
            break;
        case CommonDataKinds.Phone.TYPE_WORK:
            key = CONTACT_PHONE_WORK;
            break;
        case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
            key = CONTACT_PHONE_WORK;
            break;
        case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
            key = CONTACT_PHONE_WORK;
            break;
        case CommonDataKinds.Phone.TYPE_WORK_PAGER:
            key = CONTACT_PHONE_WORK;
            break;
        case CommonDataKinds.Phone.TYPE_FAX_HOME:
            key = CONTACT_PHONE_FAX;
            break;
        case CommonDataKinds.Phone.TYPE_FAX_WORK:
            key = CONTACT_PHONE_FAX;
            break;
        case CommonDataKinds.Phone.TYPE_OTHER_FAX:
            key = CONTACT_PHONE_FAX;
            break;
        default:
            key = CONTACT_PHONE_HOME;
            break;

        }

        return key;
    }

    /**
     * Accepts a contacts lookup URI, whose last path segment is passed on as the contact id and so
     * must be numeric. It also accepts a data row URI, from which the contact id and email address
     * are read. Any other URI, or a data URI with no row, yields null.
     */
    public static ResourceContact getContactFromUri(Context context, Uri uri) {
        ResourceContact result = null;

        ContentResolver contentResolver = context.getContentResolver();
        if (uri.toString().contains(ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString())) {
            result = convertContact(context, uri.getLastPathSegment());
        } else if (uri.toString().contains(ContactsContract.Data.CONTENT_URI.toString())) {
            Cursor cursor = contentResolver.query(uri, new String[] {
                    ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS
            }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int emailIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS);
                int contactIdIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID);

                result = convertContact(context, cursor.getString(contactIdIndex));
                // Email.ADDRESS is the generic data1 column, so for a non-email data row this
                // stores that row's data1 value as the default email.
                result.put(CONTACT_EMAIL_DEFAULT, cursor.getString(emailIndex));

                cursor.close();
            }
        }

        return result;
    }

    @Override
    public Type getType() {
        return Type.CONTACT;
    }

    /**
     * Non-string values are rendered by toString, so the avatar File becomes its path; a missing
     * key or null value gives null.
     */
    public String getField(String key) {
        return (get(key) != null) ? get(key).toString() : null;
    }
}
