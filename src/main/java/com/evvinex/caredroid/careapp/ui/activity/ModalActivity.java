/*
 * Shows a navigation uri as a modal screen with a transparent window background. onCreate checks
 * the uri that createIntent stored and attaches the host fragments. onPostCreate loads that uri
 * inline into the view host and wires the host's toolbar to close. Later callbacks either unload
 * an inline details host or close the activity, and a settings reply in onActivityResult is passed
 * back to the caller. The bound drawer layout only receives the theme's status bar colour.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class ModalActivity extends BaseActivity {

    public static final String TAG = ModalActivity.class.getSimpleName();

    /**
     * Request code derived from this class's tag through Authorities.
     */
    public static final int MODULE_REQUEST_ID = Authorities.intentCode(TAG, "module");

    /**
     * Builds an explicit intent carrying the sender's class and the uri to load; onCreate finishes
     * at once when that uri is null.
     */
    public static Intent createIntent(Context from, Uri navigationUri) {
        Intent intent = new Intent(from, ModalActivity.class);
        intent.putExtra(EXTRA_FROM, from.getClass());
        intent.putExtra(EXTRA_NAVIGATION_URI, navigationUri);
        return intent;
    }

    @BindView(R.id.content_drawer)
    DrawerLayout mDrawerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_module;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Transparent window background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        super.onCreate(savedInstanceState);

        // Check input
        Uri uri = getIntent().getParcelableExtra(EXTRA_NAVIGATION_URI);
        // A missing uri ends the activity with a short toast instead of attaching any host
        // fragment.
        if (uri == null) {
            Toast.makeText(this, "Sender did not pass in a uri to load", Toast.LENGTH_SHORT)
                 .show();
            finish();
        } else {
            // Don't finish on touch outside
            setFinishOnTouchOutside(false);
            attachHostFragments();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Load inline
        loadInline(getUri(), mModuleHostViewFragment);

        // Close via wired toolbar
        Toolbar toolbar = mModuleHostViewFragment.getToolbar();
        // The view host may have no toolbar, and then the close action is simply not wired.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new ModalActivityNavigationClickListener(this));
        }
    }

    /**
     * Session events need no handling in this modal, so each of these callbacks is left empty.
     */
    @Override
    public void onSessionLoginStarted() {

    }

    @Override
    public void onSessionLoginFinished() {

    }

    @Override
    public void onSessionLoginFailed(CareDroidException e) {

    }

    @Override
    public void onSessionLogoutStarted() {

    }

    @Override
    public void onSessionLogoutFinished() {

    }

    @Override
    public void onSessionLogoutFailed(CareDroidException e) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reply from the settings activity ?
        Uri uri = data == null ? null : data.getData();
        // Counts as a settings reply only when this modal shows the "settings" entity and the
        // returned data holds a module uri; null data gives a null uri here.
        boolean isSettingsReply = "settings".equals(ModuleUri.getEntityName(getUri()))
                                  && ModuleUri.isModuleUri(uri);
        if (isSettingsReply) {
            // The child's result code and data are passed through unchanged to whoever opened this
            // modal.
            setResult(resultCode, data);
            finish();
        }
    }


    @Override
    protected void onModuleEndAsked() {
        // If user is requesting an inline unload, then unload the current inline host. Otherwise, close this activity
        if (mModuleHostDetailsFragment.getUri() != Uri.EMPTY) {
            unloadInline(mModuleHostDetailsFragment);
        }
        else {
            finish();
        }
    }

    @Override
    public Toolbar getToolbar() {
        return mModuleHostViewFragment.getToolbar();
    }

    @Override
    protected void onSetupTheme(CareDroidTheme.Theme theme) {
        super.onSetupTheme(theme);

        // Adjust the status bar color
        mDrawerLayout.setStatusBarBackgroundColor(theme.primaryDarkColor);
    }
}
