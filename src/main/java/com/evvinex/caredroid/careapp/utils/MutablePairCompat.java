package com.evvinex.caredroid.careapp.utils;

/**
 * A pair whose fields can be reassigned; changing them after it has gone into a hash set or map
 * changes its hash.
 */
public class MutablePairCompat<F, S> {

    public F first;
    public S second;

    public MutablePairCompat(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Convenience method for creating an appropriately typed pair.
     *
     * @param a the first object in the Pair
     * @param b the second object in the pair
     * @return a Pair that is templatized with the types of a and b
     */
    public static <A, B> MutablePairCompat<A, B> create(A a, B b) {
        return new MutablePairCompat<A, B>(a, b);
    }

    /**
     * Null-tolerant equality: two nulls are equal, and null never equals a non-null value.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutablePairCompat && equal(((MutablePairCompat) o).first, first) && equal(((MutablePairCompat) o).second, second);
    }

    @Override
    public int hashCode() {
        // Nulls hash as 0; the XOR gives swapped pairs the same hash, e.g. (a, b) and (b, a).
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }
}
