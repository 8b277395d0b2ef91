/*
 * Wraps a form block in a RelativeLayout whose child section, named by the sectionCollapsible
 * attribute, is shown or hidden by tapping an expansion arrow. The constructors read the
 * attributes. onFinishInflate looks up the section and the optional primary view once children
 * exist, then inflates and attaches the arrow unless it is disabled. mIsExpansionArrowDown is the
 * shared state: true means the section is hidden and the next tap expands it. Each tap animates
 * the arrow, shows or hides the section through ViewUtils.EditorAnimator, and reports the change
 * with the analytics field to the current listener.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimationListener;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class SectionedFormView extends RelativeLayout {

    /**
     * Id of the child layout that is shown and hidden; it must come from the attributes or
     * onFinishInflate throws.
     */
    @IdRes
    private int mCollapsibleSectionId = INVALID_ID;

    /**
     * Id of the view the arrow is bottom-aligned with; it is INVALID_ID when attributes are read
     * and the attribute is absent.
     */
    @IdRes
    private int mCollapsiblePrimaryId;

    @Nullable
    private LinearLayout mCollapsibleSections;
    @Nullable
    private View       mCollapsiblePrimaryView;
    private boolean    mHasPrimaryViewToCollapse;

    private String mAnalyticsField;

    private static final int INVALID_ID = -1;
    private ScrollView                mScrollView;
    /**
     * True while the arrow points down, meaning the section is hidden and a tap will expand it.
     */
    boolean mIsExpansionArrowDown = false;
    /**
     * When true, the arrow is removed after the first tap, so the section can be toggled only once
     * through it.
     */
    private boolean mSingleExpansion      = false;
    /**
     * When true no arrow is added and the state flips without animation, so onExpandClick must be
     * called from elsewhere to toggle the section.
     */
    private boolean mDisableExpansionArrow;

    ImageView mExpansionArrowBtn;
    /**
     * Never null: setListener swaps a null argument for the fallback.
     */
    private SectionInteractionListener mListener = SectionInteractionListener.Fallback.INSTANCE;

    public SectionedFormView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public SectionedFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SectionedFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SectionedFormView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes are read only outside the layout editor; in edit mode every field keeps its
        // initializer value.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CZSectionedFormView, defStyleAttr, defStyleRes);
            if (a != null) {
                mCollapsibleSectionId = a.getResourceId(R.styleable.CZSectionedFormView_sectionCollapsible, INVALID_ID);
                mCollapsiblePrimaryId = a.getResourceId(R.styleable.CZSectionedFormView_sectionCollapsiblePrimary, INVALID_ID);

                // sectionExpandArrowDown sets the starting state: true means the arrow points down and
                // the section starts hidden.
                mIsExpansionArrowDown = a.getBoolean(R.styleable.CZSectionedFormView_sectionExpandArrowDown, false);

                mSingleExpansion = a.getBoolean(R.styleable.CZSectionedFormView_sectionExpandSingle, false);

                mDisableExpansionArrow = a.getBoolean(R.styleable.CZSectionedFormView_sectionExpandWithoutArrow, false);

                a.recycle();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mCollapsibleSectionId == INVALID_ID) {
            throw new IllegalStateException("You must specify a layout id for the collapsible section. See attribute: collapsible_section_id");
        }
        // Children exist only once inflation finishes, which is why the lookup happens here and
        // not in init.
        mCollapsibleSections = ButterKnife.findById(this, mCollapsibleSectionId);

        // Starting arrow-down means starting collapsed, so the section is hidden before the first
        // layout.
        if (mIsExpansionArrowDown) {
            mCollapsibleSections.setVisibility(View.GONE);
        }

        if (mCollapsiblePrimaryId != INVALID_ID) {
            mHasPrimaryViewToCollapse = true;
            mCollapsiblePrimaryView = ButterKnife.findById(this, mCollapsiblePrimaryId);
        }

        if (!mDisableExpansionArrow) {
            addExpansionArrow();
        }
    }

    @SuppressLint("NewApi")
    private void addExpansionArrow() {
        // attachToRoot is false, so the view comes back with its XML layout params but is not
        // added yet; they are copied into RelativeLayout params so rules can be set.
        View view = CareDroidTheme.createThemedInflater(getContext()).inflate(R.layout.sectioned_form_view_expansion_btn, this, false);
        LayoutParams lp = new LayoutParams(view.getLayoutParams());
        // ALIGN_PARENT_END exists only from API 17; ALIGN_PARENT_RIGHT below is set on every
        // version so older devices still pin the arrow right.
        if (PlatformUtils.hasJellyBeanMR1()) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        lp.addRule(ALIGN_PARENT_RIGHT);
        // Keeps the arrow level with the bottom of the primary view.
        lp.addRule(ALIGN_BOTTOM, mCollapsiblePrimaryId);

        mExpansionArrowBtn = ButterKnife.findById(view, R.id.module_contact_edit_phone_section_expand_btn);
        mExpansionArrowBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExpandClick();
                }
            });
        // Sets the icon for the starting state before the button is attached.
        setExpansionArrowState(mIsExpansionArrowDown);
        addView(view, lp);
    }

    public void onExpandClick() {
        // Read first: with the arrow disabled, animateExpansionArrow flips the state at once.
        final boolean expand = mIsExpansionArrowDown;
        animateExpansionArrow();
        if (expand) {
            // The animator gets the section's current height and the nearest ScrollView ancestor,
            // which may be null.
            ViewUtils.EditorAnimator.getInstance().animateIn(mCollapsibleSections, mCollapsibleSections.getHeight(), getScrollView());
            // mListener starts as the no-op fallback until setListener is called.
            mListener.onExpanded(mAnalyticsField);
        } else {
            ViewUtils.EditorAnimator.getInstance().hide(mCollapsibleSections);
            mListener.onCollapsed(mAnalyticsField);
        }

        // In single-expansion mode the arrow goes away after its first use, so the section stays
        // in its new state.
        if (mSingleExpansion && mExpansionArrowBtn != null && mExpansionArrowBtn.getVisibility() == VISIBLE) {
            ViewUtils.EditorAnimator.getInstance().remove(mExpansionArrowBtn);
        }
    }

    /**
     * The button is disabled while rotating so a second tap cannot start an overlapping animation;
     * the state flips only when this same animation ends, or at once when the arrow is disabled.
     */
    private void animateExpansionArrow() {
        if (!mDisableExpansionArrow) {
            mExpansionArrowBtn.setEnabled(false);
            // The rotation is chosen from the state before the flip: down uses 0 to 180, up uses
            // 180 to 0.
            final Animation animation = AnimationUtils.loadAnimation(mExpansionArrowBtn.getContext(),
                    mIsExpansionArrowDown ? R.anim.rotate_0_180 : R.anim.rotate_180_0);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation endedAnimation) {
                    // Comparing with this animation lets only its own end flip the state; the
                    // button is re-enabled either way.
                    if (animation == endedAnimation) {
                        setExpansionArrowState(!mIsExpansionArrowDown);
                    }
                    mExpansionArrowBtn.setEnabled(true);
                }
            });
            mExpansionArrowBtn.startAnimation(animation);
        } else {
            mIsExpansionArrowDown = !mIsExpansionArrowDown;
        }
    }

    /**
     * Keeps icon and state in step: down shows the expand-more icon, up the expand-less icon. It
     * needs the arrow button, so it works only after addExpansionArrow has run.
     */
    public void setExpansionArrowState(boolean downState) {
        mExpansionArrowBtn.setImageResource(downState ? R.drawable.ic_expand_more_grey_24dp : R.drawable.ic_expand_less_grey_24dp);
        mIsExpansionArrowDown = downState;
    }

    /**
     * Walks up the parents to the nearest ScrollView and caches it. The walk stops at the first
     * parent that is not a ViewGroup, such as the view root. It returns null when none is found,
     * and then the walk repeats on the next call.
     */
    private ScrollView getScrollView() {
        if (mScrollView == null) {
            ViewParent parent = getParent();
            while (parent != null && parent instanceof ViewGroup) {
                if (parent instanceof ScrollView) {
                    mScrollView = (ScrollView) parent;
                    break;
                }

                parent = parent.getParent();
            }
        }
        return mScrollView;
    }

    public void setListener(SectionInteractionListener listener) {
        // A null listener restores the no-op fallback.
        mListener = listener != null ? listener : SectionInteractionListener.Fallback.INSTANCE;
    }

    public interface SectionInteractionListener {
        void onExpanded(String analyticsField);

        void onCollapsed(String analyticsField);

        /**
         * Stateless no-op listener, shared as a single instance.
         */
        final class Fallback implements SectionInteractionListener {
            static final SectionInteractionListener INSTANCE = new Fallback();

            @Override
            public final void onExpanded(String analyticsField) {
            }

            @Override
            public final void onCollapsed(String analyticsField) {
            }
        }
    }

    public void setAnalyticsField(String analyticsField) {
        // Passed unchanged to each onExpanded and onCollapsed call; null until set.
        mAnalyticsField = analyticsField;
    }
}
