// Stand-in for the Microblink scanning SDK (not served by any registry): builds images.
package com.microblink.image;

import com.microblink.geometry.Rectangle;
import com.microblink.hardware.orientation.Orientation;

public final class ImageBuilder {
    private ImageBuilder() {
    }

    /** An image of a camera NV21 frame. */
    public static Image buildImageFromCamera1NV21Frame(byte[] frame, int width, int height, Orientation orientation,
            Rectangle region) {
        // The region is ignored.
        return new Image(frame, width, height, orientation);
    }
}
