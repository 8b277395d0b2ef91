/*
 * Resolves the contacts list module view by passing its context and module configuration to the
 * simple view resolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class ContactsResolver extends SimpleModuleViewResolver {

    protected final static Uri CONTACTS_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment("contacts")
            .build();

    public ContactsResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
