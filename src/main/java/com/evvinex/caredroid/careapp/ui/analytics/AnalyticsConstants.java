/*
 * Fixes the strings the app uses as analytics event names, property keys and property values, plus
 * one session timeout, so every caller spells each one the same way. Top-level fields cover the
 * app's own events, while nested types group keys for people profiles, alias records, experiment
 * tweaks and the Branch.io, Facebook, Firebase and Elleno trackers. Each String field is a
 * compile-time constant, so the compiler copies its text into reading code, and a changed value
 * only reaches callers once they are recompiled. The Elleno fields hold enum values from the
 * imported EllenoTrackingManager and are read at run time instead. Many constants share one
 * literal, so whoever receives a value sees only its text, never which constant produced it.
 */
package com.evvinex.caredroid.careapp.ui.analytics;

import com.elleno.asotracking.EllenoTrackingManager;

/**
 * Final, so no subclass can add to or hide these fields; it holds only static fields and nested
 * types and keeps no per-instance data.
 */
@SuppressWarnings("javadoc")
public final class AnalyticsConstants {
    /**
     * The product 15 * 60 * 1000 is worked out in int arithmetic, giving 900000, and only then
     * widened to long; it fits in an int, but raising a factor until the product passes 2147483647
     * would overflow before the widening, so add an L suffix to a factor when enlarging it. Read
     * as milliseconds, 900000 is fifteen minutes.
     */
    public static final long SESSION_TIMEOUT = 15 * 60 * 1000;

    // Global properties
    public static final String PROPERTY_SOURCE                          = "Source";
    /**
     * A value for the "Source" key; PROPERTY_SOURCE and PROPERTY_NOTIFICATION_VIEWED_SOURCE both
     * hold "Source", so this value can end up under either one and the text alone will not say
     * which.
     */
    public static final String PROPERTY_SOURCE_VALUE_PACKAGING_DELIVERY = "Packaging delivery page";
    /**
     * PROPERTY_TYPE, PROPERTY_EVENT_TYPE and PROPERTY_FEATURE_TYPE all hold "Type"; in one map
     * keyed by these strings they share a single entry and the last put wins, and a switch on
     * strings cannot list two of them as case labels, since that is a duplicate label.
     */
    public static final String PROPERTY_TYPE                            = "Type";
    /**
     * Holds the same "View" text as EVENT_INDEX_VIEWED_VIEW, so either constant reads or writes
     * the same key.
     */
    public static final String PROPERTY_VIEW                            = "View";
    /**
     * "Action" is also the value of PROPERTY_FEATURE_ACTION,
     * EVENT_ONBOARDING_INTERACTION_PROPERTY_ACTION and EVENT_OFFER_INTERACTION_PROPERTY_ACTION;
     * editing only this literal would split the key from those three.
     */
    public static final String PROPERTY_ACTION                          = "Action";
    /**
     * Plural "Fields" differs from the singular "Field" in FORMS_PROPERTY_FIELD, and String.equals
     * treats the two as different keys; "Fields" also appears as
     * EVENT_ONBOARDING_INTERACTION_PROPERTY_FIELDS.
     */
    public static final String PROPERTY_FIELDS                          = "Fields";
    public static final String FORMS_PROPERTY_FIELD                     = "Field";
    public static final String PROPERTY_COUNT                           = "Count";
    /**
     * Not the same field as DistinctAlias.PROPERTY_VALUE, which holds "$create_alias"; inside
     * DistinctAlias the simple name PROPERTY_VALUE means the nested field, so code there needs
     * AnalyticsConstants.PROPERTY_VALUE to get "Value".
     */
    public static final String PROPERTY_VALUE                           = "Value";
    public static final String PROPERTY_ITEM                            = "Item";
    public static final String PROPERTY_ITEM_TODO_ASSIGNEMENT           = "To-do assignment";
    public static final String PROPERTY_TIMEZONE                        = "Timezone";
    public static final String PROPERTY_DATE                            = "Date";
    public static final String PROPERTY_TIME                            = "Time";
    public static final String PROPERTY_TIMESTAMP                       = "Timestamp";
    public static final String PROPERTY_TITLE_SET                       = "Title set";
    public static final String PROPERTY_STORY_SET                       = "Story set";
    public static final String PROPERTY_COVER_SET                       = "Cover set";
    public static final String PROPERTY_AVATAR                          = "Avatar";
    public static final String PROPERTY_EDITOR                          = "Editor";
    public static final String PROPERTY_ALL_BELOVEDS                    = "All beloveds";
    public static final String PROPERTY_EXPRESS_REGISTRATION            = "Express registration";
    public static final String PROPERTY_NOTIFICATION_INFOS              = "Notification infos";
    public static final String PROPERTY_VERSION_NAME                    = "Version";
    /**
     * Shares the text "Name" with PROPERTY_FEATURE_NAME, so a survey name and a feature name are
     * written under the same key.
     */
    public static final String PROPERTY_SURVEY_NAME                     = "Name";
    public static final String PROPERTY_SURVEY_ANSWER                   = "Answer";
    public static final String PROPERTY_TRACKING_TYPE                   = "Tracking Type";
    public static final String PROPERTY_DEVICE                          = "Device";
    public static final String PROPERTY_DEVICE_INFO                     = "Device Info";
    public static final String PROPERTY_SCAN_INFO                       = "Scan Info";
    public static final String PROPERTY_SCAN_COUNT                      = "Number of scans";
    public static final String PROPERTY_SCAN_SESSION_ID                 = "Scan Session Id";
    public static final String PROPERTY_PREVIOUS_VERSION                = "Previous version";
    /**
     * Same literal as PROPERTY_TYPE; changing this one alone would move it to a separate key while
     * PROPERTY_TYPE stayed on "Type".
     */
    public static final String PROPERTY_EVENT_TYPE                      = "Type";
    public static final String PROPERTY_ITEM_PHOTO                      = "Photo";
    public static final String PROPERTY_ITEM_SHARE_NEWS_ITEM            = "Share news item";
    public static final String PROPERTY_ITEM_VIDEO                      = "Video";
    public static final String PROPERTY_ITEM_TODO_ACTION                = "To-do action";
    public static final String PROPERTY_CONTENT_TYPES                   = "Content types";
    public static final String PROPERTY_ITEM_SERVICE_OFFER              = "Service offer";

