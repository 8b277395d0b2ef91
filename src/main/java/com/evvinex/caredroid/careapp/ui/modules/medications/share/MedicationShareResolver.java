/*
 * Resolves the medications export ciUri for a person into a modal view action that opens the
 * medications_share_previews module for that person. It does no pre-resolve or post-resolve work.
 * When the person id is missing or no person is found, it gives Uri.EMPTY.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class MedicationShareResolver extends ModuleResolver {

    private static final String TAG = MedicationShareResolver.class.getSimpleName();

    public static final Uri MEDICATIONS_ALL_EXPORT_CIURI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("medications").segment("all").segment("export").build();

    //region Constructor
    public MedicationShareResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
    //endregion

    //region Resolver
    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, ModuleResolver.Result result) {
        //NO-OP
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) {

        // Uri.EMPTY is returned unless both a person id and a Person are found.
        Uri result = Uri.EMPTY;

        ciUri = getCiUri(ciUri);
        final String personId = getPersonId(ciUri);
        if (!TextUtils.isEmpty(personId)){
            final Person person = getPerson(ciUri);
            if (person != null){
                // The module name matches the @ModuleFragment name of
                // MedicationSharePreviewsFragment, and modal() requests the modal form of the view
                // action.
                result =  ModuleUri.performActionView()
                        .modal()
                        .forPerson(person.getLocalId())
                        .on("medications_share_previews")
                        .build();
            }
        }

        return result;
    }
    //endregion
}
