/*
 * Handles the modal's toolbar navigation click. The view host fragment gets the first chance to
 * consume it, and only when it declines is an edit-close-cancelled action built for the activity's
 * uri and dispatched.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

class ModalActivityNavigationClickListener implements View.OnClickListener {
    private ModalActivity activity;

    ModalActivityNavigationClickListener(ModalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.mModuleHostViewFragment.onToolbarBackPressed()) {
            activity.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                            .withModuleResultUri(ModuleUri.getModuleResultUri(activity.getUri()))
                            .forPerson(activity.getUri())
                            .build());
        }
    }
}
