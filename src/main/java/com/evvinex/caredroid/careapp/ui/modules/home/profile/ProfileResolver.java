package com.evvinex.caredroid.careapp.ui.modules.home.profile;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class ProfileResolver extends ModuleResolver {

    //region Internal
    protected final static Uri PROFILE_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment(Config.CIURI_PROFILE)
            .build();
    //endregion

    //region Constructor
    public ProfileResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
    //endregion

    //region Override methods
    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        // Returns false for every link and takes no action before resolution.
        return false;
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) throws CiuriResolverException {
        ciUri = getCiUri(ciUri);
        // The person is looked up from the link. If none is found, resolution fails with a
        // CiuriResolverException that names the link.
        Person mPerson = getPerson(ciUri);

        if (mPerson == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }

        // The target is addressed by the person's local id rather than the person segment of the
        // incoming link.
        return ModuleUri.performActionView()
                .withParameter("view", "profile")
                .forPerson(mPerson.getLocalId()).on("home")
                .build();
    }

    @Override
    public void postResolveCiUri(BaseActivity currentActivity, Uri mappedCiUri, Result resolvingResult) {
        // Nothing to do
    }
    //endregion
}
