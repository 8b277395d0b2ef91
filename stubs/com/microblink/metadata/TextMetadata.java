// Stand-in for the Microblink scanning SDK (not served by any registry): a text a scan reports.
package com.microblink.metadata;

public class TextMetadata extends Metadata {
    private final String mText;

    public TextMetadata(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
