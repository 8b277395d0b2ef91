package com.evvinex.caredroid.careapp.ui.utils;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class ValidationUtils {

    /**
     * @param field The field must be not null and not empty once trimmed
     */
    public static boolean isFieldIsValid(final String field) {
        // Whitespace-only text is invalid. For example, "  " trims to "" and gives false.
        return field != null && !TextUtils.isEmpty(field.trim());
    }

    public static boolean isFieldIsValid(final ClearEditText view) {
        // A null view counts as invalid instead of throwing.
        return (view != null) ? isFieldIsValid(view.getTrimmedText()) : false;
    }
}
