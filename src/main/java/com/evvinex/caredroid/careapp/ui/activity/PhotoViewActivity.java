/*
 * Shows one image full screen with zoom gestures, driven by a Parameters object. Callers serialize
 * that object to JSON and put it in the launching intent through createOpenPhotoViewIntent.
 * onCreate parses it back, and only a non-empty uri leads to binding views, loading the image and
 * styling the toolbar; otherwise the activity finishes. onSetupTheme repeats the toolbar colour
 * choice for the status bar. The share and close buttons delegate to separate listener classes,
 * and the share listener reads mParameters.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.view.LockableDrawerLayout;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.gson.annotations.SerializedName;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity {
    // logs
    // --------------------------------------------------------------------

    private static final String TAG = PhotoViewActivity.class.getCanonicalName();

    // keys
    // --------------------------------------------------------------------

    public static final String KEY_PARAMETERS = Authorities.keyName(TAG, "parameters");

    // fields
    // --------------------------------------------------------------------

    @BindView(R.id.activity_photo_drawer_layout)
    LockableDrawerLayout mDrawerRoot;
    @BindView(R.id.activity_photo_view)
    ImageView          mPhotoView;
    @BindView(R.id.activity_photo_toolbar)
    Toolbar            mToolbar;
    @BindView(R.id.activity_share_button)
    ImageView          mShareButtonView;

    // fields
    // --------------------------------------------------------------------

    private PhotoViewAttacher mAttacher;
    /**
     * Package-visible so the share click listener can read the image uri.
     */
    Parameters mParameters;

    // activity override
    // --------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get parameters
        Bundle params = getIntent().getExtras();
        // The stored string is percent-decoded and parsed as JSON back into Parameters.
        mParameters = Parameters.fromActionParameters(params.getString(KEY_PARAMETERS));
        // Views are bound and touched only when there is a uri to show, so on the finish path no
        // view field is bound.
        if (mParameters != null && !TextUtils.isEmpty(mParameters.mUri)) {
            // bind
            ButterKnife.bind(this);

            // lock the drawer
            mDrawerRoot.setLocked(true);

            // attach the photo view and load the image
            mAttacher = new PhotoViewAttacher(mPhotoView);
            CareDroidPicasso.load(mParameters.mUri)
                            .into(mPhotoView);
            // toolbar
            if (mParameters.mTransparentToolbar) {
                // Transparent when requested; otherwise the theme's primary colour, the same
                // colour onSetupTheme darkens for the status bar.
                mToolbar.setBackgroundColor(Color.TRANSPARENT);
            }
            else {
                mToolbar.setBackgroundColor(CareDroidTheme.getInstance()
                                                          .getPrimaryColor());
            }
            // if share button
            if (mParameters.mShareButton) {
                mShareButtonView.setVisibility(View.VISIBLE);
                mShareButtonView.setOnClickListener(new PhotoViewActivityShareClickListener(this));
            }
            // setup toolbar to finish activity
            mToolbar.setNavigationOnClickListener(new PhotoViewActivityNavigationClickListener(this));
        }
        else {
            // finish
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The attacher exists only when onCreate got usable parameters, hence the null check
        // before releasing it.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
    }

    // ui override
    // --------------------------------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_view;
    }

    @Override
    protected void onSetupTheme(CareDroidTheme.Theme theme) {
        super.onSetupTheme(theme);

        // darken status bar a bit
        int color = mParameters.mTransparentToolbar ? Color.BLACK : CareDroidTheme.getInstance()
                                                                                   .getPrimaryColor();
        // Black for a transparent toolbar, otherwise the primary colour, darkened with a 0.8
        // factor by ViewUtils.darkenColor before it becomes the drawer's status bar background.
        mDrawerRoot.setStatusBarBackgroundColor(ViewUtils.darkenColor(color, 0.8f, false));
    }

    /**
     * No toolbar is exposed to callers of getToolbar; this screen wires its own mToolbar in
     * onCreate instead.
     */
    @Override
    public Toolbar getToolbar() {
        return null;
    }

    // events override
    // --------------------------------------------------------------------

    @Override
    public void onSessionLoginStarted() {
    }

    /**
     * As with login-started above, session events need no handling while a photo is shown.
     */
    @Override
    public void onSessionLoginFinished() {
    }

    @Override
    public void onSessionLoginFailed(CareDroidException exception) {
    }

    @Override
    public void onSessionLogoutStarted() {
    }

    @Override
    public void onSessionLogoutFinished() {
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException exception) {
    }

    // helper
    // --------------------------------------------------------------------

    public static Intent createOpenPhotoViewIntent(Context context, Uri from, Parameters parameters) {
        // The from uri goes under the fragment uri argument key and the parameters travel as a
        // JSON string; with null parameters no KEY_PARAMETERS extra is added.
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(BaseFragment.KEY_FRAGMENT_URI_ARG, from);
        if (parameters != null) {
            intent.putExtra(KEY_PARAMETERS, parameters.toActionParameters());
        }
        return intent;
    }

    // parameters class
    // --------------------------------------------------------------------

    public static final class Parameters {
        /**
         * Gson maps these fields to the JSON keys uri, share_button and transparent_toolbar; both
         * flags are false unless set.
         */
        @SerializedName(value = "uri")
        public String mUri;

        @SerializedName(value = "share_button")
        public boolean mShareButton;
        @SerializedName(value = "transparent_toolbar")
        public boolean mTransparentToolbar;

        /**
         * Private, so instances come only from create(uri) or from JSON parsing.
         */
        private Parameters(String uri) {
            mUri = uri;
        }

        // builder
        // ---------------------------------------------------------------------

        public static Parameters create(String uri) {
            return new Parameters(uri);
        }

        // json
        // ---------------------------------------------------------------------

        public static Parameters fromActionParameters(String parameters) {
            // Percent-decodes the string with Uri.decode, then parses it with the cached Gson
            // instance from GsonFactory.
            return GsonFactory.getCacheFactory().fromJson(Uri.decode(parameters), Parameters.class);
        }

        /**
         * Setters return this so calls chain, for example
         * create(path).setShareButton(true).setToolbarTransparent(true).
         */
        public final Parameters setToolbarTransparent(boolean transparentToolbar) {
            mTransparentToolbar = transparentToolbar;
            return this;
        }

        public final Parameters setShareButton(boolean displayShare) {
            mShareButton = displayShare;
            return this;
        }

        // converter
        // ---------------------------------------------------------------------

        public final String toActionParameters() {
            // Uses the same GsonFactory instance as fromActionParameters, so the field names match
            // on both sides.
            return GsonFactory.getCacheFactory().toJson(this);
        }
    }
}
