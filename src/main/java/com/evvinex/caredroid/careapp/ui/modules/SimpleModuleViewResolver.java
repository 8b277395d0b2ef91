/*
 * Resolves a ciuri to a "view" URI for this module. It looks up the person referenced by the URI
 * and builds a URI for that person's local id and this module's name. It does no work before or
 * after resolution, and preResolveCiUri returns false.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;

public class SimpleModuleViewResolver extends ModuleResolver {
    public SimpleModuleViewResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public Uri resolveCiUri(Uri unresolvedCiuri) throws CiuriResolverException {
        Uri resolvedCiUri = Uri.EMPTY;

        // The incoming URI is first passed through getCiUri, and the person is read from the
        // result.
        Uri ciuri = getCiUri(unresolvedCiuri);
        final Person person = getPerson(ciuri);
        if (person == null) {
            // A URI without a known person fails here and no URI is built.
            throw new CiuriResolverException("Person missing for ciuri: " + ciuri);
        }
        resolvedCiUri = ModuleUri.performActionView().forPerson(person.getLocalId()).on(mConfig.getName()).build();
        return resolvedCiUri;
    }

    @Override
    public boolean preResolveCiUri(BaseActivity context, Uri ciuri) {
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity context, Uri ciuri, ModuleResolver.Result result) {
    }
}
