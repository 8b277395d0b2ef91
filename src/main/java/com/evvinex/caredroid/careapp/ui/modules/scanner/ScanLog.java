/*
 * Logging entry points for the scanner code. Every method has an empty body, so each call is
 * accepted and produces no output.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

public class ScanLog {

    public static void v(String message) {
    }

    public static void d(String message) {
    }

    public static void i(String message) {
    }

    public static void format(String message, Object... args) {
    }

    public static void w(String message) {
    }

    public static void w(String message, Exception e) {
    }

    public static void e(String message) {
    }

    public static void e(String message, Exception e) {
    }

    public static void e(Exception e) {
    }
}
