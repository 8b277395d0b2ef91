/*
 * Abstract base fragment for a module screen with a banner header: an avatar, a title block and a
 * menu button, plus an overlapping pane that slides over the banner, a sliding-up bottom panel and
 * a tab pager. onCreateView wires the panel listeners and adds pre-draw listeners that record
 * three rects: the avatar's drawn bounds, the menu button's bounds and the avatar's target bounds.
 * The pane's slide callbacks then move and scale the avatar between the first and the last of
 * these. Tabs are built once per view, when onSegmentPeopleLoaded is first called, and page events
 * are fanned out to the registered listeners. Subclasses supply the banner pieces, the tabs and
 * the reactions to the header opening or closing, and module actions are passed up to mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.config.ShellParameters;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.HitRectLinearLayout;
import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingHeaderView;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.utils.FontUtils;
import com.evvinex.caredroid.careapp.utils.MathUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the tabs host for its own BaseHeaderTabsAdapter and as the hit-rect callback of
 * mContentRoot. It also acts as the module callback for its children, relaying their actions to
 * its parent.
 */
public abstract class BaseHeaderFragment extends BaseFragment implements ModuleCallback, BaseHeaderTabsAdapter.TabsHostWrapper, HitRectLinearLayout.Callback {

    /**
     * Immutable pairing of a tab's fragment class with the string resource used as its title.
     */
    public static class HeaderTab {
        public final Class<? extends BaseFragment> mClazz;
        @StringRes
        public final int mTitleId;

        public HeaderTab(final Class<? extends BaseFragment> clazz, @StringRes final int titleId) {
            mClazz = clazz;
            mTitleId = titleId;
        }
    }

    public static final String TAG = BaseHeaderFragment.class.getCanonicalName();

    @BindView(R.id.module_base_header_overlapping_header_root)
    OverlappingHeaderView mOverlappingHeaderView;

    @BindView(R.id.module_base_header_root)
    protected QuickReturnLayout mQuickReturnLayout;
    @BindView(R.id.module_base_header_panel)
    protected BaseHeaderPanelLayout mSlidingUpPanelLayout;
    @BindView(R.id.module_base_header_overlapping_pane_root)
    protected OverlappingPaneLayout mOverlappingPaneLayout;
    @BindView(R.id.module_base_header_banner_menu_root)
    LinearLayout mMenuRoot;
    @BindView(R.id.module_base_header_banner_menu)
    protected ImageView mBannerMenuBton;
    @BindView(R.id.module_base_header_banner_title_bottom_anchor)
    protected FrameLayout mBannerTitleBottomAnchor;
    @BindView(R.id.module_base_header_pager)
    protected ViewPager mViewPager;
    @BindView(R.id.module_base_header_pager_tabs)
    protected TabLayout mViewPagerTabs;

    @BindView(R.id.module_base_header_banner_root)
    protected ViewGroup mBannerRoot;
    @BindView(R.id.module_base_header_banner_img_title_root)
    protected View mBannerImgTitleRoot;
    @BindView(R.id.module_base_header_banner_title_root)
    protected View mBannerNameRoot;
    @BindView(R.id.module_base_header_banner_img)
    protected ImageView mBannerImg;
    @BindView(R.id.module_base_header_banner_round_img)
    public AvatarProgressCircleView mBannerRoundImg;
    @BindView(R.id.module_base_header_banner_title)
    protected TextView mBannerTitle;
    @BindView(R.id.module_base_header_banner_subtitle)
    protected TextView mBannerSubTitle;

    @BindView(R.id.module_base_header_mask)
    public FrameLayout mMaskLayout;

    @BindView(R.id.module_base_header_content_root)
    protected HitRectLinearLayout mContentRoot;

    /**
     * Never null: both the constructor and setCallback substitute the fallback instance for a
     * missing callback.
     */
    public ModuleCallback mCallback;
    protected DisplayMetrics mMetrics;
    protected BaseHeaderTabsAdapter mTabsPagerAdapter;
    /**
     * Read from a dimension resource in onCreate. The banner pre-draw listener sizes the avatar's
     * target square from it.
     */
    protected float mRoundImgTargetSize;

    /**
     * These rects are rewritten by the pre-draw listeners on every frame and read by the panel
     * listeners and by interpolateBannerObjects. Until the first pre-draw they stay empty.
     */
    Rect mBannerRootRect = new Rect();
    RectF mRoundImgSrc = new RectF();
    RectF mRoundImgTarget = new RectF();
    RectF mBannerMenuSrcRect = new RectF();

