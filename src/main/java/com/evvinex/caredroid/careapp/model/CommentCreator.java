/*
 * Lets Comment's CREATOR field rebuild comments through the protected Parcel constructor and
 * allocate typed arrays.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CommentCreator implements Parcelable.Creator<Comment> {

	@Override
	public final Comment createFromParcel(Parcel source) {
		return new Comment(source);
	}

	@Override
	public final Comment[] newArray(int size) {
		return new Comment[size];
	}

}
