/*
 * Declares an empty holder class with an empty nested permission class.
 */
package com.evvinex.caredroid.careapp;

public final class Manifest {

    public static final class permission {
    }
}