    // Advanced properties
    public static final String PROPERTY_TRIGGERED_AT_TIME               = "Fired notification time";
    /**
     * PROPERTY_MEDICATION_REMINDER, TYPE_MEDICATION_REMINDER and
     * VALUE_FEATURE_NAME_MEDICATION_REMINDER all hold "Medication reminder", so the same text can
     * appear as a key, a type or a feature name.
     */
    public static final String PROPERTY_MEDICATION_REMINDER             = "Medication reminder";
    public static final String PROPERTY_MEDICATION_REMINDERS_COUNT      = "Reminders count";
    public static final String PROPERTY_REFILL_REMINDER                 = "Refill reminder";
    public static final String PROPERTY_MEDICATION_SCAN_SUBMITTED       = "Medication scan submitted";
    public static final String PROPERTY_ADHERENCE_DOSE                  = "Adherence dose";
    public static final String PROPERTY_USED_TAKE_ALL                   = "Used Take all";
    public static final String PROPERTY_AS_NEEDED                       = "PRN";
    public static final String PROPERTY_SCHEDULED                       = "Scheduled";
    public static final String PROPERTY_USED_INTERACTIVE_NOTIFICATION   = "Used interactive notification";
    public static final String PROPERTY_CALENDAR_MODULE                 = "Calendar view";
    public static final String PROPERTY_CALENDAR_ASSIGNMENT             = "Assignment";
    public static final String PROPERTY_USER_STATUS                     = "Status";
    // From push
    public static final String PROPERTY_TRIGGER_TIME                    = "Trigger time";
    public static final String PROPERTY_REMINDED_AT                     = "Reminded at";
    public static final String PROPERTY_REMIND_AT                       = "Remind at";
    /**
     * Unlike the capitalized, spaced keys around it, this one is lowercase with underscores, and
     * the comparison is exact, so it must stay byte-for-byte as written.
     */
    public static final String PROPERTY_USER_NAME_TAG                   = "mp_name_tag";

    // Notification view
    public static final String PROPERTY_NOTIFICATION_VIEWED_SOURCE      = "Source";

    // Application properties
    public static final String PROPERTY_APP_NAME        = "App Name";
    public static final String PROPERTY_ANDROID_PHONE   = "Android Phone";
    public static final String PROPERTY_ANDROID_TABLET  = "Android Tablet";
    public static final String PROPERTY_LOCKED          = "Locked";
    public static final String PROPERTY_DRIVERS_LICENSE_PARSED = "Drivers license parsed";
    public static final String PROPERTY_DRIVERS_LICENSE_ERROR_MESSAGE = "Error message";
    public static final String PROPERTY_INSURANCE_CARD_TYPE = "Card type";

    // Super-properties
    public static final String SUPER_PROPERTY_UTM_SOURCE    = "utm_source";
    /**
     * Together with SUPER_PROPERTY_UTM_SOURCE and SUPER_PROPERTY_UTM_CAMPAIGN, these follow the
     * common lowercase utm_ names for campaign tags, which is why they differ in case and style
     * from the other keys.
     */
    public static final String SUPER_PROPERTY_UTM_MEDIUM    = "utm_medium";
    public static final String SUPER_PROPERTY_UTM_CAMPAIGN  = "utm_campaign";

    /**
     * SUPER_PROPERTY_SESSION_SOURCE_VALUE_LINK and _ICON are its two values declared here; a third
     * value of the same name family, SUPER_PROPERTY_SESSION_SOURCE_VALUE_LOCAL_NOTIFICATION, is
     * declared further down beside Session Referrer.
     */
    public static final String SUPER_PROPERTY_SESSION_SOURCE            = "Session Source";
    public static final String SUPER_PROPERTY_SESSION_SOURCE_VALUE_LINK = "Link";
    public static final String SUPER_PROPERTY_SESSION_SOURCE_VALUE_ICON = "Icon";

    public static final String SUPER_PROPERTY_SESSION_MODULE_SOURCE                        = "Session module source";
    public static final String SUPER_PROPERTY_SESSION_MODULE_SOURCE_VALUE_TRACKERS         = "Trackers";
    public static final String SUPER_PROPERTY_SESSION_MODULE_SOURCE_VALUE_ADHERENCE        = "Adherence";
    /**
     * "Trackers and Adherence" is its own literal, not a join of the two single values, so a check
     * that equals either "Trackers" or "Adherence" does not match it.
     */
    public static final String SUPER_PROPERTY_SESSION_MODULE_SOURCE_VALUE_TRACKERS_ADHERENCE        = "Trackers and Adherence";

    public static final String SUPER_PROPERTY_BELOVED_COHORT            = "Beloved cohort";
    public static final String SUPER_PROPERTY_USER_COHORT               = "User cohort";

    public static final String SUPER_PROPERTY_SESSION_REFERRER          = "Session Referrer";
    /**
     * Named as a Session Source value though declared after the Session Referrer key; its text
     * "Local Notification" is what gets compared, whichever key it is paired with.
     */
    public static final String SUPER_PROPERTY_SESSION_SOURCE_VALUE_LOCAL_NOTIFICATION = "Local Notification";

    // Known schedulable events types
    public static final String TYPE_ADHERENCE_EVENT     = "AdherenceEvent";
    /**
     * Besides TYPE_ADHERENCE_EVENT, which is a single camel-case word "AdherenceEvent", the type
     * names here are capitalized phrases with spaces, such as "Journal entry".
     */
    public static final String TYPE_JOURNAL             = "Journal entry";
    public static final String TYPE_ALL_JOURNALS        = "All Journals";
    public static final String TYPE_CARING_RESOURCES    = "Caring resources";
    public static final String TYPE_CALENDAR            = "Calendar event";
    public static final String TYPE_TEMP_UPLOAD_API     = "Temp Upload Api";
    public static final String TYPE_MEDICATION          = "Medication";
    public static final String TYPE_MEDICATION_REMINDER = "Medication reminder";
    public static final String TYPE_TRACKING            = "Tracking";
    public static final String TYPE_TRACKING_REMINDER   = "Tracking reminder";
    public static final String TYPE_START_UPLOAD        = "Start Upload";
    public static final String TYPE_UPLOAD              = "Upload";
    /**
     * "Insurance card" is also EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_INSURANCE_CARD, so the
     * same text serves as a type and as an offer page value.
     */
    public static final String TYPE_INSURANCE_CARD      = "Insurance card";
    public static final String TYPE_NOTE                = "Note";
    public static final String TYPE_COMMENT             = "Comment";
    public static final String TYPE_BELOVED             = "Beloved";
    public static final String TYPE_BELOVED_LIST        = "Beloved list";
    /**
     * "Contact" is also VALUE_FEATURE_ADD_BELOVED_CONTACT.
     */
    public static final String TYPE_CONTACT             = "Contact";
    public static final String TYPE_NEWS_ITEM           = "News item";
    public static final String TYPE_TODO                = "To-do";
    /**
     * "Profile" is also EVENT_ONBOARDING_PROFILE_INTERACTION_PROPERTY_TYPE_VALUE.
     */
    public static final String TYPE_PROFILE             = "Profile";
    public static final String TYPE_SERVICES              = "Service";
    public static final String TYPE_CONVERSATION        = "Conversation";
    public static final String TYPE_MESSAGE             = "Message";
    public static final String TYPE_CONTACT_MAP         = "Contact Map";
    public static final String TYPE_PERSON_VISITOR      = "Visitor";
    /**
     * "User" is also VALUE_USER, listed under app promotion reasons.
     */
    public static final String TYPE_PERSON_USER         = "User";
    public static final String TYPE_HELPERS             = "Helpers";
    public static final String TYPE_NOTIFICATION_PANEL  = "Notification center";

