/*
 * An ordered list of pages that passes both tree operations to each child in turn: a lookup
 * returns the first match, and flattening appends each child's current sequence.
 */
package com.evvinex.caredroid.pods.wizardpager.model;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list of pages, shown one after the other.
 */
public class PageList extends ArrayList<Page> implements PageTreeNode {

    public PageList(final Page... pages) {
        Collections.addAll(this, pages);
    }

    @Override
    public Page findByKey(final String key) {
        for (Page childPage : this) {
            final Page found = childPage.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(final ArrayList<Page> dest) {
        // A BranchPage child adds its chosen branch right after itself.
        for (Page childPage : this) {
            childPage.flattenCurrentPageSequence(dest);
        }
    }
}
