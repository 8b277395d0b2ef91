package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * The resolver for "uploads" module
 */
public class UploadsResolver extends SimpleModuleViewResolver {

	/**
	 * Uploads list module base uri, containing a person id
	 */
	public static final Uri UPLOADS_URI =
		 ModuleCiUri.newBuilder().segment("people").segment("*").segment("uploads").build();

	/**
	 * Constructor of {@link com.evvinex.caredroid.careapp.ui.modules.uploads.UploadsResolver}
	 *
	 * @param context
	 * 		  the current context
	 * @param config
	 * 		  the set of modules for the current context
	 */
	public UploadsResolver(final Context context, final ModuleConfig config) {
		super(context, config);
	}
}
