package com.evvinex.caredroid.careapp;

import android.app.Application;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.ApplicationController;
import com.evvinex.caredroid.careapp.controller.BranchIoController;
import com.evvinex.caredroid.careapp.controller.FacebookSdkController;
import com.evvinex.caredroid.careapp.controller.FirebaseSdkController;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.controller.PaymentController;
import com.evvinex.caredroid.careapp.controller.PushNotificationController;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.controller.StorageController;
import com.evvinex.caredroid.careapp.service.api.PlayServiceApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.ModulesRegistry;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowViewController;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.notifications.GCMHelper;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.evvinex.caredroid.careapp.utils.FontUtils;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

/**
 * The application: creates the process-wide controllers, the content, the theme and the modules
 * before any component runs, each after the ones its constructor reads. The event bus
 * (events.EventProvider) is a static of its own.
 */
public class CareApplication extends Application implements ApplicationController.Callback {

    @Override
    public void onCreate() {
        // This runs before any activity, service or receiver of the process is created, so the
        // singletons below exist when those start.
        super.onCreate();

        // Preferences-backed controllers first: everything below reads them.
        ApplicationController.createInstance(this, this);
        SettingsController.getOrCreate(this);
        SessionController.getOrCreate(this);
        StorageController.getOrCreate(this);
        NetworkController.createInstance(this);
        OptionsController.createInstance(this);
        LinksController.createInstance(this);
        // Called only to create the instance; the returned value is not kept.
        DebugPrefs.getInstance(this);
        UnitSystem.init(this);

        // The REST client, at the domain the settings hold.
        HttpExecutor.getInstance(this);

        // Content (the provider may have opened it already) and its file cache.
        Content.getInstance(this);
        FileCacheController.getInstance(this);
        FileCache.init(this, "default");

        // Look and formats.
        CareDroidTheme.createInstance(this);
        FontUtils.init(this);
        // Builds the shared Picasso instance now rather than on the first image load.
        CareDroidPicasso.getPicasso(this);
        Formatter.CZFormatter.createInstance(this);

        // Outside services; Branch registers itself with the session controller.
        FacebookSdkController.createInstance(this).initialize();
        FirebaseSdkController.createInstance(this);
        BranchIoController.createInstance(this);
        ReferralController.getInstance(this);
        // The token and the app name come from string resources, so they can differ by resources
        // alone.
        Analytics.createInstance(this, getString(R.string.mixpanel_token), getString(R.string.app_name));
        PlayServiceApi.connect2(this);
        GCMHelper.createInstance(this);
        PaymentController.createInstance(this);

        // Notifications and reminders read the content and the session.
        PushNotificationController.createInstance(this);
        AlertManager.getInstance(this);

        // Modules last: their configs read the theme, the tracking registry and the settings.
        TrackingRegistry.createInstance(this);
        WebFlowViewController.createInstance(this);
        // The registry is parsed from res/xml/modules_registry first, then handed to the provider
        // as it is created.
        ModulesProvider.createInstance(this, ModulesRegistry.createFromResource(this, R.xml.modules_registry));
    }

    @Override
    public void onAppForegrounded() {
        // ApplicationController was given this application as its callback in onCreate and calls
        // this on each return to the foreground.
        SettingsController.getInstance().updateLastAppTime();
    }

    @Override
    public void onAppBackgrounded() {
    }

    @Override
    public void onVersionUpgraded(int oldVersionCode, int newVersionCode) {
    }
}
