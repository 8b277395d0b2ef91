/*
 * A FrameLayout drawn as a card: each constructor calls init, which sets equal padding on all four
 * sides from card_root_padding and applies the item_card background.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evvinex.caredroid.careapp.R;

public class CardRootFrameLayout extends FrameLayout {

    public CardRootFrameLayout(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public CardRootFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CardRootFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.card_root_padding);
        // Runs after the superclass constructor has read the XML attributes, so any padding set in
        // the layout is replaced.
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.item_card);

    }
}
