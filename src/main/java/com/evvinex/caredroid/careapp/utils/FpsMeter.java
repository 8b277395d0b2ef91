/*
 * Holds only a two-decimal formatter, e.g. 59.5 becomes "59.50".
 */
package com.evvinex.caredroid.careapp.utils;

import java.text.DecimalFormat;

public class FpsMeter {

    static private final DecimalFormat format = new DecimalFormat("0.00");
}
