/*
 * Compound row of a carret image and a title that switches between a collapsed and an expanded
 * look on each tap. The layout is inflated into this LinearLayout, and optional attributes supply
 * the two titles and a text size. setExpanded applies a state by rotating the carret and swapping
 * the title. onClick flips the state and then tells the optional listener the new state.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;

public class ShowHideCarretTextView extends LinearLayout implements View.OnClickListener {

    private ImageView              mCarret;
    private TextView               mTitle;
    private OnShowHideClickListener mListener;

    /**
     * Title shown while collapsed, from showHideTextWhenCollapsed; the next field holds the title
     * shown while expanded. Each stays empty when its attribute is missing.
     */
    private String mExpandString   = "";
    private String mCollapseString = "";

    private boolean mStateExpanded;


    public ShowHideCarretTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShowHideCarretTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleRes goes to the superclass, but init reads this view's attributes with a default
        // style resource of 0.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public ShowHideCarretTextView(Context context) {
        this(context, null);
    }

    public ShowHideCarretTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = CareDroidTheme.createThemedInflater(context);
        // attachToRoot is true, so the inflated children join this layout and findViewById below
        // can reach them.
        inflater.inflate(R.layout.show_hide_carret_view, this, true);

        mCarret = (ImageView) findViewById(R.id.show_hide_carret);
        mTitle = (TextView) findViewById(R.id.show_hide_title);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShowHideCarretTextView, defStyleAttr, 0);

            if (a.hasValue(R.styleable.ShowHideCarretTextView_showHideTextWhenCollapsed)) {
                mExpandString = a.getString(R.styleable.ShowHideCarretTextView_showHideTextWhenCollapsed);
            }
            if (a.hasValue(R.styleable.ShowHideCarretTextView_showHideTextWhenExpanded)) {
                mCollapseString = a.getString(R.styleable.ShowHideCarretTextView_showHideTextWhenExpanded);
            }
            if (a.hasValue(R.styleable.ShowHideCarretTextView_showHideTextSize)) {
                int dimensionPixelSize = a.getDimensionPixelSize(R.styleable.ShowHideCarretTextView_showHideTextSize, 0);
                // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to
                // keep it from being scaled again.
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionPixelSize);
            }
        }

        // Setting the default state to be collapsed
        setExpanded(false);

        this.setOnClickListener(this);
    }

    /**
     * Changes only the look and the stored state; the listener is not notified here. A rotation of
     * 180 flips the carret, while 360 is a full turn and draws it unrotated.
     */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            mCarret.setRotation(180);
            mTitle.setText(mCollapseString);
            mStateExpanded = true;
        } else {
            mCarret.setRotation(360);
            mTitle.setText(mExpandString);
            mStateExpanded = false;
        }
    }

    public void setListener(OnShowHideClickListener listener) {
        mListener = listener;
    }


    @Override
    public void onClick(View v) {

        // The state flips first so the listener receives the new value: a tap on a collapsed row
        // reports true.
        if (mStateExpanded) {
            setExpanded(false);
        } else {
            setExpanded(true);
        }

        if (mListener != null) {
            mListener.onClicked(this, mStateExpanded);
        }
    }

    public interface OnShowHideClickListener {
        void onClicked(View v, boolean isExpanded);
    }


}
