package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.common.UriMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the matcher to ModuleResolver results, so uris registered through bindUris resolve to a
 * resolver. The registered patterns are kept, in the order they were bound, for the debug list of
 * ciuris.
 */
public class ModuleCiuriMatcher extends UriMatcher<ModuleResolver> {

    private final List<Uri> mUris = new ArrayList<Uri>();

    @Override
    public void addURI(final Uri pattern, final ModuleResolver value) {
        super.addURI(pattern, value);
        mUris.add(pattern);
    }

    public List<Uri> getUris() {
        return new ArrayList<Uri>(mUris);
    }
}
