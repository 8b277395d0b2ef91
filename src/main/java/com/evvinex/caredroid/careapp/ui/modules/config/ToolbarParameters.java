package com.evvinex.caredroid.careapp.ui.modules.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.annotations.SerializedName;

/**
 * Toolbar parameters.
 */
public final class ToolbarParameters extends ModuleUri.Parameters implements Parcelable {

    /**
     * Setup.
     */
    public static final int ACTION_SETUP = 0;
    /**
     * Show drawer.
     */
    public static final int ACTION_OPEN_DRAWER = 1;
    /**
     * Hide custom menu.
     */
    public static final int ACTION_HIDE_CUSTOM_MENU = 2;
    /**
     * Show custom menu.
     */
    public static final int ACTION_SHOW_CUSTOM_MENU = 3;

    /**
     * Possible actions.
     */
    public static enum Action {
        SETUP, OPEN_DRAWER
    }

    /**
     * Requested action.
     */
    @SerializedName("action")
    private int mAction;

    /**
     * Requested custom menu specification.
     */
    @SerializedName("menuParameters")
    private MenuParameters mCustomMenuParameters;

    private ToolbarParameters() {
    }

    /**
     * Constructor for creator use only.
     */
    protected ToolbarParameters(Parcel in) {
        // The action is restored first, then the custom menu parameters from their JSON form.
        this.mAction = in.readInt();
        this.mCustomMenuParameters = GsonFactory.getCacheFactory().fromJson(in.readString(),
                MenuParameters.class);
    }

    public static ToolbarParameters create() {
        return new ToolbarParameters();
    }

    public static ToolbarParameters create(String serializedParameters) {
        // Decodes the percent-encoded string before parsing; a missing action key yields 0, which
        // is ACTION_SETUP.
        return GsonFactory.getCacheFactory().fromJson(Uri.decode(serializedParameters),
                ToolbarParameters.class);
    }

    /**
     * @return the action
     */
    public final int getAction() {
        return this.mAction;
    }

    /**
     * Set the requested action.
     * 
     * @return this instance
     */
    public final ToolbarParameters performAction(int action) {
        this.mAction = action;
        return this;
    }

    /**
     * Set the custom menu parameters.
     * 
     * @return the current instance
     */
    public final ToolbarParameters withMenuParameters(MenuParameters parameters) {
        this.mCustomMenuParameters = parameters;
        return this;
    }

    /**
     * Dump current parameter as JSON string.
     * 
     * @return the JSON string
     */
    public final String toActionParameters() {
        // No check is made here, so an unset action serializes as 0 and an unset menu is simply
        // omitted by Gson's default null handling.
        return GsonFactory.getCacheFactory().toJson(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeToParcel(Parcel dest, int parcelFlags) {
        // Must stay in step with the Parcel constructor, which reads the action and the menu JSON.
        dest.writeInt(this.mAction);
        dest.writeString(GsonFactory.getCacheFactory().toJson(this.mCustomMenuParameters));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator.
     */
    public static final Creator<ToolbarParameters> CREATOR = new Creator<ToolbarParameters>() {
        public ToolbarParameters createFromParcel(Parcel source) {
            return new ToolbarParameters(source);
        }

        public ToolbarParameters[] newArray(int size) {
            return new ToolbarParameters[size];
        }
    };

    /**
     * @return the custom menu parameter, possibly null
     */
    public final MenuParameters getMenuParameters() {
        return this.mCustomMenuParameters;
    }

    /**
     * Custom menu parameters.
     */
    public static class MenuParameters {

        /**
         * Show the menu?
         */
        private boolean mShow;

        /**
         * Menu icon resource id.
         */
        @DrawableRes
        private int mIconResId;

        /**
         * Menu title resource id.
         */
        @StringRes
        private int mTitleResId;

        /**
         * Click action URI string.
         */
        private String mUri;

        /**
         * Click action URI string.
         * 
         * @return The URI or null if no assigned.
         */
        public String getUri() {
            // Null when no click action was set.
            return this.mUri;
        }

        /**
         * @return the iconResId
         */
        public int getIconResId() {
            return this.mIconResId;
        }

        /**
         * @return the titleResId
         */
        public int getTitleResId() {
            return this.mTitleResId;
        }

        /**
         * @return true if the item should be shown.
         */
        public boolean isShown() {
            return this.mShow;
        }

        /**
         * @return builder instance
         */
        public static Builder builder() {
            return new Builder();
        }

        /**
         * Builder to help creating parameters.
         */
        public static class Builder {

            private final MenuParameters mParameters;

            public Builder() {
                this.mParameters = new MenuParameters();
            }

            /**
             * @param uri the click action URI
             * @return this builder
             */
            public Builder clickAction(Uri uri) {
                // The URI is stored as a string, so it survives JSON serialization; a null uri
                // throws here.
                this.mParameters.mUri = uri.toString();
                return this;
            }

            /**
             * @param resId the icon resource id
             * @return this builder
             */
            public Builder icon(@DrawableRes int resId) {
                this.mParameters.mIconResId = resId;
                return this;
            }

            /**
             * @param resId the title resource id
             * @return this builder
             */
            public Builder title(@StringRes int resId) {
                this.mParameters.mTitleResId = resId;
                return this;
            }

            /**
             * @return the built menu parameters
             */
            public MenuParameters build() {
                // The same instance is returned on every call, so further builder calls after
                // build change already built parameters.
                return this.mParameters;
            }
        }
    }
}
