/*
 * Carries a single done flag for onboarding: the constructor leaves it false, while done() returns
 * a new event with it set to true.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.common;

import com.squareup.otto.Produce;

public class OnboardingEvent {

    private boolean mDone;

    public OnboardingEvent() {
        mDone = false;
    }

    public boolean isDone() {
        return mDone;
    }

    @Produce
    public static OnboardingEvent done() {
        OnboardingEvent event = new OnboardingEvent();
        event.mDone = true;
        return event;
    }
}
