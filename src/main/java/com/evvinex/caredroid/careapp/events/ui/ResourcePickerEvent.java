/*
 * Describes one step of picking a resource through a ResourcePicker builder: processing with a
 * progress value, processed with the resulting resource, cancelled, or failed. Each factory fixes
 * the flags and progress and keeps the builder. Subscribers use the builder, through hasTargetTag,
 * to match the event to their own request and, through getType, to learn the resource type.
 * getErrorMessage turns a failed event into a localized message chosen by that type.
 */
package com.evvinex.caredroid.careapp.events.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.squareup.otto.Produce;

public class ResourcePickerEvent {

    /** The builder used to obtain the picked up resource */
    private ResourcePicker.Builder builder;
    /** The acquired or uploaded resource */
    private Resource resource;
    /** Indicated if this event is a result event */
    private final boolean processed;
    /** Indicates if this event is a cancel event */
    private final boolean cancelled;
    /** Indicates if this event is failed */
    private final boolean failed;
    /** The current progress information */
    private final int progress;

    private ResourcePickerEvent(
            ResourcePicker.Builder builder,
            Resource resource,
            boolean processed,
            boolean cancelled,
            boolean failed,
            int progress) {
        this.builder = builder;
        this.resource = resource;
        this.processed = processed;
        this.cancelled = cancelled;
        this.failed = failed;
        this.progress = progress;
    }

    @Produce
    public static ResourcePickerEvent processed(ResourcePicker.Builder builder, Resource resource) {
        // A processed event always reports progress 100 alongside the resource.
        return new ResourcePickerEvent(builder, resource, true, false, false, 100);
    }

    @Produce
    public static ResourcePickerEvent processing(ResourcePicker.Builder builder, int progress) {
        return new ResourcePickerEvent(builder, null, false, false, false, progress);
    }

    @Produce
    public static ResourcePickerEvent cancel(ResourcePicker.Builder builder) {
        return new ResourcePickerEvent(builder, null, false, true, false, 0);
    }

    @Produce
    public static ResourcePickerEvent failed(ResourcePicker.Builder builder) {
        return new ResourcePickerEvent(builder, null, false, false, true, 0);
    }

    /**
     * The cast is unchecked: the caller picks T, and a mismatch surfaces as a ClassCastException
     * where the result is assigned. Events other than processed ones return null.
     */
    public final <T extends Resource> T getResource() {
        return (T) resource;
    }

    public final Resource.Type getType() {
        // Unlike hasTargetTag, this dereferences builder without a null check, so the event must
        // have been built with a non-null builder.
        return builder.getType();
    }

    public final boolean hasTargetTag(String targetTag) {
        // TextUtils.equals counts two nulls as equal, so an event with a null builder matches a
        // null targetTag.
        return TextUtils.equals(builder != null ? builder.getTargetTag() : null, targetTag);
    }

    public final boolean isProcessed() {
        return processed;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean isFailed() {
        return failed;
    }

    public final int getProgress() {
        return progress;
    }

    public final boolean isProcessing() {
        // True whenever progress lies in 0..100 and the event isn't processed. cancel and failed
        // events use progress 0, so they also report true here; a processing event created with
        // progress 150 reports false.
        return (progress >= 0 && progress <= 100) && !processed;
    }

    public final String getErrorMessage(Context context) {
        // Stays empty when the event isn't failed, or when the type is none of IMAGE, VIDEO or
        // CONTACT. A failed event needs a non-null builder to reach the switch.
        String message = "";

        if (failed) {
            switch (builder.getType()) {
                case IMAGE:
                    message = context.getString(R.string.pickup_picture_error);
                    break;
                case VIDEO:
                    message = context.getString(R.string.pickup_video_error);
                    break;
                case CONTACT:
                    message = context.getString(R.string.pickup_contact_error);
                    break;
            }
        }

        return message;
    }
}
