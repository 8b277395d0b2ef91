/*
 * Runs one API or connector call per intent on the IntentService worker thread and reports the
 * outcome as ApiServiceEvent posts on the shared event bus, tagged with a caller-supplied token
 * and person id. onHandleIntent checks the network and the session, takes a session scope and
 * posts start. It then picks a branch by which class extra the intent carries and posts finish, or
 * failed on any exception, and releases the scope in finally. The nested Builder collects the
 * target class, person id, sync parameters, token and parent model, and its intent builders write
 * them under the same static extra keys that onHandleIntent reads back.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi;
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ModuleConnector;

/**
 * This service handle all api call and base the result on an event
 *
 */
public class ApiService extends IntentService
{
    /**
     * Serves as the worker thread name, the log tag and the prefix for every extra key below.
     */
    private static String serviceName = ApiService.class.getSimpleName();

    /**
     * Both the Builder and onHandleIntent use these constants, so a key must never be renamed on
     * one side only.
     */
    private static final String belovedModuleApiClassExtra = Authorities.keyName(serviceName, "belovedModuleApiClass");
    private static final String generalApiClassExtra = Authorities.keyName(serviceName, "generalApiClass");
    private static final String generalConnectorClassExtra = Authorities.keyName(serviceName, "generalConnectorClass");
    private static final String moduleConnectorExtra = Authorities.keyName(serviceName, "moduleConnector");
    private static final String personIdExtra = Authorities.keyName(serviceName, "personId");
    private static final String syncParamsExtra = Authorities.keyName(serviceName, "syncParams");
    private static final String tokenExtra = Authorities.keyName(serviceName, "token");
    private static final String parentClassExtra = Authorities.keyName(serviceName, "parentClass");
    private static final String parentLocalIdExtra = Authorities.keyName(serviceName, "parentLocalId");


