/*
 * Wraps a single ambient light reading in lux as an event object; the private constructor means
 * instances come only from the static factory.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.squareup.otto.Produce;

public class AmbientLightEvent {

	public float mAmbientLightLux;
	
	private AmbientLightEvent(float ambientLightReading) {
		super();
		this.mAmbientLightLux = ambientLightReading;
	}
	
	@Produce
	public static AmbientLightEvent ambientLightChanged(float lux) {
		return new AmbientLightEvent(lux);
	}

	@Override
	public String toString() {
		return "" + getClass().getSimpleName() + "{" +
				"mAmbientLightLux=" + mAmbientLightLux +
				'}';
	}
}
