/*
 * Builds and parses the app's internal module URIs: a base URI carrying the session user's id, an
 * optional path such as people/{personId}/{entity}/{id}[/{entity2}/{id2}], and query parameters
 * for an action, its parameters, view type, orientation and base64-encoded Bundle arguments.
 * Static perform factories start a ModuleUri whose single Uri.Builder is extended by the with
 * methods and then handed through forPerson to PersonUri and EntityUri, which append path segments
 * to that same builder and build the Uri. Static getters and predicates read the same layout back
 * out of a Uri, so writers and readers must agree on segment positions and parameter keys.
 * UriSegmentLoader and UriLoader resolve the person named by the people segment or the userId
 * parameter through fragment loaders, and report when the number of distinct delivered segments
 * reaches the number of loaders.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.utils.Base64Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Instances come from the static perform factories or the package-private constructor; each owns
 * one Uri.Builder that every with call appends to, so calls accumulate rather than replace, and
 * setting the same key twice leaves both values in the URI.
 */
public final class ModuleUri {

    //region Fields
    public static final String ACTION_CIURI = "ci_uri";
    /**
     * Action names written as the action query value by perform and matched by getActions,
     * containsAction, isActionAdd and isActionEdit.
     */
    public static final String ACTION_VIEW = "view";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_EDIT = "edit";
    public static final String ACTION_SHELL = "shell";
    public static final String ACTION_TOOLBAR = "toolbar";
    public static final String ACTION_VOICE = "voice";
    public static final String ACTION_SCAN = "scan";
    public static final String ACTION_VIEWER = "viewer";
    public static final String ACTION_RESOURCE_PICKER = "resource_picker";
    public static final String ACTION_PHOTO_VIEW = "photoView";
    public static final String ACTION_START_ACTIVITY = "startActivity";
    public static final String ACTION_USER_VOICE = "userVoice";
    public static final String ACTION_SIGNOUT = "sign_out";

    /**
     * Query keys shared by the builder methods and the static getters; a key written twice keeps
     * both values, which getParameters returns as a list and getParameter reduces to the first.
     */
    public static final String URI_PARAMETER_ACTION = "action";
    public static final String URI_PARAMETER_ACTION_PARAMETER = "actionParameter";
    public static final String URI_PARAMETER_SESSION_MODULE_SOURCE = "Session module source";
    public static final String URI_PARAMETER_WITH_BUNDLE_ARGUMENTS = "bundle_arguments";
    public static final String URI_PARAMETER_SOURCE = "source";
    public static final String URI_PARAMETER_MODULE_RESULT_URI = "module_result";
    public static final String URI_PARAMETER_KEY_INTENT = "intent";
    public static final String URI_PARAMETER_KEY_ACTIVITY_OPTIONS = "activity_options";
    public static final String URI_PARAMETER_KEY_ORIENTATION = "orientation";
    public static final String URI_PARAMETER_KEY_PERMISSION_FALLBACK_URI = "fallbackUri";
    public static final String URI_PARAMETER_KEY_VIEW_TYPE = "viewType";
    public static final String URI_PARAMETER_USER_ID = "userId";
    public static final String URI_PARAMETER_VIEW_TYPE_MODAL = "modal";
    public static final String URI_PARAMETER_VIEW_TYPE_INLINE = "inline";

    /**
     * First path segment marking a person URI; it is also the segment name for which
     * UriSegmentLoader runs a path-based person lookup.
     */
    public static final String PEOPLE_URI_SEGMENT = "people";

    /**
     * Values sent as actionParameter alongside an action, e.g. edit with finish from
     * performActionEditClose.
     */
    public static final String ACTION_PARAMETER_CANCEL = "cancel";
    public static final String ACTION_PARAMETER_OPEN_CONTEXTUAL = "contextual_open";
    public static final String ACTION_PARAMETER_CLOSE_CONTEXTUAL = "contextual_close";
    public static final String ACTION_PARAMETER_FINISH = "finish";
    public static final String ACTION_PARAMETER_SYNC = "sync";
    public static final String ACTION_PARAMETER_NAVIGATE = "navigate";
    public static final String ACTION_PARAMETER_UNLOAD = "unload";
    public static final String ACTION_PARAMETER_ERROR = "error";
    public static final String ACTION_PARAMETER_CIURI = "ciuri";
    public static final String ACTION_PARAMETER_SHOW_INAPP_NOTIFICATION = "showNotification";
    public static final String ACTION_PARAMETER_DEFAULT = "defaultAction";
    public static final String ACTION_PARAMETER_DELETE_BELOVED = "delete_beloved";

    /**
     * Path text that peopleIdFromString reads as person -1, meaning everyone; a numeric -1 segment
     * gives the same result.
     */
    private static final String EVERYONE_ID_STR = "*";

    private static final String TAG = ModuleUri.class.getSimpleName();
    /**
     * Inner bundle keys under which withParcelableArgument and withSerializableArgument store
     * their single value; the matching getters read from the same keys, so both sides must use
     * these constants.
     */
    private static final String KEY_BUNDLE_PARCELABLE_ARGUMENT = Authorities.generateKey(TAG, ".bundle.parcelable_arguments");
    private static final String KEY_BUNDLE_SERIALIZABLE_ARGUMENT = Authorities.generateKey(TAG, ".bundle.serializable_arguments");

