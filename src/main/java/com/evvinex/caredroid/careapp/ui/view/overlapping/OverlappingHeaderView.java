package com.evvinex.caredroid.careapp.ui.view.overlapping;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The header under an {@link OverlappingPaneLayout}'s pane: its bottom part is clipped away as the
 * pane covers it, so nothing shows through below the pane's edge.
 */
public class OverlappingHeaderView extends FrameLayout {

    private final Rect mClipBounds = new Rect();
    private float mClipFraction;

    public OverlappingHeaderView(final Context context) {
        super(context);
    }

    public OverlappingHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlappingHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param fraction the part of the header's height clipped away from its bottom, 0 (none) to 1 (all).
     */
    public void clipCard(final float fraction) {
        mClipFraction = Math.max(0f, Math.min(1f, fraction));
        updateClip();
    }

    private void updateClip() {
        if (mClipFraction <= 0f) {
            // A null bound removes the clip, so at fraction 0 the whole header draws.
            ViewCompat.setClipBounds(this, null);
        } else {
            // Keeps the top (1 - fraction) of the height. For example, a 400 px header at fraction
            // 0.25 clips at y = 300.
            mClipBounds.set(0, 0, getWidth(), Math.round(getHeight() * (1f - mClipFraction)));
            ViewCompat.setClipBounds(this, mClipBounds);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clip is derived from the current size, which is 0 before the first layout. It has to
        // be recomputed here, or a fraction set early would clip nothing or the wrong amount.
        updateClip();
    }
}
