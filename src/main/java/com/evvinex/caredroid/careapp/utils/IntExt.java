package com.evvinex.caredroid.careapp.utils;

/**
 * Utility class containing miscellaneous integer and boolean converters and parsers
 *
 */
public final class IntExt {

    private IntExt() {

    }

    public static Boolean intToBoolean(int value) {

        // Any non-zero value, negatives included, is true.
        return value == 0 ? false : true;
    }

    public static int booleanToInt(Boolean value) {

        // A null argument throws NullPointerException on unboxing.
        return value == false ? 0 : 1;
    }

    /**
     * Null, blank, and values outside the int range return false; "+5" and "-5" return true.
     */
    public static boolean isInteger(String s) {

        boolean result = false;

        try {
            Integer.parseInt(s);
            result = true;
        }
        catch(NumberFormatException e) {
        }

        return result;
    }

    /**
     * True for a decimal integer greater than zero; null, blank and non-numeric text give false.
     */
    public static boolean isPositive(String s) {

        boolean result = false;

        try {
            result = Long.parseLong(s) > 0;
        }
        catch(NumberFormatException e) {
        }

        return result;
    }
}
