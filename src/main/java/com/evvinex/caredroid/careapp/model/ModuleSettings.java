/*
 * Wraps a module's display resources (title, content URL, icon name and an optional font colour)
 * as they come in JSON. It moves them between Android components as a Parcelable and stores the
 * whole object in one text column of a database table. Gson fills the fields through the
 * @SerializedName keys, with Resources nested under "resources". The nested Persister lets ORMLite
 * keep a ModuleSettings field as JSON: writes go through javaToSqlArg and serialize, and reads go
 * through resultToSqlArg or resultStringToJava and deserialize, both using the cache Gson instance
 * so the stored text round-trips.
 */
package com.evvinex.caredroid.careapp.model;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

public class ModuleSettings extends BaseModel implements Parcelable {

    public static final String RESOURCES = "resources";


    //******************************************************************************************************************
    // CLASSES
    //******************************************************************************************************************

    public static class Resources extends BaseModel implements Parcelable {

        /**
         * JSON keys for the four Resources fields. They name Gson keys only, as Resources declares
         * no database columns of its own.
         */
        public static final String TITLE       = "title";
        public static final String CONTENT_URL = "content_url";
        public static final String ICON_NAME   = "icon_name";
        public static final String FONT_COLOR  = "font_color";

        @SerializedName(value = TITLE)
        private String mTitle;

        @SerializedName(value = CONTENT_URL)
        private String mContentUrl;

        @SerializedName(value = ICON_NAME)
        private String mIconName;

        /**
         * Boxed so that a missing font_color stays null instead of defaulting to 0.
         */
        @SerializedName(value = FONT_COLOR)
        private Integer mFontColor;


        /**
         * The only constructor, used by CREATOR. It reads the four fields in the order
         * writeToParcel writes them, and the colour goes through readSerializable because it may
         * be null, which a plain int slot cannot carry.
         */
        protected Resources(Parcel in) {
            mTitle = in.readString();
            mContentUrl = in.readString();
            mIconName = in.readString();
            mFontColor = (Integer) in.readSerializable();
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getContentUrl() {
            return mContentUrl;
        }

        public void setContentUrl(String contentUrl) {
            mContentUrl = contentUrl;
        }

        public String getIconName() {
            return mIconName;
        }

        public void setIconName(String iconName) {
            mIconName = iconName;
        }

        public Integer getFontColor() {
            return mFontColor;
        }

        public void setFontColor(Integer fontColor) {
            mFontColor = fontColor;
        }

        @Override
        public String toString() {
            return "Resources{" +
                    "mTitle='" + mTitle + '\'' +
                    ", mContentUrl='" + mContentUrl + '\'' +
                    ", mIconName='" + mIconName + '\'' +
                    ", mFontColor='" + mFontColor + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mTitle);
            dest.writeString(mContentUrl);
            dest.writeString(mIconName);
            // writeSerializable keeps a null colour as null on the reading side. writeInt would
            // need a value and would lose the difference between an absent colour and 0.
            dest.writeSerializable(mFontColor);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Resources> CREATOR = new Parcelable.Creator<Resources>() {
            public Resources createFromParcel(Parcel in) {
                return new Resources(in);
            }

            public Resources[] newArray(int size) {
                return new Resources[size];
            }
        };
    }


    //******************************************************************************************************************
    // MEMBERS
    //******************************************************************************************************************

    @SerializedName(value = RESOURCES)
    private Resources mResources;


    //******************************************************************************************************************
    // CONSTRUCTOR
    //******************************************************************************************************************

    protected ModuleSettings(Parcel in) {
        // readParcelable needs a class loader that can find Resources, or the nested object cannot
        // be rebuilt. A null written by writeParcelable comes back as null.
        mResources = in.readParcelable(Resources.class.getClassLoader());
    }


    //******************************************************************************************************************
    // GETTERS
    //******************************************************************************************************************

    public Resources getResources() {
        return mResources;
    }


    //******************************************************************************************************************
    // BASE CODE
    //******************************************************************************************************************

    @Override
    public String toString() {
        return "ModuleSettings{" +
                "mResources=" + mResources +
                '}';
    }


    //******************************************************************************************************************
    // PARCELABLE
    //******************************************************************************************************************

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the Resources class name and contents, or a null marker when there are none. The
        // Parcel constructor reverses this with readParcelable.
        dest.writeParcelable(mResources, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this entry point to rebuild ModuleSettings from a parcel. It simply calls the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<ModuleSettings> CREATOR = new Parcelable.Creator<ModuleSettings>() {
        public ModuleSettings createFromParcel(Parcel in) {
            return new ModuleSettings(in);
        }

        public ModuleSettings[] newArray(int size) {
            return new ModuleSettings[size];
        }
    };


    //******************************************************************************************************************
    // PERSISTER
    //******************************************************************************************************************

    public static class Persister extends BaseDataType {

        /**
         * A single shared instance, returned by getSingleton, which ORMLite looks up when a field
         * names this class as its persister. The persister keeps no per-field state, so one
         * instance serves every such field.
         */
        private static final Persister sInstance = new Persister();

        public static Persister getSingleton() {
            return sInstance;
        }

        public Persister() {
            // Stores values in a LONG_STRING column and declares ModuleSettings as the only Java
            // class this persister handles.
            super(SqlType.LONG_STRING, new Class[]{ModuleSettings.class});
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // A default value given in the field annotation is treated as JSON and parsed the same
            // way as stored column text.
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue,
                                         int columnPos) {
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results,
                                     int columnPos) throws SQLException {
            // Reads the raw column text at columnPos and converts it with the same deserialize
            // that string results use, so both read paths yield identical objects.
            String columnValue = results
                    .getString(columnPos);
            return deserialize(columnValue);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object object) {
            // Turns the field value into JSON text for the column, typed as ModuleSettings.
            return serialize(object);
        }

        /**
         * Uses the cache Gson configuration from GsonFactory. serialize uses the same one, so the
         * JSON written to the column is read back with identical rules.
         */
        private Object deserialize(String object) {
            return GsonFactory.getCacheFactory().fromJson(object, ModuleSettings.class);
        }

        private String serialize(Object object) {
            return GsonFactory.getCacheFactory().toJson(object, ModuleSettings.class);
        }
    }
}
