/*
 * Parses a Contact with the cache Gson instance, then flattens its labelled phone and email lists
 * into fixed per-label fields. The medium avatar is nulled when GsonFactory.isInvalidAvatar
 * rejects it. The raw JSON text is set as the content version at the end.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.Phone;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;

public class ContactDeserializer implements JsonDeserializer<Contact> {

	@Override
	public Contact deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		Contact		contact;
		String 		contentVersion;
		List<Phone> phone_numbers;
		List<Email> email_addresses;
		
		contentVersion = json.toString();
		contact = GsonFactory.getCacheFactory().fromJson( contentVersion, Contact.class );
		// A rejected avatar becomes null so later code sees no avatar instead of an unusable
		// value.
		contact.setAvatarMedium( GsonFactory.isInvalidAvatar( contact.getAvatarMedium() ) ? null : contact.getAvatarMedium() );

		phone_numbers = contact.getPhoneNumbers();
		// Only the labels "cell", "home", "work" and "fax" are copied; any other label is skipped.
		// Each match overwrites the earlier one, so with two "home" numbers A then B the home
		// field ends as B.
		if ( phone_numbers != null ) {
			for ( Phone phone : phone_numbers ) {
				if ( phone.getLabel().equals( "cell" ) ) {
					contact.setPhoneNumberCell( phone.getNumber() );
					contact.setPhoneNumberCellId( phone.getId() );
				}
				else if ( phone.getLabel().equals( "home" ) ) {
					contact.setPhoneNumberHome( phone.getNumber() );
					contact.setPhoneNumberHomeId( phone.getId() );
				}
				else if ( phone.getLabel().equals( "work" ) ) {
					contact.setPhoneNumberWork( phone.getNumber() );
					contact.setPhoneNumberWorkId( phone.getId() );
				}
				else if ( phone.getLabel().equals( "fax" ) ) {
					contact.setPhoneNumberFax( phone.getNumber() );
					contact.setPhoneNumberFaxId( phone.getId() );
				}
			}
		}
		
		email_addresses = contact.getEmailAddresses();
		// Only "home" and "work" addresses are copied; as with phones, the last address with a
		// given label wins.
		if ( email_addresses != null ) {
			for ( Email email : email_addresses ) {
				if ( email.getLabel().equals( "home" ) ) {
					contact.setEmailAddressHome( email.getAddress() );
					contact.setEmailAddressHomeId( email.getId() );
				}
				else if ( email.getLabel().equals( "work" ) ) {
					contact.setEmailAddressWork( email.getAddress() );
					contact.setEmailAddressWorkId( email.getId() );
				}
			}
		}

		contact.setContentVersion( contentVersion );
		
		return contact;
	}
	
}
