/*
 * Maps Long keys to DriversLicenseBarcode entries and converts the whole map to and from JSON with
 * the cache Gson factory. deserialize falls back to an empty map when parsing gives null, as it
 * does for null input. serialize passes an explicit HashMap type so that Gson knows the value
 * class.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BelovedsDriversLicenseBarcodes extends HashMap<Long, DriversLicenseBarcode> {

    public static BelovedsDriversLicenseBarcodes deserialize(final String json) {
        final BelovedsDriversLicenseBarcodes dlBarcodeCache = GsonFactory.getCacheFactory().fromJson(json, BelovedsDriversLicenseBarcodes.class);
        return dlBarcodeCache == null ? new BelovedsDriversLicenseBarcodes() : dlBarcodeCache;
    }

    private static Type getType() {
        return new TypeToken<HashMap<Long, DriversLicenseBarcode>>(){}.getType();
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(BelovedsDriversLicenseBarcodes.this, getType());
    }
}
