/*
 * Draws a month calendar: a header with the month title, the month's adherence percentage and
 * weekday labels, followed by a six-by-seven grid of day buttons that show each day's dose
 * progress. The grid starts at the start of the week containing the first of the selected month,
 * and a button's date is its index added in days to that start. refeshButtonUi tags each button
 * with its date, restyles it and fills its progress from the AdherenceResolver, then reapplies the
 * current expansion. setExpanded takes a fraction from 0 to 1 and collapses the grid to the row
 * holding the selected date. A click selects the clicked date, rebuilds the grid and then notifies
 * the listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.utils.DoubleBounceInterpolator;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.FontUtils;
import com.evvinex.caredroid.careapp.utils.MathUtils;

import java.util.Map;
import java.util.WeakHashMap;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;

public class AdherenceCalendarView extends LinearLayout implements View.OnClickListener {

	/**
	 * Expansion fraction that splits the animation: below it the selected row slides into place,
	 * above it the other rows' in-month buttons grow and the selected row's out-of-month buttons
	 * shrink.
	 */
	public static final float CLIFF = 0.75f;

	public interface OnDateClickListener {

		/**
		 * No-op listener, so mListener is never null and onClick can call it without a check.
		 */
		OnDateClickListener FALLBACK = new OnDateClickListener() {

			@Override
			public void onDateClicked(DateTime date) {

			}
		};

		void onDateClicked(DateTime date);

	}

	private static final int NUM_ROWS = 6;

	private static final int NUM_COLUMNS = 7;

	private static final int NUM_DAYS = NUM_ROWS * NUM_COLUMNS;

	private Interpolator mInterpolator;

	private AdherenceResolver mAdherenceResolver;

	private DateTime mSelectedDate;

	/**
	 * Date of grid index 0, recomputed whenever the selected date changes.
	 */
	private DateTime mFirstButtonDate;

	private Typeface mFontMedium;

	private Typeface mFontBook;

	private int mColorPrimary;
	private int mColorPrimaryDark;
	private int mColorAccent;
	private int mColorReport;
	private int mColorBlack;
	private int mColorPurple;
	private int mColorGrey300;

	private ValueAnimator mTabBounceAnim;

	private LinearLayout mWeekdayLabels;

	/**
	 * Clamped expansion fraction: 0 shows only the selected week and 1 shows the whole month.
	 */
	private float mExpanded;

	private View mHeader;

	private View mMonthContainer;

	private TextView mMonthTitle;

	private TextView mMonthAdherence;

	private LayoutInflater mLayoutInflater;

	/**
	 * -1 means not yet measured; getIntermediateOffset measures it once and caches it.
	 */
	private int mRowHeight;

	/**
	 * Captured once at construction; the month title includes the year only for dates in other
	 * years.
	 */
	private int mCurrentYear;

	private int mPaddingNormal;

	private OnDateClickListener mListener;

	/**
	 * Keyed by row index 0 to 5.
	 */
	private Map<Integer, LinearLayout> mRowViewMap = new WeakHashMap<>();

	/**
	 * Keyed by button index 0 to 41, filled row by row, so index = row * 7 + column.
	 */
	private Map<Integer, TextProgressView> mWeekdayButtonMap = new WeakHashMap<>();

	/**
	 * Keyed by Joda day-of-week value, so refeshButtonUi can highlight the selected weekday's
	 * label.
	 */
	private Map<Integer, TextView> mDayOfWeekLabelMap = new WeakHashMap<>();

	public AdherenceCalendarView(Context context) {
		this(context, null);
	}

	public AdherenceCalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdherenceCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdherenceCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mRowHeight = -1;
		mListener = OnDateClickListener.FALLBACK;
		setOrientation(LinearLayout.VERTICAL);
		// Lets rows that setExpanded translates draw outside this view's bounds.
		setClipChildren(false);

		mLayoutInflater = CareDroidTheme.createThemedInflater(context);

		final Resources resources = context.getResources();

		mSelectedDate = DateTime.now();

		mCurrentYear = mSelectedDate.getYear();

		mColorPrimary = CareDroidTheme.getInstance().getPrimaryColor();
		mColorPrimaryDark = CareDroidTheme.getInstance().getPrimaryDarkColor();
		mColorAccent = CareDroidTheme.getInstance().getAccentColor();
		mColorReport = CareDroidTheme.getInstance().getReportColor();
		mColorBlack = resources.getColor(android.R.color.black);
		mColorPurple = resources.getColor(R.color.purple_dark_500);
		mColorGrey300 = resources.getColor(R.color.grey_300);

		mFontMedium = FontUtils.loadTypeface(2);
		mFontBook = FontUtils.loadTypeface(0);

		mPaddingNormal = resources.getDimensionPixelSize(R.dimen.default_padding_normal);

		// Animates from 0 up to the mini padding in pixels; bounceSelectedDate subtracts the
		// value, so the button moves upward.
		mTabBounceAnim = ValueAnimator.ofInt(0, resources.getDimensionPixelSize(R.dimen.default_padding_mini));
		mTabBounceAnim.setDuration(1000L);
		mTabBounceAnim.setInterpolator(new DoubleBounceInterpolator());
		mInterpolator = new LinearInterpolator();

		mHeader = mLayoutInflater.inflate(R.layout.view_adherence_calendar_header, this, false);

		mMonthContainer = mHeader.findViewById(R.id.view_adherence_calendar_header_month_container);

		mMonthTitle = (TextView) mHeader.findViewById(R.id.view_adherence_calendar_header_month_title);
		mMonthAdherence = (TextView) mHeader.findViewById(R.id.view_adherence_calendar_header_month_adherence);

		mFirstButtonDate = DateUtils.startOfWeek(DateUtils.startOfMonth(mSelectedDate));
		DateTime tempDate = mFirstButtonDate;

		mWeekdayLabels = (LinearLayout) mHeader.findViewById(R.id.view_adherence_calendar_header_weekday_labels);

		// Each label takes the weekday of consecutive dates from the grid start, so the labels
		// line up with the columns; they are set only here, not when the selection changes.
		for (int i = 0; i < mWeekdayLabels.getChildCount(); i++) {
			DateTime.Property day = tempDate.dayOfWeek();
			TextView label = (TextView) mWeekdayLabels.getChildAt(i);
			// When the grid starts on day 7, the labels keep the text from their layout.
			if (mFirstButtonDate.getDayOfWeek() != 7) {
				label.setText(day.getAsShortText());
			}
			mDayOfWeekLabelMap.put(day.get(), label);

			tempDate = tempDate.withFieldAdded(DurationFieldType.days(), 1);
		}

		addView(mHeader);

		// Default UI
		LinearLayout row;

		TextProgressView button;

		int idx = 0;

		// Each inflated row must hold seven TextProgressView children, because they are cast and
		// indexed directly.
		for (int i = 0; i < NUM_ROWS; i++) {
			row = (LinearLayout) mLayoutInflater.inflate(R.layout.view_adherence_calendar_row, this, false);
			for (int j = 0; j < NUM_COLUMNS; j++) {
				button = (TextProgressView) row.getChildAt(j);
				button.setClickable(true);
				mWeekdayButtonMap.put(idx++, button);
				button.setOnClickListener(this);
			}
			mRowViewMap.put(i, row);
			addView(row);
		}

		refeshButtonUi();
	}

	@Override
	public void onClick(View v) {
		// The listener receives the date only after the grid has been rebuilt for it.
		if (v instanceof TextProgressView) {
			DateTime date = getButtonDateTime((TextProgressView) v);

			setSelectedDate(date);

			mListener.onDateClicked(date);
		}
	}

	public void setListener(OnDateClickListener listener) {
		if (listener == null) {
			mListener = OnDateClickListener.FALLBACK;
		} else {
			mListener = listener;
		}
	}

	public DateTime getFirstVisibleDate() {
		// When collapsed, the visible row is the week containing the selected date.
		if (isExpanded()) {
			return DateUtils.startOfMonth(mSelectedDate);
		} else {
			return DateUtils.startOfWeek(mSelectedDate);
		}
	}

	public DateTime getSelectedDate() {
		return mSelectedDate;
	}

	public void setSelectedDate(DateTime date) {
		// Joda equality also compares time and chronology, so a different time on the same day
		// still triggers a refresh.
		if (mSelectedDate == null || !mSelectedDate.equals(date)) {
			mSelectedDate = date;
			mFirstButtonDate = DateUtils.startOfWeek(DateUtils.startOfMonth(mSelectedDate));

			refeshButtonUi();
		}
	}

	/**
	 * A null resolver is accepted: the loop then leaves every button's progress at zero and clears
	 * the month adherence text.
	 */
	public void refreshUi(AdherenceResolver adherenceResolver) {
		mAdherenceResolver = adherenceResolver;

		refeshButtonUi();
	}

	private void refeshButtonUi() {
		DateTime.now(mSelectedDate.getZone());

		TextProgressView button;

		DateTime buttonDtm;

		LocalDate buttonDate;

		DateTime buttonDtmEnd;

		int textColor;

		int progressCompleteColor;

		int progressPartialColor;

		int progressBackgroundColor;

		Typeface typeface;

		float textSize;

		float progress;

		float progressSecondaryTo;

		boolean thumbEnabled;

		String newText;

		for (int i = 0; i < NUM_DAYS; i++) {
			button = mWeekdayButtonMap.get(i);

			buttonDtm = calculateButtonDateTime(i);
			buttonDate = buttonDtm.toLocalDate();
			buttonDtmEnd = DateUtils.endOfDay(buttonDtm);

			// The tag is how onClick and setExpanded later read back each button's date.
			button.setTag(buttonDtm);

			// Compared as local dates, so the time of day of the selection is ignored.
			boolean isSelected = mSelectedDate != null ? buttonDate.equals(mSelectedDate.toLocalDate()) : false;

			textColor = mColorBlack;
			progressCompleteColor = mColorPurple;
			progressPartialColor = mColorReport;
			progressBackgroundColor = mColorGrey300;
			typeface = mFontBook;

			if (isSelected) {
				textColor = mColorPrimary;
				progressCompleteColor = mColorPrimary;
				progressPartialColor = mColorPrimary;
				progressBackgroundColor = mColorPrimary;

				typeface = mFontMedium;
				textSize = 16;
			} else {
				textSize = 14;
			}

			// Setters run only when the value differs; the typeface is compared by reference.
			if (button.getCurrentTextColor() != textColor) {
				button.setTextColor(textColor);
			}

			if (button.getProgressColor() != progressCompleteColor) {
				button.setProgressColor(progressCompleteColor);
			}

			if (button.getProgress2Color() != progressPartialColor) {
				button.setProgress2Color(progressPartialColor);
			}

			if (button.getProgressBackgroundColor() != progressBackgroundColor) {
				button.setProgressBackgroundColor(progressBackgroundColor);
			}

			if (button.getTypeface() != typeface) {
				button.setTypeface(typeface);
			}
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

			newText = buttonDtm.getDayOfMonth() + "";
			if (!TextUtils.equals(newText, button.getText())) {
				button.setText(newText);
			}

			progress = 0.0f;
			progressSecondaryTo = 0.0f;
			thumbEnabled = false;
			if (mAdherenceResolver != null) {
				// The resolver reports percentages, which become fractions: 75 taken becomes 0.75,
				// drawn as the main progress, with the missed share as the second progress.
				progress = mAdherenceResolver.getPercentScheduledDosesTakenOn(buttonDate, buttonDtmEnd) / 100f;
				progressSecondaryTo = mAdherenceResolver.getPercentScheduledDosesMissedOn(buttonDate, buttonDtmEnd) / 100f;
				thumbEnabled = mAdherenceResolver.getNumberAsDirectedTakenOn(buttonDate) > 0;
			}

			// Progress and thumb are updated together whenever any one of the three values
			// changed.
			if (button.getProgress() != progress || button.isThumbEnabled() != thumbEnabled || button.getProgress2() != progressSecondaryTo) {
				button.setProgress(progress, progressSecondaryTo);
				button.setThumbEnabled(thumbEnabled);
			}
		}

		int selectedDow = mSelectedDate.getDayOfWeek();
		for (Integer key : mDayOfWeekLabelMap.keySet()) {
			TextView label = mDayOfWeekLabelMap.get(key);
			label.setTextColor(selectedDow == key ? mColorPrimary : mColorBlack);
			label.setTypeface(selectedDow == key ? mFontMedium : mFontBook);
		}

		LinearLayout row5 = mRowViewMap.get(5);
		// The sixth row is shown only when the month's last day falls at index 35 or later; if it
		// falls at 34, the month ends in the fifth row and the sixth is hidden.
		if (getButtonIdx(DateUtils.endOfMonth(mSelectedDate)) >= 5 * NUM_COLUMNS) {
			row5.setVisibility(View.VISIBLE);
		} else {
			row5.setVisibility(View.GONE);
		}

		LocalDate date = mSelectedDate.toLocalDate();

		String monthTitle = mSelectedDate.getYear() == mCurrentYear ? DateUtils.formatMonthLong(date) : DateUtils.formatMonthYear(date);
		mMonthTitle.setText(monthTitle);

		String currentAdherence = "";
		// Shown only when the month has scheduled doses; the int cast truncates, so 87.9 becomes
		// "87%".
		if (mAdherenceResolver != null && mAdherenceResolver.getNumberScheduledDosesTotalMonthOf(date) > 0) {
			currentAdherence = getResources().getString(R.string.adherence_calendar_header_month_adherence,
					(int) mAdherenceResolver.getPercentScheduledDosesTakenMonthOf(date) + "%");
		}
		mMonthAdherence.setText(currentAdherence);

		// Reapplied because the selected row and the button dates may have changed.
		setExpanded(mExpanded);
	}

	private DateTime calculateButtonDateTime(int position) {
		return mFirstButtonDate.withFieldAdded(DurationFieldType.days(), position);
	}

	private DateTime getButtonDateTime(TextProgressView button) {
		DateTime ret = (DateTime) button.getTag();

		// An untagged button falls back to the selected date.
		return ret == null ? mSelectedDate : ret;
	}

	private int getSelectedDateIdx() {
		return getButtonIdx(mSelectedDate);
	}

	private int getButtonIdx(DateTime date) {
		// Counts days from the grid start; a date outside the grid gives an index outside 0 to 41.
		return DateUtils.countDaysBetween(mFirstButtonDate, date);
	}

	public int getIntermediateOffset() {
		// Measuring with zero specs (unspecified) refreshes the weekday labels' measured height
		// read below.
		mHeader.measure(0, 0);
		if (mRowHeight == -1) {
			LinearLayout row = mRowViewMap.get(0);
			row.measure(0, 0);
			mRowHeight = row.getMeasuredHeight();
		}
		// Returns the height of the weekday labels plus one day row plus normal padding.
		return mWeekdayLabels.getMeasuredHeight() + mRowHeight + mPaddingNormal;
	}

	// -- animation ----

	public void setExpanded(float expanded) {
		mExpanded = MathUtils.clamp(expanded, 0.f, 1.f);

		// 1. Header
		float headerTrans;
		// Over the first quarter the month title slides up and fades: at 0.125, progress is 0.5,
		// so the title and labels move up half the title's height and the title's alpha is 0.5.
		if (expanded <= 0.25f) {
			float progress = (0.25f - expanded) / 0.25f;
			headerTrans = -mInterpolator.getInterpolation(progress) * mMonthContainer.getMeasuredHeight();
			mMonthContainer.setTranslationY(headerTrans);
			mWeekdayLabels.setTranslationY(headerTrans);
			mMonthContainer.setAlpha(1f - progress);
		} else {
			headerTrans = 0;
			mMonthContainer.setTranslationY(headerTrans);
			mWeekdayLabels.setTranslationY(headerTrans);
			mMonthContainer.setAlpha(1f);
		}

		// 2. Rows
		LinearLayout row;

		for (int i = 0; i < NUM_ROWS; i++) {
			row = mRowViewMap.get(i);

			if (isCurrentWeek(i)) {
				// The selected row reaches its place by the cliff: at 0.375 the raw progress is
				// 0.5.
				float progress = Math.min(expanded / CLIFF, 1f);

				// Weight the progress by its interpolated value
				progress = progress * mInterpolator.getInterpolation(progress);

				// Simplifies to (1 - p)(header bottom - row top) plus the header shift: at p = 0
				// the row sits directly under the header, and at p = 1 it is back at its layout
				// position.
				float rowTrans = -row.getTop() + progress * row.getTop() + (1f - progress) * mHeader.getBottom() + headerTrans;
				row.setTranslationY(rowTrans);

				TextProgressView button;

				for (int j = 0; j < row.getChildCount(); j++) {
					button = (TextProgressView) row.getChildAt(j);

					DateTime totemDate = getButtonDateTime(button);

					float scale = 1;

					// With the linear interpolator, the scale is 1 - ((e - 0.75) / 0.25) * e:
					// 0.5625 at e = 0.875, and 0 at e = 1.
					boolean mustBeHidden = expanded > CLIFF && totemDate.getMonthOfYear() != mSelectedDate.getMonthOfYear();

					if (mustBeHidden) {
						progress = (expanded - CLIFF) / (1 - CLIFF);
						scale = 1f - mInterpolator.getInterpolation(progress) * expanded;
					}

					button.setScaleX(scale);
					button.setScaleY(scale);
				}
			} else {
				float progress = 0;

				// With the linear interpolator, other rows' in-month buttons scale as ((e - 0.75)
				// / 0.25) * e: 0 up to the cliff, 0.54 at 0.9, and 1 at full expansion;
				// out-of-month buttons stay at 0.
				if (expanded > CLIFF) {
					progress = (expanded - CLIFF) / (1 - CLIFF);
					progress = mInterpolator.getInterpolation(progress) * expanded;
				}

				float rowTrans = 0 + progress * 0 + headerTrans;
				row.setTranslationY(rowTrans);

				TextProgressView button;

				for (int j = 0, n = row.getChildCount(); j < n; j++) {
					button = (TextProgressView) row.getChildAt(j);

					DateTime totemDate = getButtonDateTime(button);

					if (totemDate.getMonthOfYear() == mSelectedDate.getMonthOfYear()) {
						button.setScaleX(progress);
						button.setScaleY(progress);
					} else {
						button.setScaleX(0f);
						button.setScaleY(0f);
					}
				}
			}
		}
	}

	public void bounceSelectedDate() {
		// A bounce already in progress is not restarted.
		if (mTabBounceAnim.isRunning()) {
			return;
		}

		final TextProgressView view = mWeekdayButtonMap.get(getSelectedDateIdx());

		final int initialTrans = 0;
		// Listeners are cleared so that only the currently selected button follows the animation.
		mTabBounceAnim.removeAllUpdateListeners();
		mTabBounceAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int) animation.getAnimatedValue();

				view.setTranslationY(initialTrans - value);
			}
		});
		mTabBounceAnim.start();
	}

	private boolean isCurrentWeek(int i) {
		// Row i covers indices 7i to 7i + 6; for example, selected index 17 lies in row 2.
		return (getSelectedDateIdx() >= i * NUM_COLUMNS) && (getSelectedDateIdx() <= (i * NUM_COLUMNS) + NUM_COLUMNS - 1);
	}

	public boolean isExpanded() {
		// Exact comparison works because setExpanded clamps values of 1 or more to exactly 1.
		return mExpanded == 1f;
	}

	public float getExpanded() {
		return mExpanded;
	}
}