    private Interpolator mAccelerateInterpolator;
    private Interpolator mAccelerateDecelerateInterpolator;
    /**
     * Makes onSegmentPeopleLoaded build the tabs only once per view. onDestroyView clears it, so a
     * recreated view builds them again.
     */
    private boolean mTabsLoaded;

    public BaseHeaderFragment() {
        mCallback = ModuleCallback.Fallback.INSTANCE;
    }

    public void setCallback(final ModuleCallback callback) {
        // A null callback maps to the fallback, so callers never need a null check on mCallback.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mLoadAfterViewCreated = true;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // A null parent yields the fallback callback. A parent fragment that does not implement
        // ModuleCallback makes this cast throw.
        setCallback((ModuleCallback) getParentFragment());

        final Resources resources = getResources();
        mMetrics = resources.getDisplayMetrics();
        mAccelerateInterpolator = new AccelerateInterpolator();
        mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

        mRoundImgTargetSize = resources.getDimension(R.dimen.avatar_ultra_huge_size);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The @BindView fields are read right after this call, so it must come before every view
        // access below.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mSlidingUpPanelLayout.setCoveredFadeColor(0xFF000000);
        mSlidingUpPanelLayout.setPanelSlideListener(mSlidingUpPanelListener);

        // These subclass hooks receive their containers before any layout pass, so the views are
        // not yet measured here.
        attachMenuItem(mMenuRoot);
        attachHeaderBottomBanner(mBannerTitleBottomAnchor);
        attachOverlappingHeaderView(mOverlappingHeaderView);

        mContentRoot.setCallback(this);

        // The avatar starts with its progress ring hidden; interpolateBannerObjects later raises
        // the ring's alpha along with the pane offset.
        mBannerRoundImg.setProgressAlpha(0);
        mBannerRoundImg.setMarkerProgress(0);
        mBannerRoundImg.setMarkerEnabled(false);
        mBannerRoundImg.setProgress(0);

        // The adapter is created here but only attached to the pager in onSegmentPeopleLoaded. The
        // pane starts closed, so the avatar begins at its source position.
        mTabsPagerAdapter = new BaseHeaderTabsAdapter(getActivity(), BaseHeaderFragment.this);
        mOverlappingPaneLayout.setCapturableView(mViewPagerTabs);
        mOverlappingPaneLayout.setPanelSlideCallbacks(mHeaderPanelListener);
        mOverlappingPaneLayout.closePane();
        ViewUtils.makeScaleUpOptions(mOverlappingPaneLayout);

        // Once the banner has been measured, compute the target bounds of the round avatar
        ViewUtils.addPreDrawListener(mBannerRoot, new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (mBannerRoot != null) {
                    ViewUtils.copyBounds(mBannerRoot, mBannerRootRect);

                    // The avatar's target square is centred horizontally and straddles the
                    // banner's bottom edge. For example, with a 1080 by 600 banner and a 300
                    // target size: left = 540 - 150 = 390 and top = 600 - 150 = 450, giving the
                    // rect (390, 450, 690, 750).
                    final float left = mBannerRootRect.width() / 2F - mRoundImgTargetSize / 2F;
                    final float top = mBannerRootRect.height() - mRoundImgTargetSize / 2F;

                    mRoundImgTarget.set(left, top, left + mRoundImgTargetSize, top + mRoundImgTargetSize);

                    // The same RectF instance is registered, so onHitRectAreaClicked can recognise
                    // it with equals.
                    mContentRoot.addHitRectArea(mRoundImgTarget);

                    // The panel's parallax offset follows the target top, cast to int, so 450.7
                    // becomes 450.
                    mSlidingUpPanelLayout.setParalaxOffset((int) mRoundImgTarget.top);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });

        ViewUtils.addPreDrawListener(mBannerRoundImg, new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (mBannerRoundImg != null) {
                    // Recorded on every pre-draw so the interpolation always starts from the
                    // avatar's latest laid-out bounds.
                    ViewUtils.copyBoundsF(mBannerRoundImg, mRoundImgSrc);
                }
                return true;
            }
        });

        ViewUtils.addPreDrawListener(mBannerMenuBton, new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (mBannerMenuBton != null) {
                    // The menu button's height from this rect centres the button vertically in
                    // onPanelSlide.
                    ViewUtils.copyBoundsF(mBannerMenuBton, mBannerMenuSrcRect);
                }
                return true;
            }
        });

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_base_header;
    }

    @Override
    public void onDestroyView() {
        // Every listener is detached before the superclass tears the view down. The fan-out list
        // and mTabsLoaded are reset so a new view starts with no listeners and rebuilds its tabs.
        if (mOverlappingPaneLayout != null) {
            mOverlappingPaneLayout.setPanelSlideCallbacks(null);
        }
        if (mSlidingUpPanelLayout != null) {
            mSlidingUpPanelLayout.setPanelSlideListener(null);
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }

        mOnPageChangeListeners.clear();
        mTabsLoaded = false;

        super.onDestroyView();
    }

    @OnClick(R.id.module_base_header_banner_menu)
    protected void onOpenMenuAsked() {
        // Builds a perform URI for the "shell" target carrying the open-navigation-menu parameters
        // and hands it to the parent callback.
        mCallback.onModuleActionAsked(ModuleUri.perform("shell",
                ShellParameters.openNavigationMenu().toActionParameters()).forEveryone().build());
    }

    @OnClick(R.id.module_base_header_panel_button)
    protected void onOpenPanelAsked(final View view) {
        // Toggle opening / closing of the overlapping pane
        if (!mOverlappingPaneLayout.isOpen()) {
            mOverlappingPaneLayout.openPane();
        } else {
            mOverlappingPaneLayout.closePane();
        }
    }

    /**
     * Selects the first tab whose adapter title equals the given one; with no match, or when
     * ensureView is false, it does nothing. TabLayout indexes line up with the adapter's tabs
     * because setupWithViewPager builds the tabs from the adapter.
     */
    protected void selectTab(final String title) {
        if (ensureView()) {
            final List<BaseHeaderTabsAdapter.TabInfo> mTabs = mTabsPagerAdapter.getTabs();

            for (int index = 0; index < mTabs.size(); index++) {
                if (TextUtils.equals(title, mTabs.get(index).getTitle())) {
                    mViewPagerTabs.getTabAt(index).select();
                    return;
                }
            }
        }
    }

    @Override
    public boolean onHitRectAreaClicked(RectF rect) {
        // A tap on the avatar's target area is claimed only while the pane is open, when the
        // avatar sits there. Any other rect, or a closed pane, returns false.
        return mOverlappingPaneLayout.isOpen() && rect.equals(mRoundImgTarget);
    }

    @Override
    public boolean onBackButtonPressed() {
        // Back closes the innermost open layer first: the expanded bottom panel, then the open
        // pane. It returns false when neither is open, so the caller handles back.
        if (getView() != null) {
            if (mSlidingUpPanelLayout != null && mSlidingUpPanelLayout.isPanelExpanded()) {
                mSlidingUpPanelLayout.collapsePanel();
                return true;
            } else if (mOverlappingPaneLayout != null && mOverlappingPaneLayout.isOpen()) {
                mOverlappingPaneLayout.closePane();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(final Person segmentPeople) {
        // Later loads are ignored until onDestroyView resets the flag.
        if (mTabsLoaded) {
            return;
        }

        bindTabsAdapter(segmentPeople, mTabsPagerAdapter);

        mViewPager.setAdapter(mTabsPagerAdapter);
        // This keeps up to four pages alive on each side of the current page.
        mViewPager.setOffscreenPageLimit(4);
        // A single dispatcher is set on the pager, which relays each event to
        // mOnPageChangeListeners.
        mViewPager.setOnPageChangeListener(mHeaderTabsPageChangeListeners);

        // Pass the retrieved ViewPager for proper initialization
        mViewPagerTabs.setupWithViewPager(mViewPager);

        // Apply the font to all tabs
        FontUtils.applyTypeface(mViewPagerTabs, FontUtils.loadTypeface(2));

        // The subclass hook runs before the flag is set, so it sees the tabs bound but the load
        // not yet marked done.
        onTabsLoaded(segmentPeople);

        mTabsLoaded = true;
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Actions from child modules are relayed unchanged to this fragment's own callback.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public NonScrollableEventListener getNonScrollableEventListener() {
        return mOverlappingPaneLayout;
    }

    protected BaseFragment getCurrentFragment() {
        final BaseHeaderTabsAdapter.TabInfo tab = getCurrentTab();
        return tab != null ? (BaseFragment) tab.getFragment() : null;
    }

    private String getCurrentFragmentTitle() {
        final BaseHeaderTabsAdapter.TabInfo tab = getCurrentTab();
        return tab != null ? tab.getTitle() : null;
    }

    private BaseHeaderTabsAdapter.TabInfo getCurrentTab() {
        // Returns null when the adapter has no tab at the current item or the tab's fragment is
        // not a BaseFragment. Because of that, the cast in getCurrentFragment cannot fail.
        final BaseHeaderTabsAdapter.TabInfo tab = mTabsPagerAdapter.getTab(mViewPager.getCurrentItem());
        return tab != null && tab.getFragment() instanceof BaseFragment ? tab : null;
    }

    /**
     * Subclass hooks. attachMenuItem, attachHeaderBottomBanner and attachOverlappingHeaderView run
     * in that order in onCreateView. bindTabsAdapter and then onTabsLoaded run in
     * onSegmentPeopleLoaded. onHeaderOpened and onHeaderClosed come from the pane callbacks, and
     * onTabSelected comes from page selection.
     */
    protected abstract void bindTabsAdapter(final Person person, final BaseHeaderTabsAdapter adapter);
    protected abstract void attachHeaderBottomBanner(final FrameLayout bannerTitleBottomAnchor);
    protected abstract View attachOverlappingHeaderView(final OverlappingHeaderView overlappingHeaderView);
    protected abstract void attachMenuItem(final LinearLayout root);
    protected abstract BaseFragment getSlideUpPanelFragment();
    protected abstract void onHeaderOpened();
    protected abstract void onHeaderClosed();
    protected abstract void onTabSelected(final int position);
    protected abstract void onTabsLoaded(final Person segmentPeople);

    /**
     * Duplicates are ignored, so each listener gets every page event only once.
     */
    private void addOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        if (!mOnPageChangeListeners.contains(listener)) {
            mOnPageChangeListeners.add(listener);
        }
    }

    private final BaseHeaderPanelLayout.SimplePanelSlideListener mSlidingUpPanelListener = new BaseHeaderPanelLayout.SimplePanelSlideListener() {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            if (getView() != null && mSlidingUpPanelLayout != null) {
                // Keeps the menu button vertically centred in the banner as the parallax shifts.
                // With a parallax offset of -100, a 600 banner height and a 48 button height:
                // (-100 + 600) / 2 - 24 + 100 = 326. With an offset of 0 it is 300 - 24 = 276.
                final float y = ((float) mSlidingUpPanelLayout.getCurrentParallaxOffset() + mBannerRootRect.height()) / 2F - mBannerMenuSrcRect.height() / 2F + Math.abs(mSlidingUpPanelLayout.getCurrentParallaxOffset());

                mBannerMenuBton.setY(y);
                mMenuRoot.setY(y);
            }
        }

        @Override
        public void onPanelCollapsed(View panel) {

        }

        @Override
        public void onPanelExpanded(View panel) {

        }
    };

    private final OverlappingPaneLayout.PanelSlideCallbacks mHeaderPanelListener = new OverlappingPaneLayout.PanelSlideCallbacks() {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            if (getView() != null && mOverlappingHeaderView != null) {
                // The card clip runs opposite to the offset: 1 when the pane is closed (offset 0)
                // and 0 when it is fully open.
                mOverlappingHeaderView.clipCard(1F - slideOffset);
                // Clamping keeps the interpolation within 0 to 1 even if the slide offset
                // overshoots.
                interpolateBannerObjects(MathUtils.clamp(slideOffset, 0F, 1F));
            }
        }

        @Override
        public void onPanelOpened(View panel) {
            // Snaps the avatar to its exact end state, in case the last slide callback stopped
            // short of 1.
            interpolateBannerObjects(1F);
            onHeaderOpened();

            // Before Lollipop, while the pane is open, any touch on the current tab's scrollable
            // container closes the pane and consumes the event. onPanelClosed removes this
            // listener.
            if (!PlatformUtils.hasLolipop()) {
                BaseScrollableContainer scrollableScroll = getCurrentContainerScrollView();
                if (scrollableScroll != null) {
                    scrollableScroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(final View view, final MotionEvent event) {
                            mOverlappingPaneLayout.closePane();
                            return true;
                        }
                    });
                }
            }
        }

        @Override
        public void onPanelClosed(View panel) {
            interpolateBannerObjects(0F);
            onHeaderClosed();

            if (!PlatformUtils.hasLolipop()) {
                BaseScrollableContainer scrollableScroll = getCurrentContainerScrollView();
                if (scrollableScroll != null) {
                    scrollableScroll.setOnTouchListener(null);
                }
            }
        }

        @Override
        public void onPanelIntermediate(View panel) {

        }

        @SuppressLint("NewApi")
        @Override
        public void onPanelFlingReachesEdge(int velocity) {
            // From Lollipop on, the fling velocity left over at the pane's edge is passed to the
            // current tab's scrollable container.
            if (PlatformUtils.hasLolipop()) {
                BaseScrollableContainer scrollableContainer = getCurrentContainerScrollView();
                if (scrollableContainer != null) {
                    scrollableContainer.fling(velocity);
                }
            }
        }

        @Override
        public boolean isScrollableChildUnscrolled() {
            BaseScrollableContainer scrollableContainer = getCurrentContainerScrollView();
            // With no current container, the child counts as scrolled and this returns false.
            return scrollableContainer != null ? scrollableContainer.isScrollableChildUnscrolled() : false;
        }
    };

    private final ViewPager.OnPageChangeListener mHeaderTabsPageChangeListeners = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            // Relays the event to each registered listener, in the order they were registered.
            final int N = mOnPageChangeListeners.size();
            for (int i = 0; i < N; i++) {
                mOnPageChangeListeners.get(i).onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(final int position) {
            int N = mOnPageChangeListeners.size();
            for (int i = 0; i < N; i++) {
                mOnPageChangeListeners.get(i).onPageSelected(position);
            }

            // On a page change, the quick-return bottom view is hidden and the subclass is told
            // the new position.
            if (mTabsPagerAdapter != null) {
                // Hides the quick return bottom view
                mQuickReturnLayout.hideQuickReturnBottomView();

                // Allows sub-classes to react to the selected tab
                BaseHeaderFragment.this.onTabSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            int N = mOnPageChangeListeners.size();
            for (int i = 0; i < N; i++) {
                mOnPageChangeListeners.get(i).onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * Moves the avatar from its source rect toward its target rect as offset goes from 0 to 1. The
     * name block fades out over the same range.
     */
    final void interpolateBannerObjects(float offset) {
        // Eased offset used for the avatar translation and scale
        float ponderation = mAccelerateDecelerateInterpolator.getInterpolation(offset);

        // Summing both edges gives twice the centre difference, so the 0.5 factor below yields the
        // centre shift. With a source of (100, 100, 200, 200) and a target of (390, 450, 690,
        // 750), deltaX = 780, and at full offset the avatar moves 390 = 540 - 150.
        final float deltaX = mRoundImgTarget.left + mRoundImgTarget.right - mRoundImgSrc.left - mRoundImgSrc.right;
        final float deltaY = mRoundImgTarget.top + mRoundImgTarget.bottom - mRoundImgSrc.top - mRoundImgSrc.bottom;
        // Scale is kept as a delta from 1 so that an offset of 0 leaves the avatar at its natural
        // size and 1 reaches the target size. The source size is only non-zero once the avatar's
        // pre-draw listener has copied its bounds (never while it is gone): until then, no scale.
        final float scaleX = mRoundImgSrc.width() > 0 ? mRoundImgTarget.width() / mRoundImgSrc.width() - 1f : 0f;
        // For example, a 100-wide source and a 300-wide target give scaleX = 2, so at ponderation
        // 0.5 the avatar is drawn at scale 2.
        final float scaleY = mRoundImgSrc.height() > 0 ? mRoundImgTarget.height() / mRoundImgSrc.height() - 1f : 0f;

        // View scale pivots default to the view centre, so shifting the centre by the centre
        // difference and scaling about it lands the avatar on the target.
        mBannerRoundImg.setTranslationX(deltaX * (ponderation * 0.5f));
        mBannerRoundImg.setTranslationY(deltaY * (ponderation * 0.5f));
        mBannerRoundImg.setScaleX(1f + scaleX * ponderation);
        mBannerRoundImg.setScaleY(1f + scaleY * ponderation);

        // The ring's alpha follows the raw offset linearly. The name's alpha uses the accelerate
        // curve t² on 1 - offset: at offset 0.5 it is 0.25, so the name fades out early.
        mBannerRoundImg.setProgressAlpha(offset);
        mBannerNameRoot.setAlpha(mAccelerateInterpolator.getInterpolation(1f - offset));
    }

    final BaseScrollableContainer getCurrentContainerScrollView() {
        // Looks up the container for the pager's current item from the adapter. Every caller
        // checks the result for null.
        return mTabsPagerAdapter.getCurrentScrollableContainerWrapper(mViewPager.getCurrentItem());
    }

    /**
     * Registration list for the page-event fan-out. It is filled through addOnPageChangeListener
     * and cleared in onDestroyView.
     */
    ArrayList<ViewPager.OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();
}
