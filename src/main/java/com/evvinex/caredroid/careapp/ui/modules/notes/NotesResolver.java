package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class NotesResolver extends SimpleModuleViewResolver {

    //region Fields

    protected static final Uri NOTES_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("notes").build();

    //endregion

    //region Constructor

    public NotesResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    //endregion

}
