/*
 * A LinearLayout drawn as a card: every constructor passes through init, which gives all four
 * sides the card_root_padding dimension and sets the item_card background.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evvinex.caredroid.careapp.R;

public class CardRootLinearLayout extends LinearLayout {

    public CardRootLinearLayout(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public CardRootLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CardRootLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.card_root_padding);
        // Runs after the superclass has applied the XML attributes, so padding set in the layout
        // is always overwritten by the card padding.
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.item_card);

    }
}
