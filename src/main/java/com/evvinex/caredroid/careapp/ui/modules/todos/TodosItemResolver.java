/*
 * Turns a CiUri naming one to-do of one person into the to-dos module's view uri for that to-do.
 * resolveCiUri reads the person from the CiUri and the to-do from local storage by the CiUri's
 * entity id. It throws CiuriResolverException if either is absent and builds a view action uri
 * from their local ids. The pre and post resolve hooks do nothing here, and preResolveCiUri
 * returns false.
 */
package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

/**
 * Resolver that takes a Todos CiUri and convert it into a "to-dos" ui module view uri
 */
public class TodosItemResolver
                extends ModuleResolver
{

    protected static final Uri TODO_ITEM_URI = ModuleCiUri.newBuilder()
                                                          .segment("people")
                                                          .segment("*")
                                                          .segment("todos")
                                                          .segment("*")
                                                          .build();

    public TodosItemResolver(Context pContext, ModuleConfig pConfig)
    {
        super(pContext, pConfig);
    }

    @Override
    public boolean preResolveCiUri(BaseActivity pActivity, Uri pUri)
    {
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity pActivity, Uri pUri, ModuleResolver.Result pResult)
    {
        // NoOp
    }

    @Override
    public Uri resolveCiUri(Uri pUri) throws CiuriResolverException
    {
        Uri lUri = Uri.EMPTY;
        Uri lCiUri = getCiUri(pUri);

        // Get person
        final Person lPerson = getPerson(lCiUri);
        if (lPerson == null)
        {
            throw new CiuriResolverException("Person missing for ciuri: " + lCiUri);
        }

        // Get todo
        final String lEntityId = ModuleCiUri.getEntityId(lCiUri);
        // The lookup is local only; a to-do not in local storage fails resolution below.
        Todo lTodo = getLocalEntity(Todo.class, lEntityId);
        if (lTodo == null)
        {
            throw new CiuriResolverException("Entity missing for ciuri: " + lCiUri);
        }

        // Local ids, not the CiUri's ids, go into the result. A person with local id 3 and a to-do
        // with local id 17 give a view uri for person 3, module to-dos, id 17.
        lUri = ModuleUri.performActionView() //
                        .forPerson(lPerson.getLocalId()) //
                        .on("to-dos") //
                        .withId(lTodo.getLocalId()) //
                        .build();

        return lUri;
    }

}