    // Any events
    public static final String EVENT_APPLICATION = "Application";
    /**
     * Facebook.Custom.SESSION also holds "Session", but the two fields are separate, so editing
     * one leaves the other unchanged.
     */
    public static final String EVENT_SESSION     = "Session";
    public static final String EVENT_DEBUG       = "Debug";
    public static final String EVENT_TRACE       = "Trace";
    public static final String EVENT_FEATURE_USED = "Feature used";
    public static final String EVENT_MENU_VIEWED = "Menu viewed";
    public static final String EVENT_ITEM_ADDED = "Item added";
    public static final String EVENT_ITEM_EDITED = "Item edited";
    public static final String EVENT_ITEM_REMOVED = "Item removed";
    public static final String EVENT_ITEM_VIEWED = "Item viewed";
    public static final String EVENT_ITEM_INITIALIZED = "Item initialized";
    public static final String EVENT_SIGN_IN = "Sign in";
    public static final String EVENT_SIGN_UP = "Sign up";
    public static final String EVENT_SIGN_OUT = "Sign out";
    public static final String EVENT_INVITATION_SENT = "Invitation sent";
    public static final String EVENT_FORGOT_PASSWORD = "Forgot password";
    public static final String EVENT_FIRST_TIME_LAUNCH = "First-time launch";
    public static final String EVENT_SHARED_ITEM = "Shared item";
    public static final String EVENT_INDEX_VIEWED = "Index viewed";
    public static final String EVENT_SURVEY_TAKEN = "Survey taken";
    /**
     * The field name mentions viewing, yet the sent text is only "Notification"; anything reading
     * the stored data sees that literal.
     */
    public static final String EVENT_NOTIFICATION_VIEWED = "Notification";
    public static final String EVENT_OFFER_INTERACTION = "Offer interaction";
    public static final String EVENT_ONBOARDING_INTERACTION = "Onboarding profile view";
    public static final String EVENT_ONBOARDING_INTERACTION_ACTION = "Onboarding profile action";

    // Trace values
    public static final String TRACE_PHARMACY_FLOW = "Pharmacy flow not shown";
    public static final String TRACE_REASON_NO_NETWORK = "No network connection";

    /**
     * Of the four onboarding interaction keys, "Action", "Fields" and "Page" repeat generic or
     * offer keys with the same text; only "Onboarding type" is unique to this group.
     */
    public static final String EVENT_ONBOARDING_INTERACTION_PROPERTY_ACTION                                 = "Action";
    public static final String EVENT_ONBOARDING_INTERACTION_PROPERTY_FIELDS                                 = "Fields";
    public static final String EVENT_ONBOARDING_INTERACTION_PROPERTY_PAGE                                   = "Page";
    public static final String EVENT_ONBOARDING_INTERACTION_PROPERTY_TYPE                                   = "Onboarding type";
    /**
     * These two offer page values sit among the onboarding constants, but their field names place
     * them in the offer interaction family.
     */
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_PATIENT_INFO                     = "Patient info";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_PHARMACY_INFO                    = "Pharmacy info";
    /**
     * A page value for the abandoned onboarding panel; the two constants after it are the choices
     * on that panel, continue or cancel.
     */
    public static final String EVENT_ONBOARDING_INTERACTION_PROPERTY_PAGE_VALUE_ABANDONED_PANEL             = "Abandoned onboarding panel";
    public static final String EVENT_ONBOARDING_INTERACTION_PROPERTY_PAGE_VALUE_ABANDONED_PANEL_VALUE_CONTINUE  = "Continue onboarding";
    public static final String EVENT_ONBOARDING_INTERACTION_PROPERTY_PAGE_VALUE_ABANDONED_PANEL_VALUE_CANCEL    = "Cancel onboarding";

    /**
     * EVENT_OFFER_INTERACTION_PROPERTY_ACTION and EVENT_OFFER_INTERACTION_PROPERTY_PAGE hold the
     * same "Action" and "Page" text as the onboarding keys above, so offer and onboarding events
     * use identical key names.
     */
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_ACTION                                = "Action";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE                                  = "Page";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_ID_CARD_STATUS = "ID card status";
    /**
     * The four ID card status values cover each mix of two yes/no facts: insurance and license
     * gives HAS_BOTH, license alone gives HAS_DL_ONLY, insurance alone gives HAS_INS_ONLY, and
     * neither gives HAS_NONE; for example a user with only a license is reported as "No insurance
     * and drivers license".
     */
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_ID_CARD_STATUS_HAS_BOTH = "Insurance and drivers license";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_ID_CARD_STATUS_HAS_DL_ONLY="No insurance and drivers license";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_ID_CARD_STATUS_HAS_INS_ONLY = "Insurance and No drivers license";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_ID_CARD_STATUS_HAS_NONE = "No insurance and No drivers license";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_OFFER_STATUS                          = "Offer status";
    /**
     * The two values of the "Offer status" key; one of them is chosen for a given lead, new or
     * existing patient.
     */
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_OFFER_STATUS_NEW                      = "New patient lead";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_OFFER_STATUS_EXISTING                 = "Existing patient lead";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_OFFER_TYPE                            = "Offer type";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_OFFER_NAME                            = "Offer name";
    /**
     * "Med count" and "Patient med count" are different keys, and equals tells them apart even
     * though both name a medication count.
     */
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_MED_COUNT = "Med count";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PATIENT_STATE = "Patient state";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PATIENT_MED_COUNT = "Patient med count";



    public static final String EVENT_OFFER_INTERACTION_PROPERTY_OFFER_TYPE_VALUE_PHARMACY_PACKAGE    = "Pharmacy packaging";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_OFFER_TYPE_VALUE_PHARMACY_REFILL     = "Pharmacy refill";
    /**
     * "Pharmacy" is also the text of VALUE_PHARMACY and VALUE_FEATURE_SUGGESTION_PHARMACY, so the
     * bare word cannot show which constant produced it.
     */
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_OFFER_TYPE_VALUE_PHARMACY            = "Pharmacy";

