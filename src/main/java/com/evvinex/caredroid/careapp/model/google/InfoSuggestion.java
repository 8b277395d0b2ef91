/*
 * Represents one place's details parsed from JSON: id, name, icon, formatted address, type tags,
 * phone, a location map and address components. The same object moves three ways: Gson builds it
 * from a response or stored JSON, the Parcel constructor and writeToParcel carry it between
 * Android components, and the nested Persister and ArrayPersister let ORMLite keep a single place
 * or an array of places as JSON text in a LONG_STRING column. Geometry wraps the location map and
 * supplies the coordinates for getLatLng.
 */
package com.evvinex.caredroid.careapp.model.google;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoSuggestion extends BaseModel implements Parcelable {

    public static final String ID = "place_id";
    public static final String NAME = "name";
    public static final String FORMATTED_ADDRESS = "formatted_address";
    public static final String GEOMETRY = "geometry";
    public static final String LOCATION = "location";
    public static final String ICON = "icon";
    public static final String TYPES = "types";
    public static final String FORMATTED_PHONE_NUMBER = "formatted_phone_number";
    public static final String ADDRESS_COMPONENTS = "address_components";

    public static final Creator<InfoSuggestion> CREATOR = new Creator<InfoSuggestion>() {
        @Override
        public InfoSuggestion createFromParcel(final Parcel source) {
            return new InfoSuggestion(source);
        }

        @Override
        public InfoSuggestion[] newArray(final int size) {
            return new InfoSuggestion[size];
        }
    };

    @SerializedName(ID)
    private String mId;

    @SerializedName(NAME)
    private String mName;

    @SerializedName(ICON)
    private String mIcon;

    @SerializedName(FORMATTED_ADDRESS)
    private String mAddress;

    @SerializedName(TYPES)
    private List<String> mTypes;

    @SerializedName(FORMATTED_PHONE_NUMBER)
    private String mPhone;

    /**
     * Parsed from the geometry object, of which only the location entry is mapped; both parceling
     * and getLatLng need it non-null.
     */
    @SerializedName(GEOMETRY)
    private Geometry mGeometry;

    /**
     * Uses the list subclass so callers get the type-tag lookups directly on the result of
     * getAddressComponents.
     */
    @SerializedName(ADDRESS_COMPONENTS)
    private AddressComponentList mAddressComponents;

    public InfoSuggestion() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, icon, address, types, phone,
     * address again, location map, components. The address string appears twice in the stream, so
     * both reads are needed to keep the later fields aligned.
     */
    public InfoSuggestion(final Parcel source) {
        mId = source.readString();
        mName = source.readString();
        mIcon = source.readString();
        mAddress = source.readString();
        // readStringList fills an existing list, so an empty one has to be created first.
        mTypes = new ArrayList<>();
        source.readStringList(mTypes);
        mPhone = source.readString();
        mAddress = source.readString();
        // The location map is written as a Serializable, so it comes back as an Object and is cast
        // to HashMap before wrapping.
        mGeometry = new Geometry((HashMap<String, Double>)source.readSerializable());
        mAddressComponents = new AddressComponentList();
        // readList appends into the fresh list, loading elements with this class loader.
        source.readList(mAddressComponents, AddressComponentList.class.getClassLoader());
    }

    /**
     * Builds an instance from JSON text with the Gson from GsonFactory; Persister uses this for
     * default values and column reads.
     */
    public static InfoSuggestion deserialize(String json) {
        final Gson gson = GsonFactory.getCacheFactory();
        return gson.fromJson(json, InfoSuggestion.class);
    }

    /**
     * Lists only address, id, name and geometry; icon, types, phone and components are left out.
     */
    @Override
    public String toString() {
        return "InfoSuggestion{" +
                "mAddress='" + mAddress + '\'' +
                ", mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mGeometry='" + mGeometry + '\'' +
                '}';
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(final String address) {
        mAddress = address;
    }

    public List<String> getTypes() {
        return mTypes;
    }

    /**
     * True only when the tag list exists and contains the literal tag doctor; a null list gives
     * false instead of throwing.
     */
    public boolean isDoctor() {
        return mTypes != null && mTypes.contains("doctor");
    }

    public String getPhone() {
        return mPhone;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }

    /**
     * Builds a new LatLng on each call from the geometry's lat and lng entries, so geometry must
     * have been parsed and hold both keys.
     */
    public LatLng getLatLng() {
        return new LatLng(mGeometry.getLatitude(), mGeometry.getLongitude());
    }

    /**
     * Never returns null; when no components were parsed it returns a new empty list that is not
     * stored, so edits to it are lost.
     */
    public AddressComponentList getAddressComponents() {
        if (mAddressComponents == null) {
            return new AddressComponentList();
        }

        return mAddressComponents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mIcon);
        dest.writeString(mAddress);
        dest.writeStringList(mTypes);
        dest.writeString(mPhone);
        dest.writeString(mAddress);
        dest.writeSerializable(mGeometry.mLocation);
        dest.writeList(mAddressComponents);
    }

    /**
     * Wraps the JSON location object as a map keyed by lat and lng; the getters unbox those
     * entries, so a map lacking either key throws NullPointerException.
     */
    public static class Geometry {

        @SerializedName(LOCATION)
        private HashMap<String, Double> mLocation;

        /**
         * Instances come from Gson parsing or from the Parcel constructor, not from outside
         * callers.
         */
        private Geometry(final HashMap<String, Double> location) {
            mLocation = location;
        }

        /**
         * Returns a new two-element array, latitude first, then longitude.
         */
        public double[] getLocation() {
            return new double[]{ getLatitude(), getLongitude() };
        }

        public double getLatitude() {
            return mLocation.get("lat");
        }

        public double getLongitude() {
            return mLocation.get("lng");
        }

        @Override
        public String toString() {
            return "Geometry{" +
                    "mLocation='" + mLocation + "'" +
                    '}';
        }
    }

    /**
     * ORMLite data type storing one InfoSuggestion as JSON in a LONG_STRING column; getSingleton
     * is the hook ORMLite calls to obtain it.
     */
    public static class Persister extends BaseDataType {

        private static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{ InfoSuggestion.class });
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        /**
         * Same conversion as InfoSuggestion.deserialize; resultStringToJava uses this copy while
         * the other read paths call the outer one, so both must stay in step.
         */
        public static InfoSuggestion deserialize(String json) {
            final Gson gson = GsonFactory.getCacheFactory();
            return gson.fromJson(json, InfoSuggestion.class);
        }

        @Override
        public Object parseDefaultString(final FieldType fieldType, final String defaultStr) {
            return InfoSuggestion.deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(final FieldType fieldType, final String resultStr, final int columnPos) {
            return deserialize(resultStr);
        }

        @Override
        public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results, final int columnPos) throws SQLException {
            return InfoSuggestion.deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) {
            // Turns the field value into JSON text for the column, read back by the deserialize
            // paths above.
            return serialize(javaObject);
        }

        private String serialize(final Object object) {
            final Gson gson = GsonFactory.getCacheFactory();
            return gson.toJson(object, InfoSuggestion.class);
        }
    }

    /**
     * Same scheme for InfoSuggestion[] fields: the array is stored as one JSON array string and
     * parsed into a new array on each read.
     */
    public static class ArrayPersister extends BaseDataType {

        private static final ArrayPersister sInstance = new ArrayPersister();

        public ArrayPersister() {
            super(SqlType.LONG_STRING, new Class[]{ InfoSuggestion[].class });
        }

        public static ArrayPersister getSingleton() {
            return sInstance;
        }

        public static InfoSuggestion[] deserialize(String json) {
            final Gson gson = GsonFactory.getCacheFactory();
            return gson.fromJson(json, InfoSuggestion[].class);
        }

        @Override
        public Object parseDefaultString(final FieldType fieldType, final String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(final FieldType fieldType, final String resultStr, final int columnPos) {
            return deserialize(resultStr);
        }

        @Override
        public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results, final int columnPos) throws SQLException {
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) {
            return serialize(javaObject);
        }

        private String serialize(final Object object) {
            final Gson gson = GsonFactory.getCacheFactory();
            return gson.toJson(object, InfoSuggestion[].class);
        }
    }
}
