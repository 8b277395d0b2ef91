/*
 * Walks a view tree depth-first, handing each descendant to the NodeProcessor before descending
 * into it; the root itself is not passed.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.view.View;
import android.view.ViewGroup;

public class ViewHierarchyProcessor {

    public interface NodeProcessor {

        void process(View view);
    }

    private final NodeProcessor mNodeProcessor;

    public ViewHierarchyProcessor(NodeProcessor processor) {
        mNodeProcessor = processor;
    }

    public static ViewHierarchyProcessor build(NodeProcessor processor) {
        return new ViewHierarchyProcessor(processor);
    }

    public void process(ViewGroup root) {
        // Read once before the loop, so children the processor adds to or removes from this group
        // do not change the loop bound.
        final int childCount = root.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = root.getChildAt(i);
            mNodeProcessor.process(child);
            if (child instanceof ViewGroup) {
                process((ViewGroup) child);
            }
        }
    }
}
