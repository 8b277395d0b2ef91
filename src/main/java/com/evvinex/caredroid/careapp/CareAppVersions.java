/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.evvinex.caredroid.careapp;

public class CareAppVersions {
}
