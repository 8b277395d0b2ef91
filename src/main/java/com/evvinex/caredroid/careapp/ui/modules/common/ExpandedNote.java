/*
 * A Note that also carries the note it was built from and the author's contact. The author
 * accessors read avatar, local person id and display name from that contact. For parcelling,
 * writeToParcel writes the Note fields, then the parent, then the contact, and the Parcel
 * constructor reads them back in that same order.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Note;

public class ExpandedNote extends Note implements Parcelable {

    public final Note mParent;
    public Contact mAuthorContact;

    public static final Parcelable.Creator<ExpandedNote> CREATOR = new Parcelable.Creator<ExpandedNote>() {
        public ExpandedNote createFromParcel(Parcel in) {
            return new ExpandedNote(in);
        }

        public ExpandedNote[] newArray(int count) {
            return new ExpandedNote[count];
        }
    };


    // ------------------------------------------------------
    // C'tor
    // ------------------------------------------------------

    public ExpandedNote(Note parent, Contact authorContact) {
        mAuthorContact = authorContact;
        mParent = parent;
    }

    protected ExpandedNote(Parcel in) {
        super(in);
        // Reads must mirror writeToParcel: the Note fields through super first, then the parent,
        // then the contact. Reordering either side would shift every field that follows.
        mParent = in.readParcelable(Note.class.getClassLoader());
        mAuthorContact = in.readParcelable(Contact.class.getClassLoader());
    }

    // ------------------------------------------------------
    // Accessors
    // ------------------------------------------------------

    public String getAvatarOfLastUpdatingAuthor() {
        // All three author accessors dereference mAuthorContact, which the public constructor
        // stores unchecked. They need a non-null contact.
        return mAuthorContact.getAvatarMedium();
    }

    public long getAvatarOfLastUpdatingAuthorId() {
        return mAuthorContact.getPersonLocalId();
    }

    public String getNameOfLastUpdatingAuthor(Context in) {
        // The name comes from Contact.resolveNameFromSession, given the author's linked person,
        // the signed-in person id from SessionController and the contact's best name.
        return Contact.resolveNameFromSession(in,
                mAuthorContact.getContactForPersonId(),
                SessionController.getInstance().getPersonId(),
                mAuthorContact.getBestName());
    }

    // ------------------------------------------------------
    // Overrides
    // ------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Both nested parcelables get the same flags as this object.
        dest.writeParcelable(mParent, flags);
        dest.writeParcelable(mAuthorContact, flags);
    }

}
