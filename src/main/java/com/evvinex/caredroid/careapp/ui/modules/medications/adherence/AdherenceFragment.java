/*
 * Runs the adherence schedule screen: a calendar pager in an overlapping pane above a pager of
 * per-day fragments, with a toolbar title that follows the selected date. onCreate builds both
 * pager adapters and the side-hint animation, and onCreateView wires the toolbar and the pane
 * callbacks. onSegmentPeopleLoaded then fixes "today" in the person's time zone, attaches the
 * adapters, requests a sync of the surrounding weeks and posts a delayed pane opening. Date
 * clicks, page changes and the today button feed back through updateSelectedDate. Analytics
 * properties reported by child code pile up in a list and are sent when the view is destroyed.
 * close clears the editing flag, syncs and asks the module callback to perform the edit-close
 * action.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.ui.utils.DampingInterpolator;
import com.evvinex.caredroid.careapp.ui.utils.DoubleBounceInterpolator;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.json.JSONObject;

/**
 * Module actions are forwarded to mCallback, analytics properties are collected, the calendar
 * adapter reports height changes and date clicks here, and the overlapping pane is handed out as
 * the non-scrollable event listener.
 */
@ModuleFragment(action = "view", name = "adherence")
public class AdherenceFragment extends BaseFragment implements ModuleCallback, AdherenceAnalyticsCallback, AdherenceCalendarPagerAdapter.AdherenceCaledarPagerAdapterListener, NonScrollableEventListener.Provider {

    public static final String TAG = AdherenceFragment.class.getSimpleName();

    /**
     * Derived from TAG, and used as the loader id for the is_editing update in close.
     */
    private static final long UPDATE_IS_EDITING_LOADER_ID = Authorities.loaderId(TAG, "updateIsEditing");

    /**
     * Used for both the fade-in and the fade-out of the side hints, and also as the delay before
     * the pane bounce in onPanelIntermediate.
     */
    public static final int SIDE_HINTS_SHOW_MILLIS = 500;
    /**
     * Duration of the middle, bouncing stage of mTabsAnimation.
     */
    public static final int SIDE_HINTS_BOUNCE_MILLIS = 1500;
    public static final int BOUNCE_DURATION_MILLIS = 1000;
    /**
     * Used only when the schedule has been viewed exactly once.
     */
    public static final int EXPAND_COLLAPSE_DURATION_MILLIS = 1500;
    @BindView(R.id.module_adherence_toolbar) protected Toolbar mToolbar;
    @BindView(R.id.module_adherence_calendar_pager) protected ViewPager    mAdherenceCalendarViewPager;
    @BindView(R.id.module_adherence_week_day_pager) protected ViewPager    mFragmentViewPager;
    @BindView(R.id.module_adherence_pager_tabs) protected  TabLayout  mFragmentViewPagerTabs;
    @BindView(R.id.module_adherence_overlapping_pane) protected OverlappingPaneLayout mOverlappingPaneLayout;
    /**
     * Both hint circles get the same drawable, tinted with the theme's primary color in
     * onCreateView.
     */
    @BindView(R.id.module_adherence_schedule_left_hint_circle)
    ImageView mLeftTabCircle;
    @BindView(R.id.module_adherence_schedule_right_hint_circle)
    ImageView mRightTabCircle;

    /**
     * Moved sideways by the bounce animator and switched between VISIBLE and GONE by showTabs and
     * hideTabs.
     */
    @BindView(R.id.module_adherence_schedule_left_hint) View mLeftTab;
    @BindView(R.id.module_adherence_schedule_right_hint) View mRightTab;

    /**
     * Both listeners are created in onCreateView, attached only when their pager first gets an
     * adapter, and removed in onDestroyView.
     */
    private ViewPager.OnPageChangeListener                  mWeekDayFragmentPageChangeListener;
    private ViewPager.OnPageChangeListener                  mAdherenceCalendarPageChangeListener;
    /**
     * Never null, because setCallback swaps null for Fallback.INSTANCE, so onModuleActionAsked and
     * close call it without a check.
     */
    private ModuleCallback                                  mCallback = Fallback.INSTANCE;