    /**
     * Android creates the service through this no-argument constructor, and the name given to
     * super names the worker thread.
     */
    public ApiService()
    {
        super(serviceName);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent)
    {

        // Missing extras fall back to 0, so an intent built with withGeneralApi, which never
        // writes personIdExtra, reports its events with id 0.
        long id = intent.getLongExtra(personIdExtra, 0L);
        long token = intent.getLongExtra(tokenExtra, 0L);

        // The network and session checks run before any scope is taken, so these failures post
        // failed without a start and need no cleanup.
        if (!NetworkController.getInstance().isConnected())
        {
            EventProvider.getBus().post(ApiServiceEvent.failed(token, id, new CareDroidException("No network connection")));
            return;
        }

        if (!SessionController.getInstance().hasSession())
        {
            EventProvider.getBus().post(ApiServiceEvent.failed(token, id, new CareDroidException("No active session")));
            return;
        }

        // Records that beginScope succeeded, so finally ends only a scope this call actually
        // opened.
        boolean scoped = false;
        try
        {
            // When beginScope returns false a failed event is posted and processing stops, so
            // the same token receives no start or finish.
            if (!SessionController.getInstance().beginScope())
            {
                EventProvider.getBus().post(ApiServiceEvent.failed(token, id, new CareDroidException("Failed to lock session")));
                return;
            }
            scoped = true;

            Session session = SessionController.getInstance().getScopedSession();
            // Start is posted only once the scope is held, so listeners see start followed by
            // exactly one of finish or failed for the token.
            EventProvider.getBus().post(ApiServiceEvent.start(token, id));

            // Only one branch runs, checked in this order. If an intent carries none of these
            // extras, no call is made but finish is still posted.
            if (intent.hasExtra(belovedModuleApiClassExtra))
            {

                Class<BelovedsModuleApi> api = (Class<BelovedsModuleApi>) intent.getSerializableExtra(belovedModuleApiClassExtra);
                long personId = intent.getLongExtra(personIdExtra, 0L);
                SyncParameters syncParams = SyncParameters.deserialize(intent.getStringExtra(ApiService.syncParamsExtra));
                // When no person matches the id, the API is not called and the intent still ends
                // with finish.
                Person person = OrmLiteUtils.findPersonById(personId);

                if (person != null)
                {
                    // newInstance needs an accessible no-argument constructor. Reflection errors
                    // land in the catch below and become a failed event.
                    BelovedsModuleApi apiObject = api.newInstance();
                    apiObject.getPersonLinkedItems(session, syncParams, person);
                }
            }
            else if (intent.hasExtra(generalApiClassExtra))
            {
                Class<GeneralApi> api = (Class<GeneralApi>) intent.getSerializableExtra(generalApiClassExtra);
                SyncParameters syncParams = SyncParameters.deserialize(intent.getStringExtra(ApiService.syncParamsExtra));

                GeneralApi apiObject = api.newInstance();
                apiObject.refresh(session);
            }
            else if (intent.hasExtra(generalConnectorClassExtra))
            {
                Class<BaseConnector> connector = (Class<BaseConnector>) intent.getSerializableExtra(generalConnectorClassExtra);

                BaseConnector apiObject = connector.newInstance();
                // The generic connector gets this service as context and the shared Content, with
                // null sync parameters and no parent model.
                apiObject.sync2(this, Content.getInstance(), session, null, null, null);
            }
            else if (intent.hasExtra(moduleConnectorExtra))
            {
                Class<ModuleConnector<BaseCachedModel, BaseCachedModel>> connector = (Class<ModuleConnector<BaseCachedModel, BaseCachedModel>>) intent.getSerializableExtra(moduleConnectorExtra);
                SyncParameters syncParams = SyncParameters.deserialize(intent.getStringExtra(ApiService.syncParamsExtra));
                Class<? extends BaseCachedModel> modelClass = (Class<? extends BaseCachedModel>) intent.getSerializableExtra(parentClassExtra);
                // 0 is the default when the extra is absent, and it skips the whole sync. The
                // intent still finishes normally.
                long parentLocalId = intent.getLongExtra(parentLocalIdExtra, 0);

                if (parentLocalId != 0)
                {

                    // Loads the parent row by its local "_id" through the DAO for the class from
                    // parentClassExtra. queryForFirst gives null when no row matches, and then
                    // nothing is synced.
                    BaseCachedModel model = (BaseCachedModel) Content.getInstance().getDao(modelClass).queryBuilder().where()
                            .eq("_id", parentLocalId).queryForFirst();

                    if (model != null)
                    {
                        ModuleConnector<BaseCachedModel, BaseCachedModel> apiObject = connector.newInstance();
                        apiObject.sync2(ApiService.this, Content.getInstance(), session, syncParams, model, null);
                    }
                }
            }

            // Reached only when no branch threw. Any exception skips this line and the catch posts
            // failed instead.
            EventProvider.getBus().post(ApiServiceEvent.finish(token, id));

        }
        catch (Exception exception)
        {
            Log.e(serviceName, "Fatal exception processing Api", exception);
            // The failed event keeps the same token and id as start, so a listener can pair it
            // with its request.
            EventProvider.getBus().post(ApiServiceEvent.failed(token, id, CareDroidException.wrap(exception)));
        }
        finally
        {

            // The session can be cleared while the call runs. The scope is ended only when it was
            // taken and a session still exists.
            if (scoped && SessionController.getInstance().hasSession())
            {
                SessionController.getInstance().endScope();
            }
        }
    }


    /**
     * Two-stage fluent builder. newBuilder holds the context and defaults, a with* call picks the
     * target and returns a sub-builder that writes into this same Builder, and build turns the
     * collected fields into an Intent.
     */
    public static final class Builder
    {
        private final Context context;

        private Class<? extends ModuleApi> belovedModuleApiClass;
        private Class<? extends GeneralApi> generalApiClass;
        public Class<? extends ModuleConnector> moduleConnectorClass;
        public Class<? extends BaseCachedModel> modelClass;
        /**
         * 0 means no parent, which makes onHandleIntent skip the module connector sync.
         */
        public long parentLocalId = 0;

        private long token;

        private long personId = 0;
        private SyncParameters syncParameters;

        private Builder(Context context)
        {
            this.context = context;
            // Starts with default parameters, so build can serialize them even when
            // withSyncParameters is never called.
            this.syncParameters = SyncParameters.create();
        }

        public static Builder newBuilder(Context context)
        {
            return new Builder(context);
        }

        /**
         * Each with* call sets its field on the shared Builder. Calling more than one leaves
         * several targets set, and ApiIntentBuilder.build takes the beloved module API first.
         */
        public final ApiIntentBuilder withBelovedModuleApi(Class<? extends BelovedsModuleApi> apiClass)
        {
            this.belovedModuleApiClass = apiClass;
            return new ApiIntentBuilder(this);
        }

