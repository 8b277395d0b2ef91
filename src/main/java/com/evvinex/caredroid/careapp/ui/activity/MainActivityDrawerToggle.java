/*
 * Keeps MainActivity's two drawers apart and reacts to them opening and closing. When one drawer
 * opens, the other side is closed and locked shut; when any drawer closes, both sides are unlocked
 * again. Closing the notification drawer also marks every notification read, closes the fragment
 * and restarts the notification loader. Every open and close invalidates the options menu, and the
 * slide offset is pinned at 0.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.notifications.NotificationsFragment;

class MainActivityDrawerToggle extends ActionBarDrawerToggle {

    private MainActivity activity;

    MainActivityDrawerToggle(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        // The two constructor ints are not used; the drawer strings are always
        // R.string.drawer_menu_open and drawer_menu_close.
        super(hostActivity, drawerLayout, toolbar,
                R.string.drawer_menu_open, R.string.drawer_menu_close);
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        activity.supportInvalidateOptionsMenu();

        if (activity.isNotificationDrawerView(drawerView)) {
            // The fragment is looked up again on every close and stored on the activity, and the
            // read marking is skipped when it is absent.
            activity.mNotificationsFragment = (NotificationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.notification_drawer);
            // The loader restarts even without a fragment, with the activity as callbacks, so the
            // list reloads with the new read state.
            if (activity.mNotificationsFragment != null) {
                // mark all notifications as read
                activity.mNotificationsFragment.markAllNotificationsRead();
                // Close sliding drawer
                activity.mNotificationsFragment.close();
            }
            // refresh list
            activity.getSupportLoaderManager().restartLoader(MainActivity.NOTIFICATION_LOADER_ID, null, activity);
        }

        // Both sides are unlocked because onDrawerOpened locked the opposite side.
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Always pass 0 so the toggle icon does not animate while sliding.
        super.onDrawerSlide(drawerView, 0);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.supportInvalidateOptionsMenu();

        // An open navigation drawer locks the END side; otherwise the opened drawer is taken to be
        // the notification drawer, which locks the START side and records the open in analytics.
        if (activity.navigationDrawerIsOpen()) {
            if (activity.notificationDrawerIsOpen()) {
                activity.closeNotificationDrawer();
            }
            activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        } else {
            if (activity.navigationDrawerIsOpen()) {
                activity.closeNavigationDrawer();
            }
            activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            activity.trackNotificationDrawerOpened();
        }

        // The main menu is told only when the opened view is the navigation drawer.
        if (activity.isNavigationDrawerView(drawerView)) {
            activity.mMainMenu.onOpened();
        }
    }
}
