/*
 * Collects several single-card scan settings into an ordered list and carries them across
 * components as a Parcelable. A nested Builder appends entries in call order. Readers then use
 * count and getScannerParameters to walk them by index, from 0 to count() - 1.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Card scanners parameters.
 * Use {@link CardScannersParameters.Builder} to build the parameters.
 *
 * When built using the safe Builder, the parameters are safe.
 */
public class CardScannersParameters implements Parcelable {

    public static final String TAG = CardScannersParameters.class.getSimpleName();

    /**
     * Insertion order from the builder is kept, and the typed-list parcel calls write and read it
     * back in that same order.
     */
    private final ArrayList<CardScannerParameters> mCardScannersParametersList;

    /**
     * Only this class and its Builder create empty instances this way. Parcels go through the
     * other constructor.
     */
    protected CardScannersParameters() {
        mCardScannersParametersList = new ArrayList<CardScannerParameters>();
    }

    //region Parcelable
    public static final Creator<CardScannersParameters> CREATOR = new Creator<CardScannersParameters>() {
        @Override
        public CardScannersParameters createFromParcel(Parcel in) {
            return new CardScannersParameters(in);
        }

        @Override
        public CardScannersParameters[] newArray(int size) {
            return new CardScannersParameters[size];
        }
    };

    protected CardScannersParameters(Parcel in) {
        mCardScannersParametersList = new ArrayList<CardScannerParameters>();
        // Each element is rebuilt with CardScannerParameters.CREATOR, so the element format is
        // that class's own parcel layout.
        in.readTypedList(mCardScannersParametersList, CardScannerParameters.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mCardScannersParametersList);
    }
    //endregion

    public static Builder builder() {
        return new Builder();
    }

    public int count() {
        return mCardScannersParametersList.size();
    }

    public CardScannerParameters getScannerParameters(int index) {
        // Throws IndexOutOfBoundsException for an index below 0 or at least count().
        return mCardScannersParametersList.get(index);
    }

    // ///////////////
    // Builder ///////
    // /////////////
    public static class Builder {
        private final CardScannersParameters mParameters;

        private Builder() {
            mParameters = new CardScannersParameters();
        }

        public CardScannersParameters build() {
            // Returns the single instance the builder owns, so later withScannerParameters calls
            // still append to an already built object.
            return mParameters;
        }

        public Builder withScannerParameters(CardScannerParameters parameters) {
            // Duplicates are allowed. Each call adds one more entry at the end, including the same
            // object twice.
            mParameters.mCardScannersParametersList.add(parameters);
            return this;
        }
    }
}
