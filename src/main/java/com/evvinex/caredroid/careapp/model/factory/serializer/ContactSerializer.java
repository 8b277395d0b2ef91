/*
 * Turns a contact into JSON made of scalar fields, a phone-number array and an email array,
 * optionally wrapped under "contact". Most fields pass only when GsonFactory.allowEmpty and
 * allowSerialize both accept them. The forceNonDirty flag bypasses both checks for the name,
 * company, text fields and every phone and email slot. It does not bypass created_at, the avatar
 * upload or synthetic. Each array is attached only when at least one entry passed.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.Phone;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ContactSerializer implements JsonSerializer<Contact> {

    /**
     * When true, the bare contact object is returned instead of {"contact":{...}}.
     */
    private final boolean mExcludeRoot;
    /**
     * When true, the temporary_upload key is never written, whatever the avatar's dirty state.
     */
    private final boolean mNoTempUploadPatch;
    /**
     * Because the checks read a && b || c, a true value writes the forced keys even when both
     * field checks fail.
     */
    private final boolean mForceNonDirty;

    /**
     * Defaults to the wrapped form, with avatar upload allowed and the field checks enforced.
     */
    public ContactSerializer() {
        this(false);
    }

    public ContactSerializer(final boolean excludeRoot) {
        this(excludeRoot, false);
    }

    /**
     * noTempUploadPatch is always false through this constructor; only the four-argument one can
     * set it.
     */
    public ContactSerializer(final boolean excludeRoot, final boolean forceNonDirty) {
        this(excludeRoot, false, forceNonDirty);
    }

    public ContactSerializer(final boolean excludeRoot, final boolean noTempUploadPatch, final boolean forceNonDirty) {
        this.mExcludeRoot = excludeRoot;
        this.mNoTempUploadPatch = noTempUploadPatch;
        this.mForceNonDirty = forceNonDirty;
    }

    @Override
    public JsonElement serialize(final Contact source, final Type type, final JsonSerializationContext context) {

        final JsonObject contactObject = new JsonObject();

        // Fall back to the best available name when no "called by" name is set
        final String calledBy = TextUtils.isEmpty(source.getCalledBy()) ? source.getBestName() : source.getCalledBy();
        // The avatar value is checked under the key "avatar_medium" but written under
        // "temporary_upload".
        final String avatarMedium = source.getAvatarMedium();
        final String createdAt = source.getCreatedAt();
        final String contactFullName = source.getFullName();
        final String companyName = source.getCompanyName();
        final String description = source.getDescription();
        final String address = source.getAddress();
        final String website = source.getWebsite();
        final String remarks = source.getRemarks();
        final boolean synthetic = source.isSynthetic();

        final String phoneCell = source.getPhoneNumberCell();
        final String phoneHome = source.getPhoneNumberHome();
        final String phoneWork = source.getPhoneNumberWork();
        final String phoneFax = source.getPhoneNumberFax();
        final String emailAddressHome = source.getEmailAddressHome();
        final String emailAddressWork = source.getEmailAddressWork();

        // The dirty set is read once and passed to every check below.
        final DirtyFields dirtyFields = source.getDirtyFields();

        // Java precedence makes this (allowEmpty && allowSerialize) || mForceNonDirty. Because
        // calledBy already holds the fallback, a contact with an empty called-by sends its best
        // name here.
        if (GsonFactory.allowEmpty(dirtyFields, "called_by", calledBy) && GsonFactory.allowSerialize(source, "called_by") || mForceNonDirty) {
            contactObject.add("called_by", GsonFactory.getPrimitiveFromString(calledBy));
        }
        // mNoTempUploadPatch is tested first and mForceNonDirty is not part of this condition, so
        // forcing never adds the upload key.
        if (!mNoTempUploadPatch && GsonFactory.allowEmpty(dirtyFields, "avatar_medium", avatarMedium) && GsonFactory.allowSerialize(source, "avatar_medium")) {
            contactObject.add("temporary_upload", GsonFactory.getPrimitiveFromString(avatarMedium));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "name", contactFullName) && GsonFactory.allowSerialize(source, "name") || mForceNonDirty) {
            contactObject.add("name", GsonFactory.getPrimitiveFromString(contactFullName));
        }
        // created_at has no force override, so it follows the field checks alone.
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(source, "created_at")) {
            contactObject.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "company_name", companyName) && GsonFactory.allowSerialize(source, "company_name") || mForceNonDirty) {
            contactObject.add("company_name", GsonFactory.getPrimitiveFromString(companyName));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "description", description) && GsonFactory.allowSerialize(source, "description") || mForceNonDirty) {
            contactObject.add("description", GsonFactory.getPrimitiveFromString(description));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "address", address) && GsonFactory.allowSerialize(source, "address") || mForceNonDirty) {
            contactObject.add("address", GsonFactory.getPrimitiveFromString(address));

        }
        if (GsonFactory.allowEmpty(dirtyFields, "website", website) && GsonFactory.allowSerialize(source, "website") || mForceNonDirty) {
            contactObject.add("website", GsonFactory.getPrimitiveFromString(website));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "remarks", remarks) && GsonFactory.allowSerialize(source, "remarks") || mForceNonDirty) {
            contactObject.add("remarks", GsonFactory.getPrimitiveFromString(remarks));
        }
        // Plain dirty check; synthetic is written as a JSON boolean, so false is sent explicitly.
        if (dirtyFields == null || dirtyFields.isDirty("synthetic")) {
            contactObject.add("synthetic", new JsonPrimitive(synthetic));
        }

        // Each slot is built by Phone.create from a type label, the number and its stored id, then
        // converted by the cache factory's Gson. With forcing on, all four slots are added even
        // for empty numbers, giving four entries.
        final JsonArray phonesArray = new JsonArray();
        if (GsonFactory.allowEmpty(dirtyFields, "phone_number_cell", phoneCell) && GsonFactory.allowSerialize(source, "phone_number_cell") || mForceNonDirty) {
            phonesArray.add(GsonFactory.getCacheFactory().toJsonTree(Phone.create("cell", phoneCell, source.getPhoneNumberCellId())));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "phone_number_home", phoneHome) && GsonFactory.allowSerialize(source, "phone_number_home") || mForceNonDirty) {
            phonesArray.add(GsonFactory.getCacheFactory().toJsonTree(Phone.create("home", phoneHome, source.getPhoneNumberHomeId())));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "phone_number_work", phoneWork) && GsonFactory.allowSerialize(source, "phone_number_work") || mForceNonDirty) {
            phonesArray.add(GsonFactory.getCacheFactory().toJsonTree(Phone.create("work", phoneWork, source.getPhoneNumberWorkId())));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "phone_number_fax", phoneFax) && GsonFactory.allowSerialize(source, "phone_number_fax") || mForceNonDirty) {
            phonesArray.add(GsonFactory.getCacheFactory().toJsonTree(Phone.create("fax", phoneFax, source.getPhoneNumberFaxId())));
        }
        // An empty array is left out, so a contact with no passing phone slots has no
        // phone_numbers_attributes key.
        if (phonesArray.size() > 0) {
            contactObject.add("phone_numbers_attributes", phonesArray);
        }

        // Email slots follow the phone pattern; with forcing on, the array always holds two
        // entries.
        final JsonArray emailsArray = new JsonArray();
        if (GsonFactory.allowEmpty(dirtyFields, "email_address_home", emailAddressHome) && GsonFactory.allowSerialize(source, "email_address_home") || mForceNonDirty) {
            emailsArray.add(GsonFactory.getCacheFactory().toJsonTree(Email.create("home", emailAddressHome, source.getEmailAddressHomeId())));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "email_address_work", emailAddressWork) && GsonFactory.allowSerialize(source, "email_address_work") || mForceNonDirty) {
            emailsArray.add(GsonFactory.getCacheFactory().toJsonTree(Email.create("work", emailAddressWork, source.getEmailAddressWorkId())));
        }
        if (emailsArray.size() > 0) {
            contactObject.add("email_addresses_attributes", emailsArray);
        }

        final JsonObject rootObject;
        // With the root kept, output is shaped like
        // {"contact":{"name":...,"phone_numbers_attributes":[...]}}.
        if (mExcludeRoot) {
            rootObject = contactObject;
        } else {
            rootObject = new JsonObject();
            rootObject.add("contact", contactObject);
        }

        return rootObject;
    }

}