    /**
     * Both adapters are created in onCreate with DateTime.now() in the device zone; the day
     * adapter's middle date is reset once the person's zone is known.
     */
    AdherenceDayFragmentPagerAdapter                        mWeekDayFragmentPagerAdapter;
    AdherenceCalendarPagerAdapter mAdherenceCalendarPagerAdapter;

    /**
     * Read in the bounce end listener: getScheduleViewedCount() == 1 triggers the
     * expand-and-collapse demo.
     */
    AdherenceLocalSettings                                  mSettings;

    /**
     * Set once, on the first person load, to the first selected date; gotoToday jumps back to it.
     */
    private DateTime                                        mToday;
    /**
     * Null until the first onSegmentPeopleLoaded, which is why that method checks it before
     * setting today.
     */
    DateTime                                                mSelectedDate;
    int                                                     mCurrentCalendarPosition;


    /**
     * Grows through onUpdateAdherenceAnalyticsProperties and is only read in
     * trackAdherenceAnalytics.
     */
    private List<AdherenceAnalyticsProperties>              mAdherenceAnalyticsProperties = new ArrayList<AdherenceAnalyticsProperties>();
    /**
     * Resolved once from the person's settings; later person loads keep the first zone.
     */
    private DateTimeZone                                    mDateTimeZone;
    /**
     * Serialized date-range arguments already synced, so each range is requested at most once per
     * fragment instance.
     */
    private Set<String>                                     mSyncedArguments = new HashSet<String>();
    /**
     * Built in onCreate as fade-in, bounce, fade-out, and started only after a pane bounce when
     * mShowSideHints is set.
     */
    AnimatorSet mTabsAnimation;
    int mBounceDistance;
    /**
     * One-shot flag, cleared in onPanelIntermediate before the bounce is posted, so repeated
     * intermediate events schedule a single bounce.
     */
    boolean mBounce;

    /**
     * Gates whether mTabsAnimation starts when the pane bounce ends.
     */
    boolean mShowSideHints;


    /**
     * Puts the module URI in the arguments under BaseFragment.KEY_FRAGMENT_URI_ARG; the adapters
     * and sync calls later read it through getUri().
     */
    public static AdherenceFragment newInstance(Uri moduleUri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, moduleUri);
        AdherenceFragment fragment = new AdherenceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Uses the parent fragment as the callback only if it implements ModuleCallback; otherwise
        // null goes in and setCallback substitutes the fallback.
        setCallback(getParentFragment() instanceof ModuleCallback ? (ModuleCallback) getParentFragment() : null);

        // The cast requires the "adherence" module to return AdherenceLocalSettings; any other
        // settings type throws ClassCastException here.
        mSettings = (AdherenceLocalSettings) ModulesProvider.getInstance().get("adherence").getModuleSettings();

