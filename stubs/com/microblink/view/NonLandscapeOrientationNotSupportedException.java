// Stand-in for the Microblink scanning SDK (not served by any registry): the scan needs a landscape activity.
package com.microblink.view;

public class NonLandscapeOrientationNotSupportedException extends RuntimeException {
    public NonLandscapeOrientationNotSupportedException(String message) {
        super(message);
    }
}
