// Stand-in for the Microblink scanning SDK (not served by any registry): told the images a scan produces.
package com.microblink.image;

import android.os.Parcelable;

public interface ImageListener extends Parcelable {
    void onImageAvailable(Image image);
}
