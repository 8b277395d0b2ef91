package com.evvinex.caredroid.careapp.ui.modules;

import com.evvinex.caredroid.careapp.ui.modules.common.UriMatcher;

/**
 * Binds the matcher to ModuleResolver results, so uris registered through bindUris resolve to a
 * resolver.
 */
public class ModuleCiuriMatcher extends UriMatcher<ModuleResolver> {
}