    public static final String EVENT_OFFER_INTERACTION_PROPERTY_ACTION_CONFIRM_PHONE_CALL = "Confirm pharmacy order phone call";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_BIRTH_DATE  = "Birth date";
    /**
     * The field names of the delivery page; "Phone number length" and "Phone number" are separate
     * keys, and "Gender" matches the onboarding profile page value of the same text.
     */
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_PHONE_NUMBER_LENGTH = "Phone number length";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_FIRST_NAME = "First name";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_LAST_NAME = "Last name";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_PHONE_NUMBER = "Phone number";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_ADDRESS_LINE_1 = "Address line 1";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_CITY = "City";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_STATE = "State";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_ZIP = "Zip";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_GENDER = "Gender";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_PREGNANT = "Pregnant";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_DELIVERY_TOS = "TOS";

    /**
     * The two values for an Application event type, install or update.
     */
    public static final String EVENT_APPLICATION_TYPE_INSTALL = "Install";
    public static final String EVENT_APPLICATION_TYPE_UPDATE = "Update";

    /**
     * The source value FORM and the view value FORM share "Form", and the two CAMERA constants
     * share "Camera", so the text is the same whichever key it goes under.
     */
    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_SOURCE_VALUE_FORM = "Form";
    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_SOURCE_VALUE_CAMERA = "Camera";
    public static final String EVENT_ITEM_INITIALIZED_ACTION_FORM_HEADER = "Form header";
    public static final String EVENT_ITEM_INITIALIZED_ACTION_START_SCANNING = "Start scanning";
    public static final String EVENT_ITEM_INITIALIZED_ACTION_TYPE_INSTEAD = "Type instead";

    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_VIEW_VALUE_FORM = "Form";
    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_VIEW_VALUE_CAMERA = "Camera";

    public static final String EVENT_ITEM_INITIALIZED_ACTION_CONTENT ="Content";
    /**
     * "Zero state static" also equals EVENT_INDEX_VIEWED_VIEW_MEDICATION_ZERO_STATE_STATIC, and
     * "Medications" just below equals EVENT_INDEX_VIEWED_VIEW_MEDICATION_ACTIVE.
     */
    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_SOURCE_VALUE_ZERO_STATE_STATIC = "Zero state static";
    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_SOURCE_VALUE_MEDICATIONS = "Medications";
    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_SOURCE_VALUE_PHARMACY_OFFER_NEW = "Pharmacy Offer - new";
    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_SOURCE_VALUE_PHARMACY_OFFER_EXISTING = "Pharmacy Offer - existing";
    /**
     * The constant name says home but the text sent is "Inbox"; comparisons run on the text.
     */
    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_SOURCE_VALUE_HOME = "Inbox";
    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_SOURCE_VALUE_CIURL = "CIURL";
    public static final String EVENT_ITEM_INITIALIZED_ACTION_PLUS_BUTTON = "Plus Button";
    public static final String EVENT_ITEM_INITIALIZED_ACTION_PHARMACY_MED_LIST = "Pharmacy Med List";
    public static final String EVENT_ITEM_INITIALIZED_ACTION_PHARMACY_MED_SCAN_TEXT_BUTTON = "Med scan text button";
    public static final String EVENT_ITEM_INITIALIZED_PROPERTY_SOURCE_VALUE_MED_LIST_SHARE = "Med List Share";

    /**
     * "View" is also PROPERTY_VIEW; "Schedule" below is also
     * VALUE_PROPERTY_ADHERENCE_SOURCE_SCHEDULE.
     */
    public static final String EVENT_INDEX_VIEWED_VIEW                          = "View";
    public static final String EVENT_INDEX_VIEWED_VIEW_MEDICATION_ACTIVE        = "Medications";
    public static final String EVENT_INDEX_VIEWED_VIEW_MEDICATION_INACTIVE      = "Medications inactive";
    public static final String EVENT_INDEX_VIEWED_VIEW_MEDICATION_SHOW_INACTIVE = "Show inactive";
    public static final String EVENT_INDEX_VIEWED_VIEW_MEDICATION_ZERO_STATE_STATIC      = "Zero state static";
    public static final String EVENT_INDEX_VIEWED_VIEW_MEDICATION_SCHEDULE = "Schedule";

    // Specific events properties
    public static final String PROPERTY_FEATURE_NAME   = "Name";
    public static final String PROPERTY_FEATURE_TYPE   = "Type";
    public static final String PROPERTY_FEATURE_ACTION = "Action";

    public static final String VALUE_WEBSITE_LINK_TAPPED    = "Website link tapped";
    public static final String VALUE_PHONE_NUMBER_TAPPED     = "Phone number tapped";
    /**
     * The text includes a space and a plus sign, and it is compared exactly as written.
     */
    public static final String VALUE_PLUS_ONE_BUTTON         = "Google +1";
    public static final String VALUE_PHARMACY                = "Pharmacy";
    public static final String VALUE_MEDIATION_REFILL_INFO   = "Refill Info";
    public static final String VALUE_MEDICATION_INFO         = "Med info";
    public static final String VALUE_MEDICATION_SCHEDULE     = "Med schedule";
    public static final String VALUE_FEATURE_SUGGESTION_PRESCRIBER = "Prescriber";

    // Feature names
    public static final String FEATURE_MEDICATION_SHARE     = "Export medications";
    public static final String FEATURE_REFILL_REMINDER_OVERRIDE = "Refill reminder override";
    public static final String FEATURE_MED_REMINDER_OVERRIDE = "Med reminder override";
    public static final String FEATURE_ADHERENCE_REMINDER   = "Adherence reminder";
    public static final String FEATURE_ADHERENCE_CARD       = "Adherence card";

    /**
     * The three suggestion names differ only after "Suggested contact - ", so any prefix check on
     * that stem matches all three.
     */
    public static final String FEATURE_SUGGESTION_SINGLE   = "Suggested contact - Single";
    public static final String FEATURE_SUGGESTION_MULTIPLE = "Suggested contact - Multiple";
    public static final String FEATURE_SUGGESTION_NONE     = "Suggested contact - None";
    public static final String FEATURE_NEWSFEED_TOPICS_CHANGED = "Newsfeed topics changed";
    public static final String FEATURE_ADD_BELOVED          = "Add beloved";
    public static final String FEATURE_INSURANCE_SCANS      = "Insurance scans";
    public static final String FEATURE_MEDICATION_SCANS     = "Medication scans";
    public static final String FEATURE_CONTACT_PHARMACIST   = "Contact pharmacist";
    public static final String FEATURE_ADHERENCE_RECORDED   = "Adherence recorded";

