/*
 * Journal module view resolver that hands its construction straight to SimpleModuleViewResolver
 * and carries one URI pattern made of people, a * person segment and journal.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class JournalResolver extends SimpleModuleViewResolver {

    protected static final Uri JOURNAL_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("journal").build();

    public JournalResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
