// Stand-in for the Microblink scanning SDK (not served by any registry): an image a scan reports.
package com.microblink.metadata;

import com.microblink.image.Image;

public class ImageMetadata extends Metadata {
    private final Image mImage;

    public ImageMetadata(Image image) {
        mImage = image;
    }

    public Image getImage() {
        return mImage;
    }
}
