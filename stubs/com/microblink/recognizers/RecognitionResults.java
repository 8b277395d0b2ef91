// Stand-in for the Microblink scanning SDK (not served by any registry): the results of one scan.
package com.microblink.recognizers;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.view.recognition.RecognitionType;

public class RecognitionResults implements Parcelable {
    private final BaseRecognitionResult[] mResults;
    private final RecognitionType mRecognitionType;

    public RecognitionResults(BaseRecognitionResult[] results, RecognitionType recognitionType) {
        mResults = results;
        mRecognitionType = recognitionType;
    }

    public BaseRecognitionResult[] getRecognitionResults() {
        return mResults;
    }

    public RecognitionType getRecognitionType() {
        return mRecognitionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(mResults, flags);
        dest.writeInt(mRecognitionType == null ? -1 : mRecognitionType.ordinal());
    }

    public static final Creator<RecognitionResults> CREATOR = new Creator<RecognitionResults>() {
        @Override
        public RecognitionResults createFromParcel(Parcel in) {
            Parcelable[] parcelables = in.readParcelableArray(RecognitionResults.class.getClassLoader());
            BaseRecognitionResult[] results = null;
            if (parcelables != null) {
                results = new BaseRecognitionResult[parcelables.length];
                System.arraycopy(parcelables, 0, results, 0, parcelables.length);
            }
            int type = in.readInt();
            return new RecognitionResults(results, type < 0 ? null : RecognitionType.values()[type]);
        }

        @Override
        public RecognitionResults[] newArray(int size) {
            return new RecognitionResults[size];
        }
    };
}
