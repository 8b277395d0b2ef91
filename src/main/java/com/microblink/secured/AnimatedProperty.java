package com.microblink.secured;

/**
 * Base class for properties that can be animated.
 */
public abstract class AnimatedProperty<T, V> {
}
