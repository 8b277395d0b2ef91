// Stand-in for the Microblink scanning SDK (not served by any registry): the values of a recognition result, by key.
package com.microblink.recognizers;

import android.os.Parcelable;

import java.util.Set;

public interface IResultHolder {
    String getString(String key);

    boolean getBoolean(String key, boolean defaultValue);

    Parcelable getParcelable(String key);

    Set<String> keySet();
}
