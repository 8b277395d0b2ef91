// Stand-in for MPAndroidChart's MarkerView (not served by any registry): a layout drawn over the
// chart at the highlighted value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        // Inflates without the library's measure and layout.
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Updates the content for the highlighted entry before it is drawn. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal offset from the value's position. */
    public abstract int getXOffset(float xpos);

    /** Vertical offset from the value's position. */
    public abstract int getYOffset(float ypos);
}
