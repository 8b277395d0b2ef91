package com.evvinex.caredroid.careapp.service.sync.connectors.base;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;

/**
 * Module connector whose entities belong to a {@link Person}.
 *
 * @param <T> class of the model used by the module
 */
public abstract class BelovedModuleConnector<T extends BaseCachedModel> extends ModuleConnector<T, Person> {

    // ------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------

    protected BelovedModuleConnector(final String name, final BelovedsModuleApi<T> api, final String parentIdColumn, final boolean enabled) {
        // The parent type is fixed to Person; the model class is still taken from the generic
        // argument of the subclass.
        super(name, api, parentIdColumn, enabled);
    }

}
