package com.evvinex.caredroid.careapp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test helper. Robolectric starts the application (CareApplication) anew for each test but keeps
 * the classes loaded, so the singletons the application creates would outlive their process: this
 * clears them after a test, as a new process would have them.
 */
public final class AppProcess {

    /** The classes holding a process-wide instance that CareApplication creates. */
    private static final String[] SINGLETONS = {
            "com.evvinex.caredroid.CareDroidTheme",
            "com.evvinex.caredroid.careapp.DebugPrefs",
            "com.evvinex.caredroid.careapp.content.Content",
            "com.evvinex.caredroid.careapp.content.ContentDatabaseHelper",
            "com.evvinex.caredroid.careapp.controller.ApplicationController",
            "com.evvinex.caredroid.careapp.controller.BranchIoController",
            "com.evvinex.caredroid.careapp.controller.FacebookSdkController",
            "com.evvinex.caredroid.careapp.controller.FirebaseSdkController",
            "com.evvinex.caredroid.careapp.controller.LinksController",
            "com.evvinex.caredroid.careapp.controller.NetworkController",
            "com.evvinex.caredroid.careapp.controller.OptionsController",
            "com.evvinex.caredroid.careapp.controller.PaymentController",
            "com.evvinex.caredroid.careapp.controller.PushNotificationController",
            "com.evvinex.caredroid.careapp.controller.ReferralController",
            "com.evvinex.caredroid.careapp.controller.SessionController",
            "com.evvinex.caredroid.careapp.controller.SettingsController",
            "com.evvinex.caredroid.careapp.controller.StorageController",
            "com.evvinex.caredroid.careapp.service.api.PlayServiceApi",
            "com.evvinex.caredroid.careapp.service.executor.HttpExecutor",
            "com.evvinex.caredroid.careapp.service.notification.AlertManager",
            "com.evvinex.caredroid.careapp.ui.analytics.Analytics",
            "com.evvinex.caredroid.careapp.ui.modules.ModulesProvider",
            "com.evvinex.caredroid.careapp.ui.modules.ModulesRegistry",
            "com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowViewController",
            "com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry",
            "com.evvinex.caredroid.careapp.ui.notifications.GCMHelper",
            "com.evvinex.caredroid.careapp.ui.utils.Formatter$CZFormatter",
            "com.evvinex.caredroid.careapp.utils.FileCacheController",
    };

    private AppProcess() {
    }

    /**
     * Clears each static field that holds an instance of its own class.
     */
    public static void end() throws Exception {
        for (String name : SINGLETONS) {
            final Class<?> clazz = Class.forName(name);
            for (Field field : clazz.getDeclaredFields()) {
                final int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == clazz) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
