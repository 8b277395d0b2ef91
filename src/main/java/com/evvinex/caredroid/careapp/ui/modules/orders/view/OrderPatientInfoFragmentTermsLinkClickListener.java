/*
 * Handles clicks on spans of a clickable text view. Only a span whose text equals the given link
 * text acts: it builds a module URI that opens the pharmacy terms-of-service URL from
 * LinksController in the web view, scoped to the fragment's person, and asks the fragment's module
 * callback to run it.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

class OrderPatientInfoFragmentTermsLinkClickListener implements SpannableTextView.ClickifyListener {

	private OrderPatientInfoFragment fragment;
	private String linkText;

	OrderPatientInfoFragmentTermsLinkClickListener(OrderPatientInfoFragment fragment, String linkText) {
		this.fragment = fragment;
		this.linkText = linkText;
	}

	@Override
	public void onClick(View widget, int id, String text) {
		// TextUtils.equals also accepts nulls, so a null span text matches only a null link text.
		if (TextUtils.equals(text, linkText)) {
			Uri pharmacyTos = Uri.parse(LinksController.getInstance().getPharmacyTos());
			Uri uri = ModuleUri.performActionView("contextual_open") //
					.withParcelableArgument(pharmacyTos, WebViewFragment.KEY_URL) //
					.forPerson(fragment.getUri()) //
					.on("web_view") //
					.build();
			fragment.mCallback.onModuleActionAsked(uri);
		}
	}
}
