package com.evvinex.caredroid.careapp.events.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;

import io.card.payment.CreditCard;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class ScannerResult implements Parcelable {

    /** The label associated to this picked item */
    public String label;
    /** The tags to be associated to the picked item */
    public ArrayList<String> tags;
    /** The text value of the picked up result */
    public String value;
    /** An optional credit card field */
    public CreditCard creditCard;
    /** The type of scanner used */
    public ScannerType type;
    /** Tells if this result is missing */
    public boolean missing;
    /** Tells if this result is complete */
    public boolean complete;
    /** The scan session the result was saved under */
    public String sessionId;
    /** The ids of the scans of the session */
    public ArrayList<String> scanIds;
    /** Tells if the scan was cancelled */
    public boolean cancelled;

    /* Public Creator field */
    public static final Creator<ScannerResult> CREATOR = new Creator<ScannerResult>() {
        public ScannerResult createFromParcel(Parcel in) {
            return new ScannerResult(in);
        }

        public ScannerResult[] newArray(int size) {
            return new ScannerResult[size];
        }
    };

    public static Builder newBuilder(ScannerType scannerType) {
        return new Builder(scannerType);
    }

    /* Private Constructor */
    private ScannerResult() {
        // Starts with an empty tag list so built results never have null tags unless setTags
        // passes null.
        tags = new ArrayList<>();
    }

    /* Protected from Parcel */
    protected ScannerResult(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them.
        label = in.readString();
        // Yields null if a null list was written.
        tags = in.createStringArrayList();
        value = in.readString();
        creditCard = in.readParcelable(CreditCard.class.getClassLoader());
        final int readInt = in.readInt();
        // -1 marks a null type; other values are ordinals, so reordering ScannerType breaks
        // parcels already written.
        type = (readInt == -1 ? null : ScannerType.values()[readInt]);
        missing = in.readByte() != 0;
        complete = in.readByte() != 0;
        sessionId = in.readString();
        scanIds = in.createStringArrayList();
        cancelled = in.readByte() != 0;
    }

    /**
     * Requires a credit card scan with a number, a valid expiry and a CVV; any missing part gives
     * false.
     */
    public final boolean isValidCreditCard() {
        return type == ScannerType.CREDIT_CARD_SCAN &&
                creditCard != null &&
                !TextUtils.isEmpty(creditCard.cardNumber) &&
                creditCard.isExpiryValid() &&
                !TextUtils.isEmpty(creditCard.cvv);
    }

    /* Public methods */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeStringList(tags);
        dest.writeString(value);
        dest.writeParcelable(creditCard, flags);
        // -1 stands for null so the reader can restore a missing type.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeByte((byte) (missing ? 1 : 0));
        dest.writeByte((byte) (complete ? 1 : 0));
        dest.writeString(sessionId);
        dest.writeStringList(scanIds);
        dest.writeByte((byte) (cancelled ? 1 : 0));
    }

    /**
     * Same as newBuilder(ScannerType).
     */
    public static Builder newBuilderForType(ScannerType scannerType) {
        return new Builder(scannerType);
    }

    public static class Builder {
        private final ScannerResult result;

        /**
         * Create a new builder without default label of default type
         *
         * @param type default scanner pick type
         */
        public Builder(ScannerType type) {
            this(type, null);
        }

        /**
         * Create a new builder with attached default label of default scanner type
         *
         * @param type  type of the default scanner pick to create
         * @param label the default label to create
         */
        public Builder(ScannerType type, String label) {
            result = new ScannerResult();
            /* Sets the default values */
            result.type = type;
            result.label = label;
        }

        public final Builder setValue(String value) {
            result.value = value;
            return this;
        }

        public final Builder setTags(ArrayList<String> tags) {
            // Stores the caller's list itself, so later changes to that list show in the result.
            result.tags = tags;
            return this;
        }

        public final Builder setComplete(boolean complete) {
            result.complete = complete;
            return this;
        }

        public final Builder setMissing(boolean missing) {
            result.missing = missing;
            return this;
        }

        public final Builder setSessionId(String sessionId) {
            result.sessionId = sessionId;
            return this;
        }

        public final Builder setScanIds(ArrayList<String> scanIds) {
            result.scanIds = scanIds;
            return this;
        }

        public final Builder setCancelled(boolean cancelled) {
            result.cancelled = cancelled;
            return this;
        }

        public final Builder setCreditCard(CreditCard creditCard) {
            result.creditCard = creditCard;
            return this;
        }

        /**
         * Returns the same instance each call; setters used afterwards change results already
         * built.
         */
        public final ScannerResult build() {
            return result;
        }
    }

}