    public static final String FEATURE_SIMPLEVIEW           = "ContactSuggestion - Simple View";
    public static final String FEATURE_MAPVIEW              = "ContactSuggestion - Map View";
    public static final String FEATURE_ONBOARDING    = "Onboarding";

    public static final String FEATURE_SPOOFED_ADDRESS      = "Spoofed Address";
    public static final String FEATURE_GOOGLEPLAY_SERVICES  = "GooglePlay Services";

    public static final String FEATURE_PHARMACY_CTA_ADHERENCE = "Pharmacy promo (Adherence)";
    public static final String FEATURE_PHARMACY_CTA_TRACKING = "Pharmacy promo (Trackers)";

    // FEATURE_GOOGLEPLAY_SERVICES values
    public static final String GOOGLEPLAY_SERVICES_MISSING   = "No GooglePlay Services";
    /**
     * Two of the four Google Play values are uppercase words joined by underscores and the other
     * two are plain phrases; String.equals is case-sensitive, so each must be compared in exactly
     * this form.
     */
    public static final String GOOGLEPLAY_QUOTA_EXCEEDED     = "USAGE_LIMIT_EXCEEDED";
    public static final String GOOGLEPLAY_RATE_EXCEEDED      = "RATE_LIMIT_EXCEEDED";
    public static final String GOOGLEPLAY_NOT_ALLOWED        = "Request prevented";
    // FEATURE_REFILL_REMINDER_OVERRIDE values
    public static final String VALUE_FEATURE_REFILL_REMINDER_OVERRIDE_ACTION_ADD = "Add";
    /**
     * The same "Add", "Edit" and "Delete" texts appear for the med reminder override below, so
     * only the paired feature name tells the two overrides apart.
     */
    public static final String VALUE_FEATURE_REFILL_REMINDER_OVERRIDE_ACTION_EDIT = "Edit";
    public static final String VALUE_FEATURE_REFILL_REMINDER_OVERRIDE_ACTION_DELETE = "Delete";
    // FEATURE_MED_REMINDER_OVERRIDE values
    public static final String VALUE_FEATURE_MED_REMINDER_OVERRIDE_ACTION_ADD = "Add";
    public static final String VALUE_FEATURE_MED_REMINDER_OVERRIDE_ACTION_EDIT = "Edit";
    public static final String VALUE_FEATURE_MED_REMINDER_OVERRIDE_ACTION_DELETE = "Delete";
    // FEATURE_ADHERENCE_REMINDER values
    public static final String VALUE_FEATURE_ADHERENCE_REMINDER_ACTION_TAKE = "Take";
    public static final String VALUE_FEATURE_ADHERENCE_REMINDER_ACTION_SNOOZE = "Snooze";
    // FEATURE_ADHERENCE_CARD values
    public static final String VALUE_FEATURE_ADHERENCE_CARD_ACTION_CLICKED = "Clicked";
    /**
     * "Clicked" is also VALUE_CLICKED and VALUE_FEATURE_CONTACT_PHARMACIST_ACTION_CLICKED.
     */
    public static final String VALUE_FEATURE_ADHERENCE_CARD_ACTION_CARD_VIEWED = "Card viewed";
    // FEATURE_CONTACT_PHARMACIST values
    public static final String VALUE_FEATURE_CONTACT_PHARMACIST_SOURCE_EDIT_MEDICATION = "Edit Medication";
    public static final String VALUE_FEATURE_CONTACT_PHARMACIST_SOURCE_MED_DETAILS = "Med details";
    public static final String VALUE_FEATURE_CONTACT_PHARMACIST_ACTION_CLICKED = "Clicked";
    // FEATURE_ADD_BELOVED values
    public static final String VALUE_FEATURE_ADD_BELOVED_CONTACT = "Contact";
    /**
     * "Contact" also equals TYPE_CONTACT.
     */
    public static final String VALUE_FEATURE_ADD_BELOVED_CANCEL = "Cancel";
    public static final String VALUE_FEATURE_ADD_BELOVED_HELPER = "Helper";
    public static final String VALUE_FEATURE_ADD_BELOVED_SOMEONE_ELSE = "Someone else";
    // FEATURE_ONBOARDING values
    public static final String VALUE_FEATURE_ON_BOARDING_MEDS_SCAN                  = "Medications Scan Completed";
    public static final String VALUE_FEATURE_ON_BOARDING_INSURANCE_CARDS_SCAN_COMPLETED = "Insurance Cards Scan Completed";
    public static final String VALUE_FEATURE_ON_BOARDING_PROFILE_COMPLETED          = "Profile completed";
    public static final String VALUE_FEATURE_ON_BOARDING_COMPLETED                  = "Onboarding Completed";
    // FEATURE_MEDICATION_SHARE values
    public static final String VALUE_FEATURE_MEDICATION_SHARE_TYPE_LIST             = "Medication list";
    public static final String VALUE_FEATURE_MEDICATION_SHARE_TYPE_LIST_DETAILS     = "Medication detailed listed";
    public static final String VALUE_FEATURE_MEDICATION_SHARE_TYPE_SCHEDULE         = "Medication schedule";
    public static final String VALUE_FEATURE_MEDICATION_SHARE_TYPE_WALLET           = "Medication wallet card";
    public static final String VALUE_FEATURE_MEDICATION_SHARE_ACTION_PRINT          = "Print medication list";
    public static final String VALUE_FEATURE_MEDICATION_SHARE_ACTION_SHARE          = "Share medication list";
    // FEATURE_MEDICATION_SCANS values
    public static final String VALUE_FEATURE_MEDICATION_SCAN_INITIATED = "Scan Initiated";
    public static final String VALUE_FEATURE_MEDICATION_SCAN_CONTINUED = "Scan Continued";
    public static final String VALUE_FEATURE_MEDICATION_SCAN_PHOTO_TAKEN = "Photo Taken";
    /**
     * The stored text is "Scan Canceled" with capital C;
     * EVENT_ONBOARDING_SCAN_INTERACTION_ACTION_VALUE_SCAN_CANCELED holds "Scan canceled", so
     * equals reports them different while equalsIgnoreCase reports them equal.
     */
    public static final String VALUE_FEATURE_MEDICATION_SCAN_CANCELLED = "Scan Canceled";
    public static final String VALUE_FEATURE_MEDICATION_SCAN_RETAKE_NOT_IN_FOCUS = "Scan retake (focus)";
    public static final String VALUE_FEATURE_MEDICATION_SCAN_RETAKE_NOT_ENOUGH_LIGHT = "Scan retake (light)";
    /**
     * Its own literal, not "Scan Canceled" plus a suffix, so an exact match on the plain cancel
     * value does not catch it, though a startsWith check on "Scan" would.
     */
    public static final String VALUE_FEATURE_MEDICATION_SCAN_CANCELLED_TYPE_INSTEAD = "Scan canceled, Type instead";
    public static final String VALUE_FEATURE_MEDICATION_SCAN_CONFIRMED = "Scan Confirmed";
    public static final String VALUE_FEATURE_MEDICATION_SCAN_COMPLETED = "Scan Completed";
    // Medication reminder feature values
    public static final String VALUE_FEATURE_ACTION_MEDICATION_REMINDER_ADD = "Add medication reminder";
    public static final String VALUE_FEATURE_ACTION_MEDICATION_REMINDER_DELETE = "Delete medication reminder";
    public static final String VALUE_FEATURE_NAME_MEDICATION_REMINDER = "Medication reminder";
    public static final String VALUE_FEATURE_ACTION_MEDICATION_REMINDER_FREQUENCY = "Medication reminder frequency";

