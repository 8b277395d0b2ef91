/*
 * Static string helpers that share no state: null-tolerant boolean parsing, MD5-based hashing to
 * an int or to hex text, space trimming, joining an iterator's elements, and trimming the zeros of
 * numeric text. join sends each element through a FormatCallback, here a NoFormat that returns its
 * input unchanged.
 */
package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

/**
 * Simple String Utility Class
 */
public final class StringExt {
    private StringExt() {
    }

    /**
     * Null or empty text gives null. Any other text gives true only for "true" in any letter case,
     * so "yes" gives false.
     */
    public static Boolean toBooleanOrNull(String value) {
        return !TextUtils.isEmpty(value) ? Boolean.parseBoolean(value) : null;
    }

    /**
     * Starts from String.hashCode and adds the sum of the character codes of the MD5 digest
     * written in decimal, padded with zeros to at least 32 digits. The int addition wraps on
     * overflow. If MD5 is unavailable, the plain hashCode is returned.
     */
    public static int digestHash(final String in) {
        int ret = in.hashCode();

        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(in.getBytes());
            byte[] md5hash = algorithm.digest();

            // Signum 1 makes the digest read as a non-negative number, so the decimal text has no
            // minus sign.
            String dInput = new BigInteger(1, md5hash).toString(10);

            while (dInput.length() < 32){
                dInput = "0" + dInput;
            }

            int total = 0;
            for (int i = 0; i < dInput.length(); i++) {
                // Each digit adds its character code, from 48 for '0' to 57 for '9', not its
                // numeric value.
                total += dInput.charAt(i);
            }

            ret += total;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String trimTrailingSpaces(String s) {
        return trimTrailing(s, ' ');
    }

    /**
     * Moves len back from the last index past each trimCharacter. "ab  " stops at len 1 and gives
     * "ab", and an all-space string gives "". Input with no trailing match, including "", comes
     * back as the same instance.
     */
    private static String trimTrailing(final String input, final char trimCharacter) {
        String out = input;
        int len = input.length() - 1;
        while (len >= 0 && input.charAt(len) == trimCharacter) {
            len--;
        }
        if (len < input.length() - 1) {
            out = input.substring(0, len + 1);
        }
        return out;
    }

    /**
     * Removes ' ' from both ends: the trailing spaces first, then the leading ones. For example, "
     * a b " gives "a b".
     */
    public static String trimSpaces(final String input, final char trimCharacter) {
        String out = trimTrailing(input, ' ');

        int len = out.length();
        int st = 0;
        while ((st < len) && (out.charAt(st) == ' ')) {
            st++;
        }

        if (st != 0) {
            out = out.substring(st);
        }
        return out;
    }

    /**
     * Method creates a hash of the provided string, always returns the same result for the same
     * input string.
     *
     * @param in
     * @return String
     */
    public static String md5(String in) {
        String ret = null;
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] bytes = digest.digest();
            int len = bytes.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending into "ffffff..", and
                // the one-digit pad keeps two characters per byte, so the 16 digest bytes give 32
                // lowercase hex characters.
                String hex = Integer.toHexString(bytes[i] & 0x00FF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            ret = sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Without MD5 the result is the decimal hashCode, which is not 32 hex characters.
            ret = String.valueOf(in.hashCode());
        }
        return ret;
    }

    /**
     * Concatenate the elements of the iterator with the specified separator.
     *
     * @param self      an Iterator
     * @param separator a String separator
     * @return the joined String
     */
    public static String join(Iterator self, String separator) {
        // A null iterator gives null, an empty one gives "", and a single element gives its text,
        // with null becoming "". With more elements, a null element adds nothing but keeps its
        // separator, so [a, null, b] joined with "," gives "a,,b".
        final FormatCallback onFormatMe = new NoFormat();
        if (self == null) {
            return null;
        } else if (!self.hasNext()) {
            return "";
        } else {
            Object first = self.next();
            if (!self.hasNext()) { // we have a single element
                return onFormatMe.format(toStringOrEmpty(first));
            } else {
                StringBuilder buffer = new StringBuilder(256); // try and avoid reallocations
                // for common cases
                if (first != null) {
                    buffer.append(onFormatMe.format(toStringOrEmpty(first)));
                }
                while (self.hasNext()) {
                    buffer.append(separator);
                    Object value = self.next();
                    if (value != null) {
                        buffer.append(onFormatMe.format(toStringOrEmpty(value)));
                    }
                }
                return buffer.toString();
            }
        }
    }

    private static String toStringOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Null or empty input comes back unchanged. Leading zeros are always removed, but trailing
     * zeros only when there is a dot. "007.500" gives "7.5", "100.00" gives "100", "100" stays
     * "100", and "0.0" goes to ".0", then ".", then "", and finally "0".
     */
    public static String stripTrailingZeros(String value) {
        if (!TextUtils.isEmpty(value)) {

            // First remove leading zeros
            value = value.replaceAll("^0+", "");

            // If it's a decimal number, remove trailing zeros
            if (value.indexOf('.') >= 0) {
                value = value.replaceAll("0+$", "");
            }

            // Remove trailing dot if it's in the end
            value = value.replaceAll("\\.$","");

            // If it's empty, it means the number was literally zero
            if (value.isEmpty()) {
                value = "0";
            }
        }

        return value;
    }

    public static final class NoFormat implements FormatCallback {
        @Override
        public final String format(String input) { return input; }
    }

    public interface FormatCallback {
        String format(String input);
    }

}
