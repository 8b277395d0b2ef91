// Stand-in for the Microblink scanning SDK (not served by any registry): asked whether the view may turn to an orientation.
package com.microblink.view;

import com.microblink.hardware.orientation.Orientation;

public interface OrientationAllowedListener {
    boolean isOrientationAllowed(Orientation orientation);
}
