/*
 * Map from a model class to a list of instances of that class. getItems always hands back a new
 * list, which is empty when the class is absent, so callers can change it without touching the
 * map. putItems replaces any earlier list for the class.
 */
package com.evvinex.caredroid.careapp.service.executor.handler;

import com.evvinex.caredroid.careapp.model.base.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkedItems extends HashMap<Class<? extends BaseModel>, List<? extends BaseModel>> {
    public final <T extends BaseModel> List<T> getItems(final Class<T> clazz) {
        List<T> data = new ArrayList<T>();
        if (containsKey(clazz)) {
            // The unchecked cast holds as long as each list was stored through putItems under its
            // own class.
            data.addAll((List<T>) get(clazz));
        }
        return data;
    }

    public final <T extends BaseModel> void putItems(final Class<T> clazz, final List<T> items) {
        // A null or empty list is not stored, so the key stays absent instead of mapping to an
        // empty list.
        if (items != null && !items.isEmpty()) {
            put(clazz, items);
        }
    }
}
