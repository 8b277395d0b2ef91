/*
 * Wraps a list of scanner results for posting through Otto @Produce factories. One factory builds
 * a single credit-card result, and the other copies a list supplied by the caller. The list lives
 * in a ScannerResults instance, an ArrayList that can also be written to and read back from an
 * Android Parcel.
 */
package com.evvinex.caredroid.careapp.events.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.squareup.otto.Produce;

import io.card.payment.CreditCard;

import java.util.ArrayList;

public class ScannerEvent {

    /* Private Constructor */
    private ScannerEvent(ArrayList<ScannerResult> results) {
        // Field initializers run before this body, so results is already an empty list here. A
        // null argument leaves it empty; otherwise the elements are copied in rather than the
        // caller's list being kept.
        if (results != null) {
            this.results.addAll(results);
        }
    }

    /**
     * Always yields exactly one CREDIT_CARD_SCAN result, marked missing when creditCard is null.
     */
    @Produce
    public static com.evvinex.caredroid.careapp.events.ui.ScannerEvent creditCard(CreditCard creditCard) {
        /* Retrieve credit card fields */
        final ScannerResult cardResult = ScannerResult
                .newBuilder(ScannerType.CREDIT_CARD_SCAN)
                .setCreditCard(creditCard)
                .setMissing(creditCard == null)
                .build();

        final ArrayList<ScannerResult> array = new ArrayList<>();
        array.add(cardResult);

        return new ScannerEvent(array);
    }

    @Produce
    public static com.evvinex.caredroid.careapp.events.ui.ScannerEvent create(ArrayList<ScannerResult> results) {
        return new ScannerEvent(results);
    }

    /* Public Fields */
    public ScannerResults results = new ScannerResults();

    /**
     * Round-trips through a Parcel: writeToParcel uses writeTypedList, and the Parcel constructor
     * reads the elements back with ScannerResult.CREATOR, so both sides must stay typed-list calls
     * over the same element type.
     */
    public static final class ScannerResults extends ArrayList<ScannerResult> implements Parcelable {

        public static final Creator<ScannerResults> CREATOR = new Creator<ScannerResults>() {
            public ScannerResults createFromParcel(Parcel in) {
                return new ScannerResults(in);
            }

            public ScannerResults[] newArray(int size) {
                return new ScannerResults[size];
            }
        };

        public ScannerResults() {
        }

        protected ScannerResults(Parcel in) {
            final ScannerResults array = new ScannerResults();
            // The elements are read straight into this list.
            in.readTypedList(this, ScannerResult.CREATOR);
            addAll(array);
        }

        @Override
        public final int describeContents() {
            // No file descriptors are written, so the contents mask is 0.
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this);
        }
    }

    static {
        final String convention = ScannerEvent.class.getSimpleName();
    }

}
