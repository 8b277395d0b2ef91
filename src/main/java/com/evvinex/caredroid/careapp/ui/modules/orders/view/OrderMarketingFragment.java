/*
 * A wizard page fragment showing a marketing screen whose layout and toolbar title switch between
 * packaging and refill according to the offerName parameter of its URI. The parent fragment
 * supplies both the page, as a PageFragmentCallback set in onAttach and used in onCreate, and, if
 * it implements ModuleCallback, the module callback. Both next-button hooks return false, and the
 * abandoned-page value is fixed.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.orders.AbandonedPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderMarketingInfoPage;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;

public class OrderMarketingFragment extends BaseFragment implements AbandonedPage, WizardPageListener {

	private static final String ARG_KEY = "key";

	private String mKey;

	/**
	 * Defaults to the fallback instance so mCallback is never null, even when the parent is not a
	 * ModuleCallback.
	 */
	private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
	private PageFragmentCallback mCallbacks;
	private OrderMarketingInfoPage mPage;
	private String mOfferName;

	public static OrderMarketingFragment newInstance(Uri uri, String key) {

		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);
		args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);

		OrderMarketingFragment fragment = new OrderMarketingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mKey = getArguments().getString(ARG_KEY);
		// mCallbacks is assigned in onAttach, which the fragment lifecycle runs before onCreate.
		mPage = (OrderMarketingInfoPage) mCallbacks.onGetPage(mKey);
		mOfferName = ModuleUri.getParameter(getUri(), "offerName");

		setCallback(getParentFragment() instanceof ModuleCallback ? (ModuleCallback) getParentFragment() : null);
	}

	@Override
	protected int getLayoutId() {
		// mOfferName is set in onCreate; before that it is null and the refill layout is chosen.
		return isPackaging() ? R.layout.fragment_module_order_package_marketing
				: R.layout.fragment_module_order_refill_marketing;
	}

	private boolean isPackaging() {
		// Only an exact match of this one offer name selects packaging; null or any other value
		// means refill.
		return TextUtils.equals(mOfferName, "offer_26");
	}

	public void setCallback(ModuleCallback callback) {
		mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A parent that does not implement PageFragmentCallback makes this cast throw
		// ClassCastException.
		mCallbacks = (PageFragmentCallback) getParentFragment();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mCallbacks = null;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Runs on every visibility change, shown or hidden, so the keyboard is dismissed when the
		// page switches.
		ViewUtils.hideKeyboardDelayed(getActivity());
	}

	@Override
	public boolean onNextButtonClicked() {
		return false;
	}

	@Override
	public boolean onMoveToNextPage() {
		return false;
	}

	@Override
	public String getToolbarTitle() {
		String title = getString(R.string.module_order_refill_toolbar_title);
		return isPackaging() ? getString(R.string.module_order_package_toolbar_title) : title;
	}

	@Override
	public String getAbandonedPageValue() {
		return "page-home";
	}
}
