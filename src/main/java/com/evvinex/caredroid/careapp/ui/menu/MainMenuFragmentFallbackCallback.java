/*
 * A do-nothing MainMenuFragment.Callback: every callback method has an empty body, so any menu
 * event sent to it is silently dropped.
 */
package com.evvinex.caredroid.careapp.ui.menu;

import android.net.Uri;

/**
 * The class and all its methods are final, so no subclass can react to these events.
 */
final class MainMenuFragmentFallbackCallback implements MainMenuFragment.Callback
{
    @Override
    public final void onMainMenuModuleActionAsked(Uri uri) {

    }

    @Override
    public final void onMainMenuBelovedsListLoadedEmpty() {

    }

    @Override
    public final void onMainMenuBelovedAsked(Uri uri) {

    }

    @Override
    public final void onMainMenuBelovedsListLoaded(Uri uri) {

    }

    @Override
    public final void onMainMenuCloseAsked() {

    }

    @Override
    public final void onMainMenuAddBelovedAsked() {

    }

    @Override
    public final void onMenuSettingsAsked() {

    }

    @Override
    public final void onMainMenuThemeChangedAsked() {

    }
}
