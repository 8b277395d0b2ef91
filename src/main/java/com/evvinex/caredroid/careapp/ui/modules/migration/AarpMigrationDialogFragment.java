/*
 * Shows a dialog asking the user to open or install a companion app, identified by package name. A
 * dismissal count stored in ApplicationController decides whether a close button appears, whether
 * back or outside touches can cancel, and which title and description appear. Every real dismissal
 * raises that count and turns the prompt flag off. After five dismissals the dialog can no longer
 * be closed by the user.
 */
package com.evvinex.caredroid.careapp.ui.modules.migration;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.ApplicationController;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class AarpMigrationDialogFragment extends BaseDialogFragment {

    /**
     * Counts 0 to 4 still allow dismissal, count 4 shows the last-time wording, and 5 or more
     * locks the dialog open.
     */
    private static final int MAX_AARP_MIGRATION_DISMISS_COUNT = 5;

    @BindView(R.id.dialog_aarp_migration_close_button) ImageView    mCloseButton;
    @BindView(R.id.dialog_aarp_migration_button) TextView   mEvviNexButton;
    @BindView(R.id.dialog_aarp_migration_title) TextView            mTitle;
    @BindView(R.id.dialog_aarp_migration_description) TextView      mDescription;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_aarp_migration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final int aarpMigrationDismissCount = ApplicationController.getInstance().getMigrationDismissCount();

        final boolean canBeDismissed = aarpMigrationDismissCount < MAX_AARP_MIGRATION_DISMISS_COUNT;
        mCloseButton.setVisibility(canBeDismissed ? View.VISIBLE : View.GONE);
        // When false, back presses and outside touches cannot close the dialog, which pairs with
        // hiding the close button.
        setCancelable(canBeDismissed);

        // The label reflects whether the app is installed at the moment the view is created.
        final String evviNexAppButtonTitle = isEvviNexInstalled() ? getString(R.string.aarp_migration_open)
                                                        : getString(R.string.aarp_migration_download);
        mEvviNexButton.setText(getString(R.string.aarp_migration_button, evviNexAppButtonTitle));

        // Example: count 4 is below 5, so the dialog can be dismissed, and it equals 4, so the
        // last-time text shows. Count 5 gives the cannot-dismiss text. Count 2 gives the default
        // text. Only the last two use a lowercased label.
        if (aarpMigrationDismissCount == MAX_AARP_MIGRATION_DISMISS_COUNT - 1) {
            mTitle.setText(R.string.aarp_migration_title_last_time);
            mDescription.setText(getString(R.string.aarp_migration_description_last_time, evviNexAppButtonTitle));
        } else if (!canBeDismissed) {
            mTitle.setText(R.string.aarp_migration_title_cannot_dismiss);
            mDescription.setText(getString(R.string.aarp_migration_description_cannot_dismiss, evviNexAppButtonTitle.toLowerCase()));
        } else {
            mTitle.setText(R.string.aarp_migration_title);
            mDescription.setText(getString(R.string.aarp_migration_description, evviNexAppButtonTitle.toLowerCase()));
        }

        return view;

    }

    /**
     * Builds a title-less dialog with an empty full-width root layout.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Create root view layout
        final RelativeLayout mainLayout = new RelativeLayout(getActivity());
        mainLayout.setLayoutParams(
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );

        // Create Dialog programmatically
        final Dialog result = new Dialog(getActivity(), R.style.Theme_CZ);
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        result.setContentView(mainLayout);
        result.setCancelable(true);
        // Setting the layout after the content view stretches the window to full width with height
        // fitted to content.
        result.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return result;

    }

    @OnClick(R.id.dialog_aarp_migration_close_button)
    public void onCloseClicked() {
        dismiss();
    }

    @OnClick(R.id.dialog_aarp_migration_button)
    public void onEvviNexButtonClicked() {

        // Install state is checked again at click time, so installing the app while the dialog is
        // open switches the action to opening it.
        if(isEvviNexInstalled()) {

            launchEvviNexApp();
        } else {

            // Launch Play Store
            final Intent intent = IntentUtils.newMarketIntent(getContext(), "com.evvinex.caredroid.careapp.medications");
            startActivity(intent);
        }

    }

    private boolean isEvviNexInstalled() {

        return PlatformUtils.isAppInstalled(getContext(), "com.evvinex.caredroid.careapp.medications");

    }

    private void launchEvviNexApp() {

        PlatformUtils.openApp(getContext(), "com.evvinex.caredroid.careapp.medications");
    }


    /**
     * Every way the dialog goes away, other than a configuration change, counts as a dismissal
     * and turns the prompt flag off, including the close button and back-press cancels.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {

        // Skipping configuration changes keeps a rotation from using up one of the allowed
        // dismissals. A detached fragment (activity null) still counts.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            ApplicationController.getInstance().incrementMigrationDismissCount();
            ApplicationController.getInstance().setMigrationShowPrompt(false);
        }

        super.onDismiss(dialog);

    }

}
