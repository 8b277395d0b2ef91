package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceAction;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionExecutor;

/**
 * Base description of a module: its identity, menu placement and the uris it answers to.
 * Subclasses override the null or false defaults they need.
 */
public abstract class ModuleConfig {

    /**
     * Module identifying names
     */
    public static final String HOME = "home";
    public static final String MEDICATIONS = "medications";
    public static final String SERVICES = "services";
    public static final String PROFILE = "profile";
    public static final String CIURI_ALL = "all";
    public static final String CIURI_PEOPLE = "people";
    public static final String CIURI_ADD = "add";
    public static final String ONBOARDING_PROFILE = "onboarding_profile";
    public static final String NO_EVVINEX = "no_evvinex";
    public static final String COMMENTS = "comments";
    public static final String SHARE_WITH_BELOVED = "share_with_beloved";
    public static final String SHARE_WITH_SOMEONE = "share_with_someone";
    public static final String SHARE_WITH = "share_with";
    public static final String TODOS = "to-dos";
    public static final String NEWS_FEED = "news_feed";
    public static final String INBOX = "inbox";
    public static final String CALENDAR = "calendar";
    public static final String MEDICATIONS_SEARCH = "medications_search";
    public static final String MEDICATIONS_SCAN_PROMOTE = "medications_scan_promote";
    public static final String MEDICATIONS_SHARE_PREVIEWS = "medications_share_previews";
    public static final String REFERRALS = "referrals";
    public static final String RESOURCES = "resources";
    public static final String NATIVE_ORDER = "native_order";
    public static final String JOURNAL = "journal";
    public static final String REMINDERS = "reminders";
    public static final String DEBUG_OPTIONS = "debug_options";
    public static final String WEB_VIEW = "web_view";
    public static final String UPLOADS = "files";
    public static final String ONBOARDING_SCAN = "onboarding_scan";
    public static final String TRACKING = "tracking";
    public static final String TRACKING_SETUP = "tracking_setup";
    public static final String TRACKING_REMINDER = "tracking_reminder";
    public static final String NOTES = "notes";
    public static final String SCANNER = "scanner";
    public static final String WALLET = "wallet";
    public static final String DEV_SCANS_MANAGER = "dev_scans_manager";
    public static final String INBOX_MESSAGES = "inbox_messages";
    public static final String CONTACTS = "contacts";
    public static final String DEBUG_CIURI = "debug_ciuri";
    public static final String SETTINGS = "settings";
    public static final String FLOW = "flow";
    public static final String CONTACTS_MAP = "contacts_map";
    public static final String ADHERENCE = "adherence";
    public static final String ALL_CONTACTS = "all_contacts";
    public static final String ALL_CALENDARS = "all_calendars";

    /**
     * Groups modules at the top or bottom of a menu; getPosition orders them within that group.
     */
    public enum RelativePosition {
        HEADER, FOOTER
    }

    protected final Context mContext;
    protected final Resources mResources;
    /**
     * Integer.MAX_VALUE together with FOOTER means an unpositioned module sorts last, at the end
     * of the footer group.
     */
    protected int mPosition = Integer.MAX_VALUE;
    protected RelativePosition mRelativePosition = RelativePosition.FOOTER;

    protected ModuleConfig(Context context) {
        mContext = context;
        mResources = mContext.getResources();
    }

    public String getTitle() {
        return null;
    }

    public Drawable getIcon() {
        return null;
    }

    public Class getModelClass() {
        return null;
    }

    /**
     * -1 means the module has no content type.
     */
    public int getContentType() {
        return -1;
    }

    /**
     * Whether this shows in main menu
     *
     * @return True if this shows in main menu
     */
    public boolean showsInMainMenu() {
        return false;
    }

    /**
     * Whether this shows in everyone menu
     *
     * @return True if this shows in everyone menu
     */
    public boolean showsInEveryoneMenu() {
        return false;
    }

    /**
     * @return The position of the module inside its relative position
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * Set the position of this module {@link ModuleConfig}
     *
     * @param position The adjusted position of this module {@link ModuleConfig}
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Get the relative position of this {@link ModuleConfig}
     *
     * @return The relative position of this {@link ModuleConfig}
     */
    public RelativePosition getRelativePosition() {
        return mRelativePosition;
    }

    /**
     * The theme of the module
     *
     * @return The theme of the module
     */
    public CareDroidTheme.Theme getTheme() {
        return CareDroidTheme.getInstance().getTheme();
    }

    /**
     * The name of the module
     *
     * @return The name of the module
     */
    public abstract String getName();

    /**
     * The return type is inferred at the call site, so a caller expecting the wrong subclass gets
     * a ClassCastException at the assignment. The default null means the module has no settings.
     */
    public <T extends ModuleLocalSettings> T getModuleSettings() {
        return null;
    }

    /**
     * Get the {@link VoiceAction} associated with this {@link ModuleConfig}
     *
     * @param voiceActionExecutor A {@link VoiceActionExecutor} to execute action
     * @return The {@link VoiceAction} associated with this {@link ModuleConfig}
     */
    public VoiceAction getVoiceAction(VoiceActionExecutor voiceActionExecutor) {
        return null;
    }

    /**
     * Analytics's event type
     *
     * @return Name for the type parameter to use for analytics events
     */
    public abstract String getAnalyticsType();

    /**
     * Whether we should show the main toolbar when displaying the module
     */
    public boolean showMainToolbar() {
        return true;
    }

    /**
     * Bind c.i.uri to resolver
     *
     * @param matcher a {@link ModuleCiuriMatcher} to to match against resolver
     */
    public void bindUris(ModuleCiuriMatcher matcher) {
    }

    /**
     * @return the allowed sync content types for this module or null if the module has no sync content types
     */
    public Integer[] getSyncContentTypes() {
        return null;
    }
}
