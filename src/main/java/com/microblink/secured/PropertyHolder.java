package com.microblink.secured;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class holds information about a property and the animation values for that property that
 * can be used to calculate animated values.
 * <p/>
 */
public final class PropertyHolder implements Cloneable {

    /**
     * A Evaluator for Integer values
     */
    static final TypeEvaluator INT_EVALUATOR = new IntEvaluator();

    /**
     * A Evaluator for Float values
     */
    static final TypeEvaluator FLOAT_EVALUATOR = new FloatEvaluator();

    /**
     * Each table lists the candidate parameter types for accessor lookup, starting with the
     * preferred type.
     */
    private static Class[] FLOAT_TYPES = new Class[]{Float.TYPE, Float.class, Double.TYPE, Integer.TYPE, Double.class, Integer.class};
    private static Class[] INT_TYPES = new Class[]{Integer.TYPE, Integer.class, Float.TYPE, Double.TYPE, Float.class, Double.class};
    private static Class[] DOUBLE_TYPES = new Class[]{Double.TYPE, Double.class, Float.TYPE, Integer.TYPE, Float.class, Integer.class};

    /**
     * A single-element argument array, reused for each setter invocation to avoid allocating one
     * per call.
     */
    final Object[] reusableArgs = new Object[1];
    Class valueType;
    String propertyName;
    TypeEvaluator evaluator;
    KeyframeSet keyframeSet;
    Object target;
    protected AnimatedProperty property;

    /**
     * The getter function, if needed.
     */
    private Method getter;
    /**
     * The setter function
     */
    Method setter;

    /**
     * Caches of setter and getter methods per target class
     */
    private static final HashMap<Class, HashMap<String, Method>> SETTER_CACHE;
    private static final HashMap<Class, HashMap<String, Method>> GETTER_CACHE;

    /**
     * Guards concurrent access to the static setter and getter caches.
     */
    final ReentrantReadWriteLock lock;

    static {
        SETTER_CACHE = new HashMap<Class, HashMap<String, Method>>();
        GETTER_CACHE = new HashMap<Class, HashMap<String, Method>>();
    }

    @Override
    public final Object clone() {
        return copy();
    }

    /**
     * Constructs an instance of PropertyHolder with just the name of the property that it
     * will be animating.
     *
     * @param propertyName The String name of the property associated with this PropertyHolder.
     */
    private PropertyHolder(String propertyName) {
        lock = new ReentrantReadWriteLock();

        setter = null;
        getter = null;
        keyframeSet = null;

        this.propertyName = propertyName;
    }

    /**
     * Constructs and returns a PropertyHolder with a given property name and
     * set of arbitrary Objects that the property values will be animated between.
     * That is, the first Object in varargs is associated with the first "from"
     * value in the animation, the next Object is the next value in the animation,
     * and so on until the final value, which is associated with the "to" value in
     * the animation.
     *
     * @param propertyName The String name of the property associated with this PropertyHolder
     * @param values       The varargs array of values to animate between.
     * @return PropertyHolder The constructed PropertyHolder, whose value will start with
     * the first object in the varargs array.
     */
    public static PropertyHolder ofObject(String propertyName, Object... values) {
        PropertyHolder pv = new PropertyHolder(propertyName);
        pv.setObjectValues(values);
        // A null evaluator is also pushed into the keyframe set, replacing any evaluator set
        // earlier.
        pv.setEvaluator(null);
        return pv;
    }

    /**
     * Sets the values the animation runs through, spread evenly over the keyframes. A single
     * value becomes the end value, with a null start value.
     *
     * @param values One or more values that the animation will animate between.
     */
    public final void setObjectValues(Object... values) {
        // The value type is taken from the first value. Empty varargs throw
        // ArrayIndexOutOfBoundsException, and a null first value throws NullPointerException.
        valueType = values[0].getClass();
        int numKeyframes = values.length;
        // At least two keyframes are always created, so the animation has both a start and an end.
        Keyframes.Keyframe keyframes[] = new Keyframes.Keyframe[Math.max(numKeyframes, 2)];
        if (numKeyframes == 1) {
            keyframes[0] = new Keyframes.Keyframe(0f, null);
            keyframes[1] = Keyframes.ofKeyframe(1f, values[0]);
        } else {
            keyframes[0] = Keyframes.ofKeyframe(0f, values[0]);
            for (int i = 1; i < numKeyframes; ++i) {
                // Fractions are spaced evenly; for three values they are 0, 0.5 and 1.
                keyframes[i] = Keyframes.ofKeyframe((float) i / (numKeyframes - 1), values[i]);
            }
        }
        keyframeSet = new KeyframeSet(keyframes);
    }

    public final PropertyHolder copy() {
        PropertyHolder newValueHolder = null;
        try {
            // super.clone copies fields shallowly. Only keyframeSet is deep-copied, so the clone
            // and the original share the lock, target, reusableArgs and the accessor methods.
            newValueHolder = (PropertyHolder) super.clone();
            newValueHolder.propertyName = propertyName;
            newValueHolder.property = property;
            // Throws NullPointerException if no values have been set yet.
            newValueHolder.keyframeSet = keyframeSet.copy();
            newValueHolder.evaluator = evaluator;
        } catch (CloneNotSupportedException e) {
            newValueHolder = null;
        }

        return newValueHolder;
    }


    /**
     * Sets the TypeEvaluator to be used when calculating animated values.
     *
     * @param value The TypeEvaluator to be used to calculate animated values.
     */
    public final void setEvaluator(TypeEvaluator value) {
        evaluator = value;
        // Requires keyframeSet to exist already, so setObjectValues must be called before this.
        keyframeSet.evaluator = value;
    }


    @Override
    public final String toString() {
        return propertyName + ": " + keyframeSet.toString();
    }

}
