/*
 * Turns the tracking add URI into a viewer URI for a single tracker type. resolveCiUri requires a
 * person found from the URI and a non-empty type parameter, and throws CiuriResolverException if
 * either is missing. The pre- and post-resolve hooks do no work.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

/**
 * Special URI handled when adding a new {@link com.evvinex.caredroid.careapp.model.Sample}
 */
public class TrackingAddResolver extends ModuleResolver {

    /**
     * Matches people/<any person>/tracking/all/add; the asterisk segment accepts any person.
     */
    protected final static Uri TRACKING_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment(Config.CIURI_TRACKING)
            .segment("all")
            .segment("add")
            .build();

    public final static String QUERY_PARAM_TYPE = "type";

    public TrackingAddResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Result result) {
        // No-op
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) throws CiuriResolverException {
        final Uri uri = getCiUri(ciUri);
        final Person person = getPerson(uri);
        if (person == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + uri);
        }

        // The type value is not checked against known trackers here; it passes straight into the
        // result as the id.
        final String trackerType = ModuleCiUri.getParameter(uri, QUERY_PARAM_TYPE);
        if (TextUtils.isEmpty(trackerType)) {
            throw new CiuriResolverException("Tracker type missing for ciuri: " + uri);
        }

        // The result carries the person's local id, taken from the Person record rather than from
        // the incoming URI.
        return ModuleUri.performActionViewer()
                .forPerson(person.getLocalId())
                .on(Config.CIURI_TRACKING)
                .withId(trackerType)
                .build();
    }

}
