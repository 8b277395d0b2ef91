/*
 * Base for resolvers that turn a CiUri into a module Uri, plus helpers that read a CiUri out of a
 * module Uri and find the Person a CiUri points to. Subclasses implement the pre-resolve, resolve
 * and post-resolve hooks, and the post hook receives a Result holding either the resolved Uri or
 * the exception. Person lookup reads an id from the CiUri path, maps "cur" to the current person,
 * and queries the local store through OrmLiteUtils, rethrowing SQLException as RuntimeException.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;

import java.sql.SQLException;
import java.util.List;

public abstract class ModuleResolver {

    protected final Context     mAppContext;
    protected final ModuleConfig mConfig;

    public ModuleResolver(final Context appContext, final ModuleConfig config) {
        mAppContext = appContext;
        mConfig = config;
    }

    /**
     * Takes the first action parameter of the module Uri, URL-decodes it and parses it. When there
     * are no parameters or the decoded text is empty, it returns Uri.EMPTY rather than null.
     */
    public static Uri getCiUri(final Uri moduleUri) {
        Uri parsedCiUri = Uri.EMPTY;
        final List<String> pathParameters = ModuleUri.getActionParameters(moduleUri);
        if (pathParameters != null && pathParameters.size() > 0) {
            final String ciUri = Uri.decode(pathParameters.get(0));
            if (!TextUtils.isEmpty(ciUri)) {
                parsedCiUri = Uri.parse(ciUri);
            }
        }
        return parsedCiUri;
    }

    /**
     * Return the config
     */
    public ModuleConfig getConfig() {
        return mConfig;
    }

    /**
     * Called before a CiUri is resolved.
     */
    public abstract boolean preResolveCiUri(final BaseActivity activity, final Uri ciUri);

    /**
     * Resolve a CiUri.
     *
     * @return the CiUri for a Module
     */
    public abstract Uri resolveCiUri(final Uri ciUri) throws CareDroidException;


    /**
     * Called after a CiUri is resolved
     *
     * @param activity the current activity
     * @param ciUri    the original CiUri
     * @param result   the result of the resolution
     */
    public abstract void postResolveCiUri(final BaseActivity activity, final Uri ciUri,
                                          final Result result);

    /**
     * Holds either a module Uri (success) or an exception (failure). The private constructor means
     * instances come only from the two factories.
     */
    public static class Result {
        boolean mIsSuccess;
        Uri mModuleUri;
        Exception mException;

        private Result() {

        }

        public static Result success(final Uri moduleUri){
            final Result result = new Result();
            result.mIsSuccess = true;
            result.mModuleUri = moduleUri;
            return result;

        }

        public static Result failure(final Exception ex){
            final Result result = new Result();
            result.mIsSuccess = false;
            result.mException = ex;
            return result;
        }

        public boolean isSuccess(){return mIsSuccess;}

        public Exception getException(){
            return mException;
        }
    }

    /**
     * Any SQLException from the cached-model lookup is rethrown unchecked, so callers do not have
     * to declare it.
     */
    public <T extends BaseCachedModel> T getLocalEntity(final Class<T> entityClass, final String stringId) {
        try {
            return OrmLiteUtils.findCachedModel(entityClass, stringId);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the CiUri yields no person id; no query is made in that case.
     */
    public Person getPerson(final Uri ciUri) {
        Person person = null;
        final String personId = getPersonId(ciUri);
        if (!TextUtils.isEmpty(personId)) {
            try {
                person = OrmLiteUtils.findPersonByStringId(personId);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return person;
    }


    /**
     * With host "people", the id is the first path segment, so a path of /42 gives "42". With any
     * other host, it takes the segment that follows a "people" segment, so /x/people/42 gives
     * "42". When "people" is absent or is the last segment, the result is null. A segment of "cur"
     * is replaced by the current person's id.
     */
    protected String getPersonId(final Uri ciUri) {
        String personId = null;
        final List<String> parts = ciUri.getPathSegments();
        if (parts != null && parts.size() > 0) {
            final String firstPathSegment;
            if (TextUtils.equals("people", ciUri.getHost())) {
                firstPathSegment = parts.get(0);
            } else {
                String currentPath = null;
                int index = 0;
                for (final String path : parts) {
                    // index tracks the current segment's position. Because && short-circuits,
                    // ++index runs only on a match, and it then points at the following segment.
                    if (TextUtils.equals("people", path) && ++index < parts.size()) {
                        currentPath = parts.get(index);
                        break;
                    }
                    index++;
                }
                firstPathSegment = currentPath;
            }
            // if the resource==="cur" replace w/ the active Beloved
            if (TextUtils.equals(firstPathSegment, "cur")) {
                personId = getCurrentPersonId();
            } else {
                personId = firstPathSegment;
            }
        }
        return personId;
    }

    /**
     * Starts from the session's person id. It switches to the id of the person whose local id is
     * the stored current beloved, when that person is found. Any exception during the lookup
     * leaves the session id in place.
     */
    private String getCurrentPersonId() {
        String currentPersonId = SessionController.getInstance().getPersonId();
        try {
            final Person personById = OrmLiteUtils.findPersonById(getCurrentPersonLocalId());
            if (personById != null) {
                currentPersonId = personById.getId();
            }
        } catch (Exception ex) {
            // eat
        }
        return currentPersonId;
    }

    /**
     * Protected so subclasses can change where the current person's local id comes from.
     */
    protected long getCurrentPersonLocalId(){
        return SettingsController.getInstance().getCurrentBelovedId();
    }
}
