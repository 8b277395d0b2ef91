package com.evvinex.caredroid.careapp.utils;

/**
 * Common resource reading helpers.
 * 
 */
public final class ResUtils {
}
