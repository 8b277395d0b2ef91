/*
 * Keeps a movable card-shaped quad view's margins in step with the view's size, the screen
 * configuration and the device orientation. The constructor builds the QuadView around a drawer
 * whose transformer holds the current orientation, then registers for size and orientation
 * callbacks. A size change recomputes one margin of each pair from the aspect ratio. Both
 * callbacks end in applyMargins, which picks the pair matching the screen and the orientation and
 * pushes it to the view.
 */
package com.microblink.secured;

import android.content.Context;
import android.content.res.Configuration;

import com.microblink.geometry.quadDrawers.CardQuadDrawer;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.hardware.orientation.OrientationChangeListener;
import com.microblink.util.Log;
import com.microblink.view.OnSizeChangedListener;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.viewfinder.quadview.QuadViewManager;

/**
 * QuadViewManager for cards, that aligns the viewfinder to card aspect ratio
 */
public final class CardQuadViewManager extends QuadViewManager implements OrientationChangeListener {

    /**
     * Set on each size change, as width over height in a landscape configuration and height over
     * width otherwise; 1.0 until the first change.
     */
    double aspectRatio;
    double cardRatio;

    /* margins for card in orthogonal (default) orientation */
    double[] defaultMargins;

    /* margins for card height and card width to view height and view width respectively
     * (margins vary depending on screen orientation)
     */
    double[] cardMargins;

    Context mContext;

    public CardQuadViewManager(final RecognizerView recognizerView) {
        aspectRatio = 1.0;
        cardRatio = 0.63060747663;
        defaultMargins = new double[]{0.4, 0.4};
        cardMargins = new double[]{0.1, 0.1};

        mContext = recognizerView.getContext();

        int hostScreenOrientation = recognizerView.getHostScreenOrientation();

        // map the host screen orientation to the initial device orientation
        Orientation initialOrientation;
        // Host orientation values other than 0, 1, 8 and 9 start the transformer with
        // ORIENTATION_UNKNOWN.
        switch (hostScreenOrientation) {
            case 0:
                initialOrientation = Orientation.ORIENTATION_LANDSCAPE_RIGHT;
                break;
            case 1:
                initialOrientation = Orientation.ORIENTATION_PORTRAIT;
                break;
            case 8:
                initialOrientation = Orientation.ORIENTATION_LANDSCAPE_LEFT;
                break;
            case 9:
                initialOrientation = Orientation.ORIENTATION_PORTRAIT_UPSIDE;
                break;
            default:
                initialOrientation = Orientation.ORIENTATION_UNKNOWN;
                break;
        }

        OrientationQuadTransformer orientationQuadTransformer = new OrientationQuadTransformer(initialOrientation);

        // The view starts with cardMargins of 0.1 each, before any size is known.
        super.quadView = new QuadView(mContext, new CardQuadDrawer(orientationQuadTransformer, mContext), cardMargins[0], cardMargins[1], hostScreenOrientation);
        quadView.setMovable(true);

        quadView.setOnSizeChangedListener(new OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                int orientation = mContext.getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    aspectRatio = (double) w / (double) h;
                } else {
                    aspectRatio = (double) h / (double) w;
                }

                Log.i(CardQuadViewManager.this, "Card quad view aspect ratio: {}", aspectRatio);

                // Only cardMargins[1] and defaultMargins[0] are recomputed, from the fixed
                // cardMargins[0] and defaultMargins[1], so repeated size changes do not compound.
                // Example for a 1920x1080 landscape view: aspectRatio is about 1.778,
                // cardMargins[1] = 1 - 0.9 * 0.6306 / 1.778 ≈ 0.681 and defaultMargins[0] = 1 -
                // 0.6 * 1.778 * 0.6306 ≈ 0.327.
                cardMargins[1] = 1.0 - (1.0 - cardMargins[0]) * cardRatio / aspectRatio;
                defaultMargins[0] = 1.0 - (1.0 - defaultMargins[1]) * aspectRatio * cardRatio;

                applyMargins();
            }
        });

        // Registered last, after quadView exists, because onOrientationChange dereferences it.
        recognizerView.setOrientationChangeListener(this);
    }

    /**
     * Chooses cardMargins when the transformer's orientation is vertical and defaultMargins
     * otherwise, and passes each pair in reverse order when the screen configuration is landscape.
     */
    void applyMargins() {
        OrientationQuadTransformer quadTransformer = quadView.getQuadDrawer().getQuadTransformer();
        Orientation orientation = quadTransformer.orientation;

        int screenOrientation = mContext.getResources().getConfiguration().orientation;

        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (orientation.isVertical()) {
                quadView.setMargins(cardMargins[1], cardMargins[0]);
            } else {
                quadView.setMargins(defaultMargins[1], defaultMargins[0]);
            }
        } else {
            if (orientation.isVertical()) {
                quadView.setMargins(cardMargins[0], cardMargins[1]);
            } else {
                quadView.setMargins(defaultMargins[0], defaultMargins[1]);
            }
        }
    }

    @Override
    public void onOrientationChange(Orientation orientation) {
        OrientationQuadTransformer quadTransformer = quadView.getQuadDrawer().getQuadTransformer();

        // Null or unknown orientations leave the stored orientation as it was, but the margins are
        // still reapplied.
        if (orientation != null && orientation != Orientation.ORIENTATION_UNKNOWN) {
            quadTransformer.orientation = orientation;
        }

        applyMargins();
    }
}
