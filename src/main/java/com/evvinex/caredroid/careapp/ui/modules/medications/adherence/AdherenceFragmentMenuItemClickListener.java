/*
 * Handles toolbar menu clicks: the today item sends the fragment back to the current date and
 * consumes the click, and any other item returns false so it is left for other handlers.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evvinex.caredroid.careapp.R;

class AdherenceFragmentMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    private final AdherenceFragment fragment;

    AdherenceFragmentMenuItemClickListener(AdherenceFragment adherenceFragment) {
        this.fragment = adherenceFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_today:
                this.fragment.gotoToday();
                return true;
            default:
                return false;
        }
    }
}
