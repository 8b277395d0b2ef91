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
    public Place a() { return this; }
    /** The id. */
    public String b() { return mId; }
    /** The place types. */
    public List<Integer> c() { return mTypes; }
    /** The address. */
    public CharSequence d() { return mAddress; }
    /** The locale. */
    public Locale e() { return Locale.getDefault(); }
    /** The name. */
    public CharSequence f() { return mName; }
    /** The position. */
    public LatLng g() { return mLatLng; }
    /** The viewport. */
    public LatLngBounds h() { return mViewport; }
    /** The website. */
    public Uri i() { return mWebsite; }
    /** The phone number. */
    public CharSequence j() { return mPhone; }
    /** The rating. */
    public float k() { return mRating; }
    /** The price level. */
    public int l() { return mPriceLevel; }
}
