package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * Resolver for the person-level to-dos list URI; the resolution logic is inherited from
 * SimpleModuleViewResolver.
 */
public class TodosResolver
                extends SimpleModuleViewResolver
{

    public static final Uri TODOS_URI = ModuleCiUri.newBuilder()
                                                   .segment("people")
                                                   .segment("*")
                                                   .segment("todos")
                                                   .build();

    public TodosResolver(Context pContext, ModuleConfig pModuleConfig)
    {
        super(pContext, pModuleConfig);
    }

}
