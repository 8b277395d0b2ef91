package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ListView;

import com.evvinex.caredroid.careapp.utils.MathUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

/**
 * A simple list view that call an interface whenever it is {@link #onTouchEvent(MotionEvent)}<br/>
 * If you're using this on API>=21 for a parent which is not {@link android.support.v4.view.NestedScrollingParent},
 * the event delegation is done using the built in API.<br/>
 */
public class DelegateNonScrollEventListView extends ListView {

    private NonScrollableEventListener mNonScrollableEventListener;
    private float mClampHeight;

    public DelegateNonScrollEventListView(Context context) {
        super(context);
        init();
    }

    public DelegateNonScrollEventListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DelegateNonScrollEventListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public DelegateNonScrollEventListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        if( PlatformUtils.hasLolipop()){
            setNestedScrollingEnabled(true);
        }

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Lower and upper bounds are both 1000, so whatever clamp does with these bounds decides
        // the divisor, whatever the screen height.
        mClampHeight = MathUtils.clamp(displayMetrics.heightPixels, 1000, 1000);
    }

    public void setNonScrollableEventListener(final NonScrollableEventListener listener) {
        mNonScrollableEventListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final boolean handled = super.onTouchEvent(ev);

        // This delegation runs only below API 21; from API 21 on, nested scrolling is enabled in
        // init instead.
        if (!PlatformUtils.hasLolipop() && mNonScrollableEventListener != null) {
            // The touch Y as a fraction of mClampHeight, capped at 1; e.g. y=500 with a clamp of
            // 1000 gives 0.5.
            float t = Math.min(ev.getY() / mClampHeight, 1.0f);

            try {
                // The first argument is true while the list can still scroll up, meaning it is not
                // at the top.
                mNonScrollableEventListener.onDelegateEvent(ViewCompat.canScrollVertically(this, -1), t);
            } catch (final Exception e) {
                // TODO for now ise a try/catch, but need unit test for this.
            }
        }

        return handled;
    }
}
