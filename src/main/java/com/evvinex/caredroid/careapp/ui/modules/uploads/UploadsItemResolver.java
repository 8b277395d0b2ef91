package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

/**
 * The viewer resolver for upload items.
 */
public class UploadsItemResolver extends SimpleModuleViewerResolver {

	protected static final Uri UPLOADS_ITEM_URI =
		 ModuleCiUri.newBuilder().segment("people").segment("*").segment("uploads").segment("*").build();

	/**
	 * Constructor of {@link com.evvinex.caredroid.careapp.ui.modules.uploads.UploadsItemResolver}
	 *
	 * @param context
	 * 		  the current context
	 * @param config
	 * 		  the set of modules for the current context
	 */
	public UploadsItemResolver(final Context context, final ModuleConfig config) {
		// All matching and viewer resolution comes from SimpleModuleViewerResolver.
		super(context, config);
	}

}
