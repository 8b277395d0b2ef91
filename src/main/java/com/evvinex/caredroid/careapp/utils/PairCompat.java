package com.evvinex.caredroid.careapp.utils;

import android.support.v4.util.Pair;

/**
 * Thin subclass of the support Pair, with equality and hashing taken from Pair.
 */
public class PairCompat<F, S> extends Pair<F, S> {
    /**
     * Constructor for a Pair.
     *
     * @param first  the first object in the Pair
     * @param second the second object in the pair
     */
    public PairCompat(F first, S second) {
        super(first, second);
    }

    /**
     * Convenience method for creating an appropriately typed pair.
     *
     * @param a the first object in the Pair
     * @param b the second object in the pair
     * @return a Pair that is templatized with the types of a and b
     */
    public static <A, B> PairCompat<A, B> create(A a, B b) {
        return new PairCompat<A, B>(a, b);
    }
}
