// Stand-in for the Microblink scanning SDK (not served by any registry): moves the scanning frame to what was detected and back.
package com.microblink.view.viewfinder.quadview;

import android.content.res.Configuration;

import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.geometry.Quadrilateral;
import com.microblink.secured.QuadView;
import com.microblink.view.recognition.RecognizerView;

public class QuadViewManager {
    protected QuadView quadView;
    private long mAnimationDuration = 150L;

    protected QuadViewManager() {
    }

    QuadViewManager(QuadView quadView) {
        this.quadView = quadView;
    }

    public void setAnimationDuration(long duration) {
        mAnimationDuration = duration;
    }

    public void configurationChanged(RecognizerView recognizerView, Configuration configuration) {
        quadView.invalidate();
    }

    public void animateQuadToDefaultPosition() {
        quadView.setDetectedQuad(null);
    }

    public void animateQuadToDetectionPosition(QuadDetectorResult result) {
        Quadrilateral location = result.getDisplayLocation();
        quadView.setDetectedQuad(location);
    }
}
