/*
 * Fades in a line data set of a chart as a ValueAnimator runs: on each frame it sets the fill
 * alpha from the animated value and replaces the alpha byte of the circle and circle-hole colours
 * with one scaled from the animated fraction, then redraws the fragment's chart.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.animation.ValueAnimator;

import com.github.mikephil.charting.data.LineDataSet;

class BaseTrackerViewerFragmentFadeInUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private BaseTrackerViewerFragment fragment;
        private int circleColor;
        private int circleHoleColor;
        private LineDataSet dataSet;

        BaseTrackerViewerFragmentFadeInUpdateListener(BaseTrackerViewerFragment fragment, int circleColor, int circleHoleColor, LineDataSet dataSet) {
            this.fragment = fragment;
            this.circleColor = circleColor;
            this.circleHoleColor = circleHoleColor;
            this.dataSet = dataSet;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Frames are skipped unless fragment.ensureView() returns true, so a frame arriving
            // when that check fails neither changes the data set nor touches mChart.
            if (fragment.ensureView()) {
                // Fraction 0.5 gives alpha 127; circleColor 0xFF3366CC masked to 0x3366CC and ORed
                // with 127 << 24 becomes 0x7F3366CC.
                int alpha = ((int) (animation.getAnimatedFraction() * 255f));
                int tempCircleColor = (circleColor & 0xffffff) | (alpha << 24);
                int tempCircleHoleColor = (circleHoleColor & 0xffffff) | (alpha << 24);
                // The cast requires an animator producing Integer values, such as one built with
                // ValueAnimator.ofInt; a float animator would throw ClassCastException here.
                dataSet.setFillAlpha((Integer) animation.getAnimatedValue());
                dataSet.setCircleColor(tempCircleColor);
                dataSet.setCircleColorHole(tempCircleHoleColor);
                fragment.mChart.invalidate();
            }
        }
    }
