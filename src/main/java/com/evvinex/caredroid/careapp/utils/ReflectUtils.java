package com.evvinex.caredroid.careapp.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reflection helpers.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * Resolves the first type argument of the generic superclass at runtime.
     * 
     * @param subType the subtype with the concrete type argument
     * @return the concrete type argument dynamically at runtime
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> resolveSuperTypeArgument(final Class<?> subType) {
        return resolveSuperTypeArgument(subType, 0);
    }

    /**
     * Resolves a type argument of the generic superclass at runtime.
     * 
     * @param subType the subtype with the concrete type argument
     * @param typeArgIndex for multiple type arguments, specifies which one needs to be retrieves (starting from 0)
     * @return the concrete type argument dynamically at runtime
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> resolveSuperTypeArgument(final Class<?> subType, final int typeArgIndex) {
        // Inspects only the direct superclass. The subtype must extend a parameterized class with
        // concrete arguments, for example class Foo extends Base<Bar>.
        Type superClass = subType.getGenericSuperclass();
        // A raw or non-generic superclass comes back as a plain Class, and there are no type
        // arguments to read.
        if (superClass instanceof Class<?>) { // sanity check, should never happen
            throw new RuntimeException("Missing type parameter.");
        }
        // An index beyond the argument count throws ArrayIndexOutOfBoundsException. An argument
        // that is not itself a Class, such as List<String> or a type variable, fails the cast.
        return (Class<T>) ((ParameterizedType) superClass).getActualTypeArguments()[typeArgIndex];
    }

}