    public static final String VALUE_FEATURE_SUGGESTION_MAP_SHOWN = "Map view shown";
    public static final String VALUE_FEATURE_SUGGESTION_SIMPLE_SHOWN = "Simple view shown";
    public static final String VALUE_FEATURE_SUGGESTION_UNIQUE = "Unique view shown";
    public static final String VALUE_FEATURE_SUGGESTION_PHARMACY = "Pharmacy";

    /**
     * Map view and simple view actions share the "- Add contact" and "- Delete contact" endings;
     * the text before the dash marks which view the action came from.
     */
    public static final String VALUE_FEATURE_SUGGESTION_MAPVIEW_CLICKED = "Map view - Clicked";
    public static final String VALUE_FEATURE_SUGGESTION_MAPVIEW_DISMISSED = "Map view - Delete contact";
    public static final String VALUE_FEATURE_SUGGESTION_MAPVIEW_ADDED = "Map view - Add contact";
    public static final String VALUE_FEATURE_SUGGESTION_SIMPLE_DISMISSED = "Simple view - Delete contact";
    public static final String VALUE_FEATURE_SUGGESTION_SIMPLE_ADDED = "Simple view - Add contact";

    // values for spoof test
    public static final String VALUE_FEATURE_SPOOF_SUCCESS = "Spoofed Success";
    /**
     * Three outcomes of the spoof test: success, success from cache and failure.
     */
    public static final String VALUE_FEATURE_SPOOF_SUCCESS_CACHE = "Spoofed Cached Success";
    public static final String VALUE_FEATURE_SPOOF_FAILURE = "Spoofed Failure";
    public static final String VALUE_FEATURE_PHARMACY_CTA_DISPLAYED = "Displayed promo";
    public static final String VALUE_FEATURE_PHARMACY_CTA_DISMISSED = "Dismissed promo";
    public static final String VALUE_FEATURE_PHARMACY_CTA_CLICKED = "Clicked promo";

    // Feature Usage event types
    public static final String VALUE_CLICKED               = "Clicked";
    public static final String VALUE_PLAYED                = "Played";
    public static final String VALUE_UPLOADED              = "Uploaded";
    /**
     * The current, future and previous dose values, named for the Adherence dose key.
     */
    public static final String VALUE_PROPERTY_ADHERENCE_DOSE_CURRENT = "Current dose";
    public static final String VALUE_PROPERTY_ADHERENCE_DOSE_FUTURE = "Future dose";
    public static final String VALUE_PROPERTY_ADHERENCE_DOSE_PREVIOUS = "Previous dose";
    /**
     * "Unassigned" is also VALUE_CALENDAR_ASSIGNMENT_UNASSIGNED, so to-do and calendar assignments
     * that are unassigned send the same text.
     */
    public static final String VALUE_ASSIGNEMENT_NOT = "Unassigned";
    public static final String VALUE_ASSIGNEMENT_HELPER = "Assigned - helper";
    public static final String VALUE_ASSIGNEMENT_USER = "Assigned - user";
    public static final String VALUE_PROPERTY_ADHERENCE_SOURCE_SCHEDULE = "Schedule";
    public static final String VALUE_PROPERTY_ADHERENCE_SOURCE_REMINDER_NOTIFICATION = "Reminder notification";

    // Calendar module values
    public static final String VALUE_CALENDAR_DAY           = "Day view";
    public static final String VALUE_CALENDAR_WEEK          = "Week view";
    public static final String VALUE_CALENDAR_MONTH         = "Month view";
    public static final String VALUE_CALENDAR_AGENDA        = "Agenda view";
    public static final String VALUE_CALENDAR_ASSIGNMENT_ASSIGNED_TO_HELPER = "Assigned to helper";
    public static final String VALUE_CALENDAR_ASSIGNMENT_ME                 = "Assigned to me";
    public static final String VALUE_CALENDAR_ASSIGNMENT_NEEDS_VOLUNTEER    = "Needs volunteer";
    public static final String VALUE_CALENDAR_ASSIGNMENT_UNASSIGNED         = "Unassigned";

    // Config state values
    public static final String VALUE_MODULE_STATE           = "Config state";

    // Scored / rated module values
    public static final String VALUE_YES                    = "Yes";
    public static final String VALUE_NO                     = "No";

    // Notification center
    public static final String VALUE_NOTIFICATION_VIEWED_SOURCE_SYSTEM  = "Phone notification";
    /**
     * The two values named for the notification viewed Source key: a phone notification or the
     * in-app notification center.
     */
    public static final String VALUE_NOTIFICATION_VIEWED_SOURCE_APP_DRAWER  = "CZ notification center";

    // To-Do interactions
    public static final String VALUE_COMPLETED_TODO    = "Completed to-do";
    public static final String VALUE_REORDERED_TODO    = "Reordered to-do";
    public static final String VALUE_REASSIGNED_TODO   = "Reassigned to-do";

    // Rating dialogs response
    public static final String VALUE_YOUR_PROFILE           = "Your Profile";
    public static final String VALUE_SETTINGS               = "Settings";
    public static final String VALUE_REFER_US               = "Refer us";
    public static final String VALUE_RATE_APP               = "Rate app";
    public static final String VALUE_NO_THANKS              = "No thanks";

    public static final String VALUE_REMIND_ME_LATER        = "Remind me later";

    // Notifications reminder values
    public static final String PROPERTY_WRONG_REMINDER          = "Wrong reminder";
    public static final String PROPERTY_INVALID_REMINDER_CAUGHT = "Early reminder caught";
    public static final String VALUE_MEDICATION_REMINDER_NO_REMINDER = "No reminder";

