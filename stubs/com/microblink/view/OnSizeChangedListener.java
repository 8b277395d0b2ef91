// Stand-in for the Microblink scanning SDK (not served by any registry): told when a view's size changes.
package com.microblink.view;

public interface OnSizeChangedListener {
    void onSizeChanged(int width, int height);
}
