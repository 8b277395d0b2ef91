/*
 * Bus event built only via withResult from a String; it stores no fields, so only its type
 * matters.
 */
package com.evvinex.caredroid.careapp.events.placesapi;

import com.squareup.otto.Produce;

public class SpoofedLocationEvent {

    private SpoofedLocationEvent(String text) {

    }

    @Produce
    public static SpoofedLocationEvent withResult(String text) {
        return new SpoofedLocationEvent(text);
    }
}
