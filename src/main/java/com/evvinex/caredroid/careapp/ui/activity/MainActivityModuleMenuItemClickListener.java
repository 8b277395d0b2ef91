/*
 * Toolbar menu listener: a click parses the URI configured in its menu parameters, passes it to
 * onModuleActionAsked and returns true to consume the click.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.net.Uri;
import android.view.MenuItem;

import com.evvinex.caredroid.careapp.ui.modules.config.ToolbarParameters;

class MainActivityModuleMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    private MainActivity activity;
    private ToolbarParameters.MenuParameters menuParameters;

    MainActivityModuleMenuItemClickListener(MainActivity activity, ToolbarParameters.MenuParameters menuParameters) {
        this.activity = activity;
        this.menuParameters = menuParameters;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.onModuleActionAsked(Uri.parse(menuParameters.getUri()));
        return true;
    }
}
