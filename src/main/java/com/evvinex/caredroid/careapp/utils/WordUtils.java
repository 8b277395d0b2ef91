package com.evvinex.caredroid.careapp.utils;

/**
 * <p>
 * Class to handle strings/words
 */
public class WordUtils {

    /**
     * <p>
     * Capitalizes all the whitespace separated words in a String. Only the first letter of each word is changed.
     * Whitespace is defined by {@link Character#isWhitespace(char)}. A <code>null</code> input String returns <code>null</code>.
     * Capitalization uses the Unicode title case, normally equivalent to upper case.
     * </p>
     * <p/>
     * <pre>
     * WordUtils.capitalizeWords(null)        = null
     * WordUtils.capitalizeWords("")          = ""
     * WordUtils.capitalizeWords("i am fine") = "I Am Fine"
     * </pre>
     *
     * @param str the String to capitalize, may be null
     * @return capitalized String, <code>null</code> if null String input
     */
    public static String capitalizeWords(String str) {
        final int delimiterLen;
        // Null and empty input skip the loop and come back unchanged as the same reference.
        if ((str != null) && ((delimiterLen = str.length()) != 0)) {
            final StringBuffer buffer = new StringBuffer(delimiterLen);
            // Starts true so the first non-whitespace character of the string is title-cased.
            boolean capitalizeNext = true;
            for (int i = 0; i < delimiterLen; i++) {
                final char ch = str.charAt(i);

                // A run of consecutive whitespace keeps capitalizeNext true, so only the first
                // letter after it changes.
                if (isDelimiter(ch, null)) {
                    buffer.append(ch);
                    capitalizeNext = true;
                }
                else if (capitalizeNext) {
                    // Title case, not upper case: for some digraph characters the two differ.
                    buffer.append(Character.toTitleCase(ch));
                    capitalizeNext = false;
                }
                else {
                    buffer.append(ch);
                }
            }
            str = buffer.toString();
        }
        return str;
    }

    /**
     * <p>
     * Is the character a delimiter.
     * </p>
     *
     * @param ch         the character to check
     * @param delimiters the delimiters, null means whitespace
     * @return true if it is a delimiter
     */
    private static boolean isDelimiter(char ch, char[] delimiters) {
        boolean result = false;
        // A null array means whitespace; an empty array matches nothing, so no character counts as
        // a delimiter.
        if (delimiters != null) {
            for (char delimiter : delimiters) {
                if (ch == delimiter) {
                    result = true;
                    break;
                }
            }
        }
        else {
            result = Character.isWhitespace(ch);
        }
        return result;
    }
}
