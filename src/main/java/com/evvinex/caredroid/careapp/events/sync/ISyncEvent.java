package com.evvinex.caredroid.careapp.events.sync;

/**
 * Marker interface identifying synchronization events.
 */
public interface ISyncEvent {}
