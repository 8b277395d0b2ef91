/*
 * Turns an inbox ciuri into an in-app action URI. resolveCiUri reads the person from the given URI
 * and builds a view action on that person's home module with the view parameter set to inbox. When
 * no person is found it throws CiuriResolverException instead. preResolveCiUri returns false for
 * every input, and postResolveCiUri does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class InboxResolver extends ModuleResolver
{
    /**
     * The {@link Uri} that defines the inbox {@link ModuleCiUri}s.
     */
    protected static final Uri INBOX_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment("inbox")
            .build();

    /**
     * Instantiate a new {@link InboxResolver} with a parent {@link Context}.
     *
     * @param context The parent {@link Context}.
     */
    public InboxResolver(final Context context, final ModuleConfig config)
    {
        super(context, config);
    }

    @Override
    public Uri resolveCiUri(final Uri ciUri) throws CiuriResolverException
    {
        // This start value is never returned: the person branch overwrites it, and the other
        // branch throws.
        Uri actionUri = Uri.EMPTY;

        final Uri uri = getCiUri(ciUri);
        // The person may be absent, which decides between building the action and throwing.
        final Person person = getPerson(uri);
        if (person != null)
        {
            // The target is the person's home module with view=inbox, not a separate inbox module
            // action, and it uses the person's local id.
            actionUri = ModuleUri.performActionView()
                    .withParameter("view", "inbox")
                    .forPerson(person.getLocalId())
                    .on("home")
                    .build();
        }
        else
        {
            throw new CiuriResolverException("Person missing for ciuri: " + uri);
        }

        return actionUri;
    }

    @Override
    public boolean preResolveCiUri(final BaseActivity activity, final Uri uri)
    {
        // Returns false for every activity and URI.
        return false;
    }

    @Override
    public void postResolveCiUri(final BaseActivity activity, final Uri uri, final ModuleResolver.Result result)
    {
    }
}
