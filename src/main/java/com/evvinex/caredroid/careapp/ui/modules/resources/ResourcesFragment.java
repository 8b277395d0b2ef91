/*
 * Shows a person's caring-resources web page in a WebView. When the activity is created, a loader
 * fetches the person named in the module URI. When the cursor arrives, the WebView loads that
 * person's resources content URL, unless mCurrentUrl already holds a URL from an earlier
 * navigation. The WebView client records each requested URL, sends tel: links to the dialer, and
 * reports link taps to analytics. A load error or a missing URL hides the WebView and shows an
 * error text in its place. The swipe spinner tracks page progress, and pulling down reloads the
 * page. The back button steps through WebView history first.
 */
package com.evvinex.caredroid.careapp.ui.modules.resources;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.model.ModuleSettings;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import android.support.v4.widget.SwipeRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

@ModuleFragment(name = "resources", action = "view")
public class ResourcesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

  /**
   * The WebView sends this as its entire user agent string, replacing the default one.
   */
  private static final String FAKE_USER_AGENT = "Chrome";
  public static final String TAG = ResourcesFragment.class.getSimpleName();
  private static final String KEY_CURRENT_URL = Authorities.makeKey(TAG, "currentUrl");
  private static final int SELECTED_PERSON_LOADER_ID = Authorities.makeId(TAG, "selectedPersonLoader");


  WebView mWebView;
  SwipeRefreshLayoutExt mSwipeRefresh;
  private TextView mEmptyPageText;
  /**
   * Holds the last URL requested through the WebView client, or the content URL once it is loaded.
   * onLoadFinished only falls back to the person's content URL while this is empty.
   */
  String mCurrentUrl;

  public static ResourcesFragment newInstance(final Uri uri) {
    ResourcesFragment fragment = new ResourcesFragment();
    // Supply the module uri as an argument.
    Bundle args = new Bundle();
    args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
    fragment.setArguments(args);
    return fragment;
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);

    mEmptyPageText = (TextView) v.findViewById(R.id.module_resources_empty_page_text);
    mEmptyPageText.setVisibility(View.GONE);

    mSwipeRefresh = (SwipeRefreshLayoutExt) v.findViewById(R.id.module_resources_loading_progress);
    mSwipeRefresh.setLocked(true);
    mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        mWebView.reload();
      }
    });
    // The spinner starts on and stays on until the first page reaches 100% progress or an error
    // stops it.
    mSwipeRefresh.setRefreshing(true);

    mWebView = (WebView) v.findViewById(R.id.module_resources_web_view);
    mWebView.getSettings().setBuiltInZoomControls(true);
    mWebView.getSettings().setDisplayZoomControls(false);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.getSettings().setSupportZoom(true);
    mWebView.getSettings().setLoadWithOverviewMode(true);
    // With caching off, every load and every swipe reload fetches the page from the network.
    mWebView.getSettings().setAppCacheEnabled(false);
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setUserAgentString(FAKE_USER_AGENT);

    mWebView.setWebChromeClient(new WebChromeClient() {

      @Override
      public void onReceivedTitle(final WebView view, final String title) {
        super.onReceivedTitle(view, title);

      }

      @Override
      public void onProgressChanged(final WebView view, final int newProgress) {
        // Progress runs from 0 to 100, and the spinner is hidden only at exactly 100; a page stuck
        // at, say, 90 keeps it spinning.
        if (newProgress == 100) {
          mSwipeRefresh.setRefreshing(false);
        } else {
          mSwipeRefresh.setRefreshing(true);
        }
      }
    });

    mWebView.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
        // Every requested URL is stored, tel: links included, before deciding whether to handle it
        // here.
        mCurrentUrl = url;

        boolean isPhoneLink = false;
        if (url.startsWith("tel:")) {
          isPhoneLink = true;
          trackFeatureUsed("Phone number tapped");
          startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        }

        // This also runs after the dialer is opened, so a tel: tap is tracked both as a phone tap
        // and as a website tap.
        trackFeatureUsed("Website link tapped");
        // Returning true for tel: links stops the WebView from trying to load them. Returning
        // false lets the WebView load any other URL itself.
        return isPhoneLink;
      }

      @Override
      public void onPageFinished(final WebView view, final String url) {
      }

      @Override
      public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // With no connection the user gets an info toast, and for any other failure an alert
        // toast. Both cases end by showing the error page.
        if (!NetworkController.getInstance().isConnected()) {
          CareDroidToast.showTextResource(getBaseActivity(), R.string.error_no_internet, CareDroidToast.Style.INFO);
        } else {
          CareDroidToast.showTextResource(getBaseActivity(), R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
        }
        setLoadingError();
      }
    });
    return v;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_module_resources;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    // The loader id is what onLoadFinished checks before it reads the result as a person cursor.
    getLoaderManager().initLoader(SELECTED_PERSON_LOADER_ID, null, this);

    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    // Destroying the loader together with the view stops later results from reaching
    // onLoadFinished after mWebView is gone.
    getLoaderManager().destroyLoader(SELECTED_PERSON_LOADER_ID);
    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    outState.putString(KEY_CURRENT_URL, mCurrentUrl);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void setUserVisibleHint(final boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    if (isVisibleToUser) {
      // Analytics is told every time the fragment becomes visible, with a flag for whether the
      // module URI targets everyone.
      Analytics.getInstance().trackModuleViewed("Caring resources", ModuleUri.isEveryone(getUri()));
    }
  }

  @Override
  public Loader onCreateLoader(final int id, final Bundle args) {
    Loader loader = null;

    // Any other id leaves the loader null.
    if (id == SELECTED_PERSON_LOADER_ID) {
      loader = PersonAdapter.loadPersonWithBasicContactInfos(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    return loader;
  }

  @Override
  public void onLoadFinished(final Loader loader, final LoaderResult result) {
    if (loader.getId() == SELECTED_PERSON_LOADER_ID) {
      Cursor cursor = (Cursor) result.data;
      // Only the first row is read. A null or empty cursor loads nothing, and the spinner set in
      // onCreateView keeps running.
      if (cursor != null && cursor.moveToNext()) {
        Person person = PersonAdapter.restore(cursor);
        View v = getView();
        // Results that arrive after the view is torn down are ignored.
        if (v != null && person != null) {

          ModuleSettings moduleSettings = person.getModuleSettings();
          // The page loads only when module settings, the resources entry and a non-empty content
          // URL all exist. A gap at any level shows the error text instead.
          if (moduleSettings != null && moduleSettings.getResources() != null && !TextUtils.isEmpty(moduleSettings.getResources().getContentUrl())) {

            // A URL already held from a link tap takes priority over the configured content URL.
            if (TextUtils.isEmpty(mCurrentUrl)) {
              mCurrentUrl = moduleSettings.getResources().getContentUrl();
            }

            mWebView.loadUrl(mCurrentUrl);
          } else {
            setLoadingError();
          }
        }
      }
    }
  }

  @Override
  public void onLoaderReset(final Loader loader) {
  }

  @Override
  public boolean onBackButtonPressed() {
    // Returns whether the WebView used the back press to go back in its own history.
    boolean backbuttonIsActive = mWebView.canGoBack();
    if (backbuttonIsActive) {
      mWebView.goBack();
    }
    return backbuttonIsActive;
  }

  /**
   * Replaces the WebView with the load-error message and stops the spinner. Nothing in this class
   * makes the WebView visible again for the life of the view.
   */
  final void setLoadingError() {
    mWebView.setVisibility(View.GONE);
    mEmptyPageText.setText(R.string.module_resources_page_load_error);
    mSwipeRefresh.setRefreshing(false);
    mEmptyPageText.setVisibility(View.VISIBLE);
  }

  /**
   * Sends a "Feature used" event for this module, with the given action under the key "Action". A
   * JSON error is logged and the event is dropped.
   */
  final void trackFeatureUsed(String action) {
    JSONObject object = new JSONObject();
    try {
      object.put("Action", action);
      Analytics.getInstance().trackModuleEvent("Feature used", "Caring resources", object);
    } catch (JSONException e) {
      Log.e(TAG, e.toString());
    }

  }
}
