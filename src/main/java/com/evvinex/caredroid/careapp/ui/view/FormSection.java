package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A section of a read-only form: its title (its first child) and its value below it (its last
 * text child).
 */
public class FormSection extends LinearLayout {

    private TextView mValueView;

    public FormSection(final Context context) {
        this(context, null);
    }

    public FormSection(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children exist, so a missing value view is appended after them.
        getValueView();
    }

    /**
     * @return the text view of the value: the last text child of the section, added if it has none.
     */
    public TextView getValueView() {
        // The lookup is cached. Children added later are never taken as the value view.
        if (mValueView == null) {
            for (int i = getChildCount() - 1; i >= 0 && mValueView == null; i--) {
                // i > 0 keeps the first child (the title) from being used as the value, even when
                // it is a TextView. A section with only a title gets a new value view.
                if (getChildAt(i) instanceof TextView && i > 0) {
                    mValueView = (TextView) getChildAt(i);
                }
            }
            if (mValueView == null) {
                mValueView = new TextView(getContext());
                addView(mValueView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        return mValueView;
    }

    public void setValue(final CharSequence value) {
        getValueView().setText(value);
    }
}
