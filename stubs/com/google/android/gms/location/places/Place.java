// Stand-in for Google Play Services' Place (not served by any registry): one place with its
// details.
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.Locale;

public class Place {
    private final String mId;
    private final List<Integer> mTypes;
    private final CharSequence mAddress;
    private final CharSequence mName;
    private final LatLng mLatLng;
    private final LatLngBounds mViewport;
    private final Uri mWebsite;
    private final CharSequence mPhone;
    private final float mRating;
    private final int mPriceLevel;

    public Place(String id, List<Integer> types, CharSequence address, CharSequence name, LatLng latLng,
            LatLngBounds viewport, Uri website, CharSequence phone, float rating, int priceLevel) {
        mId = id;
        mTypes = types;
        mAddress = address;
        mName = name;
        mLatLng = latLng;
        mViewport = viewport;
        mWebsite = website;
        mPhone = phone;
        mRating = rating;
        mPriceLevel = priceLevel;
    }

    /** A copy that outlives its buffer. */
    public Place freeze() { return this; }
    /** The id. */
    public String getId() { return mId; }
    /** The place types. */
    public List<Integer> getPlaceTypes() { return mTypes; }
    /** The address. */
    public CharSequence getAddress() { return mAddress; }
    /** The locale. */
    public Locale getLocale() { return Locale.getDefault(); }
    /** The name. */
    public CharSequence getName() { return mName; }
    /** The position. */
    public LatLng getLatLng() { return mLatLng; }
    /** The viewport. */
    public LatLngBounds getViewport() { return mViewport; }
    /** The website. */
    public Uri getWebsiteUri() { return mWebsite; }
    /** The phone number. */
    public CharSequence getPhoneNumber() { return mPhone; }
    /** The rating. */
    public float getRating() { return mRating; }
    /** The price level. */
    public int getPriceLevel() { return mPriceLevel; }
}