    // Sessions properties
    public static final String PROPERTY_NUM_DATE_CHANGED        = "Num date changed";
    public static final String PROPERTY_NUM_TIME_CHANGED        = "Num time changed";
    public static final String PROPERTY_NUM_TIMEZONE_CHANGED    = "Num timezone changed";
    public static final String PROPERTY_TIME_SINCE_MED_REMINDER = "Time since reminder";
    public static final String PROPERTY_SESSION_LENGTH          = "Session length";

    // Apps promotion
    public static final String PROPERTY_REASON                  = "Reason";
    public static final String VALUE_MARKETING_PUSH             = "Marketing push";
    public static final String VALUE_USER                       = "User";

    // Video values
    public static final String VALUE_VIDEO = "Video";

    // Dedicated people properties
    public static class People {
        public static final String PROPERTY_MEDICATION_LIST_VIEWED        = "Medication list viewed";
        public static final String PROPERTY_MEDICATION_DETAIL_VIEWED      = "Med details view";
        public static final String PROPERTY_MEDICATION_SCHEDULE_VIEWED    = "Medication schedule viewed";
        public static final String PROPERTY_SESSION_COUNT                 = "Session count";
        public static final String PROPERTY_NEWS_ITEMS_VIEWED             = "News items viewed";
        public static final String PROPERTY_NEWS_FEED_VIEWED              = "News feed viewed";

        public static final String PROPERTY_PLAY_SERVICES_VERSION         = "Google Play Services version";
        public static final String PROPERTY_SUPPORTED_OPEN_GL_VERSION     = "Supported OpenGL version";
        /**
         * Lowercase "unknown", unlike the capitalized texts around it; compare it exactly.
         */
        public static final String PROPERTY_SUPPORTED_OPEN_GL_VERSION_VALUE_UNKNOWN = "unknown";

        /**
         * The leading dollar sign is part of the key and must be kept.
         */
        public static final String PROPERTY_LAST_NAME = "$last_name";

        public static final String PROPERTY_INSTALLED_ON_SDCARD = "Installed on SD Card";
        public static final String PROPERTY_LAST_USED_APP_AT = "Last used app at";
        public static final String PROPERTY_LAST_OFFER_SEEN_AT = "Last offer seen at";
    }

    /**
     * Keys of an alias record: "alias", "distinct_id", and "$create_alias", which has a leading
     * dollar sign kept as written.
     */
    public static class DistinctAlias {
        public static final String PROPERTY_ALIAS = "alias";
        public static final String PROPERTY_DISTINCT_ID = "distinct_id";
        public static final String PROPERTY_VALUE = "$create_alias";
    }

    // Onboarding screen scan events
    public static final String EVENT_ONBOARDING_SCAN_INTERACTION_PROPERTY_TYPE_VALUE = "Insurance/ID cards";
    /**
     * The page and action values of the ID-card scan onboarding step; "Insurance/ID cards" above
     * is the type value for this group.
     */
    public static final String EVENT_ONBOARDING_SCAN_INTERACTION_PROPERTY_PAGE_VALUE_NO_CARDS_SCANNED = "No cards scanned";
    public static final String EVENT_ONBOARDING_SCAN_INTERACTION_ACTION_VALUE_SCAN_TAPPED = "Scan tapped";
    public static final String EVENT_ONBOARDING_SCAN_INTERACTION_PROPERTY_PAGE_VALUE_INSURANCE = "Insurance";
    public static final String EVENT_ONBOARDING_SCAN_INTERACTION_PROPERTY_PAGE_VALUE_DRIVERS_LICENSE = "Drivers license";
    public static final String EVENT_ONBOARDING_SCAN_INTERACTION_ACTION_VALUE_SCAN_CANCELED = "Scan canceled";
    public static final String EVENT_ONBOARDING_SCAN_INTERACTION_ACTION_VALUE_SCAN_SUCCEEDED = "Scan succeeded";
    public static final String EVENT_ONBOARDING_SCAN_INTERACTION_PROPERTY_PAGE_VALUE_OTHER_CARDS = "Other cards";

    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_PROPERTY_TYPE_VALUE = "Profile";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_PROPERTY_PAGE_VALUE_BELOVED_NAME = "Beloved name";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_PROPERTY_PAGE_VALUE_DATE_OF_BIRTH = "Date of birth";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_PROPERTY_PAGE_VALUE_GENDER = "Gender";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_PROPERTY_PAGE_VALUE_CONDITIONS = "Conditions";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_PROPERTY_PAGE_VALUE_ADDRESS = "Address";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_PROPERTY_PAGE_VALUE_ALLERGIES = "Allergies";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_PROPERTY_PAGE_VALUE_CONGRATS = "Congrats";
    /**
     * The action values are lowercase words, except the date-of-birth value, which is uppercase
     * "DOB"; equals is case-sensitive, so each must match as written.
     */
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_ACTION_VALUE_NAME = "name";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_ACTION_VALUE_ADDRESS = "address";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_ACTION_VALUE_CONDITIONS = "conditions";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_ACTION_VALUE_GENDER = "gender";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_ACTION_VALUE_ALLERGIES = "allergies";
    public static final String EVENT_ONBOARDING_PROFILE_INTERACTION_ACTION_VALUE_DATE_OF_BIRTH = "DOB";

    // Branch.io events
    public interface BranchIo {

        /**
         * The Branch.io names are lowercase and joined by hyphens, unlike the spaced names used
         * elsewhere in this class.
         */
        public static final String MED_ADDED = "med-added";
        public static final String ADHERENCE_OCCURRENCE = "adherence-occurrence";
        public static final String REGISTRATION = "registration";
        public static final String TRACKER_OCCURRENCE = "tracker-occurrence";
        public static final String OFFER_COMPLETED = "offer-completed";
        public static final String OFFER_UNAVAILABLE = "offer-unavailable";
    }

    // Facebook events
    public interface Facebook {

        /**
         * Strings beginning with "fb_mobile_" are Facebook's predefined app event names; the
         * choice of which predefined name reports each app event is made only here, and the fields
         * are implicitly public static final as interface members.
         */
        interface Standard {
            public static final String SESSION = "fb_mobile_spent_credits";
            public static final String REGISTRATION = "fb_mobile_complete_registration";
            public static final String MED_ADDED = "fb_mobile_add_to_wishlist";
            public static final String FIRST_MED_ADDED = "fb_mobile_achievement_unlocked";
            public static final String ADHERENCE_OCCURRENCE = "fb_mobile_content_view";
            public static final String TRACKER_OCCURRENCE = "fb_mobile_search";
        }

