package com.evvinex.caredroid.pods.wizardpager.model;

import java.util.ArrayList;

/**
 * A node of the wizard's page tree: a page or a list of pages.
 */
public interface PageTreeNode {
    /**
     * Null when no page in this node has the key.
     */
    Page findByKey(String key);

    /**
     * Appends to dest without clearing it.
     */
    void flattenCurrentPageSequence(ArrayList<Page> dest);
}
