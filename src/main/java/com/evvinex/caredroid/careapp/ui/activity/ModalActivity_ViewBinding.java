/*
 * Adds ModalActivity's required drawer layout lookup on top of the base activity bindings, and
 * nulls that field again on unbind.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class ModalActivity_ViewBinding<T extends ModalActivity> extends BaseActivity_ViewBinding<T> {
    @UiThread
    public ModalActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.content_drawer, "field 'mDrawerLayout'",
                DrawerLayout.class);
    }

    @Override
    public void unbind() {
        // Read into a local before super.unbind() so the drawer field can still be cleared on it
        // afterwards.
        T target = this.target;

        super.unbind();

        target.mDrawerLayout = null;
    }
}
