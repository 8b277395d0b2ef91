/*
 * Event describing device motion as a shaking flag plus the measured speed. The private
 * constructor routes callers through the two factories, which differ only in the flag they set.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.squareup.otto.Produce;

public class ShakeEvent {

	public final boolean mShaking;
	public final float mSpeed;
	
	private ShakeEvent(boolean isShaking, float speed) {
		mShaking = isShaking;
		mSpeed = speed;
	}
	
	@Produce
	public static ShakeEvent shakeEvent(float speed) {
		return new ShakeEvent(true, speed);
	}
	
	@Produce
	public static ShakeEvent notShaking(float speed) {
		return new ShakeEvent(false, speed);
	}

	@Override
	public String toString() {
		return "" + getClass().getSimpleName() + "{" +
				"mShaking=" + mShaking +
				", mSpeed=" + mSpeed +
				'}';
	}
}
