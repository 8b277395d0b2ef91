/*
 * Resolves the contact viewer module by passing its context and module configuration to the simple
 * viewer resolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

public class ContactsViewerResolver extends SimpleModuleViewerResolver {

    protected final static Uri CONTACTS_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment("contacts")
            .segment("*")
            .build();

    public ContactsViewerResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
