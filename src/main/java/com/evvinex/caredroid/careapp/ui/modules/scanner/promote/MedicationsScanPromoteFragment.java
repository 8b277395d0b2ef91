/*
 * Shows a screen that invites the user to scan a medication for the selected person, with a scan
 * button and a no-thanks button. Every way out goes through exitAsked, which sends mCallback an
 * edit-close-cancelled action for this module. The action's result URI names the next screen: the
 * medication scanner, the add-medication form or the home tips view. The scan button first secures
 * the camera permission on Marshmallow and later, and startScanner then chooses scanner or form
 * from the medications module settings. startScanner does nothing until onSegmentPeopleLoaded has
 * supplied a person.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

@ModuleFragment(name = "medications_scan_promote", action = "edit")
public class MedicationsScanPromoteFragment extends BaseFragment {
    // =============================================================================================
    // CONSTANTS - FIELDS
    // =============================================================================================

    public static final String TAG = MedicationsScanPromoteFragment.class.getCanonicalName();

    // =============================================================================================
    // ATTRIBUTES
    // =============================================================================================

    // -----------------------------------------
    // Members
    // -----------------------------------------

    private Person mSelectedPerson = null;
    /**
     * These are the settings of the "medications" module, fetched in onCreate, and startScanner
     * treats null like a device whose camera is flagged unavailable.
     */
    private MedicationLocalSettings mSettings;

    // -----------------------------------------
    // Listeners & callbacks
    // -----------------------------------------

    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;


    // =============================================================================================
    // LIFECYCLE CALLBACKS
    // =============================================================================================

    /**
     * Get an instance of the fragment.
     *
     * @return An instance of {@link MedicationsScanPromoteFragment} with initialized attributes
     */
    public static MedicationsScanPromoteFragment newInstance(@NonNull final Uri moduleUri) {

        final MedicationsScanPromoteFragment fragment = new MedicationsScanPromoteFragment();
        return setupInstance(fragment, moduleUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null parent leaves the fallback in place through setCallback, while a parent that is
        // not a ModuleCallback makes this cast throw ClassCastException.
        setCallback(((ModuleCallback) this.getParentFragment()));

        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(@NonNull Person person) {
        // The person is stored for startScanner, which ignores scan requests while this is still
        // null.
        mSelectedPerson = person;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_medications_scan_promote_fragment;
    }

    @OnClick(R.id.module_medications_scan_promote_action)
    void onScanMedicationsClickAsked(@NonNull View view) {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);

        // Below Marshmallow the check result is ignored and the scanner starts directly; from
        // Marshmallow on, a missing grant triggers a request with code 0, which
        // onRequestPermissionsResult answers.
        if (PlatformUtils.hasMarshmallow() && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
        }
        else {
            startScanner();
        }
    }

    @OnClick(R.id.module_medications_scan_promote_action_no_thanks)
    void onScanMedicationsNoThanksClickAsked() {
        // This goes to the home tips view with no view option.
        exitAsked(getHomeModuleUri(null));
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public boolean onBackButtonPressed() {
        // Back behaves like no thanks, and true is returned in every case.
        exitAsked(getHomeModuleUri(null));
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // Only a first result equal to PERMISSION_GRANTED starts the scanner; a denial or
                // an empty array leaves the screen as it is, so the user can tap again.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanner();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every exit, including the scanner and form launches, is sent as this single cancelled-close
     * action, with the next screen carried as its module result URI.
     */
    private void exitAsked(Uri moduleUri) {

        mCallback.onModuleActionAsked(
                ModuleUri.performActionEditCloseCancelled()
                        .withModuleResultUri(moduleUri)
                        .forPerson(getUri())
                        .on("medications_scan_promote")
                        .build());
    }

    private void startScanner() {
        if (mSelectedPerson != null) {
            // Null settings or a camera flagged unavailable lead to the manual add form, whose
            // result URI is overridden to home with "showNotification", and analytics records this
            // path as "Form".
            if (mSettings == null || mSettings.isCameraNotAvailable()) {
                Analytics.getInstance().trackItemInitialized("Medication", "Start scanning",
                        "CIURL", "Form");
                exitAsked(ModuleUri.performActionAdd()
                        .withParcelableArgument(MedicationEditFragment.Parameters.Builder.newBuilder()
                                .withOverridenModuleResultUri(getHomeModuleUri("showNotification"))
                                .build(), MedicationEditFragment.KEY_PARAMETERS)
                        .forPerson(getUri()).on("medications").build());
            }
            else {
                // On the camera path, typing instead returns to home with "showNotification",
                // while cancel and exit return to the plain home tips view.
                Analytics.getInstance().trackItemInitialized("Medication", "Start scanning",
                        "CIURL", "Camera");
                exitAsked(ModuleUri.performActionScanMedication()
                        .withParcelableArgument(MedicationScanFragment.Parameters.Builder.newBuilder()
                                .withTypeInsteadModuleResultUri(getHomeModuleUri("showNotification"))
                                .withCancelModuleResultUri(getHomeModuleUri(null)).withExitModuleResultUri(getHomeModuleUri(null)).build(), MedicationScanFragment.KEY_PARAMETERS)
                        .forPerson(getUri()).on("medications").build());
            }
        }

    }

    // =============================================================================================
    // INTERNAL METHODS
    // =============================================================================================

    private void setCallback(final @Nullable ModuleCallback callback) {
        // Null falls back to ModuleCallback.Fallback.INSTANCE, so onCreate can pass a missing
        // parent straight through.
        mCallback = (callback != null) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    private Uri getHomeModuleUri(final String viewOptions) {

        // Both branches build a view action on the "home" module with view=tips for the current
        // person, and a non-null viewOptions such as "showNotification" goes to performActionView.
        return (viewOptions == null)
                ? ModuleUri.performActionView().withParameter("view", "tips").forPerson(getUri()).on("home").build()
                : ModuleUri.performActionView(viewOptions).withParameter("view", "tips").forPerson(getUri()).on("home").build();
    }
}
