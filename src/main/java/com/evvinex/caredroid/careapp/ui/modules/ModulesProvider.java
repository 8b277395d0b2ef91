/*
 * Builds the app's module set from a ModulesRegistry and answers lookups on it: module configs by
 * position, name or URI, the resolver for a URI, and the fragment class for a module action. One
 * process-wide instance is created with createInstance, and getInstance throws until that has
 * happened. update loads each config and fragment class by reflection, lets every config bind its
 * URIs on a new matcher, sorts the configs by position and then swaps in all three lookup
 * structures at once. Most readers and update share the static sLock.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ModulesProvider {
    public static final String TAG = ModulesProvider.class.getSimpleName();

    // Singleton variables
    private static final Object sLock = new Object();
    private static ModulesProvider sInstance = null;

    /**
     * Keys have the form module name + "$" + action. A fragment annotated with names {"notes",
     * "memo"} and action "edit" is stored under "notes$edit" and "memo$edit", and both keys point
     * to one shared entry.
     */
    private HashMap<String, ModuleFragmentClazz> mModuleFragmentsClazz;
    /**
     * Sorted by getPosition ascending after each successful update; get(int) indexes into this
     * order.
     */
    private LinkedList<ModuleConfig> mModulesConfig;

    /**
     * Filled by each ModuleConfig's bindUris during update and queried by getResolver.
     */
    private ModuleCiuriMatcher mModuleResolverMatcher;

    // **********************************************************************************************************
    // Instance Implementation
    // **********************************************************************************************************

    private ModulesProvider(Context context, ModulesRegistry modulesRgistry) {
        // Because update's failure branch installs empty collections when nothing was loaded, the
        // fields are non-null once construction returns, even if the registry could not be read.
        update(context, modulesRgistry);
    }

    // **********************************************************************************************************
    // Singleton
    // **********************************************************************************************************

    public synchronized static ModulesProvider createInstance(Context ctx, ModulesRegistry modulesRgistry) {
        // Only the first call builds the instance. Later calls return it and ignore their
        // arguments, so a reload has to go through update.
        if (sInstance == null) {
            // The configs are built from this context, so they hold the application context rather
            // than the caller's possibly short-lived one.
            Context appContext = ctx.getApplicationContext();
            sInstance = new ModulesProvider(appContext, modulesRgistry);
        }
        return sInstance;
    }

    public static ModulesProvider getInstance() {
        synchronized (sLock) {
            // Thrown when createInstance has not run yet.
            if (sInstance == null) {
                throw new IllegalStateException("UI provider instance invalid");
            }
            return sInstance;
        }
    }

    public void update(Context ctx, ModulesRegistry modulesRgistry) {
        synchronized (sLock) {
            try {
                // A null registry throws here and is handled by the catch below like any other
                // load failure.
                ModulesRegistry.Registry registry = modulesRgistry.getRegistry();
                // Everything is built into locals, so a failure partway through leaves the current
                // fields untouched.
                LinkedList<ModuleConfig> modulesConfig = new LinkedList<ModuleConfig>();
                ModuleCiuriMatcher resolverMatcher = new ModuleCiuriMatcher();
                modulesConfig.clear();
                HashMap<String, ModuleFragmentClazz> fragmentsClazz =
                        new HashMap<String, ModuleFragmentClazz>(registry.getCount());

                for (ModulesRegistry.Module module : registry.getModulesList()) {
                    // Each config class needs a constructor taking a single Context. A missing
                    // class or constructor aborts the whole update, not just this module.
                    Constructor<?> constructor = Class.forName(module.getConfigClazzName())
                            .getDeclaredConstructor(Context.class);
                    ModuleConfig moduleConfig = (ModuleConfig) constructor.newInstance(ctx);
                    modulesConfig.add(moduleConfig);
                    // Each config registers its URI patterns on the new matcher. The matcher is
                    // used for lookups only after it replaces the field below.
                    moduleConfig.bindUris(resolverMatcher);

                    for (String clazzName : module.getClazzNames()) {
                        Class<?> clazz = Class.forName(clazzName);
                        // Listed classes without the ModuleFragment annotation are still loaded
                        // but add no entry.
                        if (clazz.isAnnotationPresent(ModuleFragment.class)) {
                            ModuleFragment moduleFragment = clazz.getAnnotation(ModuleFragment.class);
                            if (moduleFragment != null && moduleFragment.name() != null) {
                                ModuleFragmentClazz info = new ModuleFragmentClazz();
                                info.fragmentClass = (Class<BaseFragment>) clazz;
                                for (String name : moduleFragment.name()) {
                                    // A key that is already present is overwritten, so the last
                                    // registered module or fragment wins.
                                    fragmentsClazz.put(name + "$" + moduleFragment.action(), info);
                                }
                            }
                        }
                    }
                }
                // Collections.sort is stable, so configs with equal positions keep registry order.
                // For example, positions 2, 0, 1 end up in the order 0, 1, 2.
                Collections.sort(modulesConfig, new Comparator<ModuleConfig>() {
                    @Override
                    public int compare(ModuleConfig module, ModuleConfig module2) {
                        return Integer.valueOf(module.getPosition()).compareTo(module2.getPosition());
                    }
                });
                // The three fields are replaced together only after every module loaded.
                mModulesConfig = modulesConfig;
                mModuleResolverMatcher = resolverMatcher;
                mModuleFragmentsClazz = fragmentsClazz;
            } catch (Exception e) {
                // Any failure is reported and swallowed; the previously loaded modules are kept,
                // or empty ones when nothing was loaded yet.
                if (mModulesConfig == null) {
                    mModulesConfig = new LinkedList<ModuleConfig>();
                    mModuleResolverMatcher = new ModuleCiuriMatcher();
                    mModuleFragmentsClazz = new HashMap<String, ModuleFragmentClazz>();
                }
                CareDroidBugReport
                        .report(TAG, "Could not load the modules list, please check the module registry validity", e);
            }
        }
    }

    public List<ModuleConfig> get() {
        // Returns a copy, so callers can iterate or change it without affecting the provider's
        // list.
        return new LinkedList<ModuleConfig>(mModulesConfig);
    }

    public ModuleConfig get(int position) {
        // position is an index into the sorted list, not a getPosition value. An index out of
        // range throws IndexOutOfBoundsException.
        return mModulesConfig.get(position);
    }

    public ModuleConfig get(Uri ciuri) {
        synchronized (sLock) {
            try {
                // The second entity name takes precedence when the URI has one. Any exception
                // while reading the URI or looking up the name gives null.
                if (ModuleUri.getEntityName2(ciuri) != null) {
                    return get(ModuleUri.getEntityName2(ciuri));
                } else {
                    return get(ModuleUri.getEntityName(ciuri));
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    public ModuleResolver getResolver(Uri ciuri) {
        synchronized (sLock) {
            return mModuleResolverMatcher.match(ciuri);
        }
    }

    public ModuleConfig get(String name) {
        synchronized (sLock) {
            for (ModuleConfig config : mModulesConfig) {
                // The first config with an exactly equal name wins. A null or unknown name returns
                // null.
                if (config.getName().equals(name)) {
                    return config;
                }
            }
            return null;
        }
    }

    public Class<BaseFragment> getSupportedClazzByActionUnsafe(ModuleConfig moduleConfig, String actionName) {
        Class<BaseFragment> clazz = getSupportedClazzByAction(moduleConfig, actionName);
        // Unlike getSupportedClazzByAction, a missing mapping is an error here rather than a null
        // result.
        if (clazz == null) {
            throw new IllegalStateException("Cannot find a class for \"" + moduleConfig.getName()
                    + "\" matching \"" + actionName + "\"");
        }
        return clazz;
    }

    public Class<BaseFragment> getSupportedClazzByAction(ModuleConfig moduleConfig, String actionName) {
        // For example, a config named "notes" and the action "view" give the key "notes$view",
        // which is looked up in the map built by update.
        String id = moduleConfig.getName() + "$" + actionName;
        ModuleFragmentClazz info = mModuleFragmentsClazz.get(id);
        return info != null ? info.fragmentClass : null;
    }

    public int count() {
        return mModulesConfig.size();
    }

    /**
     * Updates the local settings of every module with the given values.
     */
    public void updateModuleSettings(Context ctx, int loadingStatus, int loadingError) {
        synchronized (sLock) {
            // Iterates a copy of the list, so the loop is unaffected if the list is replaced.
            List<ModuleConfig> moduleConfigs = get();
            for (ModuleConfig module : moduleConfigs) {
                ModuleLocalSettings settings = module.getModuleSettings();
                // Modules without local settings are skipped.
                if (settings != null) {
                    settings.update(loadingStatus, loadingError);
                }
            }
        }
    }

    public ModuleCiuriMatcher getModuleResolverMatcher() {
        // Returns the current matcher itself. A later successful update installs a new matcher,
        // and callers holding this one keep the old mappings.
        return mModuleResolverMatcher;
    }

    // **********************************************************************************************************
    // Custom classes
    // **********************************************************************************************************

    private static class ModuleFragmentClazz {
        private Class<BaseFragment> fragmentClass;
    }

    /** Modules comparator. */
    public static class ModuleComparator implements Comparator<ModuleConfig> {
        @Override
        public int compare(ModuleConfig module, ModuleConfig module1) {
            return Integer.valueOf(module.getPosition()).compareTo(module1.getPosition());
        }
    }
}
