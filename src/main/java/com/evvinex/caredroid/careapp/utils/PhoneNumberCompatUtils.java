package com.evvinex.caredroid.careapp.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Phone number helpers that behave the same on every API level.
 */
public final class PhoneNumberCompatUtils {

    private PhoneNumberCompatUtils() {
    }

    /**
     * The number as it can be dialled: its digits and the dialable signs (+, *, #, pause, wait),
     * without separators such as spaces, dashes and brackets; letters are turned into their keypad
     * digits. Null or empty gives "".
     */
    public static String toDialableNumber(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        // Letters are converted first because stripSeparators would drop them: "1-800-FLOWERS"
        // gives "18003569377".
        return PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(phone));
    }
}
