// Stand-in for the Microblink scanning SDK (not served by any registry): told when the activity turns upside down.
package com.microblink.view;

public interface OnActivityFlipListener {
    void onActivityFlip();
}