    //endregion Fields

    //region Constructor
    private Uri.Builder mBuilder;

    /**
     * Starts from newBuilder, so every instance already carries the current session user's id as
     * userId before any action is added.
     */
    ModuleUri() {
        mBuilder = newBuilder();
    }
    //endregion Constructor

    //region Getters
    public static long getPersonId(final Uri uri) {
        // Returns 0 when the first path segment is not people; otherwise the second segment is
        // parsed, with * and -1 both giving -1. A missing or non-numeric id such as people/abc
        // throws IllegalArgumentException instead of falling back to 0.
        long personId = 0;
        try {
            if (isPeopleUri(uri)) {
                personId = peopleIdFromString(uri.getPathSegments().get(1));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Given uri must content the person id");
        }
        return personId;
    }

    public static long getEntityId(final Uri uri) {
        // Any failure, including too few segments or a non-numeric id, yields 0, the same value as
        // an absent id; people/5/visits/42 gives 42.
        long entityId = 0;
        try {
            String entityIdStr = getEntityIdString(uri);
            if (!TextUtils.isEmpty(entityIdStr)) {
                entityId = Long.parseLong(entityIdStr);
            }
        } catch (Exception e) {
            // Do nothing
        }
        return entityId;
    }

    /**
     * Path segments :   people/{personId}/{entityName}/{entityId}
     *                   or {entityName}/{entityId}
     */
    public static String getEntityIdString(final Uri uri) {
        // Unlike getEntityId this does not catch: too few path segments throw
        // IndexOutOfBoundsException from the segment list. For people/5/visits/42 the fourth
        // segment, 42, is returned; for visits/42 the second.
        String entityId;
        if (isPeopleUri(uri)) {
            entityId = uri.getPathSegments().get(3);
        } else {
            entityId = uri.getPathSegments().get(1);
        }
        return entityId;
    }

    /**
     * Path segments :   people/{personId}/{entityName}/{entityId}/{entityName2}/{entityId2}
     * @param uri the Uri to retrieve the entity name.
     * @return the name of the entity.
     */
    public static String getEntityName2(final Uri uri) {
        // Index 4 only exists on a people URI with a second entity, e.g.
        // people/5/visits/42/notes/7 gives notes; the index is not shifted for URIs without the
        // people prefix, and any failure returns null.
        String name = null;
        try {
            name = uri.getPathSegments().get(4);
        } catch (Exception e) {
            // Do nothing
        }
        return name;
    }

    public static long getEntityId2(final Uri uri) {
        try {
            // Sixth segment, 7 in people/5/visits/42/notes/7; a missing or non-numeric id gives
            // 0L.
            String entityIdStr = uri.getPathSegments().get(5);
            if (!TextUtils.isEmpty(entityIdStr)) {
                return Long.parseLong(entityIdStr);
            }
        } catch (Exception e) {
            // Do nothing
        }
        return 0L;
    }

    public static String getUserId(final Uri uri) {
        // A missing or empty value throws rather than returning null; UriSegmentLoader calls this
        // for the userId segment, so the exception then surfaces inside onCreateLoader.
        String userId = uri.getQueryParameter(URI_PARAMETER_USER_ID);
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("Given uri must content the user id");
        } else {
            return userId;
        }
    }

    public static boolean getBooleanArgument(final Uri uri, String key) {
        return getBooleanArgument(uri, key, false);
    }

    public static boolean getBooleanArgument(final Uri uri, String key, boolean defaultValue) {
        // Uri.getBooleanQueryParameter reads false or 0 as false, any other present value as true,
        // and an absent key as the default.
        return uri.getBooleanQueryParameter(key, defaultValue);
    }

    public static String getStringArgument(final Uri uri, String key) {
        return uri.getQueryParameter(key);
    }

    public static Bundle getBundleArgument(final Uri uri) {
        return getBundleArgument(uri, URI_PARAMETER_WITH_BUNDLE_ARGUMENTS);
    }

