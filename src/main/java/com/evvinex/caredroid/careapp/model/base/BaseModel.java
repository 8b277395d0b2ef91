/*
 * Empty common supertype shared by the model classes; it adds no state or behavior.
 */
package com.evvinex.caredroid.careapp.model.base;

public abstract class BaseModel {
}
