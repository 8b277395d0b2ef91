/*
 * Marker type for credential objects that must be parcelable; it declares nothing more.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcelable;

public interface BaseCredentials extends Parcelable {
}
