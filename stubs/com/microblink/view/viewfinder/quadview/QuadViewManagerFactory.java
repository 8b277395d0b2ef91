// Stand-in for the Microblink scanning SDK (not served by any registry): makes the scanning frame of a preset and puts it over the camera view.
package com.microblink.view.viewfinder.quadview;

import com.microblink.geometry.quadDrawers.CardQuadDrawer;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.secured.OrientationQuadTransformer;
import com.microblink.secured.QuadView;
import com.microblink.view.recognition.RecognizerView;

public final class QuadViewManagerFactory {
    private QuadViewManagerFactory() {
    }

    public static QuadViewManager createQuadViewFromPreset(RecognizerView recognizerView, QuadViewPreset preset) {
        double margin = preset == QuadViewPreset.DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY ? 0.2 : 0.1;
        QuadView quadView = new QuadView(recognizerView.getContext(),
                new CardQuadDrawer(new OrientationQuadTransformer(Orientation.ORIENTATION_UNKNOWN), recognizerView.getContext()),
                margin, margin, recognizerView.getHostScreenOrientation());
        recognizerView.addChildView(quadView, false);
        return new QuadViewManager(quadView);
    }
}
