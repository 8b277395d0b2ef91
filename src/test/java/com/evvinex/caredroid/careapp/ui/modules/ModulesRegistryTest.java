/*
 * Parses the app's modules registry XML into a Registry and checks its version, its module count,
 * two config classes and the total number of fragment classes. The counts, 41 modules and 60
 * fragments, tie the test to the resource, so adding or removing a module or fragment there means
 * updating them here.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules registry resource as ModulesRegistry parses it at the start.
 */
@RunWith(AppTestRunner.class)
public class ModulesRegistryTest {

    @Test
    public void registryListsEveryModuleWithItsFragments() throws Exception {
        // createFromResource reads the XML resource, and getRegistry returns the parsed result.
        final ModulesRegistry.Registry registry = ModulesRegistry
                .createFromResource(RuntimeEnvironment.getApplication(), R.xml.modules_registry).getRegistry();

        assertEquals("1.0", registry.getVersion());
        assertEquals(41, registry.getCount());
        final List<String> configs = new ArrayList<>();
        int fragments = 0;
        // configs keeps the module order, so an index in it is also that module's index in
        // getModulesList, which the lookup below relies on.
        for (ModulesRegistry.Module module : registry.getModulesList()) {
            configs.add(module.getConfigClazzName());
            // A module can list several fragment classes; summed over all modules they come to 60.
            fragments += module.getClazzNames().size();
        }
        assertTrue(configs.contains("com.evvinex.caredroid.careapp.ui.modules.medications.Config"));
        assertTrue(configs.contains("com.evvinex.caredroid.careapp.ui.modules.debug.ciuri.Config"));
        assertEquals(60, fragments);
        // Fragment names are trimmed and made absolute against the registry's package.
        assertEquals("com.evvinex.caredroid.careapp.ui.modules.notes.NoteEditFragment",
                registry.getModulesList().get(configs.indexOf("com.evvinex.caredroid.careapp.ui.modules.notes.Config"))
                        .getClazzNames().get(0));
    }
}
