/*
 * Binds the sign-in fragment's views from an inflated layout into its fields and loads the
 * autofill drawable, and unbind reverses this. The four interactive views get listener classes
 * that call back into the fragment. Each lookup goes through ButterKnife's Utils, so a missing id
 * or a wrong view type fails during construction with the quoted field description. The binding
 * keeps its own references to the four views that carry listeners, so unbind can detach those
 * listeners after the fragment's fields are cleared. unbind may run only once.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class WelcomePageSignFragment_ViewBinding<T extends WelcomePageSignFragment> implements Unbinder {

    /**
     * This is the fragment being bound. It becomes null after unbind, which is how a second unbind
     * is detected.
     */
    protected T target;
    /**
     * These views carry listeners. They are held apart from the target's fields so that unbind can
     * still reach them after nulling those fields.
     */
    private View passwordEditRef;
    private View signButtonRef;
    private View showPasswordButtonRef;
    private View toolbarActionRef;

    @UiThread
    public WelcomePageSignFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // This variable is reused for each view that needs both a field and a listener.
        View view;
        target.mLogoView = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_logo, "field 'mLogoView'", TextView.class);
        target.mUserEmailIconView = Utils.findRequiredView(source, R.id.welcome_page_sign_mail_icon, "field 'mUserEmailIconView'");
        target.mUserEmailEditView = Utils
                .findRequiredViewAsType(source, R.id.welcome_page_sign_mail_edit, "field 'mUserEmailEditView'", AutoCompleteTextView.class);
        target.mUserPasswordIconView = Utils.findRequiredView(source, R.id.welcome_page_sign_password_icon, "field 'mUserPasswordIconView'");
        // The view is looked up as a plain View first, so the same reference can be cast for the
        // field, kept for unbind and given its editor-action listener.
        view = Utils
                .findRequiredView(source, R.id.welcome_page_sign_password_edit, "field 'mPasswordEditView' and method 'passwordEditorAction'");
        target.mPasswordEditView = Utils.castView(view, R.id.welcome_page_sign_password_edit, "field 'mPasswordEditView'", ClearEditText.class);
        passwordEditRef = view;
        ((TextView) view).setOnEditorActionListener(new WelcomePageSignFragmentPasswordEditorActionListener(this, target));
        target.mSignButtonContainer = Utils.findRequiredView(source, R.id.welcome_page_sign_bton_container, "field 'mSignButtonContainer'");
        view = Utils.findRequiredView(source, R.id.welcome_page_sign_bton, "field 'mSignButton' and method 'handleSignButton'");
        target.mSignButton = Utils.castView(view, R.id.welcome_page_sign_bton, "field 'mSignButton'", Button.class);
        signButtonRef = view;
        // The listener is set on the stored View reference, so unbind can detach it through
        // signButtonRef even after mSignButton is cleared.
        view.setOnClickListener(new WelcomePageSignFragmentSignButtonClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.welcome_page_sign_password_show, "field 'mShowPasswordButton' and method 'showPasswordCheckChanged'");
        target.mShowPasswordButton = Utils.castView(view, R.id.welcome_page_sign_password_show, "field 'mShowPasswordButton'", Button.class);
        showPasswordButtonRef = view;
        view.setOnClickListener(new WelcomePageSignFragmentShowPasswordClickListener(this, target));
        target.mAarpCheckbox = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_checkbox, "field 'mAarpCheckbox'", CheckBox.class);
        target.mSignUpExplainer = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_up_explainer, "field 'mSignUpExplainer'", TextView.class);
        target.mAarpTermsTextView = Utils
                .findRequiredViewAsType(source, R.id.welcome_page_sign_aarp_terms_text, "field 'mAarpTermsTextView'", SpannableTextView.class);
        target.mTermTextView = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_terms_text, "field 'mTermTextView'", SpannableTextView.class);
        view = Utils.findRequiredView(source, R.id.welcome_page_sign_toolbar_action, "field 'mToolbarAction' and method 'handleToolbarAction'");
        target.mToolbarAction = Utils.castView(view, R.id.welcome_page_sign_toolbar_action, "field 'mToolbarAction'", TextView.class);
        toolbarActionRef = view;
        view.setOnClickListener(new WelcomePageSignFragmentToolbarActionClickListener(this, target));
        target.mSignUpForm = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_content, "field 'mSignUpForm'", RelativeLayout.class);
        target.mSwipeRefresh = Utils
                .findRequiredViewAsType(source, R.id.sign_in_swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayoutExt.class);
        target.mSignInWebview = Utils.findRequiredViewAsType(source, R.id.sign_in_webview, "field 'mSignInWebview'", WebView.class);
        target.mSignInError = Utils
                .findRequiredViewAsType(source, R.id.sign_in_error_container, "field 'mSignInError'", RelativeLayout.class);

        // The drawable is resolved against the source view's context and theme, so any theme
        // attributes inside it follow the hosting screen.
        Context context = source.getContext();
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        target.mAutoFillDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_contacts_white, theme);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so a second call throws
        // IllegalStateException instead of touching released views.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing the fields stops the fragment from referencing the old view hierarchy.
        // mAutoFillDrawable is not a view and is left as it is.
        target.mLogoView = null;
        target.mUserEmailIconView = null;
        target.mUserEmailEditView = null;
        target.mUserPasswordIconView = null;
        target.mPasswordEditView = null;
        target.mSignButtonContainer = null;
        target.mSignButton = null;
        target.mShowPasswordButton = null;
        target.mAarpCheckbox = null;
        target.mSignUpExplainer = null;
        target.mAarpTermsTextView = null;
        target.mTermTextView = null;
        target.mToolbarAction = null;
        target.mSignUpForm = null;
        target.mSwipeRefresh = null;
        target.mSignInWebview = null;
        target.mSignInError = null;

        ((TextView) passwordEditRef).setOnEditorActionListener(null);
        passwordEditRef = null;
        // Listeners, here and for the password field just above, are detached through the stored
        // references because the target fields are already null. Each listener holds the fragment,
        // so leaving one set would keep the fragment reachable from the old views.
        signButtonRef.setOnClickListener(null);
        signButtonRef = null;
        showPasswordButtonRef.setOnClickListener(null);
        showPasswordButtonRef = null;
        toolbarActionRef.setOnClickListener(null);
        toolbarActionRef = null;

        // Clearing target last marks the binding as spent for the guard at the top of unbind.
        this.target = null;
    }
}
