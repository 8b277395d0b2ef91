/*
 * Holds the settings for one card scan: a label, titles for the front and back, a notice text,
 * whether a card chooser dialog is shown, and which sides to scan. It travels between Android
 * components as a Parcelable. Instances come only from the nested Builder, whose build step
 * requires a side and either a real label or the chooser. writeToParcel and the Parcel constructor
 * must keep the same field order, and the side is sent as its enum ordinal, or -1 for null.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * Card scanner parameters.
 * Use {@link CardScannerParameters.Builder} to build the parameters.
 * <p/>
 * When built using the safe Builder, the parameters are safe.
 */
public class CardScannerParameters implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, so it reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<CardScannerParameters> CREATOR = new Creator<CardScannerParameters>() {
        @Override
        public CardScannerParameters createFromParcel(Parcel in) {
            return new CardScannerParameters(in);
        }

        @Override
        public CardScannerParameters[] newArray(int size) {
            return new CardScannerParameters[size];
        }
    };
    public String mCardLabel;
    public String mFrontTitle;
    public String mBackTitle;
    public String mNoticeText;
    public boolean mShowCardDialogSelector;
    /**
     * Scanning both sides is the default until the builder's scanSide replaces it. Passing null
     * there makes build throw.
     */
    public ScannerSide mScannerSide = ScannerSide.BOTH_SIDES;

    /**
     * The constructor is private, so only the nested Builder and the Parcel constructor create
     * instances.
     */
    private CardScannerParameters() {
    }

    /**
     * The read order must match writeToParcel exactly: label, side index, front title, back title,
     * notice text, then the selector flag as a byte.
     */
    protected CardScannerParameters(Parcel in) {
        mCardLabel = in.readString();
        final int idxSide = in.readInt();
        // An index of -1 restores a null side. Any other value indexes ScannerSide.values(), so 2
        // gives BOTH_SIDES.
        mScannerSide = (idxSide != -1) ? ScannerSide.values()[idxSide] : null;
        mFrontTitle = in.readString();
        mBackTitle = in.readString();
        mNoticeText = in.readString();
        mShowCardDialogSelector = in.readByte() != 0;
    }

    public static Builder builder() {
        // The "unknown" placeholder passes build only if showCardDialogSelector(true) is set or
        // cardLabel later replaces it.
        return CardScannerParameters.builder("unknown");
    }

    public static Builder builder(@NonNull String cardLabel) {
        return new Builder(cardLabel);
    }

    public CardScanInfo.Side getCardSide() {
        // Only BACK_ONLY maps to the back side. FRONT_ONLY, BOTH_SIDES and a null side all report
        // FRONT.
        return mScannerSide == ScannerSide.BACK_ONLY ? CardScanInfo.Side.BACK : CardScanInfo.Side.FRONT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCardLabel);
        // Because the side is written as its ordinal, reordering ScannerSide constants changes how
        // parcels are read back.
        dest.writeInt((mScannerSide == null) ? -1 : mScannerSide.ordinal());
        dest.writeString(mFrontTitle);
        dest.writeString(mBackTitle);
        dest.writeString(mNoticeText);
        dest.writeByte((byte) (mShowCardDialogSelector ? 1 : 0));
    }

    /**
     * Constant order is part of the parcel format, since ordinals are what get written.
     */
    public enum ScannerSide {
        FRONT_ONLY,
        BACK_ONLY,
        BOTH_SIDES,
    }

    // ///////////////
    // Builder ///////
    // /////////////
    public static class Builder {
        private CardScannerParameters mCardScannerParameters;

        private Builder(@NonNull String cardLabel) {
            mCardScannerParameters = new CardScannerParameters();
            mCardScannerParameters.mCardLabel = cardLabel;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called after build
         * still change the returned object.
         */
        public CardScannerParameters build() {
            // TextUtils.equals is null-safe, so a null label passes this check. Only the exact
            // text "unknown" with the selector off throws.
            if (TextUtils.equals(mCardScannerParameters.mCardLabel, "unknown") && !mCardScannerParameters.mShowCardDialogSelector) {
                throw new IllegalArgumentException("The card label has to be provided if the show card dialog is disabled");
            }
            if (mCardScannerParameters.mScannerSide == null) {
                throw new IllegalArgumentException("The card scanner side has to be provided.");
            }
            return mCardScannerParameters;
        }

        public Builder showCardDialogSelector(boolean show) {
            mCardScannerParameters.mShowCardDialogSelector = show;
            return this;
        }

        public Builder cardLabel(String label) {
            mCardScannerParameters.mCardLabel = label;
            return this;
        }

        public Builder scanSide(ScannerSide side) {
            mCardScannerParameters.mScannerSide = side;
            return this;
        }

        public Builder frontTitle(String frontTitle) {
            mCardScannerParameters.mFrontTitle = frontTitle;
            return this;
        }

        public Builder backTitle(String backTitle) {
            mCardScannerParameters.mBackTitle = backTitle;
            return this;
        }

        public Builder noticeText(String noticeText) {
            mCardScannerParameters.mNoticeText = noticeText;
            return this;
        }
    }
}
