/*
 * Checks, against the module registry the started app builds, that a notifications link and a
 * person profile pattern are in the resolver matcher's list of links. It then resolves a
 * notifications action link through the resolver the registry picks for it and reads the toolbar
 * action that comes back.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.config.ToolbarParameters;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * The home module's links as the started app registers them: the debug list of ciuris (job 29)
 * holds them, and a notifications link opens the notifications drawer (job 5).
 */
@RunWith(AppTestRunner.class)
public class HomeUrisTest {

    @Test
    public void notificationsLinkOpensTheDrawerAndIsListedForDebug() throws Exception {
        final List<Uri> uris = ModulesProvider.getInstance().getModuleResolverMatcher().getUris();
        assertTrue(uris.contains(Uri.parse("evvinex://notifications")));
        assertTrue(uris.contains(Uri.parse("evvinex://people/*/profile")));

        final Uri link = Uri.parse("evvinex://notifications");
        final ModuleResolver resolver = ModulesProvider.getInstance().getResolver(link);
        assertTrue(resolver instanceof NotificationsResolver);
        // The perform-action link, built for everyone, goes to the resolver, which answers with a
        // link carrying a toolbar action; the first action parameter of that link is decoded and
        // its action compared.
        final Uri action = resolver.resolveCiUri(ModuleUri.performActionCiUri(link.toString()).forEveryone().build());
        assertTrue(ModuleUri.containsAction(action, "toolbar"));
        assertEquals(ToolbarParameters.ACTION_OPEN_DRAWER,
                ToolbarParameters.create(ModuleUri.getActionParameters(action).get(0)).getAction());
    }
}
