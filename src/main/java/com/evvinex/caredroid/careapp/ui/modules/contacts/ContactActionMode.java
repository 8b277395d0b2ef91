/*
 * Adapts the generic entity delete action mode to contacts: the constructor gives the base class a
 * ContactDeleteAction built from the same activity, content URI and callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/**
 * Action mode that deletes a contact
 */
public final class ContactActionMode extends EntityDeleteActionMode<Contact> {

    public ContactActionMode(Activity from, Uri contentUri, ModuleCallback listener) {
        super(from);
        setEntityAction(new ContactDeleteAction(from, contentUri, listener));
    }
}
