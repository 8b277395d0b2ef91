package com.evvinex.caredroid.careapp.ui.common.picker.internal.base;

/**
 * Something the resource picker hands back: a contact, an image or a video.
 */
public interface Resource {

    enum Type {
        CONTACT,
        IMAGE,
        VIDEO
    }

    /**
     * Lets a caller see which kind of resource it got before casting it.
     */
    Type getType();
}