        public final ApiIntentBuilder withGeneralApi(Class<? extends GeneralApi> apiClass)
        {
            this.generalApiClass = apiClass;
            return new ApiIntentBuilder(this);
        }

        public final ModuleConnectorIntentBuilder withModuleConnector(Class<? extends ModuleConnector> moduleConnectorClass)
        {
            this.moduleConnectorClass = moduleConnectorClass;
            return new ModuleConnectorIntentBuilder(this);
        }

        /**
         * Overrides build to always write module connector extras. Its inherited setters return
         * ApiIntentBuilder as the static type, but a later build() still runs this override.
         */
        public static class ModuleConnectorIntentBuilder extends ApiIntentBuilder
        {
            ModuleConnectorIntentBuilder(Builder builder)
            {
                super(builder);
            }

            public final ModuleConnectorIntentBuilder withModel(Class<? extends BaseCachedModel> modelClass)
            {
                builder.modelClass = modelClass;
                return this;
            }

            public final ModuleConnectorIntentBuilder withParentLocalId(long parentLocalId)
            {
                builder.parentLocalId = parentLocalId;
                return this;
            }

            @Override
            public final Intent build()
            {
                // No person id is written here, so events for this intent carry id 0.
                Intent intent = new Intent(builder.context, ApiService.class);
                intent.putExtra(moduleConnectorExtra, builder.moduleConnectorClass);
                intent.putExtra(syncParamsExtra, builder.syncParameters.serialize());
                intent.putExtra(tokenExtra, builder.token);
                intent.putExtra(parentClassExtra, builder.modelClass);
                intent.putExtra(parentLocalIdExtra, builder.parentLocalId);

                return intent;
            }
        }

        public static class GeneralConnectorIntentBuilder
        {

        }

        public static class ApiIntentBuilder
        {
            /**
             * Package-private so the ModuleConnectorIntentBuilder subclass can write model and
             * parent fields into the shared Builder.
             */
            Builder builder;

            ApiIntentBuilder(Builder builder)
            {
                this.builder = builder;
            }

            public final ApiIntentBuilder withPersonId(long personId)
            {
                builder.personId = personId;
                return this;
            }

            public final ApiIntentBuilder withSyncParameters(SyncParameters syncParameters)
            {
                builder.syncParameters = syncParameters;
                return this;
            }

            public final ApiIntentBuilder withToken(long token)
            {
                builder.token = token;
                return this;
            }

            /**
             * Picks the first non-null target among the beloved module API, the general API and
             * the module connector. It returns null when none is set.
             */
            public Intent build()
            {
                Intent intent = null;
                if (builder.belovedModuleApiClass != null)
                {
                    intent = new Intent(builder.context, ApiService.class);
                    // Classes are Serializable, so putExtra stores them directly and
                    // onHandleIntent casts them back from getSerializableExtra.
                    intent.putExtra(belovedModuleApiClassExtra, builder.belovedModuleApiClass);
                    intent.putExtra(personIdExtra, builder.personId);
                    // The parameters travel as a string and are rebuilt with
                    // SyncParameters.deserialize on the service side.
                    intent.putExtra(syncParamsExtra, builder.syncParameters.serialize());
                    intent.putExtra(tokenExtra, builder.token);

                }
                else if (builder.generalApiClass != null)
                {
                    intent = new Intent(builder.context, ApiService.class);
                    intent.putExtra(generalApiClassExtra, builder.generalApiClass);
                    intent.putExtra(syncParamsExtra, builder.syncParameters.serialize());
                    intent.putExtra(tokenExtra, builder.token);
                }
                else if (builder.moduleConnectorClass != null)
                {
                    intent = new Intent(builder.context, ApiService.class);
                    intent.putExtra(moduleConnectorExtra, builder.moduleConnectorClass);
                    intent.putExtra(syncParamsExtra, builder.syncParameters.serialize());
                    intent.putExtra(tokenExtra, builder.token);
                    intent.putExtra(parentClassExtra, builder.modelClass);
                    intent.putExtra(parentLocalIdExtra, builder.parentLocalId);
                }

                return intent;
            }
        }
    }
}
