/*
 * Reads an XML resource into a Registry: a root ModuleRegistry element whose package and version
 * attributes are read, module elements naming a configClass, and fragment elements whose text is a
 * fragment class name. Class names are prefixed with the package unless it is empty. The version
 * must equal SUPPORTED_VERSION, or loading fails. createFromResource keeps one shared instance;
 * ModulesProvider.update later reads its Registry to load the classes.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ModulesRegistry {
    /** The module registry log tag. */
    private static final String TAG = ModulesRegistry.class.getCanonicalName();

    /** The XML tag for modules declaration. */
    private static final String TAG_MODULES_REGISTRY = "ModuleRegistry";

    /** The XML attribute for the registry package. */
    private static final String TAG_MODULES_REGISTRY_ATTR_PACKAGE = "package";

    /** The XML attribute for the registry version. */
    private static final String TAG_MODULES_REGISTRY_ATTR_VERSION = "version";

    /** The XML tag for module declaration. */
    private static final String TAG_MODULE = "module";

    /**
     * The XML attribute for the module configuration class. The module config class must extend the
     * {@link ModuleConfig} class.
     */
    private static final String TAG_MODULE_ATTR_CONFIG_CLASS = "configClass";

    /** The XML tag for a fragment declaration. */
    private static final String TAG_MODULE_FRAGMENT = "fragment";

    /** The supported version. */
    private static final String SUPPORTED_VERSION = "1.0";

    /**
     * The registry instance.
     */
    private final Registry mRegistry;

    // Modules registry singleton variables
    private static final Object sLock = new Object();
    private static ModulesRegistry sInstance = null;

    /**
     * The first successful call builds the instance, and later calls return it and ignore their
     * arguments. If construction fails, the error is reported, null is returned and the next call
     * tries again.
     */
    public static ModulesRegistry createFromResource(Context context, int resId) {
        synchronized (sLock) {
            if (sInstance == null) {
                try {
                    sInstance = new ModulesRegistry(context, resId);
                } catch (Exception e) {
                    CareDroidBugReport.report(TAG, "Failed to create the module registry", e);
                }
            }
            return sInstance;
        }
    }

    /**
     * The registry class.
     */
    public class Registry {
        /**
         * Taken from the root element and possibly null when the attribute is absent.
         */
        private String mPackage;
        private String mVersion;
        /**
         * Set to the module count only after the whole document has parsed.
         */
        private int mCount;
        /**
         * Modules in document order.
         */
        private final List<Module> mModulesList = new ArrayList<Module>(10);

        public String getVersion() {
            return mVersion;
        }

        public String getPackage() {
            return mPackage;
        }

        public int getCount() {
            return mCount;
        }

        public List<Module> getModulesList() {
            return mModulesList;
        }

        /**
         * Returns the concatenated package with the class name
         */
        private String makeClassName(String clazzName) {
            // With package "com.app", both ".Notes" and "Notes" become "com.app.Notes". An empty
            // or null package returns the name unchanged. A null name throws when a package is
            // set, and load wraps that failure.
            if (!TextUtils.isEmpty(mPackage)) {
                return mPackage + (clazzName.startsWith(".") ? "" : ".") + clazzName;
            }
            return clazzName;
        }
    }

    /**
     * The registry module class.
     */
    public class Module {
        private String mConfigClazzName;
        /**
         * Fragment class names, already qualified with the registry package.
         */
        private final List<String> mClazzNames = new ArrayList<String>(3);

        public String getConfigClazzName() {
            return mConfigClazzName;
        }

        public List<String> getClazzNames() {
            return mClazzNames;
        }
    }

    /**
     * Creates the {@link ModulesRegistry} instance. Throws an exception if parsing failed.
     * @param context A valid context instance.
     * @param resId The registry XML resource; if 0, nothing is loaded.
     * @throws Exception If parsing fails or the version is not supported.
     */
    private ModulesRegistry(Context context, int resId) throws Exception {
        mRegistry = new Registry();
        // With resource id 0 the registry stays empty: count 0, with package and version null.
        if (resId != 0) {
            XmlResourceParser resourceParser = context.getResources().getXml(resId);
            load(resourceParser);
        }
    }

    private static String getAttributeValue(XmlPullParser parser, String name) {
        String result = null;
        // Matches attribute names exactly and returns the first match, or null when none matches.
        final int count = parser.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            if (TextUtils.equals(name, parser.getAttributeName(i))) {
                result = parser.getAttributeValue(i);
                break;
            }
        }
        return result;
    }

    /**
     * Returns the loaded registry.
     */
    public Registry getRegistry() {
        return mRegistry;
    }

    private void load(XmlPullParser parser) throws Exception {
        try {
            int type;
            Module module = null;
            StringBuilder fragmentClazz = null;
            String name;
            // Reads the current event first and advances with next() at the end of the loop, so
            // the first event handled is the parser's current one.
            while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        if (TextUtils.equals(name, ModulesRegistry.TAG_MODULES_REGISTRY)) {
                            mRegistry.mPackage = getAttributeValue(parser, TAG_MODULES_REGISTRY_ATTR_PACKAGE);
                            mRegistry.mVersion = getAttributeValue(parser, TAG_MODULES_REGISTRY_ATTR_VERSION);
                            // Checking the registry version validity and compatibility
                            if (TextUtils.isEmpty(mRegistry.mVersion)
                                    || !TextUtils.equals(mRegistry.mVersion, SUPPORTED_VERSION)) {
                                // Only the exact string "1.0" is accepted; a missing version also
                                // fails. Like every error in this loop, it is rewrapped by the
                                // catch below.
                                throw new IllegalStateException("The module registry file version is not supported");
                            }
                        } else if (TextUtils.equals(name, ModulesRegistry.TAG_MODULE)) {
                            // Starts the module that later fragment end tags add to; the module is
                            // stored only when its end tag is reached.
                            module = new Module();
                            module.mConfigClazzName = mRegistry.makeClassName(
                                    getAttributeValue(parser, TAG_MODULE_ATTR_CONFIG_CLASS));
                        } else if (TextUtils.equals(name, ModulesRegistry.TAG_MODULE_FRAGMENT)) {
                            // A new buffer for each fragment, because its text can arrive in
                            // several TEXT events.
                            fragmentClazz = new StringBuilder();
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (module != null && fragmentClazz != null) {
                            if (TextUtils.equals(ModulesRegistry.TAG_MODULE_FRAGMENT, name)) {
                                // Trimmed so line breaks and indentation around the class name in
                                // the XML are dropped.
                                module.mClazzNames.add(mRegistry.makeClassName(fragmentClazz.toString().trim()));
                            }
                        }
                        if (module != null) {
                            if (TextUtils.equals(name, ModulesRegistry.TAG_MODULE)) {
                                // Added at its end tag, so a module element that is never closed
                                // adds nothing.
                                mRegistry.mModulesList.add(module);
                            }
                        }
                        break;
                    }

                    case XmlPullParser.TEXT: {
                        if (fragmentClazz != null) {
                            // Text is collected only while a fragment buffer exists.
                            fragmentClazz.append(parser.getText());
                        }
                        break;
                    }
                    default:
                        break;
                }
                parser.next();
            }
        } catch (Exception e) {
            // Every parse failure, including the version check, is rethrown with a common message
            // and the original cause.
            throw new Exception("Exception parsing modules registry", e);
        }
        // Reached only after a successful parse, so mCount matches the list.
        mRegistry.mCount = mRegistry.mModulesList.size();
    }
}
