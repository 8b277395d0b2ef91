package com.evvinex.caredroid.pods.wizardpager.model;

/**
 * One line of the wizard's review: a title and the value entered, with the page to go back to.
 */
public class ReviewItem {

    /**
     * Weight of items built without one.
     */
    public static final int DEFAULT_WEIGHT = 0;

    private final int mWeight;
    private final String mTitle;
    private final String mDisplayValue;
    private final String mPageKey;

    public ReviewItem(final String title, final String displayValue, final String pageKey) {
        this(title, displayValue, pageKey, DEFAULT_WEIGHT);
    }

    /**
     * pageKey is the key of the page the review line leads back to.
     */
    public ReviewItem(final String title, final String displayValue, final String pageKey, final int weight) {
        mTitle = title;
        mDisplayValue = displayValue;
        mPageKey = pageKey;
        mWeight = weight;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public String getPageKey() {
        return mPageKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getWeight() {
        return mWeight;
    }
}
