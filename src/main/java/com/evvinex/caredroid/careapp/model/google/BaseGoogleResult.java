/*
 * Base for parsed JSON responses, carrying the status string that every subclass shares.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

public class BaseGoogleResult {

    public static final String RESULT_STATUS_CODE_OK = "OK";
    public static final String RESULT_STATUS_CODE_ZERO_RESULTS = "ZERO_RESULTS";
    public static final String RESULT_STATUS_CODE_QUOTA = "OVER_QUERY_LIMIT";

    private static final String STATUS = "status";

    @SerializedName(STATUS)
    private String mStatus;

    public BaseGoogleResult() {
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * Counts both OK and ZERO_RESULTS as success, so an empty answer is not an error;
     * OVER_QUERY_LIMIT, any other code or a null status give false.
     */
    public boolean isSuccess() {
        return RESULT_STATUS_CODE_OK.equals(mStatus) || RESULT_STATUS_CODE_ZERO_RESULTS.equals(mStatus);
    }
}
