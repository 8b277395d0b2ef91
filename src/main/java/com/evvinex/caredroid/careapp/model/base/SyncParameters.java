package com.evvinex.caredroid.careapp.model.base;

import android.util.Log;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class SyncParameters {

    // -- STATIC FACTORY METHODS BEGIN

    public static SyncParameters create() {
        // Same defaults as the public constructors: no strategy, person id 0, content types [-1],
        // no arguments.
        return new SyncParameters(Strategy.NONE);
    }

    public static SyncParameters create(Strategy strategy) {
        return new SyncParameters(strategy);
    }

    public static SyncParameters deserialize(String json) {
        Gson gson = GsonFactory.getCacheFactory();
        // Fields missing from the JSON can stay null, so getContentTypes repairs a null list while
        // the arguments map has no such fallback.
        return gson.fromJson(json, SyncParameters.class);
    }

    // -- STATIC FACTORY METHODS END

    // -- GETTERS & SETTERS BEGIN

    /**
     * Retrieves the synchronization {@link Strategy}
     *
     * @return a {@code public} {@link Strategy} item
     */
    public final Strategy getStrategy() {
        return mStrategy;
    }

    /**
     * Sets the synchronization {@link Strategy} to use
     *
     * @param strategy A valid {@link Strategy} item
     */
    public final void setStrategy(Strategy strategy) {
        mStrategy = strategy;
    }

    /**
     * Gets the person id used for a synchronization procedure. This method will return 0 while none is set.
     *
     * @return the person id to use for a targeted sync.
     */
    public final long getPersonId() {
        return mPersonId;
    }

    /**
     * Sets the person id used for a synchronization procedure.
     *
     * @param personId the person id to use for a targeted sync.
     */
    public final void setPersonId(long personId) {
        mPersonId = personId;
    }

    /**
     * Retrieves the {@link ArrayList} of content types associated with the current {@link SyncParameters}
     * object. This method returns a list holding only -1 while no content types have been set yet.
     *
     * @return currently set type of contents, falling back to a list holding only -1
     */
    public final ArrayList<Integer> getContentTypes() {
        // -1 stands for "no specific content type"; the list is never returned empty or null here.
        if (mContentTypes == null) {
            mContentTypes = new ArrayList<>();
            mContentTypes.add(-1);
        }
        return mContentTypes;
    }

    /**
     * Sets the type of content to use within the synchronization procedure. Null or empty input falls back to
     * a list holding only -1.
     *
     * @param types A list of int defining the content data member to be synced.
     */
    public final void setContentTypes(Integer... types) {
        if (types != null && types.length > 0) {
            // Copied into a new list so later changes do not write through to the varargs array.
            mContentTypes = new ArrayList<Integer>(Arrays.asList(types));
        } else {
            mContentTypes = new ArrayList<>();
            mContentTypes.add(-1);
        }
    }

    /**
     * Sets the type of content to use within the synchronization procedure. Null or empty input falls back to
     * a list holding only -1.
     *
     * @param types A list of int defining the content data member to be synced.
     */
    public final void setContentTypes(ArrayList<Integer> types) {
        if (types != null && types.size() > 0) {
            // The given list is kept as is, not copied, so later changes by the caller show up
            // here.
            mContentTypes = types;
        } else {
            mContentTypes = new ArrayList<>();
            mContentTypes.add(-1);
        }
    }

    // -- GETTERS & SETTERS END

    // -- BaseModel extends BEGIN

    public final String serialize() {
        Gson gson = GsonFactory.getCacheFactory();
        return gson.toJson(this, SyncParameters.class);
    }

    @Override
    public final String toString() {
        return "SyncParameters{" +
            "mStrategy=" + mStrategy +
            ", mPersonId=" + mPersonId +
            ", mContentTypes=" + mContentTypes +
            ", mArguments=" + mArguments +
            '}';
    }


    @Override
    public final boolean equals(Object o) {
        // -- Self test
        if (this == o) {
            return true;
        }
        // -- Standard checks
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SyncParameters that = (SyncParameters) o;
        // -- Actual deep comparison
        return mPersonId == that.mPersonId
            && mStrategy == that.mStrategy
            && mContentTypes.equals(that.mContentTypes)
            && mArguments.equals(that.mArguments);
    }

    // -- BaseModel extends END

    // -- CLASS PUBLIC INNER STATIC ENUM BEGIN

    /**
     * Defines the type of synchronization that will be used
     */
    public static enum Strategy {
        NONE,
        FULL_BY_SYSTEM,
        FULL_BY_USER,
        FULL_BY_USER_PREFETCH,
        FULL_FOR_CONTENT,
        FULL_FOR_PERSON,
        PARTIAL_FOR_PERSON,
        FULL_FOR_PERSON_IF_NEEDED;

        public final boolean isFull() {
            // FULL_FOR_PERSON and FULL_FOR_PERSON_IF_NEEDED do not count as full: they target one
            // person.
            return this == FULL_BY_USER || this == FULL_BY_USER_PREFETCH || this == FULL_BY_SYSTEM
                || this == FULL_FOR_CONTENT;
        }

    }

    // -- CLASS PUBLIC INNER STATIC ENUM END

    // -- CLASS PUBLIC INNER STATIC CLASS BEGIN

    /**
     * One argument for the {@link #setArguments(Argument)} setter: the arguments of a content type.
     */
    public static class Argument {
        private final int contentType;
        private final String args;

        public Argument(int contentType, String args) {
            this.contentType = contentType;
            this.args = args;
        }
    }

    // -- CLASS PUBLIC INNER STATIC CLASS END


    // -- CONSTRUCTOR BEGIN

    public SyncParameters() {
        this(Strategy.NONE);
    }

    public SyncParameters(Strategy strategy) {
        this.mStrategy = strategy;

        this.mPersonId = 0;

        this.mContentTypes = new ArrayList<>();
        this.mContentTypes.add(-1);

        this.mArguments = new HashMap<>();
    }

    public SyncParameters(SyncParameters copy) {
        this.mStrategy = copy.mStrategy;
        this.mPersonId = copy.mPersonId;
        // Copies the list and map so changes to the copy do not affect the source; the Integer and
        // String elements themselves are shared.
        this.mContentTypes = new ArrayList<>(copy.mContentTypes);
        this.mArguments = new HashMap<>(copy.mArguments);
    }

    // -- CONSTRUCTOR END

    // -- CLASS FIELDS BEGIN

    /**
     * @see #setStrategy(Strategy)
     */
    @SerializedName(STRATEGY)
    private Strategy mStrategy;

    /**
     * @see #setPersonId(long)
     */
    @SerializedName(PERSON_ID)
    private long mPersonId;

    /**
     * @see #setContentTypes(Integer...)
     */
    @SerializedName(CONTENT_TYPE)
    private ArrayList<Integer> mContentTypes;

    /**
     * @see #setArguments(Argument)
     */
    @SerializedName(CONNECTOR_ARGUMENTS)
    private HashMap<Integer, String> mArguments;

    // -- CLASS FIELDS END

    // -- CLASS CONSTANTS BEGIN

    // All serialisation/de-serialisation keys
    public static final String STRATEGY = "strategy";
    public static final String PERSON_ID = "person_id";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONNECTOR_ARGUMENTS = "connector_arguments";

    @Deprecated
    public static final String ARGUMENTS = "arguments";

    // Null parameters, for methods which need to pass no parameters to their internals
    public static final SyncParameters NO_PARAMS = null;

    // -- CLASS CONSTANTS END

    // -- SETTERS BEGIN

    public final boolean hasArguments() {
        // Throws if mArguments is null, as after deserializing JSON that lacks the
        // connector_arguments key.
        return !mArguments.isEmpty();
    }

    public final String getArguments(int contentType) {
        // Returns null when no arguments are set for that content type.
        return mArguments.get(contentType);
    }

    /**
     * Sets the {@link Argument args} for the content type of the given {@link Argument}
     *
     * @param contentArgument the {@link Argument} to add to the current list or to replace if any previously set
     */
    public final void setArguments(Argument contentArgument) {
        // A null argument is ignored and leaves the map unchanged.
        if (contentArgument != null) {
            setArguments(contentArgument.contentType, contentArgument.args);
        }
    }

    /**
     * Sets the arguments for the given content type, replacing any previously set
     *
     * @param contentType      the content type the arguments apply to
     * @param contentArguments the arguments
     */
    public final void setArguments(int contentType, String contentArguments) {
        // One entry per content type: put replaces any earlier value and returns it, which is only
        // logged.
        String removedArguments = mArguments.put(contentType, contentArguments);
        if (removedArguments != null && Log.isLoggable("CZSync", Log.WARN)) {
            Log.w("CZSync", "Replacing args \'" + removedArguments + "\' for content type " + contentType);
        }

    }

    // -- SETTERS END

}
