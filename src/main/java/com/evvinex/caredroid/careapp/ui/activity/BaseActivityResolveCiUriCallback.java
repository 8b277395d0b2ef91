/*
 * Callback for resolving a ci-uri. Pre-resolution is delegated to the module resolver. On success,
 * the activity's task reference is cleared, the resolver gets a success result with the native
 * URI, and the activity runs the module action on that native URI. On error, the reference is also
 * cleared, the resolver gets a failure result, and a bug report names the original URI.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;

class BaseActivityResolveCiUriCallback implements BaseActivity.ResolveCiUriTask.Callback {
	private BaseActivity activity;
	private ModuleResolver resolver;
	private Uri uri;

	BaseActivityResolveCiUriCallback(BaseActivity activity, ModuleResolver resolver, Uri uri) {
			this.activity = activity;
			this.resolver = resolver;
			this.uri = uri;
	}
	
	@Override
	public boolean onPreResolved(Context context, Uri nativeUri) {
		return resolver.preResolveCiUri(activity, nativeUri);
	}

	@Override
	public void onResolved(Context context, Uri nativeUri) {
		this.activity.mResolveCiUriTask = null;
		this.resolver.postResolveCiUri(activity, uri, ModuleResolver.Result.success(nativeUri));
		// Runs only after the resolver's post-resolve step, so the action uses the native URI
		// rather than the original ci-uri.
		this.activity.onModuleActionAskedInternal(nativeUri);
	}

	@Override
	public void onError(Exception ex) {
		this.activity.mResolveCiUriTask = null;
		this.resolver.postResolveCiUri(activity, uri, ModuleResolver.Result.failure(ex));
		CareDroidBugReport.reportWithException(BaseActivity.TAG, "Failed to resolve ci-uri for " + uri, ex);
	}
}