    public static Bundle getBundleArgument(final Uri uri, final String key) {
        // Starts as Bundle.EMPTY, so an absent key or a failed decode returns an empty, non-null
        // bundle; failures are reported through CareDroidBugReport instead of being thrown.
        Bundle resultBundle = Bundle.EMPTY;
        String bundleBytesString = uri.getQueryParameter(key);
        if (!TextUtils.isEmpty(bundleBytesString)) {
            Parcel parcel = Parcel.obtain();
            try {
                // Reverses withBundleArgument: the query text is URI-decoded, base64-decoded into
                // the marshalled bytes and loaded into the parcel.
                byte[] bytes = Base64Utils.decode(Uri.decode(bundleBytesString));
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the read position at the end of the data, so without rewinding
                // to 0 readBundle would find nothing to read.
                parcel.setDataPosition(0);
                resultBundle = parcel.readBundle();
                // Gives the bundle this class's loader so custom Parcelable values inside it can
                // be instantiated when they are read.
                resultBundle.setClassLoader(ModuleUri.class.getClassLoader());
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG, "Failed to deserialize parcelled bundle", e);
            } finally {
                // Recycled in finally so the pooled parcel is returned after both success and
                // failure.
                parcel.recycle();
            }
        }
        return resultBundle;
    }

    public static <T extends Parcelable> T getParcelableArguments(final Uri uri, final String key) {
        // Reads the single value stored by withParcelableArgument under the same outer key; the
        // cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller's assignment, and an absent key gives null because the empty bundle has no entry.
        final Bundle args = getBundleArgument(uri, key);
        return args != null ? (T) args.get(KEY_BUNDLE_PARCELABLE_ARGUMENT) : null;
    }

    public static <T extends Serializable> T getSerializableArgument(final Uri uri, final String key) {
        // Same unwrapping as getParcelableArguments, using the serializable inner key written by
        // withSerializableArgument.
        final Bundle args = getBundleArgument(uri, key);
        return args != null ? (T) args.get(KEY_BUNDLE_SERIALIZABLE_ARGUMENT) : null;
    }

    public static Uri getModuleResultUri(final Uri uri) {
        // withModuleResultUri stores the full URI string, which is parsed back here; absent or
        // empty gives null.
        Uri moduleResult = null;
        String moduleUri = uri.getQueryParameter(URI_PARAMETER_MODULE_RESULT_URI);
        if (!TextUtils.isEmpty(moduleUri)) {
            moduleResult = Uri.parse(moduleUri);
        }
        return moduleResult;
    }

    public static int getOrientation(final Uri uri) {
        // -1 when the uri is null, the parameter is absent or the value is not an integer:
        // orientation=1 gives 1, orientation=x gives -1.
        int orientation = -1;
        if (uri != null) {
            final String orientationStr = uri.getQueryParameter(URI_PARAMETER_KEY_ORIENTATION);
            if (!TextUtils.isEmpty(orientationStr)) {
                try {
                    orientation = Integer.valueOf(orientationStr);
                } catch (Exception e) {
                    // Orientation defaults to -1.
                }
            }
        }
        return orientation;
    }

    public static List<String> getActions(final Uri uri) {
        // Returns every action value in order; Android gives an empty list, not null, when the key
        // is absent.
        return uri.getQueryParameters(URI_PARAMETER_ACTION);
    }

    public static List<String> getActionParameters(final Uri uri) {
        // Values come back still Uri.encode'd, because perform encoded them once before the
        // builder encoded them again: a parameter a b is returned as a%20b.
        return uri.getQueryParameters(URI_PARAMETER_ACTION_PARAMETER);
    }

    public static boolean isParameterExist(final Uri uri, final String parameterName) {
        final List<String> parameters = getParameters(uri, parameterName);
        // True when the key appears at least once, even with an empty value such as key=.
        return parameters != null && !parameters.isEmpty();
    }

    public static boolean isParameterContains(final Uri uri, final String parameterName, final String expectedValue) {
        // Exact, case-sensitive match against any of the key's values, not only the first.
        return isParameterExist(uri, parameterName) && getParameters(uri, parameterName).contains(expectedValue);
    }

    public static List<String> getParameters(final Uri uri, final String parameterName) {
        return uri.getQueryParameters(parameterName);
    }

    public static String getParameter(final Uri uri, final String parameterName) {
        // Returns the first value when the key repeats.
        return uri.getQueryParameter(parameterName);
    }

    public static String getOptionalEntityName(final Uri uri) {
        // Turns the IllegalArgumentException from getEntityName into null for callers that accept
        // URIs without an entity segment.
        String name;
        try {
            name = getEntityName(uri);
        } catch (Exception e) {
            name = null;
        }
        return name;
    }

    /**
     * Path segments :   {entityName}/{entityId}
     *                   or people/{personId}/{entityName}/{entityId}
     * @param uri the Uri to retrieve the entity name.
     * @return the name of the entity.
     */
    public static String getEntityName(Uri uri) {
        // Index 2 on people URIs and 0 otherwise, so people/5/visits/42 and visits/42 both give
        // visits. Too few segments throw IllegalArgumentException naming the URI.
        String name;
        try {
            if (isPeopleUri(uri)) {
                name = uri.getPathSegments().get(2);
            } else {
                name = uri.getPathSegments().get(0);
            }
        } catch (Exception e) {
            String error = String.format("Couldn't get entity_name segment from uri: %s", uri.toString());
            throw new IllegalArgumentException(error);
        }
        return name;
    }
    //endregion Getters

    //region Predicates
    public static boolean isModuleUri(final Uri uri) {
        // Plain string prefix test against the app's base URI, so any path or query after it is
        // accepted; a null uri gives false.
        return uri != null && uri.toString() != null && uri.toString().startsWith(CareDroidAuthorities.caredroidUri.toString());
    }

    public static boolean isPeopleUri(final Uri uri) {
        final List<String> segments = uri.getPathSegments();
        // An empty segment list gives false instead of an index error.
        return !segments.isEmpty() && PEOPLE_URI_SEGMENT.equals(segments.get(0));
    }

    public static boolean isEveryone(final Uri uri) {
        // Everyone is person id -1, written as -1 by forEveryone and also read from *; getPersonId
        // can still throw for a malformed people URI.
        return uri != null && isPeopleUri(uri) && getPersonId(uri) == -1L;
    }

    public static boolean isActionAdd(final Uri uri) {
        return containsAction(uri, ACTION_ADD);
    }

    public static boolean isActionEdit(final Uri uri) {
        return containsAction(uri, ACTION_EDIT);
    }

    public static boolean containsActions(final Uri uri) {
        List<String> actions = getActions(uri);
        return uri != null && actions != null && actions.size() > 0;
    }

    public static boolean containsAction(final Uri uri, final String action) {
        List<String> actions = getActions(uri);
        // Matches one exact value among possibly several action values; a null action gives false.
        return containsActions(uri) && action != null && actions.contains(action);
    }

    /**
     * Indicate if the last view type of this {@link android.net.Uri} is modal.
     * @param uri the Uri to parse.
     * @return <tt>true</tt> if the uri opens a modal view. <tt>false</tt> otherwise.
     */
    public static boolean isModal(final Uri uri) {
        return isViewType(uri, URI_PARAMETER_VIEW_TYPE_MODAL);
    }

    public static boolean isInline(final Uri uri) {
        return isViewType(uri, URI_PARAMETER_VIEW_TYPE_INLINE);
    }

    private static boolean isViewType(final Uri uri, final String expected) {
        final List<String> viewTypes = getParameters(uri, URI_PARAMETER_KEY_VIEW_TYPE);
        // Only the last viewType value counts: viewType=modal followed by viewType=inline is
        // inline, not modal, and a URI with no viewType is neither.
        return !viewTypes.isEmpty() && viewTypes.get(viewTypes.size() - 1).equals(expected);
    }
    //endregion Predicates

    //region Helpers
    private static String peopleIdToString(final long personId) {
        // Maps -1 to * and any other id to its decimal text, the inverse of peopleIdFromString.
        if (personId != -1L) {
            return String.valueOf(personId);
        } else {
            return EVERYONE_ID_STR;
        }
    }

    private static long peopleIdFromString(final String personIdStr) {
        long personId;
        // Anything other than * goes through Long.valueOf, so -1 also parses to everyone and
        // non-numeric text throws NumberFormatException to the caller.
        if (!EVERYONE_ID_STR.equals(personIdStr)) {
            personId = Long.valueOf(personIdStr);
        } else {
            personId = -1L;
        }
        return personId;
    }
    //endregion Helpers

    //region Statics members
    public static ModuleUri perform(final String action, final String... actionParameters) {
        // An empty or null action yields a ModuleUri carrying only userId; the action parameters
        // are dropped as well, since they are only added under a present action.
        final ModuleUri moduleUri = new ModuleUri();
        if (!TextUtils.isEmpty(action)) {
            moduleUri.mBuilder.appendQueryParameter(URI_PARAMETER_ACTION, action);
            // Add action parameters
            if (actionParameters != null) {
                for (final String actionParameter : actionParameters) {
                    // Each value is passed through Uri.encode before appendQueryParameter encodes
                    // it a second time.
                    moduleUri.mBuilder.appendQueryParameter(URI_PARAMETER_ACTION_PARAMETER, Uri.encode(actionParameter));
                }
            }
        }
        return moduleUri;
    }

    public static ModuleUri performResult(final String... actionParameters) {
        // Same parameter encoding as perform but with no action key, so containsActions is false
        // on the result while getActionParameters still lists the values.
        final ModuleUri moduleUri = new ModuleUri();
        // Add action parameters
        if (actionParameters != null) {
            for (final String actionParameter : actionParameters) {
                moduleUri.mBuilder.appendQueryParameter(URI_PARAMETER_ACTION_PARAMETER, Uri.encode(actionParameter));
            }
        }
        return moduleUri;
    }

    public static ModuleUri performActionView(final String... actionParameters) {
        return ModuleUri.perform(ACTION_VIEW, actionParameters);
    }

    public static ModuleUri performActionCiUri(final String... actionParameters) {
        return ModuleUri.perform(ACTION_CIURI, actionParameters);
    }

    public static ModuleUri performActionVoice(final String... actionParameters) {
        return ModuleUri.perform(ACTION_VOICE, actionParameters);
    }

    public static ModuleUri performActionViewer(final String... actionParameters) {
        return ModuleUri.perform(ACTION_VIEWER, actionParameters);
    }

    /**
     * Open an add view.
     * The view will be a modal one.
     * @param actionParameters Arguments to this add view.
     * @return a {@link ModuleUri} AddAction.
     */
    public static ModuleUri performActionAdd(final String... actionParameters) {
        // Both appends go to one builder, giving action=add, the encoded parameters, then
        // viewType=modal; since isViewType reads the last value, a later inline() call overrides
        // it.
        return ModuleUri.perform(ACTION_ADD, actionParameters).modal();
    }

    /**
     * Open an edit view.
     * The view will be a modal one.
     * @param actionParameters Arguments to this edit view.
     * @return a {@link ModuleUri} EditAction.
     */
    public static ModuleUri performActionEdit(final String... actionParameters) {
        return ModuleUri.perform(ACTION_EDIT, actionParameters).modal();

    }

    public static ModuleUri performActionEditClose() {
        // Re-enters the edit action with finish as its parameter; the cancelled and failed
        // variants below differ only in sending cancel or error.
        return performActionEdit(ACTION_PARAMETER_FINISH);
    }

    @Deprecated
    public static ModuleUri performActionEditCloseSend() {
        return performActionEdit(ACTION_PARAMETER_FINISH, ACTION_PARAMETER_SYNC);
    }

    public static ModuleUri performActionEditCloseCancelled() {
        return performActionEdit(ACTION_PARAMETER_CANCEL);
    }

    public static ModuleUri performActionEditCloseFailed() {
        return performActionEdit(ACTION_PARAMETER_ERROR);
    }

    /**
     * Launch an action to open a medication scan activity, asking for the camera permission.
     */
    public static ModuleUri performActionScanMedication() {
        // Adds the scanner's parameters, the camera permission request and a fallback URI value,
        // plus a rationale type passed as an integer and stored as its decimal text.
        return ModuleUri.perform(ACTION_SCAN, ScannerParameters.create(ScannerType.MEDICATION_SCAN).toActionParameters())
                .withCameraPermission()
                .withParameter(URI_PARAMETER_KEY_PERMISSION_FALLBACK_URI, "medications")
                .withParameter("permission_rationale_type", 1);
    }

    public static ModuleUri performActionScanCard() {
        return ModuleUri.perform(ACTION_SCAN, ScannerParameters.create(ScannerType.CARD_SCAN).toActionParameters())
                .withCameraPermission();
    }

    public static ModuleUri performActionScanCreditCard() {
        // Unlike the other two scan factories, no camera permission or request code parameters are
        // added here.
        return ModuleUri.perform(ACTION_SCAN, ScannerParameters.create(ScannerType.CREDIT_CARD_SCAN).toActionParameters());
    }

    private ModuleUri withCameraPermission() {
        // The request code is the capture activity's constant stored as text, next to the Android
        // camera permission name.
        return withParameter("request_code", String.valueOf(CaptureActivity.CAPTURE_REQUEST_ID))
                .withParameter("request_permission", "android.permission.CAMERA");
    }

    public static ModuleUri performActionPicker(final ResourcePicker.Builder parameters) {
        return ModuleUri.perform(ACTION_RESOURCE_PICKER, parameters.toActionParameter());
    }

    public static ModuleUri performActionPhotoView(final String photoUrl, boolean isToolbarTransparent) {
        // The share button defaults to hidden.
        return performActionPhotoView(photoUrl, isToolbarTransparent, false);
    }

    public static ModuleUri performActionPhotoView(final String photoUrl, boolean isToolbarTransparent, boolean showShareButton) {
        final PhotoViewActivity.Parameters parameters = PhotoViewActivity.Parameters.create(photoUrl)
                .setShareButton(showShareButton)
                .setToolbarTransparent(isToolbarTransparent);
        return ModuleUri.perform(ACTION_PHOTO_VIEW, parameters.toActionParameters());
    }

    public static ModuleUri performActionStartActivity(final Intent intent) {
        // The Intent is parcelled into a base64 bundle under the intent key;
        // getParcelableArguments with URI_PARAMETER_KEY_INTENT reads it back.
        return ModuleUri.perform(ACTION_START_ACTIVITY).withParcelableArgument(intent, URI_PARAMETER_KEY_INTENT);
    }

    public static ModuleUri performActionUserVoice() {
        return ModuleUri.perform(ACTION_USER_VOICE);
    }

    public static Uri.Builder newBuilder() {
        // Every URI starts from the app's base URI; the session's person id is captured when the
        // builder is created, so a ModuleUri made before a session change keeps the old id.
        final Uri.Builder builder = CareDroidAuthorities.caredroidUri.buildUpon();
        final String personId = SessionController.getInstance().getPersonId();
        builder.appendQueryParameter(URI_PARAMETER_USER_ID, personId);
        return builder;
    }
    //endregion Static members

    //region Builder
    public final ModuleUri withModuleResultUri(final Uri uri) {
        // A null result URI adds nothing; otherwise its full string is stored for
        // getModuleResultUri.
        if (uri != null) {
            mBuilder.appendQueryParameter(URI_PARAMETER_MODULE_RESULT_URI, uri.toString());
        }
        return this;
    }

    /**
     * Set the target orientation of the view.
     * @param orientation the orientation to request.
     * @return this module uri.
     */
    public final ModuleUri withOrientation(final int orientation) {
        // Appended, not replaced: after two calls both values remain and getOrientation reads the
        // first.
        mBuilder.appendQueryParameter(URI_PARAMETER_KEY_ORIENTATION, Integer.toString(orientation));
        return this;
    }

    public final ModuleUri withParameter(final String key, final String value) {
        // Repeated keys keep all values, with getParameter returning the first and getParameters
        // all of them.
        mBuilder.appendQueryParameter(key, value);
        return this;
    }

    public final ModuleUri withParameter(final String key, final int intParameter) {
        return withParameter(key, String.valueOf(intParameter));
    }

    /**
     * Add a string argument to this module uri.
     * The given value will be given as a query parameter under the given key.
     */
    public final ModuleUri withStringArgument(final String value, final String key) {
        // Takes the value before the key, the reverse of withParameter.
        mBuilder.appendQueryParameter(key, value);
        return this;
    }

    /**
     * Add a boolean argument to this module uri.
     * The given value will be given as a query parameter under the given key.
     */
    public final ModuleUri withBooleanArgument(final boolean value, final String key) {
        // Stored as the text true or false, which getBooleanArgument reads back.
        mBuilder.appendQueryParameter(key, String.valueOf(value));
        return this;
    }

    /**
     * Add a parcelable argument to this module uri.
     * The given parcelable will be serialized in an android <tt>{@link Bundle}</tt>.
     * The bundle is finally encoded with base 64 to be added as a query parameter value.
     * The bundle will be located under the given key.
     * @param parcelable The parcelable argument to add to this {@link ModuleUri}.
     * @param key The query parameter key.
     * @return this module uri.
     */
    public final ModuleUri withParcelableArgument(final Parcelable parcelable, final String key) {
        final Bundle bundle = new Bundle();
        // Wrapped under a fixed inner key so the bundle holds exactly one value;
        // getParcelableArguments with the same outer key unwraps it.
        bundle.putParcelable(KEY_BUNDLE_PARCELABLE_ARGUMENT, parcelable);
        return withBundleArgument(bundle, key);
    }

    /**
     * Add a <tt>{@link Serializable}</tt> argument to this module uri.
     * The given serializable will be serialized in an android <tt>{@link android.os.Bundle}</tt>.
     * The bundle is finally encoded with base 64 to be added as a query parameter value.
     * The bundle will be located under the given key.
     * @param serializable The serializable argument to add to this {@link ModuleUri}.
     * @param key The query parameter key.
     * @return this module uri.
     */
    public final ModuleUri withSerializableArgument(final Serializable serializable, final String key) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BUNDLE_SERIALIZABLE_ARGUMENT, serializable);
        return withBundleArgument(bundle, key);
    }

    public final ModuleUri withBundleArgument(final Bundle bundle) {
        // Uses the default bundle_arguments key, matching the one-argument getBundleArgument.
        return withBundleArgument(bundle, URI_PARAMETER_WITH_BUNDLE_ARGUMENTS);
    }

    public final ModuleUri withBundleArgument(final Bundle bundle, final String key) {
        // Writes the bundle into a pooled parcel, flattens it to bytes and base64-encodes them;
        // the builder then percent-encodes that text, and getBundleArgument undoes each step in
        // reverse order.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] bytes = parcel.marshall();
        String encodedBytesString = Base64Utils.encode(bytes);
        // marshall has already copied the bytes out, so the parcel can go back to the pool before
        // the value is appended.
        parcel.recycle();
        mBuilder.appendQueryParameter(key, encodedBytesString);
        return this;
    }

    /**
     * Indicate that this {@link ModuleUri} will be launched as a modal view.
     * @return an updated instance of the {@link ModuleUri} Uri reference, now flagged as a modal uri.
     */
    public final ModuleUri modal() {
        return withParameter(URI_PARAMETER_KEY_VIEW_TYPE, URI_PARAMETER_VIEW_TYPE_MODAL);
    }

    /**
     * Indicate that this {@link ModuleUri} will be launched inline with anything other.
     * @return an updated instance of the {@link ModuleUri} Uri reference, now flagged as an inline uri.
     */
    public final ModuleUri inline() {
        return withParameter(URI_PARAMETER_KEY_VIEW_TYPE, URI_PARAMETER_VIEW_TYPE_INLINE);
    }

    public final PersonUri forPerson(final long personId) {
        // A person id of 0 adds no people segment, matching getPersonId's 0 for non-people URIs.
        // The returned PersonUri shares this builder, so later appends through either object land
        // in the same URI.
        if (personId != 0) {
            mBuilder.appendPath(PEOPLE_URI_SEGMENT);
            mBuilder.appendPath(String.valueOf(personId));
        }
        return new PersonUri(mBuilder);
    }

    public final PersonUri forPerson(final Uri uri) {
        // Copies the person from another URI; getPersonId throws IllegalArgumentException for a
        // malformed people path and gives 0, hence no segment, for a non-people one.
        final long personId = getPersonId(uri);
        if (personId != 0) {
            mBuilder.appendPath(PEOPLE_URI_SEGMENT);
            mBuilder.appendPath(String.valueOf(personId));
        }
        return new PersonUri(mBuilder);
    }

    public final PersonUri forEveryone() {
        // Writes -1 as the person segment, which isEveryone recognises because peopleIdFromString
        // parses it to -1.
        return forPerson(-1L);
    }
    //endregion Builder

    //region Parameters
    public static abstract class Parameters<T> {
    }
    //endregion Parameters

    //region Uri builder partial implementation
    public static class PersonUri {

        /**
         * The builder shared with the ModuleUri that created this object, or a fresh one from
         * newBuilder; EntityUri appends its ids through getBuilder.
         */
        private final Uri.Builder mBuilder;

        PersonUri() {
            this(null);
        }

        PersonUri(final Uri.Builder uriBuilder) {
            // A null builder falls back to newBuilder, so a standalone PersonUri still carries
            // userId but no action.
            mBuilder = uriBuilder == null ? newBuilder() : uriBuilder;
        }

        public EntityUri on(final String entityName) {
            // Empty names are skipped without error, so a following withId would place its id
            // straight after the person segment, where getEntityName would then read it as the
            // name.
            if (!TextUtils.isEmpty(entityName)) {
                mBuilder.appendPath(entityName);
            }
            return new EntityUri(this);
        }

        public EntityUri on(final Uri uri) {
            // Reuses the entity name of another URI and throws IllegalArgumentException when that
            // URI has none.
            return on(getEntityName(uri));
        }

        public EntityUri from(final String entityName) {
            // Appends exactly as on does.
            if (!TextUtils.isEmpty(entityName)) {
                mBuilder.appendPath(entityName);
            }
            return new EntityUri(this);
        }

        public Uri build() {
            // Uri.Builder.build returns an immutable Uri, so appends made after this call do not
            // change the returned value.
            return mBuilder.build();
        }

        public Uri.Builder getBuilder() {
            return mBuilder;
        }

    }

    public static class EntityUri {

        /**
         * withId returns this PersonUri so a second entity can be chained:
         * forPerson(5).on(visits).withId(42).on(notes).withId(7).build() gives
         * people/5/visits/42/notes/7, the layout getEntityName2 and getEntityId2 read.
         */
        private final PersonUri mPersonUri;

        EntityUri(final PersonUri uri) {
            mPersonUri = uri;
        }

        public PersonUri withId(final long entityId) {
            // An id of 0 adds nothing, the same value getEntityId returns when no id is present.
            if (entityId != 0) {
                mPersonUri.getBuilder().appendPath(String.valueOf(entityId));
            }
            return mPersonUri;
        }

        public PersonUri withId(final String entityId) {
            if (!TextUtils.isEmpty(entityId)) {
                mPersonUri.getBuilder().appendPath(entityId);
            }
            return mPersonUri;
        }

        public PersonUri withId(final Uri entityUri) {
            // If the other URI cannot be parsed its id is 0, so no segment is added rather than an
            // exception being thrown.
            final long entityId = getEntityId(entityUri);
            if (entityId != 0) {
                mPersonUri.getBuilder().appendPath(String.valueOf(entityId));
            }
            return mPersonUri;
        }

        public Uri build() {
            return mPersonUri.build();
        }

    }
    //endregion Uri builder partial implementation

    //region Uri loading
    /**
     * Loads the person behind the "people" or "userId" segment of a module uri.
     */
    public static final class UriSegmentLoader implements LoaderManager.LoaderCallbacks<LoaderResult> {

        /**
         * mSegment selects the lookup: people resolves the numeric person from the path, userId
         * the id from the query, and any other value creates no loader.
         */
        private final Uri mUri;
        private final Fragment mFragment;
        private final String mSegment;
        private final Callback mCallback;
        private final int mLoaderId;

        public UriSegmentLoader(final Fragment fragment, final Uri uri, final String segment, final Callback callback) {
            mUri = uri;
            mFragment = fragment;
            mSegment = segment;
            mCallback = callback;
            // The id is derived from a random UUID rather than from the URI or segment;
            // getLoaderId exposes it to UriLoader, which uses it for init, restart and destroy.
            mLoaderId = Authorities.generateLoaderId(TAG, UUID.randomUUID().toString());
        }

        public final int getLoaderId() {
            return mLoaderId;
        }

        @Override
        public final Loader<LoaderResult> onCreateLoader(final int id, final Bundle args) {
            // Returns null when the fragment is null or the segment is neither people nor userId;
            // getPersonId and getUserId can throw IllegalArgumentException here for a URI lacking
            // the id.
            Loader loader = null;
            if (mFragment != null) {
                if (TextUtils.equals(mSegment, PEOPLE_URI_SEGMENT)) {
                    final long personId = getPersonId(mUri);
                    loader = PersonAdapter.loadPersonContactExtInfos(mFragment.getActivity(), personId);
                } else if (TextUtils.equals(mSegment, URI_PARAMETER_USER_ID)) {
                    final String userId = getUserId(mUri);
                    loader = PersonAdapter.loadPersonContactExtInfos(mFragment.getActivity(), userId);
                }
            }
            return loader;
        }

        @Override
        public final void onLoadFinished(final Loader<LoaderResult> loader, final LoaderResult data) {
            if (mFragment != null) {
                // Only person lookups are reported, with the first cursor row restored as the
                // model. A null person is passed on only to a UriLoader, which counts every
                // delivery towards completion; other callbacks see only persons that were found.
                if (TextUtils.equals(mSegment, PEOPLE_URI_SEGMENT) || TextUtils.equals(mSegment, URI_PARAMETER_USER_ID)) {
                    final Person person = getPersonInfo(data);
                    if (mCallback != null && (person != null || mCallback instanceof UriLoader)) {
                        mCallback.onSegmentLoaded(mSegment, person);
                    }
                }
            }
        }

        @Override
        public final void onLoaderReset(final Loader<LoaderResult> loader) {
            // Do nothing
        }

        private Person getPersonInfo(final LoaderResult data) {
            Person person = null;
            // The loader result is cast to a Cursor; a null or empty cursor gives null.
            final Cursor cursor = (Cursor) data.data;
            if (cursor != null && cursor.moveToFirst()) {
                person = PersonAdapter.restoreExt(cursor);
            }
            return person;
        }

        //region Interface definition for a callback to be invoked when a segment of the uri has been resolved.
        public interface Callback {

            /**
             * Called when uri segment has been resolved.
             * @param segment The uri segment resolved.
             * @param model The model resolved.
             */
            void onSegmentLoaded(final String segment, final BaseModel model);

        }
        //endregion Callback
    }

    public static final class UriLoader implements UriSegmentLoader.Callback {

        /**
         * One loader per requested segment, created only when a fragment is given; the list's size
         * is the count onSegmentLoaded compares against.
         */
        private final List<UriSegmentLoader> mSegmentLoaders = new ArrayList<ModuleUri.UriSegmentLoader>(2);

        private final Fragment mFragment;
        private final Callback mCallback;

        /**
         * When false, start, restart and destroy do nothing, so the segment loaders are built but
         * never run.
         */
        private final boolean mLoad;

        /**
         * Segments delivered since the last start, restart or destroy; being a set, a repeated
         * delivery of one segment counts once.
         */
        private final Set<String> mLoadedSegments = new HashSet<String>();

        public UriLoader(final Fragment fragment, final Uri uri, final Callback callback, final boolean load, final String... segments) {
            mFragment = fragment;
            mCallback = callback;
            mLoad = load;
            // Initialize loaders
            if (segments != null && segments.length > 0) {
                for (final String segment : segments) {
                    if (mFragment != null) {
                        mSegmentLoaders.add(new UriSegmentLoader(mFragment, uri, segment, this));
                    }
                }
            }
        }

        //region UriSegmentLoader.Callback interface method
        @Override
        public final void onSegmentLoaded(final String segment, final BaseModel model) {
            // add returns false for a segment already recorded since the last clear.
            final boolean firstLoad = mLoadedSegments.add(segment);
            // Null models reach here because this is a UriLoader; they count towards completion
            // but are not forwarded.
            if (mCallback != null && model != null) {
                mCallback.onSegmentLoaded(segment, model);
            }
            // Only the load completing the set counts; a later redelivery does not load again.
            if (firstLoad && mLoadedSegments.size() == mSegmentLoaders.size()) {
                if (mCallback != null) {
                    mCallback.onSegmentsLoaded();
                }
            }
        }
        //endregion UriSegmentLoader.Callback interface method

        public final void start() {
            if (mLoad) {
                // Clearing first lets a new round of deliveries reach the completion check again.
                mLoadedSegments.clear();
                for (final UriSegmentLoader loader : mSegmentLoaders) {
                    if (mFragment != null) {
                        // initLoader reuses an existing loader with the same id and redelivers its
                        // last result if it has one, otherwise it creates one through the segment
                        // loader's onCreateLoader.
                        mFragment.getLoaderManager().initLoader(loader.getLoaderId(), null, loader);
                    }
                }
            }
        }

        public final void restart() {
            if (mLoad) {
                // Expects start to have run so each id already has a loader; only loaders not
                // reset are restarted, discarding their old data and loading again.
                mLoadedSegments.clear();
                for (final UriSegmentLoader loader : mSegmentLoaders) {
                    if (mFragment != null  && !mFragment.getLoaderManager().getLoader(loader.getLoaderId()).isReset()) {
                        mFragment.getLoaderManager().restartLoader(loader.getLoaderId(), null, loader);
                    }
                }
            }
        }

        public final void destroy() {
            if (mLoad) {
                // Removes each loader by id; a later start creates them again.
                mLoadedSegments.clear();
                for (final UriSegmentLoader loader : mSegmentLoaders) {
                    if (mFragment != null) {
                        mFragment.getLoaderManager().destroyLoader(loader.getLoaderId());
                    }
                }
            }
        }

        public interface Callback {

            /**
             * Called when uri segment has been resolved.
             * @param segment The uri segment resolved.
             * @param model The model resolved.
             */
            void onSegmentLoaded(final String segment, final BaseModel model);

            /**
             * Called when all loaders have been resolved.
             */
            void onSegmentsLoaded();

        }

    }
    //endregion Uri loading
}
