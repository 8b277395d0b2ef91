package com.evvinex.caredroid.careapp.ui.modules.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.annotations.SerializedName;

/**
 * Shell (activity-level) parameters.
 */
public final class ShellParameters extends ModuleUri.Parameters implements Parcelable {

    /**
     * Possible supported actions.
     */
    public enum Action {
        CHANGE_STATUS_BAR_COLOR, CHANGE_NAVIGATION_MENU_VISIBILITY, CHANGE_OVERFLOW_MENU_VISIBILITY
    }

    /**
     * Requested action.
     */
    @SerializedName("action")
    private Action mAction;

    /**
     * The status bar color.
     */
    @SerializedName("statusBarColor")
    private int mStatusBarColor;

    /**
     * The navigation drawer visibility.
     */
    @SerializedName("navigationMenuVisibility")
    private int mNavigationMenuVisibility;

    /**
     * The overflow menu visibility.
     */
    @SerializedName("overflowMenuVisibility")
    private int mOverflowMenuVisibility;

    private ShellParameters() {
    }

    /**
     * Constructor for creator use only.
     */
    protected ShellParameters(Parcel in) {
        // Read order must mirror writeToParcel exactly: action, status bar color, navigation
        // visibility, overflow visibility.
        this.mAction = (Action) in.readSerializable();
        this.mStatusBarColor = in.readInt();
        this.mNavigationMenuVisibility = in.readInt();
        this.mOverflowMenuVisibility = in.readInt();
    }

    public static ShellParameters create() {
        return new ShellParameters();
    }

    public static ShellParameters openNavigationMenu() {
        // Visibility uses View constants, so VISIBLE is 0, the same as an unset int field.
        return create().action(Action.CHANGE_NAVIGATION_MENU_VISIBILITY).setNavigationMenuVisibility(View.VISIBLE);
    }

    public static ShellParameters openOverflowMenu() {
        // This sets the navigation menu visibility, not the overflow visibility, while requesting
        // the overflow action.
        return create().action(Action.CHANGE_OVERFLOW_MENU_VISIBILITY).setNavigationMenuVisibility(View.VISIBLE);
    }

    public static ShellParameters create(String serializedParameters) {
        // The input is URI-decoded before Gson parsing, so callers may pass the percent-encoded
        // JSON from a module URI. Fields missing from the JSON keep their Java defaults, 0 for the
        // ints and null for the action.
        return GsonFactory.getCacheFactory().fromJson(Uri.decode(serializedParameters), ShellParameters.class);
    }

    /**
     * @return the action
     */
    public final Action getAction() {
        return this.mAction;
    }

    /**
     * @return the status bar color
     */
    public final int getStatusBarColor() {
        return this.mStatusBarColor;
    }

    /**
     * Set the status bar color
     * 
     * @return this instance
     */
    public final ShellParameters setStatusBarColor(int color) {
        this.mStatusBarColor = color;
        return this;
    }

    /**
     * @return the navigation menu visibility
     */
    public final int getNavigationMenuVisibility() {
        return this.mNavigationMenuVisibility;
    }

    /**
     * Set the navigation menu visibility
     * 
     * @return this instance
     */
    public final ShellParameters setNavigationMenuVisibility(int visibility) {
        this.mNavigationMenuVisibility = visibility;
        return this;
    }

    /**
     * @return the overflow menu visibility
     */
    public final int getOverflowMenuVisibility() {
        return this.mOverflowMenuVisibility;
    }

    /**
     * Set the overflow menu visibility
     * 
     * @return this instance
     */
    public final ShellParameters setOverflowMenuVisibility(int visibility) {
        this.mOverflowMenuVisibility = visibility;
        return this;
    }

    /**
     * Set the requested action.
     * 
     * @return this instance
     */
    public final ShellParameters action(Action action) {
        this.mAction = action;
        return this;
    }

    /**
     * Checks and dump current parameter as JSON string.
     * 
     * @return the JSON string
     */
    public final String toActionParameters() {
        // An action is mandatory; serializing without one throws instead of producing JSON with no
        // action.
        if (this.mAction == null) {
            throw new IllegalStateException("Action should be set");
        }
        // The JSON uses the SerializedName keys, for example
        // {"action":"CHANGE_STATUS_BAR_COLOR","statusBarColor":...}, which create(String) reads
        // back.
        return GsonFactory.getCacheFactory().toJson(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeToParcel(Parcel dest, int parcelFlags) {
        // Write order is the contract read back by the Parcel constructor; change both together.
        dest.writeSerializable(this.mAction);
        dest.writeInt(this.mStatusBarColor);
        dest.writeInt(this.mNavigationMenuVisibility);
        dest.writeInt(this.mOverflowMenuVisibility);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator.
     */
    public static final Creator<ShellParameters> CREATOR = new Creator<ShellParameters>() {
        public ShellParameters createFromParcel(Parcel source) {
            return new ShellParameters(source);
        }

        public ShellParameters[] newArray(int size) {
            return new ShellParameters[size];
        }
    };
}
