package com.evvinex.caredroid.careapp.ui.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares entry point for fragments which can be resolved and be retrieved using class "name" attribute or
 * the action that the fragment supports at the same time.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModuleFragment {

    /**
     * @return the fragment names matching in the ciuri
     */
    String[] name();

    /**
     * @return the fragment action matching in the ciuri
     */
    String action();
}