        mBounceDistance = getResources().getDimensionPixelSize(R.dimen.adherence_bounce_distance);
        // Sequence animation
        ValueAnimator sideHintsBounceValueAnimator = ValueAnimator.ofInt(0, 10);
        // Animates 0 to 10 pixels with a double-bounce curve, mirrored on the two hints: at value
        // 6 the left hint sits at -6 and the right at +6.
        sideHintsBounceValueAnimator.setDuration(SIDE_HINTS_BOUNCE_MILLIS);
        sideHintsBounceValueAnimator.setInterpolator(new DoubleBounceInterpolator());
        sideHintsBounceValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Ticks can arrive while ensureView() is false, so views are touched only when it
                // returns true.
                if(ensureView()) {
                    final int value = (int) animation.getAnimatedValue();
                    mLeftTab.setTranslationX(0 - value);
                    mRightTab.setTranslationX(value);
                }
            }
        });
        // Fade-in runs 0 to 1 over 500 ms; the listener and update classes get this fragment so
        // they can reach its hint views.
        final ValueAnimator sideHintsFadeInValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        sideHintsFadeInValueAnimator.setDuration(SIDE_HINTS_SHOW_MILLIS);
        sideHintsFadeInValueAnimator.addListener(new AdherenceFragmentSideHintsFadeInAnimatorListener(this));
        sideHintsFadeInValueAnimator.setInterpolator(new DampingInterpolator());
        sideHintsFadeInValueAnimator.addUpdateListener(new AdherenceFragmentSideHintsFadeInUpdateListener(this));

        final ValueAnimator sideHintsFadeOutValueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        sideHintsFadeOutValueAnimator.setDuration(SIDE_HINTS_SHOW_MILLIS);
        sideHintsFadeOutValueAnimator.addListener(new AdherenceFragmentSideHintsFadeOutAnimatorListener(this));
        sideHintsFadeOutValueAnimator.setInterpolator(new DampingInterpolator());
        sideHintsFadeOutValueAnimator.addUpdateListener(new AdherenceFragmentSideHintsFadeOutUpdateListener(this));

        mTabsAnimation = new AnimatorSet();
        // The three stages run back to back: 500 + 1500 + 500 = 2500 ms in total.
        mTabsAnimation.playSequentially(sideHintsFadeInValueAnimator, sideHintsBounceValueAnimator, sideHintsFadeOutValueAnimator);

        // Device-zone time, used only to build the adapters; the person's zone is applied in
        // onSegmentPeopleLoaded.
        DateTime today = DateTime.now();
        mWeekDayFragmentPagerAdapter = new AdherenceDayFragmentPagerAdapter(getChildFragmentManager(), getUri(), today);
        mAdherenceCalendarPagerAdapter = new AdherenceCalendarPagerAdapter(getChildFragmentManager(), getUri(), today, this);

        // Logs a Medication module view with View=Schedule, flagged by whether the URI targets
        // everyone.
        JSONObject payload = new JSONObject();
        Analytics.put(payload, "View", "Schedule");
        Analytics.getInstance().trackModuleViewed("Medication", ModuleUri.isEveryone(getUri()), payload);
    }

    @Override
    public boolean onBackButtonPressed() {
        // The current day fragment gets the back press first; if there is none, or it returns
        // false, the module closes. Returning true always consumes the press.
        AdherenceDayFragment currentFragment = mWeekDayFragmentPagerAdapter.getCurrentFragment();
        if (currentFragment == null || !currentFragment.onBackButtonPressed()) {
            close();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The bound fields are used right after this call, so it must return with the views bound.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mToolbar.inflateMenu(R.menu.toolbar_adherence_menu);
        mToolbar.getMenu().findItem(R.id.menu_today).setIcon(Calendars.buildTodayIcon(getActivity(), android.R.color.white));
        mToolbar.setOnMenuItemClickListener(new AdherenceFragmentMenuItemClickListener(this));
        mToolbar.setNavigationOnClickListener(new AdherenceFragmentNavigationClickListener(this));

        // One drawable instance is shared by both circles, so the single color filter tints both.
        final Drawable circle = getResources().getDrawable(R.drawable.circle_light_grey);
        circle.setColorFilter(CareDroidTheme.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        ViewUtils.setBackgroundCompat(mLeftTabCircle, circle);
        ViewUtils.setBackgroundCompat(mRightTabCircle, circle);

        // On Lollipop and later the pane can capture the tabs; older platforms use the
        // touch-listener path in onPanelOpened and onPanelClosed instead.
        if (PlatformUtils.hasLolipop()) {
            mOverlappingPaneLayout.setCapturableView(mFragmentViewPagerTabs);
        }

        mWeekDayFragmentPageChangeListener = new AdherenceFragmentWeekDayPageChangeListener(this);

        mAdherenceCalendarPageChangeListener = new AdherenceFragmentCalendarPageChangeListener(this);

        // Keeps two calendar pages on each side of the current one alive.
        mAdherenceCalendarViewPager.setOffscreenPageLimit(2);
        ViewUtils.enableLayoutTransition(mOverlappingPaneLayout);
        mOverlappingPaneLayout.setPanelSlideCallbacks(new OverlappingPaneLayout.PanelSlideCallbacks() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (ensureView()) {
                    // Negative intermediate offsets are clamped to 0 (for example -0.2 becomes 0),
                    // and the same value goes to the adapter and the current calendar so they show
                    // the same expansion.
                    float expand = Math.max(mOverlappingPaneLayout.getIntermediateSlideOffset(), 0.0f);
                    mAdherenceCalendarPagerAdapter.setExpanded(expand);
                    mAdherenceCalendarPagerAdapter.getCurrentAdherenceCalendar().setExpanded(expand);
                }
            }

            @Override
            public void onPanelOpened(View panel) {
                if (ensureView()) {
                    if (mAdherenceCalendarPagerAdapter != null) {
                        // Each pane state change refreshes the calendar page currently shown.
                        mAdherenceCalendarPagerAdapter.refresh(mAdherenceCalendarViewPager.getCurrentItem());
                    }
                    // Before Lollipop, while the pane is open, any touch on the day list closes
                    // the pane and consumes the event; onPanelClosed removes this listener.
                    if (!PlatformUtils.hasLolipop()) {
                        BaseScrollableContainer container = getCurrentContainerScrollView();
                        if (container != null) {
                            container.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    mOverlappingPaneLayout.closePane();
                                    return true;
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onPanelClosed(View panel) {
                if (ensureView()) {
                    if (mAdherenceCalendarPagerAdapter != null) {
                        mAdherenceCalendarPagerAdapter.refresh(mAdherenceCalendarViewPager.getCurrentItem());
                    }
                    if (!PlatformUtils.hasLolipop()) {
                        BaseScrollableContainer container = getCurrentContainerScrollView();
                        if (container != null) {
                            container.setOnTouchListener(null);
                        }
                    }
                }
            }

            @Override
            public void onPanelIntermediate(View panel) {
                if (ensureView()) {
                    if (mAdherenceCalendarPagerAdapter != null) {
                        mAdherenceCalendarPagerAdapter.refresh(mAdherenceCalendarViewPager.getCurrentItem());
                    }
                    // Bounce if needed
                    if (mBounce) {
                        // Cleared before posting so a second intermediate event cannot queue
                        // another bounce.
                        mBounce = false;
                        // Waits 500 ms on the current thread's looper, and the runnable checks the
                        // view again because it may be gone by then.
                        new Handler(Looper.myLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (ensureView()) {
                                    // After the bounce ends, the expand-and-collapse demo and the
                                    // side-hint animation are checked separately, so both can
                                    // start in the same callback.
                                    mOverlappingPaneLayout.bounce(mBounceDistance, false, BOUNCE_DURATION_MILLIS, new AnimatorListenerAdapter() {

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            if (ensureView() && mSettings.getScheduleViewedCount() == 1) {
                                                mOverlappingPaneLayout.expandAndCollapse(true, EXPAND_COLLAPSE_DURATION_MILLIS, null);
                                            }
                                            if(ensureView() && mShowSideHints) {
                                                mTabsAnimation.start();
                                            }
                                        }
                                    });
                                }
                            }
                        }, SIDE_HINTS_SHOW_MILLIS);
                    }
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onPanelFlingReachesEdge(int velocity) {
                // Only on Lollipop and later, the fling velocity that reaches the pane edge is
                // passed on to the day list so scrolling continues there.
                if (ensureView() && PlatformUtils.hasLolipop()) {
                    BaseScrollableContainer container = getCurrentContainerScrollView();
                    if (container != null) {
                        container.fling(velocity);
                    }
                }
            }

            @Override
            public boolean isScrollableChildUnscrolled() {
                // Reports false when the view is unavailable or no day list exists, so the pane
                // treats the child as scrolled.
                if (ensureView()) {
                    BaseScrollableContainer container = getCurrentContainerScrollView();
                    if (container != null) {
                        return container.isScrollableChildUnscrolled();
                    }
                }
                return false;
            }
        });

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_adherence;
    }

    /**
     * The title shows month and day, with the year only outside the current year. Today, tomorrow
     * or yesterday wrap it in a prefix string; for a date tomorrow in this year, the long
     * month-day is passed to the tomorrow prefix format.
     */
    final void updateSelectedDate(DateTime date) {
        mSelectedDate = date;
        String title;
        if (DateUtils.isSameYearAsNow(mSelectedDate)) {
            title = DateUtils.formatLongMonthDay(mSelectedDate.toLocalDate());
        } else {
            title = DateUtils.formatLongMonthDayYear(mSelectedDate.toLocalDate());
        }
        if (DateUtils.isToday(mSelectedDate)) {
            title = getString(R.string.module_adherence_day_today_prefix, title);
        } else if (DateUtils.isTomorrow(mSelectedDate)) {
            title = getString(R.string.module_adherence_day_tomorrow_prefix, title);
        } else if (DateUtils.isYesterday(mSelectedDate)) {
            title = getString(R.string.module_adherence_day_yesterday_prefix, title);
        }
        mToolbar.setTitle(title);
    }

    /**
     * May return null; every caller here checks before use, apart from gotoToday, which calls the
     * adapter directly.
     */
    final BaseScrollableContainer getCurrentContainerScrollView() {
        return mWeekDayFragmentPagerAdapter.getCurrentScrollableContainer();
    }

    final void showTabs() {
        mLeftTab.setVisibility(View.VISIBLE);
        mRightTab.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hints also leave the layout.
     */
    final void hideTabs() {
        mLeftTab.setVisibility(View.GONE);
        mRightTab.setVisibility(View.GONE);
    }

    final void close() {
        // A failed is_editing reset is reported but not rethrown, so the sync and the close action
        // still run.
        try {
            Content.getInstance().getEdit().update(UPDATE_IS_EDITING_LOADER_ID, AdherenceDataPoint.class, PairCompat.create("is_editing", Boolean.FALSE));
        } catch (Exception exception) {
            CareDroidBugReport.reportWithException(TAG, "Failed to set is_editing to false for adherence data points", exception);
        }
        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{ Integer.valueOf(50), Integer.valueOf(2) });

        // Builds an edit-close-send action URI for this person on "adherence" and hands it to the
        // callback.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend()
                                                       .forPerson(getUri())
                                                       .on("adherence").build());
    }

    final void syncAdherence(DateTime date) {
        // The range runs from the start of the week before to the end of the week after: if the
        // date's week spans days 8 to 14, the query covers days 1 to 21.
        DateTime previousWeekDate = DateUtils.startOfWeek(date).withFieldAdded(DurationFieldType.weeks(), -1);
        DateTime nextWeekDate = DateUtils.endOfWeek(date).withFieldAdded(DurationFieldType.weeks(), 1);
        String arg = DateRangeQuery.create(DateUtils.formatIsoDate(previousWeekDate), DateUtils.formatIsoDate(nextWeekDate))
                                   .serialize();
        // Deduplicated by the serialized string; the argument is recorded only after the sync call
        // returns, so a sync that throws is retried on the next call.
        if (!mSyncedArguments.contains(arg)) {
            UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 50, new SyncParameters.Argument(50, arg));
            mSyncedArguments.add(arg);
        }
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        super.onSegmentPeopleLoaded(person);
        // Assumes the person's settings give a time zone ID that DateTimeZone.forID accepts.
        if (mDateTimeZone == null) {
            mDateTimeZone = DateTimeZone.forID(person.getSettings().getTimeZone());
        }
        // Runs on the first load only: the selected date becomes now in the person's zone, and
        // mToday is pinned to it.
        if (mSelectedDate == null) {
            updateSelectedDate(DateTime.now(mDateTimeZone));
            mToday = mSelectedDate;
        }

        // The adapter checks make attaching happen once, even though person loads can repeat.
        if (mFragmentViewPager.getAdapter() == null) {
            mWeekDayFragmentPagerAdapter.setMiddleDate(mSelectedDate);
            mFragmentViewPager.setAdapter(mWeekDayFragmentPagerAdapter);
            mFragmentViewPager.addOnPageChangeListener(mWeekDayFragmentPageChangeListener);
            // Jumps without smooth scrolling to the page for the selected date.
            mFragmentViewPager.setCurrentItem(mWeekDayFragmentPagerAdapter.getPosition(mSelectedDate), false);
        }
        if (mAdherenceCalendarViewPager.getAdapter() == null) {
            mAdherenceCalendarPagerAdapter.setSelectedDate(mSelectedDate);
            mAdherenceCalendarViewPager.setAdapter(mAdherenceCalendarPagerAdapter);
            // The calendar starts at position 500, and mCurrentCalendarPosition stores the same
            // value so it matches the pager.
            mCurrentCalendarPosition = 500;
            mAdherenceCalendarPagerAdapter.setSelectedDate(mSelectedDate);
            mAdherenceCalendarViewPager.setCurrentItem(mCurrentCalendarPosition);
            mAdherenceCalendarViewPager.addOnPageChangeListener(mAdherenceCalendarPageChangeListener);
            // Syncs the three-week window around the first selected date.
            syncAdherence(mSelectedDate);
            // The pane opens 1000 ms later on the main looper, through a runnable that holds this
            // fragment.
            new Handler(Looper.getMainLooper()).postDelayed(new AdherenceFragmentOpenPaneRunnable(this), 1000L);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached before analytics are flushed and before the base class tears down
        // the view.
        mFragmentViewPager.removeOnPageChangeListener(mWeekDayFragmentPageChangeListener);
        mAdherenceCalendarViewPager.removeOnPageChangeListener(mAdherenceCalendarPageChangeListener);
        trackAdherenceAnalytics();
        super.onDestroyView();
    }

    private void trackAdherenceAnalytics() {
        // Iterates over a copy of the list. Each entry sends an item-edited event, and a non-empty
        // list also sends one aggregate recorded event plus the external usage call.
        List<AdherenceAnalyticsProperties> adherenceAnalyticsProperties = new ArrayList<AdherenceAnalyticsProperties>();
        adherenceAnalyticsProperties.addAll(mAdherenceAnalyticsProperties);
        for (AdherenceAnalyticsProperties properties : adherenceAnalyticsProperties) {
            trackItemEdited(properties);
        }
        if (adherenceAnalyticsProperties.size() > 0) {
            trackAdherenceRecorded(adherenceAnalyticsProperties);
            Analytics.getInstance().trackAdherenceUsedExternal();
        }
    }

    private void trackItemEdited(AdherenceAnalyticsProperties properties) {
        try {
            // Any failure while building or sending is reported to the bug report and swallowed;
            // the notification flag is always false and the source is always "Schedule".
            JSONObject itemsEditedProperties = new JSONObject();
            itemsEditedProperties.put("Count", properties.mTotalEdited);
            itemsEditedProperties.put("Scheduled", properties.mScheduledEdited);
            itemsEditedProperties.put("PRN", properties.mAsDirectedEdited);
            itemsEditedProperties.put("Used interactive notification", false);
            itemsEditedProperties.put("Time since reminder", properties.mTimeSinceReminder);
            itemsEditedProperties.put("Used Take all", properties.mUsedTakeAll);
            itemsEditedProperties.put("Adherence dose", properties.mAdherenceDose);
            itemsEditedProperties.put("Source", "Schedule");

            Analytics.getInstance().trackModuleEvent(properties.mEventType, "AdherenceEvent", itemsEditedProperties);
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to track item edited analytics", e);
        }
    }

    private void trackAdherenceRecorded(List<AdherenceAnalyticsProperties> list) {
        try {
            JSONObject adherenceProperties = new JSONObject();
            int scheduled = 0;
            int prn = 0;
            int count = 0;
            boolean usedTakeAll = false;
            // Counts are summed, and take-all becomes true if any entry holds Boolean TRUE, with
            // null counted as false. Entries (scheduled 2, PRN 1, total 3, null) and (1, 0, 1,
            // true) give Count 4, Scheduled 3, PRN 1, Used Take all true.
            for (AdherenceAnalyticsProperties properties : list) {
                scheduled += properties.mScheduledEdited;
                prn += properties.mAsDirectedEdited;
                count += properties.mTotalEdited;
                usedTakeAll = properties.mUsedTakeAll != null && properties.mUsedTakeAll ? true : usedTakeAll;
            }
            adherenceProperties.put("Count", count);
            adherenceProperties.put("Scheduled", scheduled);
            adherenceProperties.put("PRN", prn);
            adherenceProperties.put("Used Take all", usedTakeAll);
            adherenceProperties.put("Used interactive notification", false);
            adherenceProperties.put("Source", "Schedule");

            Analytics.getInstance().trackFeature("Adherence recorded", "AdherenceEvent", adherenceProperties);
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to track adherence recorded analytics", e);
        }
    }

    public void gotoToday() {
        if (ensureView()) {
            int position = mWeekDayFragmentPagerAdapter.getPosition(mToday);
            // If the day pager already shows today, its list scrolls to the top.
            if (mFragmentViewPager.getCurrentItem() == position) {
                mWeekDayFragmentPagerAdapter.getCurrentScrollableContainer().setSelection(0);
            }
            // A fully open pane closes and a closed pane opens, while an intermediate pane is left
            // as it is; then the pager jumps and the calendar bounces the selected date.
            if (mOverlappingPaneLayout.isFullyOpen()) {
                mOverlappingPaneLayout.closePane(true);
            } else if (!mOverlappingPaneLayout.isOpen()) {
                mOverlappingPaneLayout.openPane(true);
            }
            mFragmentViewPager.setCurrentItem(position, false);
            mAdherenceCalendarPagerAdapter.bounceSelectedDate();
        }
    }

    @Override
    public NonScrollableEventListener getNonScrollableEventListener() {
        return mOverlappingPaneLayout;
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onUpdateAdherenceAnalyticsProperties(LocalDate date, List<AdherenceAnalyticsProperties> list) {
        // Entries are appended as they arrive, with no merging of repeats, and are sent in
        // onDestroyView.
        mAdherenceAnalyticsProperties.addAll(list);
    }

    @Override
    public void onHeightChanged(int pinnedOffset, int unusedY, int height) {
        // The calendar pager takes the height the calendar reports, and the pane's pinned offset
        // moves with it.
        if (ensureView()) {
            ViewGroup.LayoutParams lp = mAdherenceCalendarViewPager.getLayoutParams();
            lp.height = height;
            mAdherenceCalendarViewPager.setLayoutParams(lp);
            mOverlappingPaneLayout.setIntermediatePinnedOffset(pinnedOffset);
        }
    }

    @Override
    public void onDateClicked(DateTime date) {
        // Updates the title, moves the day pager to the clicked date, and closes the pane only if
        // it is fully open.
        updateSelectedDate(date);
        mFragmentViewPager.setCurrentItem(mWeekDayFragmentPagerAdapter.getPosition(mSelectedDate), false);
        if (mOverlappingPaneLayout.isFullyOpen()) {
            mOverlappingPaneLayout.closePane(true);
        }
    }
}