        /**
         * Custom Facebook names are free text with spaces; this group has eight constants,
         * including OFFER_COMPLETED and FIRST_TRACKER_OCCURENCE, which the Standard group lacks.
         */
        interface Custom {
            public static final String OFFER_COMPLETED = "Pharmacy lead";
            public static final String SESSION = "Session";
            public static final String REGISTRATION = "Sign Up";
            public static final String MED_ADDED = "Meds";
            public static final String FIRST_MED_ADDED="Med list";
            public static final String ADHERENCE_OCCURRENCE = "Adherence";
            public static final String TRACKER_OCCURRENCE = "Trackers";
            public static final String FIRST_TRACKER_OCCURENCE = "Trackers User";
        }
    }

    /**
     * Each app event is bound to a numbered Elleno enum slot. Swapping slots changes which event
     * the tracker counts in each slot.
     */
    public interface Elleno {

        /**
         * The only registration constant, bound to slot EVENT1.
         */
        interface Registration {
            public static final EllenoTrackingManager.RegistrationEvent REGISTRATION_EVENT =
                    EllenoTrackingManager.RegistrationEvent.EVENT1;
        }

        /**
         * Its five constants use EVENT1 through EVENT5, one slot each, so no two purchase events
         * are counted together; BLOOD_GLUCOSE_TRACKED and TRACKER_OCCURRENCE sit in different
         * slots.
         */
        interface Purchase {
            public static final EllenoTrackingManager.PurchaseEvent MEDICATION_UPLOAD_EVENT =
                    EllenoTrackingManager.PurchaseEvent.EVENT1;
            public static final EllenoTrackingManager.PurchaseEvent ADHERENCE_OCCURRENCE =
                    EllenoTrackingManager.PurchaseEvent.EVENT2;
            public static final EllenoTrackingManager.PurchaseEvent OFFER_COMPLETE_EVENT =
                    EllenoTrackingManager.PurchaseEvent.EVENT3;
            public static final EllenoTrackingManager.PurchaseEvent BLOOD_GLUCOSE_TRACKED =
                    EllenoTrackingManager.PurchaseEvent.EVENT4;
            public static final EllenoTrackingManager.PurchaseEvent TRACKER_OCCURRENCE =
                    EllenoTrackingManager.PurchaseEvent.EVENT5;
        }
    }

    // Tweaks values
    public static class Tweaks {
        public static final String NONE = "none";

        /**
         * Each tweak pairs a NAME with a PROPERTY that is the same text prefixed by "Test: ", so
         * the two are kept in step when one is renamed.
         */
        public static class ServicesPanel {
            public static final String NAME = "Services Panel";
            public static final String PROPERTY = "Test: Services Panel";
            public static final String DEFAULT = "";
        }

        public static class OnboardingFlow {
            public static final String NAME = "Onboarding";
            public static final String PROPERTY = "Test: Onboarding";
            public static final String DEFAULT = "";
        }

        public static class PlaceOrderButton {
            public static final String NAME = "Place Order Button";
            public static final String PROPERTY = "Test: Place Order Button";
            public static final String DEFAULT = "";
        }

        public static class PharmacyFlowType {
            public static final String NAME = "Pharmacy Flow Type";
            public static final String PROPERTY = "Test: Pharmacy Flow Type";
            /**
             * The default equals neither VALUE_WEB nor VALUE_NATIVE, so an equals check against
             * either flow value returns false while the default is in effect.
             */
            public static final String DEFAULT = "bogus";

            public static final String VALUE_WEB = "web";
            public static final String VALUE_NATIVE = "native";
        }
    }

    // Firebase
    public interface Firebase {

        /**
         * Firebase event names are lowercase with underscores; Firebase only takes letters, digits
         * and underscores starting with a letter, so the spaced Facebook custom names could not be
         * reused here. Like the other interface members, these fields are implicitly public static
         * final even without the modifiers.
         */
        interface Custom {
            String OFFER_COMPLETED = "pharmacy_lead";
            String SESSION = "session";
            String REGISTRATION = "sign_up";
            String MED_ADDED = "meds";
            String FIRST_MED_ADDED = "med_list";
            String ADHERENCE_OCCURRENCE = "adherence";
            String TRACKER_OCCURRENCE = "trackers";
        }
    }

    /**
     * The action constants here start with "ACTION_" and are capitalized phrases, like the other
     * values.
     */
    public static final String PROPERTY_COMPLETED_ORDER_SCANS_UPLOADED = "Completed order scans uploaded";
    public static final String ACTION_UPLOAD_SCAN = "Upload Scan";
    public static final String ACTION_ENQUEUE_SCAN = "Enqueue Scan";
    public static final String ACTION_PERFORM_SYNC = "Perform Sync";

    public static final String ACTION_MED_REMINDER = "Med Reminder";
    public static final String ACTION_SAMPLE_REMINDER = "Sample Reminder";

    // Forms
    public static final String FORMS_PROPERTY_ACTION_VALUE_EXPANDED = "Expand";
    /**
     * Form values: expand or collapse for an action, email or phone for a field.
     */
    public static final String FORMS_PROPERTY_ACTION_VALUE_COLLAPSED = "Collapse";
    public static final String FORMS_PROPERTY_FIELD_VALUE_EMAIL = "Email";
    public static final String FORMS_PROPERTY_FIELD_VALUE_PHONE = "Phone";

    // Pharmacy offer interaction
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_MEDICATION_REFILL = "Medication refill";
    /**
     * More page values for offer interaction events, which share the "Page" key used by onboarding
     * events.
     */
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_MARKETING = "Marketing";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_DONE = "Done";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_ID_CARDS = "ID cards";

    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_INSURANCE_CARD="Insurance card";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_DRIVER_LICENSE="Driver's license";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_CREDIT_CARD = "Credit card";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_SORRY_CHARLIE = "Sorry Charlie";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_NO_ORDERABLE_MEDS = "No Orderable Medications";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_ACTION_VALUE_INVALID = "Form invalid";

    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_PREVIOUS_ORDERS_HELP = "Previous Orders Help";
    /**
     * The abandoned offer panel value, followed by its three choices: cancel, call us or continue.
     */
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_ABANDONED_OFFER_PANEL = "Abandoned offer panel";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_ABANDONED_OFFER_PANEL_VALUE_CANCEL_OFFER = "Cancel offer";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_ABANDONED_OFFER_PANEL_VALUE_CALL_US = "Call us";
    public static final String EVENT_OFFER_INTERACTION_PROPERTY_PAGE_VALUE_ABANDONED_OFFER_PANEL_VALUE_CONTINUE = "Continue offer";

    // Re-order pharmacy items
    public static final String PROPERTY_ORDER_REFILL = "Order refill";
}
