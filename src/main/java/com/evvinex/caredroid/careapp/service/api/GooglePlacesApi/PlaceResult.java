/*
 * Holds one place's details and moves them between three forms. fromPlace copies a Play Services
 * Place into it. The Parcel constructor and writeToParcel carry it across Android parcels. The
 * nested Persister and ArrayPersister store one record or an array as Gson JSON text in an ORMLite
 * LONG_STRING column. The parcel code and the JSON code are separate paths, so a new field must be
 * added to both to survive either trip.
 */
package com.evvinex.caredroid.careapp.service.api.GooglePlacesApi;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PlaceResult implements Parcelable {
    /**
     * Android finds this field by name when unparcelling; PlaceResultCreator builds each object
     * through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PlaceResult> CREATOR = new PlaceResultCreator();

    /**
     * The persisters write and read JSON under these keys, so renaming a key stops existing stored
     * rows from mapping back onto the field.
     */
    @SerializedName(value = "address")
    public String address;
    @SerializedName(value = "placeid")
    public String placeId;
    @SerializedName(value = "latlng")
    public LatLng latLng;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "phone_number")
    public String phoneNumber;
    /**
     * Holds integer type codes; PlaceResultList.fromSuggestions fills it from a fixed
     * string-to-code table.
     */
    @SerializedName(value = "place_types")
    public List<Integer> placeTypes;
    @SerializedName(value = "price_level")
    private int priceLevel;
    @SerializedName(value = "rating")
    private float rating;
    @SerializedName(value = "uri")
    private Uri uri;
    @SerializedName(value = "viewport")
    public LatLngBounds viewport;
    /**
     * PlaceResultList.fromSuggestions sets this true; fromPlace leaves it false.
     */
    @SerializedName(value = "converted")
    public boolean converted;

    public PlaceResult() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with viewport, uri, then
     * the flag byte; changing the order on one side only shifts every later value.
     */
    protected PlaceResult(Parcel in) {
        address = in.readString();
        placeId = in.readString();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        name = in.readString();
        phoneNumber = in.readString();
        // readList appends into the list it is given, so an empty list has to exist first.
        placeTypes = new ArrayList<>();
        in.readList(placeTypes, ArrayList.class.getClassLoader());
        priceLevel = in.readInt();
        rating = in.readFloat();
        viewport = in.readParcelable(LatLngBounds.class.getClassLoader());
        uri = in.readParcelable(Uri.class.getClassLoader());
        // Nonzero means true, matching the 1 or 0 byte that writeToParcel writes.
        converted = in.readByte() != 0;
    }

    /**
     * Copies each Place field directly. getAddress() and getPhoneNumber() must be non-null because
     * both are turned into Strings with toString(). The name is cast from CharSequence to String.
     * converted keeps its default of false.
     */
    public static PlaceResult fromPlace(Place place) {
        final PlaceResult result = new PlaceResult();
        result.placeId = place.getId();
        result.address = place.getAddress().toString();
        result.name = (String) place.getName();
        result.placeTypes = place.getPlaceTypes();
        result.latLng = place.getLatLng();
        place.getLocale();
        result.phoneNumber = place.getPhoneNumber().toString();
        result.priceLevel = place.getPriceLevel();
        result.rating = place.getRating();
        result.viewport = place.getViewport();
        result.uri = place.getWebsiteUri();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(placeId);
        dest.writeParcelable(latLng, flags);
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeList(placeTypes);
        dest.writeInt(priceLevel);
        dest.writeFloat(rating);
        dest.writeParcelable(viewport, flags);
        dest.writeParcelable(uri, flags);
        dest.writeByte((byte) (converted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * ORMLite data type for one PlaceResult per column. javaToSqlArg writes the object as JSON
     * with GsonFactory's serializer. Values read from results, result strings and column defaults
     * are all parsed back through deserialize.
     */
    public static class Persister extends BaseDataType {
        /**
         * One shared instance, handed out by getInstance.
         */
        private static final Persister instance = new Persister();

        public Persister() {
            // Stores the value as long text and registers PlaceResult as the Java class this type
            // handles.
            super(SqlType.LONG_STRING, new Class[]{PlaceResult.class});
        }

        public static Persister getInstance() {
            return instance;
        }

        private static PlaceResult deserialize(String input) {
            return GsonFactory.getModelsFactoryDeserializer().fromJson(input, PlaceResult.class);
        }

        @Override // com.j256.ormlite.field.types.BaseDataType
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            return serialize(javaObject);
        }

        private static String serialize(Object javaObject) {
            return GsonFactory.getModelsFactorySerializer().toJson(javaObject, PlaceResult.class);
        }

        @Override // com.j256.ormlite.field.types.BaseDataType
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override // com.j256.ormlite.field.types.BaseDataType
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            return deserialize(results.getString(columnPos));
        }

        /**
         * Deserializes the incoming string with PlaceResult as the declared type.
         */
        @Override // com.j256.ormlite.field.types.BaseDataType
        public Object resultStringToJava(FieldType fieldType, String sqlArg, int columnPos) {
            return deserialize(sqlArg);
        }
    }

    /**
     * Same as Persister, but for PlaceResult[]: the whole array is stored as one JSON text value
     * in a single column.
     */
    public static class ArrayPersister extends BaseDataType {
        private static final ArrayPersister instance = new ArrayPersister();

        public ArrayPersister() {
            super(SqlType.LONG_STRING, new Class[]{PlaceResult[].class});
        }

        public static ArrayPersister getInstance() {
            return instance;
        }

        private static PlaceResult[] deserializeArray(String fieldStr) {
            return GsonFactory.getModelsFactoryDeserializer().fromJson(fieldStr, PlaceResult[].class);
        }

        @Override // com.j256.ormlite.field.types.BaseDataType
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            return deserializeArray(defaultStr);
        }

        @Override // com.j256.ormlite.field.types.BaseDataType
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            return deserializeArray(results.getString(columnPos));
        }

        @Override // com.j256.ormlite.field.types.BaseDataType
        public Object resultStringToJava(FieldType fieldType, String sqlArg, int columnPos) {
            return deserializeArray(sqlArg);
        }

        @Override // com.j256.ormlite.field.types.BaseDataType
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            return serializeArray(javaObject);
        }

        private static String serializeArray(Object value) {
            // Serializes with PlaceResult[] as the declared type, matching the type that
            // deserializeArray parses into.
            return GsonFactory.getModelsFactorySerializer().toJson(value, PlaceResult[].class);
        }
    }
}
