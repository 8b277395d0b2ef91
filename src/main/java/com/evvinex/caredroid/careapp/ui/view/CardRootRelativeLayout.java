/*
 * A RelativeLayout drawn as a card: every constructor calls init, which sets the item_card
 * background and fills in card_root_padding unless the layout already gives all four sides a
 * nonzero padding.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evvinex.caredroid.careapp.R;

public class CardRootRelativeLayout extends RelativeLayout {

    public CardRootRelativeLayout(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public CardRootRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CardRootRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // If any side is zero, all four sides are reset; for example a layout with only paddingTop
        // set still gets card_root_padding on every side, including the top.
        if (getPaddingTop() == 0 || getPaddingBottom() == 0 || getPaddingLeft() == 0 || getPaddingRight() == 0) {
            final int padding = context.getResources().getDimensionPixelSize(R.dimen.card_root_padding);
            setPadding(padding, padding, padding, padding);
        }
        setBackgroundResource(R.drawable.item_card);

    }
}
