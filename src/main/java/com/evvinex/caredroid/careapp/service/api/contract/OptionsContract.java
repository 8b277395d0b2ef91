/*
 * Holds only the options path, which, unlike the other paths, carries a .json suffix.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;

/**
 * Contract for options endpoint
 */
public class OptionsContract implements BelovedsModuleApi.Contract {

    public static final String ENTITY_OPTIONS = "options.json";
}
