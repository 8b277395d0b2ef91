/*
 * Ease-out curve 1 + (t - 1)^5: an input of 0 maps to 0, 1 to 1, and 0.5 to 0.96875.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.view.animation.Interpolator;

final class SlidingUpPanelLayoutViewDragHelperInterpolator implements Interpolator {
	@Override
	public final float getInterpolation(float input) {
		float f = input - 1.0F;
		return 1.0F + f * (f * f * f * f);
	}
}
