/*
 * Resolves a ciuri to a "viewer" URI for one entity of this module. It needs both the person
 * referenced by the URI and a local entity, found with the module's model class and the entity id
 * from the URI. Either one missing throws CiuriResolverException. The result carries the person's
 * local id, this module's name and the entity's local id, and there are no pre- or post-resolution
 * steps.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;

public class SimpleModuleViewerResolver extends ModuleResolver {

    public SimpleModuleViewerResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public Uri resolveCiUri(Uri unresolvedCiuri) throws CiuriResolverException {
        Uri resolvedCiUri = Uri.EMPTY;

        Uri ciuri = getCiUri(unresolvedCiuri);
        final Person person = getPerson(ciuri);
        if (person == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciuri);
        }
        // The entity id comes from the normalized ciuri, and the entity is looked up with this
        // module's configured model class.
        final BaseCachedModel entity = getLocalEntity(mConfig.getModelClass(), ModuleCiUri.getEntityId(ciuri));
        if (entity == null) {
            throw new CiuriResolverException("Entity missing for ciuri: " + ciuri);
        }
        // Uses the entity's local id, not the id read from the incoming URI.
        resolvedCiUri = ModuleUri.performActionViewer().forPerson(person.getLocalId()).on(mConfig.getName())
                .withId(entity.getLocalId()).build();

        return resolvedCiUri;
    }

    @Override
    public boolean preResolveCiUri(BaseActivity context, Uri ciuri) {
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity context, Uri ciuri, Result result) {
    }
}
