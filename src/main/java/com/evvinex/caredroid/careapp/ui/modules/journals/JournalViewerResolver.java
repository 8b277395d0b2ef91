package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

/**
 * Resolves single-journal views, keyed by URIs whose "*" segments stand for a person id, a journal
 * id and a comment id.
 */
public class JournalViewerResolver extends SimpleModuleViewerResolver {

    /* Module details uri */
    public static final Uri JOURNAL_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("journal").segment("*").build();

    /* Module details sub uri */
    public static final Uri COMMENTS_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("journal").segment("*").segment("comments").segment("*").build();

    public JournalViewerResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
