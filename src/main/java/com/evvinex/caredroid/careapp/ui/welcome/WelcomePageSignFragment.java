/*
 * A two-mode welcome screen: sign-in, chosen by mMode 0, and sign-up, for mMode 1 or -1. In
 * sign-in mode it fetches or reuses a login URL and shows it in a WebView inside a
 * swipe-to-refresh layout, with an error container swapped in on failure. In sign-up mode it shows
 * an email and password form. In both modes the sign button is gated by a terms checkbox.
 * Validated input becomes credentials passed to a Callback, which is taken from the parent
 * fragment if none was set. A second loader, started only after contact permission is accepted,
 * maps the device contact whose email matches the account name; mMode, the login URL and that
 * contact carry across recreation only as described below.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.Constants;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.NetworkLoader;
import com.evvinex.caredroid.careapp.content.loader.ProviderCursorLoader;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.network.NetworkStatusChangeEvent;
import com.evvinex.caredroid.careapp.model.AarpLoginUrl;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCredentials;
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.AarpLoginUrlApi;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Acts as the callbacks for both of its loaders, as a click listener whose only job is asking the
 * host for permission, and as the debug fragment's callback, forwarding the referral simulator
 * request upward.
 */
public class WelcomePageSignFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>,
                                                                     View.OnClickListener, WelcomePageDebugFragment.Callback {
    /**
     * The canonical class name serves as the namespace from which Authorities derives the loader
     * ids and saved-state keys below, keeping them distinct from other fragments' ids and keys.
     */
    public static final String TAG = WelcomePageSignFragment.class.getCanonicalName();
    private static final int YOUR_CONTACT_LOADER_ID = Authorities.loaderId(TAG, "yourContactLoader");
    /**
     * Package-private, unlike the contact loader id, so other classes in this package can refer to
     * the login URL loader.
     */
    static final int AARP_LOGIN_URL_LOADER = Authorities.loaderId(TAG, "aarpLoginLoader");

    /**
     * Keys for the three values written in onSaveInstanceState and read back in onCreate; mMode is
     * not among them.
     */
    private static final String KEY_STATE_PRIMARY_EMAIL = Authorities.stateName(TAG, "state.primaryemail");
    private static final String KEY_STATE_YOUR_ACCOUNT = Authorities.stateName(TAG, "state.youraccount");
    private static final String KEY_AARP_LOGIN = Authorities.stateName(TAG, "state.aarplogin");

    public static final String USER_TOKEN_QUERY_PARAM = "ut";

    /**
     * Hooks the host implements. onWelcomePageSignAsked receives SessionCredentials from sign-in
     * or ExternalSessionCreationCredentials from sign-up. onWelcomePageActionAsked receives the
     * mode to switch to, 1 or 0, from handleToolbarAction.
     */
    public interface Callback {
        void onWelcomePageSignAsked(BaseCredentials credentials);

        void onWelcomePageActionAsked(int mode);

        void onWelcomePageAskPermission();

        void onWelcomePageDebugReferralSimulatorAsked();

        /**
         * Null-object default, so mCallback is never null and calls need no checks; onCreate
         * compares by identity against it to tell that no callback has been set yet.
         */
        public static final Callback FALLBACK = new Callback() {

            @Override
            public void onWelcomePageAskPermission() {
                // Default empty implementation
            }

            @Override
            public void onWelcomePageSignAsked(BaseCredentials credentials) {
                // Default empty implementation
            }

            @Override
            public void onWelcomePageActionAsked(int mode) {
                // Default empty implementation
            }

            @Override
            public void onWelcomePageDebugReferralSimulatorAsked() {
                // Default empty implementation
            }
        };
    }

    /**
     * Used only in sign-in mode; it and mSignInError are toggled as a pair by showErrorScreen and
     * dismissErrorScreen.
     */
    @BindView(R.id.sign_in_webview)
    WebView mSignInWebview;

    /**
     * Locked while a page is loading and unlocked once the page reports 100 percent progress, so a
     * pull-to-reload is only offered over a fully loaded page.
     */
    @BindView(R.id.sign_in_swipe_refresh)
    SwipeRefreshLayoutExt mSwipeRefresh;

    @BindView(R.id.sign_in_error_container)
    RelativeLayout mSignInError;

    /**
     * The email and password form, visible only in sign-up mode; sign-in mode hides it behind the
     * WebView.
     */
    @BindView(R.id.welcome_page_sign_content)
    RelativeLayout mSignUpForm;

    @BindView(R.id.welcome_page_sign_mail_edit)
    protected AutoCompleteTextView mUserEmailEditView;

    @BindView(R.id.welcome_page_sign_mail_icon)
    protected View mUserEmailIconView;

    @BindView(R.id.welcome_page_sign_logo)
    protected TextView mLogoView;

    @BindView(R.id.welcome_page_sign_password_edit)
    protected ClearEditText mPasswordEditView;

    @BindView(R.id.welcome_page_sign_password_icon)
    protected View mUserPasswordIconView;

    @BindView (R.id.welcome_page_sign_password_show)
    protected Button mShowPasswordButton;

    @BindView(R.id.welcome_page_sign_terms_text)
    SpannableTextView mTermTextView;

    @BindView(R.id.welcome_page_sign_aarp_terms_text)
    SpannableTextView mAarpTermsTextView;

    /**
     * Its checked state alone decides whether the sign button is enabled, and it is also passed
     * into the sign-up credentials.
     */
    @BindView(R.id.welcome_page_sign_checkbox)
    protected CheckBox mAarpCheckbox;

    /**
     * Filled in onCreate, before any view exists; enableSignButton paints the button container
     * with one or the other.
     */
    private int mDisabledColor;

    private int mEnabledColor;


    @BindView(R.id.welcome_page_sign_bton_container)
    protected View mSignButtonContainer;

    @BindView(R.id.welcome_page_sign_bton)
    protected Button mSignButton;

    @BindView(R.id.welcome_page_sign_toolbar_action)
    TextView mToolbarAction;

    @BindView(R.id.welcome_page_sign_up_explainer)
    TextView mSignUpExplainer;

    /**
     * Device contact found for the account name, restored from saved state; handleSignUpButton
     * keeps it only if one of its addresses equals the typed email, otherwise replaces it with a
     * fresh Contact.
     */
    private Contact mUserAccountContact;
    /**
     * Account name captured when the contact lookup starts; it is the selection argument of the
     * contacts query and may replace the typed address as the contact's home email.
     */
    private String mUserPrimaryEmail;
    boolean mPageFinished;
    /**
     * False at start, so the password is masked until the show button is first pressed.
     */
    private boolean mShowPassword;

    @BindDrawable(R.drawable.ic_contacts_white)
    Drawable mAutoFillDrawable;

    private WelcomePageDebugFragment mWelcomePageDebugFragment;

    /**
     * Last login URL result. It is saved in state and returned by the loader instead of a new
     * fetch whenever it is non-null.
     */
    AarpLoginUrl mAarpLogin;

    /**
     * The new fragment has mMode -1, the sign-up value, until setMode is called.
     */
    public static WelcomePageSignFragment newInstance() {
        return new WelcomePageSignFragment();
    }

    // 0: sign in, 1 or -1: sign up.
    int mMode = -1;
    Callback mCallback = Callback.FALLBACK;

    public WelcomePageSignFragment() {

    }

    public void setCallback(Callback callback) {
        // Null maps back to FALLBACK, keeping the never-null rule for mCallback.
        mCallback = (callback != null) ? callback : Callback.FALLBACK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == Callback.FALLBACK) {
            // Casting a null parent yields null, which setCallback turns into FALLBACK; a parent
            // that does not implement Callback makes this cast throw ClassCastException.
            setCallback((Callback) getParentFragment());
        }
        // Restores only the email, contact and login URL; mMode is not saved, so it must be set
        // again on the recreated instance.
        if (savedInstanceState != null) {
            mUserPrimaryEmail = savedInstanceState.getString(KEY_STATE_PRIMARY_EMAIL);
            mUserAccountContact = savedInstanceState.getParcelable(KEY_STATE_YOUR_ACCOUNT);
            mAarpLogin = savedInstanceState.getParcelable(KEY_AARP_LOGIN);
        }
        // The login URL loader runs only in sign-in mode; a URL that came back from saved state is
        // reused by the loader instead of being fetched again. mMode must therefore be set through
        // setMode before onCreate, or sign-in starts without a page to load.
        if (mMode == 0) {
            getLoaderManager().initLoader(AARP_LOGIN_URL_LOADER, null, this);
        }
        // Theme primary colour marks the enabled button, the disabled resource colour the disabled
        // one.
        mEnabledColor = CareDroidTheme.getInstance().getPrimaryColor();
        mDisabledColor = getResources().getColor(R.color.disabled);

    }

    @Override
    public boolean onBackButtonPressed() {
        boolean processed = false;
        boolean progressShowing = mProgressDialog != null && mProgressDialog.isShowing();
        if (mMode == 0 && !progressShowing) {
            if (mSignInWebview.canGoBack()) {
                mSignInWebview.goBack();
                processed = true;
            }
        }
        if (!processed) {
            processed = super.onBackButtonPressed();
        }
        return processed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_STATE_PRIMARY_EMAIL, mUserPrimaryEmail);
        outState.putParcelable(KEY_STATE_YOUR_ACCOUNT, mUserAccountContact);
        outState.putParcelable(KEY_AARP_LOGIN, mAarpLogin);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int loaderId, Bundle args) {
        Loader<LoaderResult> loader = null;
        // Queries email data rows whose address column DATA1 equals mUserPrimaryEmail and returns
        // only their CONTACT_ID, e.g. one row per contact holding that address.
        if (loaderId == YOUR_CONTACT_LOADER_ID) {
            String[] projection = {ContactsContract.CommonDataKinds.Email.CONTACT_ID};
            String where = ContactsContract.CommonDataKinds.Email.DATA1 + "=?";
            String[] selectionArgs = {mUserPrimaryEmail};
            String sortOrder = null;
            loader = new ProviderCursorLoader(getActivity(), ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                              projection, where, selectionArgs, sortOrder);
        } else if (loaderId == AARP_LOGIN_URL_LOADER) {
            // The login URL loader never fetches twice while a URL is cached: loadData hands back
            // mAarpLogin when it is set, and calls AarpLoginUrlApi only when it is null.
            // onLoadFinished treats null data as a failure.
            loader = new NetworkLoader(getActivity()) {
                @Override
                protected final AarpLoginUrl loadData() throws ClientException, ServerException {
                    AarpLoginUrl loginDetails;
                    if (mAarpLogin == null) {
                        loginDetails = AarpLoginUrlApi.fetchLoginUrl();
                    } else {
                        loginDetails = mAarpLogin;
                    }
                    return loginDetails;
                }
            };
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (loader.getId() == YOUR_CONTACT_LOADER_ID) {
            // In sign-up mode the account name fills the email field only when it is still empty,
            // so text the user already typed is kept.
            if (mMode != 0) {
                String googleAccountName = AccountServiceHelper.getGoogleAccountName(getActivity());
                if (TextUtils.isEmpty(mUserEmailEditView.getText())) {
                    mUserEmailEditView.setText(googleAccountName);
                }
            }
            Cursor cursor = (Cursor) result.data;
            // Only the first matching row is used. A null or empty cursor, or a contact that
            // ResourceContact cannot convert, leaves mUserAccountContact unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                String id = cursor.getString(columnIndex);
                ResourceContact contact = ResourceContact.convertContact(getActivity(), id);
                if (contact != null) {
                    mUserAccountContact = ResourceContact.map(contact);
                }
            }
        } else if (loader.getId() == AARP_LOGIN_URL_LOADER) {
            // A result is cached before loading so it survives in saved state. A missing result is
            // reported as an error screen only in sign-in mode, and the refresh indicator is
            // stopped first so it does not keep spinning over the error.
            if (result.data != null) {
                mAarpLogin = (AarpLoginUrl) result.data;
                mSignInWebview.loadUrl(mAarpLogin.mLoginUrl);
            } else if (mMode == 0) {
                setRefreshing(false);
                handleSignInError();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup collection, Bundle savedInstanceState) {
        // Replaces the inflater given by the system with one carrying the app theme before
        // inflating.
        inflater = CareDroidTheme.createThemedInflater(getActivity());
        View view = inflater.inflate(R.layout.fragment_welcome_page_sign, collection, false);
        ButterKnife.bind(this, view);

        final Activity activity = getActivity();
        final String serviceTerms = getString(R.string.settings_about_terms_of_service);
        final String privacyTerms = getString(R.string.settings_about_privacy_policy);
        final String copyrightTerms = getString(R.string.settings_about_copyright_policy);
        // The format receives five arguments, with the service and privacy titles appearing twice.
        // The same five strings in the same order are passed to clickify below.
        String fullTerms = getString(R.string.welcome_page_sign_privacy_policy_terms, serviceTerms, privacyTerms, copyrightTerms,
                                     serviceTerms, privacyTerms);
        String aarpTerms = getString(R.string.welcome_page_sign_aarp_privacy_policy_terms, serviceTerms, privacyTerms);

        mTermTextView.setText(fullTerms);
        int color = activity.getResources().getColor(R.color.grey_500);

        // Maps the clicked text back to a URL by string equality, so both occurrences of a
        // repeated title open the same page. Text matching no title does nothing, and when no
        // activity can handle ACTION_VIEW for the URL a toast is shown instead of starting one.
        mTermTextView.clickify(color, true, new SpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View widget, int linkIdx, String clicked) {
                Intent intent;
                String url = null;
                if (TextUtils.equals(clicked, serviceTerms)) {
                    url = Constants.URL_TERMS_OF_SERVICE;
                } else if (TextUtils.equals(clicked, privacyTerms)) {
                    url = Constants.URL_PRIVACY_POLICY;
                } else if (TextUtils.equals(clicked, copyrightTerms)) {
                    url = Constants.URL_COPYRIGHT_POLICY;
                }
                if (!TextUtils.isEmpty(url)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        CareDroidToast.showTextResource(activity, R.string.error_unable_to_open_url, CareDroidToast.Style.INFO);
                    }

                }
            }
        }, serviceTerms, privacyTerms, copyrightTerms, serviceTerms, privacyTerms);

        mAarpTermsTextView.setText(aarpTerms);
        // Same mapping as above, limited to the service and privacy titles that this terms text
        // contains.
        mAarpTermsTextView.clickify(color, true, new SpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View widget, int linkIdx, String clicked) {
                Intent intent;
                String url = null;
                if (TextUtils.equals(clicked, serviceTerms)) {
                    url = Constants.URL_TERMS_OF_SERVICE;
                } else if (TextUtils.equals(clicked, privacyTerms)) {
                    url = Constants.URL_PRIVACY_POLICY;
                }
                if (!TextUtils.isEmpty(url)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        CareDroidToast.showTextResource(activity, R.string.error_unable_to_open_url, CareDroidToast.Style.INFO);
                    }

                }
            }
        }, serviceTerms, privacyTerms);
        // Suggestions come from the device's email accounts; a threshold of 1 shows them after the
        // first typed character.
        List<String> emails = AccountServiceHelper.getEmailAccounts(getActivity(), false);
        BoldArrayAdapter adapter = new BoldArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, emails);
        // Prefills the account name in both modes; in sign-in mode a saved session email, if any,
        // overwrites it further down.
        String googleAccountName = AccountServiceHelper.getGoogleAccountName(getActivity());
        if (!TextUtils.isEmpty(googleAccountName)) {
            mUserEmailEditView.setText(googleAccountName);
        }
        mUserEmailEditView.setThreshold(1);
        mUserEmailEditView.setAdapter(adapter);

        mPasswordEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Sets the initial state from the checkbox before the listener is attached, so the button
        // is correct even when the checkbox starts checked.
        enableSignButton(mAarpCheckbox.isChecked());
        mAarpCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableSignButton(isChecked);
            }
        });

        // Sign-in setup: the form is hidden, the swipe layout is shown locked and already
        // refreshing. The spinner then stays on until the WebView first reports full progress or a
        // load fails.
        if (mMode == 0) {
            mToolbarAction.setText(getText(R.string.welcome_page_sign_new_to_evvinex));
            mSignUpForm.setVisibility(View.GONE);
            mSwipeRefresh.setVisibility(View.VISIBLE);
            mSwipeRefresh.setLocked(true);
            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // While a progress dialog is up, a pull cancels itself; otherwise it reloads
                    // the current page.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        setRefreshing(false);
                    } else {
                        setRefreshing(true);
                        mSignInWebview.reload();
                    }
                }
            });
            dismissErrorScreen();
            setRefreshing(true);
            // JavaScript and DOM storage are enabled for the login page, and LOAD_NO_CACHE with
            // the app cache off makes each load go to the network.
            mSignInWebview.getSettings().setBuiltInZoomControls(true);
            mSignInWebview.getSettings().setDisplayZoomControls(false);
            mSignInWebview.getSettings().setUseWideViewPort(true);
            mSignInWebview.getSettings().setSupportZoom(true);
            mSignInWebview.getSettings().setLoadWithOverviewMode(true);
            mSignInWebview.getSettings().setDomStorageEnabled(true);
            mSignInWebview.getSettings().setDatabaseEnabled(true);
            mSignInWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mSignInWebview.getSettings().setAppCacheEnabled(false);
            mSignInWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mSignInWebview.getSettings().setJavaScriptEnabled(true);
            // Every progress report hides the error container. Below 100 the layout is locked with
            // the spinner on; at 100 it is unlocked and the spinner stops, e.g. 40 then 100 leaves
            // a reloadable page.
            mSignInWebview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    mSignInError.setVisibility(View.GONE);
                    if (newProgress < 100) {
                        mSwipeRefresh.setLocked(true);
                        setRefreshing(true);
                    } else {
                        mSwipeRefresh.setLocked(false);
                        setRefreshing(false);
                    }
                }
            });
            // The client receives this fragment, giving it access to the package-private helpers
            // such as setRefreshing, handleSignInError and dismissErrorScreen.
            mSignInWebview.setWebViewClient(new WelcomePageSignFragmentWebViewClient(this));
            String savedEmail = SessionController.getInstance().getSavedEmail();
            if (!TextUtils.isEmpty(savedEmail)) {
                mUserEmailEditView.setText(savedEmail);
            }
            mSignButton.setText(getText(R.string.welcome_page_sign_in_button));
            mSignUpExplainer.setVisibility(View.GONE);
            mPasswordEditView.setImeActionLabel(getText(R.string.welcome_page_sign_in_hint), EditorInfo.IME_ACTION_GO);
        } else if (mMode == 1 || mMode == -1) {
            mToolbarAction.setText(getText(R.string.welcome_page_sign_already_have_account));
            mSignUpForm.setVisibility(View.VISIBLE);
            mSwipeRefresh.setVisibility(View.GONE);
            mSignInError.setVisibility(View.GONE);
            mSignButton.setText(getText(R.string.welcome_page_sign_up_button));
            mSignUpExplainer.setVisibility(View.VISIBLE);
            mPasswordEditView.setImeActionLabel(getText(R.string.welcome_page_sign_up_hint), EditorInfo.IME_ACTION_GO);
        }

        return view;
    }

    /**
     * The lookup is skipped when there is no account name. Because initLoader reuses an existing
     * loader with the same id, repeated acceptances do not start a second query.
     */
    private void loadContactInfo() {
        mUserPrimaryEmail = AccountServiceHelper.getGoogleAccountName(getActivity());
        if (!TextUtils.isEmpty(mUserPrimaryEmail)) {
            getLoaderManager().initLoader(YOUR_CONTACT_LOADER_ID, null, this);
        }
    }

    /**
     * Keeps the button's enabled state and its container colour in step; it is called at view
     * creation and on every checkbox change.
     */
    final void enableSignButton(boolean enable) {
        mSignButton.setEnabled(enable);
        mSignButtonContainer.setBackgroundColor(enable ? mEnabledColor : mDisabledColor);
    }

    /**
     * The toast tells the user whether the device is offline or the server failed; in both cases
     * the WebView gives way to the error screen.
     */
    final void handleSignInError() {
        boolean hasNetwork = NetworkController.getInstance().isConnected();
        if (hasNetwork) {
            CareDroidToast.showTextResource(getActivity(), R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
        } else {
            CareDroidToast.showTextResource(getActivity(), R.string.error_no_internet, CareDroidToast.Style.INFO);
        }
        showErrorScreen();
    }


    private void showErrorScreen() {
        mSignInWebview.setVisibility(View.GONE);
        mSignInError.setVisibility(View.VISIBLE);
    }

    final void dismissErrorScreen() {
        mSignInWebview.setVisibility(View.VISIBLE);
        mSignInError.setVisibility(View.GONE);
    }

    /**
     * Tolerates being called while views are unbound, when there is nothing to update.
     */
    final void setRefreshing(boolean refreshing) {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(refreshing);
        }
    }

    @Override
    public void onDestroyView() {
        // Both loaders go with the view so no result reaches unbound views; the cached URL stays
        // in mAarpLogin for the next load.
        super.onDestroyView();
        getLoaderManager().destroyLoader(YOUR_CONTACT_LOADER_ID);
        getLoaderManager().destroyLoader(AARP_LOGIN_URL_LOADER);
    }

    @Override
    public void onClick(View v) {
        mCallback.onWelcomePageAskPermission();
    }

    public void onContactPermissionAccepted() {
        loadContactInfo();
    }

    public void onContactPermissionDenied() {

    }

    @OnEditorAction(R.id.welcome_page_sign_password_edit)
    boolean passwordEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean processed = v.getId() == R.id.welcome_page_sign_password_edit;
        if (processed) {
            handleSignButton();
        }
        return processed;
    }

    @OnClick(R.id.welcome_page_sign_password_show)
    void showPasswordCheckChanged() {
        mShowPassword = !mShowPassword;

        int start = mPasswordEditView.getText().getSpanStart(Selection.SELECTION_START);
        int end = mPasswordEditView.getText().getSpanStart(Selection.SELECTION_END);
        TransformationMethod transformation = mShowPassword ? null : new PasswordTransformationMethod();
        mPasswordEditView.setTransformationMethod(transformation);
        Selection.setSelection(mPasswordEditView.getText(), start, end);

        mShowPasswordButton.setText(
                mShowPassword ? getString(R.string.welcome_page_sign_password_hide) : getString(R.string.welcome_page_sign_password_show));
    }

    @OnClick(R.id.welcome_page_sign_bton)
    protected void handleSignButton() {
        if (NetworkController.getInstance().isConnected()) {
            if (mMode == 0) {
                handleSignInButton();
            } else if (mMode == 1 || mMode == -1) {
                handleSignUpButton();
            }
        } else {
            CareDroidToast.showText(getActivity(), getString(R.string.error_no_internet), CareDroidToast.Style.INFO);
        }

    }

    @OnClick(R.id.welcome_page_sign_toolbar_action)
    protected void handleToolbarAction() {
        if (mMode == 0) {
            mCallback.onWelcomePageActionAsked(1);
        } else {
            mCallback.onWelcomePageActionAsked(0);
        }
    }

    private void handleSignUpButton() {
        boolean isError = false;

        // Check valid email.
        boolean isUserMailEditViewValid = true;
        if (TextUtils.isEmpty(mUserEmailEditView.getText())) {
            mUserEmailEditView.setError(getString(R.string.welcome_page_sign_mail_error_empty_hint));
            isUserMailEditViewValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mUserEmailEditView.getText()).matches()) {
            mUserEmailEditView.setError(getString(R.string.welcome_page_your_mail_error_invalid_hint));
            isUserMailEditViewValid = false;
        }

        // Check password has been provide and is not too short.
        boolean isUserPasswordEditViewValid = true;
        // isValid is checked first; if it fails no too-short error is set here. Otherwise fewer
        // than 6 characters fails, e.g. "abc12" with length 5.
        if (mPasswordEditView.isValid()) {
            if (mPasswordEditView.getText().length() < 6) {
                mPasswordEditView.setError(getString(R.string.welcome_page_sign_password_edit_error_too_short_hint));
                isUserPasswordEditViewValid = false;
            }
        } else {
            isUserPasswordEditViewValid = false;
        }


        // On failure focus goes to the password only when the email passed and the password did
        // not; in every other failing case it goes to the email field.
        isError = !isUserMailEditViewValid || !isUserPasswordEditViewValid;
        if (!isError) {
            final String userEmail = mUserEmailEditView.getText().toString();
            boolean sameContact = false;
            // The kept contact must list the typed address exactly, compared case-sensitively with
            // TextUtils.equals. For example, a contact with a@x and b@x keeps its identity when
            // b@x is typed but is replaced when c@x is typed.
            if (mUserAccountContact == null) {
                mUserAccountContact = Contact.create();
            } else {
                // User may have changed his email address through SignUp screen.
                // Check if both email address are tied to the same Account. If
                // not, creates a new Contact to be safe.
                List<Email> emailAddresses = mUserAccountContact.getEmailAddresses();
                if (emailAddresses != null) {
                    for (Email email : emailAddresses) {
                        if (TextUtils.equals(userEmail, email.getAddress())) {
                            sameContact = true;
                            break;
                        }
                    }
                }
                if (!sameContact) {
                    mUserAccountContact = Contact.create();
                }
            }
            // For a kept contact with a known account name, the home email becomes that account
            // name rather than the typed one; for example, typing b@x with primary a@x sets home
            // to a@x.
            if (sameContact && !TextUtils.isEmpty(mUserPrimaryEmail)) {
                mUserAccountContact.setEmailAddressHome(mUserPrimaryEmail);
            } else {
                mUserAccountContact.setEmailAddressHome(userEmail);
            }

            Person person = Person.create();
            person.setIsBeloved(true);
            person.setContact(mUserAccountContact);
            person.setDossier(Dossier.create());
            person.setCareGiverSettings(CareGiverSettings.create());
            person.getCareGiverSettings().setRelationship("yourself");

            // The typed email is passed as entered while the password is trimmed, and the checkbox
            // state goes along with them.
            ExternalSessionCreationCredentials credentials = new ExternalSessionCreationCredentials("aarp_express", userEmail,
                                                                                                    mPasswordEditView.getTrimmedText(),
                    mAarpCheckbox.isChecked());
            mCallback.onWelcomePageSignAsked(credentials);
        } else {
            if (isUserMailEditViewValid && !isUserPasswordEditViewValid) {
                mPasswordEditView.requestFocus();
            } else {
                mUserEmailEditView.requestFocus();
            }
        }
    }

    private void handleSignInButton() {
        // Check valid email.
        boolean isUserMailEditViewValid = true;
        if (TextUtils.isEmpty(mUserEmailEditView.getText())) {
            mUserEmailEditView.setError(getString(R.string.welcome_page_sign_mail_error_empty_hint));
            isUserMailEditViewValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mUserEmailEditView.getText()).matches()) {
            mUserEmailEditView.setError(getString(R.string.welcome_page_your_mail_error_invalid_hint));
            isUserMailEditViewValid = false;
        }

        // Check password has been provide and is not too short.
        boolean isUserPasswordEditViewValid = true;
        if (mPasswordEditView.isValid()) {
            if (mPasswordEditView.getText().length() < 6) {
                mPasswordEditView.setError(getString(R.string.welcome_page_sign_password_edit_error_too_short_hint));
                isUserPasswordEditViewValid = false;
            }
        } else {
            isUserPasswordEditViewValid = false;
        }


        boolean isError = !isUserMailEditViewValid || !isUserPasswordEditViewValid;
        if (!isError) {
            // Unlike sign-up, the email is trimmed here, and the keyboard is hidden before the
            // host takes over.
            final String email = ClearEditText.getTrimmedText(mUserEmailEditView);
            String password = mPasswordEditView.getTrimmedText();

            SessionCredentials credentials = SessionCredentials.create(email, password);
            ViewUtils.setKeyboardVisible(getActivity(), mPasswordEditView, false);
            mCallback.onWelcomePageSignAsked(credentials);
        } else {
            if (isUserMailEditViewValid && !isUserPasswordEditViewValid) {
                mPasswordEditView.requestFocus();
            } else {
                mUserEmailEditView.requestFocus();
            }
        }
    }

    @Override
    public void onWelcomePageDebugCloseAsked() {

    }

    @Override
    public void onWelcomePageDebugReferralSimulatorAsked() {
        mCallback.onWelcomePageDebugReferralSimulatorAsked();
    }

    @Subscribe
    public void onNetworkConnected(NetworkStatusChangeEvent event) {
        if (mMode == 0) {
            if (event.connected) {
                dismissErrorScreen();
                mSwipeRefresh.setRefreshing(true);
                getLoaderManager().restartLoader(AARP_LOGIN_URL_LOADER, null, this);
            }
        }
    }

    private void setupFieldsLazily() {
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                switch (mMode) {
                    case 0:// sign in
                        mUserEmailEditView.setText("");
                        mPasswordEditView.setText("");
                        break;
                    case 1:// sign up
                        mUserEmailEditView.setText(System.currentTimeMillis() + "@mail.example");
                        mPasswordEditView.setText("");
                        break;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        mLogoView.setOnTouchListener(onTouchListener);
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Only stores the value. The layout is chosen in onCreateView and the URL loader in onCreate,
     * so a later change has no visible effect until those run again.
     */
    public void setMode(int mode) {
        mMode = mode;
    }
}
