/*
 * Builds the expandable edit panel for one tracker: the base class provides the layout, and the
 * subclass's package name and its preview binding decide what it shows. In onCreateView it adds
 * one child input fragment per data type, a reminders child fragment, a preview view and the
 * date/time pickers. It then starts a one-second loop that keeps the sample time at "now" until
 * the user sets one. Toggling between collapsed and expanded runs one animator set, moves the
 * removable views out of or back into their container, and redraws the preview from the current
 * input values. Callers read the results through getDateTime, prepareMeasurementsForCommit and
 * resolveRemindersModifications.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.SampleRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.utils.DampingInterpolator;
import com.evvinex.caredroid.careapp.ui.utils.MaterialInterpolator;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.datetimepicker.date.DatePickerDialog;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * Base class for editing trackers.
 */
public abstract class BaseTrackerEditFragment extends BaseFragment
		implements View.OnClickListener, ModuleCallback, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	public static final String				TAG							= BaseTrackerEditFragment.class.getSimpleName();
	/**
	 * Tag of the reminders child fragment, so that a recreated view finds the existing one instead
	 * of adding a second.
	 */
	public static final String				TAG_CHILD					= TAG + ".child";
	/**
	 * Action that onModuleActionAsked answers by collapsing this panel.
	 */
	public static final String				ACTION_COLLAPSE				= Authorities.actionName("collapse_self");
	/**
	 * URI parameter whose values list the tracker types that get a default daily reminder.
	 */
	public static final String				KEY_DEFAULT_REMINDER		= Authorities.keyName(TAG, "defReminder");
	private static final String				FRAG_TAG_DATE_PICKER		= Authorities.keyName(TAG, "date_picker");
	private static final String				FRAG_TAG_TIME_PICKER		= Authorities.keyName(TAG, "time_picker");
	/**
	 * Shared static instances: both interpolators are reused by every animator these fragments
	 * build.
	 */
	private static final Interpolator		sMaterialInterpolator		= new MaterialInterpolator();
	private static final Interpolator		sToggleInterpolator			= new DampingInterpolator();

	@BindView(R.id.module_tracking_edit_collapse_expand_root)
	ViewGroup								mCollapseExpandView;
	@BindView(R.id.module_tracking_edit_inputs)
	ViewGroup								mInputsView;
	@BindView(R.id.module_tracking_edit_collapse_expand_root_bg)
	View									mTitleBackground;
	@BindView(R.id.module_tracking_edit_background)
	View									mBackground;
	@BindView(R.id.module_tracking_edit_preview_caret)
	ImageView								mPreviewCaret;
	@BindView(R.id.module_tracking_edit_removable_views)
	ViewGroup								mRemovableViews;
	@BindView(R.id.module_tracking_edit_preview_root)
	ViewGroup								mPreviewViewRoot;
	@BindView(R.id.module_tracking_edit_title)
	TextView								mTitleView;
	@BindView(R.id.module_tracking_edit_date)
	Button									mSampleDateView;
	@BindView(R.id.module_tracking_edit_time)
	Button									mSampleTimeView;
	@BindView(R.id.module_tracking_edit_time_warning)
	TextView								mDateTimeWarning;

	/**
	 * Children detached from mRemovableViews while collapsed, kept in their original order so
	 * restoreViews can add them back the same way.
	 */
	private final List<View>				mSavedViews					= new ArrayList<View>();
	/**
	 * Input fragments keyed by data type string; entries are added only when
	 * bindMeasurementFragments creates a new fragment.
	 */
	private final Map<String, BaseMeasurementFragment>	mFragments					= new HashMap<String, BaseMeasurementFragment>();
	final Handler							mHandler					= new Handler();
	private View							mContent;
	private View							mPreviewView;
	private AnimatorSet						mAnimator;
	private SampleRemindersEditFragment		mReminders;
	private DatePickerDialog				mDatePickerDialog;
	private TimePickerDialog				mTimePickerDialog;
	private ModuleCallback					mCallback					= ModuleCallback.Fallback.INSTANCE;
	/**
	 * Caret rotation in degrees for the collapsed state; expanding rotates it back to 0.
	 */
	int										mAngle;
	/**
	 * Start value of the color animation; makeColorAnimator animates from whatever this holds at
	 * call time.
	 */
	int										mPorterDuffColor;
	LocalDateTime							mSampleDateTime				= LocalDateTime.now();
	private boolean							mExpanded					= false;
	/**
	 * Once true, the updater loop stops overwriting mSampleDateTime; only onDateCleared sets it
	 * back to false.
	 */
	boolean									mDateTimeManuallySet;
	private int								mGrey;
	// Keeps the sample time current every second until the user picks one.
	private final Runnable					mDateTimeUpdater			= new Runnable() {
		@Override
		public void run() {
			// When ensureView reports false the loop is not rescheduled, so it ends on its own.
			if (ensureView()) {
				if (!mDateTimeManuallySet) {
					mSampleDateTime = LocalDateTime.now();
					updateDateTimeUi();
				}
				// The warning is refreshed even for a manually set time, because a future time
				// becomes valid once the clock passes it.
				ViewUtils.setTextOrHide(mDateTimeWarning, getDateTimeErrorString(), true);
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent fragment must implement ModuleCallback or be absent; a null parent makes
		// setCallback use the fallback.
		setCallback((ModuleCallback) getParentFragment());
		mAngle = getResources().getInteger(R.integer.module_tracking_close_angle);
		mGrey = getResources().getColor(R.color.grey_500);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// The base class inflates getLayoutId(); the bound views are used directly after this
		// call.
		mContent = super.onCreateView(inflater, container, savedInstanceState);
		mTitleView.setText(getTracker().getNameResId());
		final LayoutTransition transition = mInputsView.getLayoutTransition();
		// CHANGING is off by default in LayoutTransition, so it must be enabled for the input area
		// to animate its own size; zero delay on CHANGE_DISAPPEARING starts shrinking at once.
		transition.enableTransitionType(LayoutTransition.CHANGING);
		transition.setDuration(ViewUtils.getLongAnimTime(getActivity()));
		transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

		final LayoutInflater previewInflater = CareDroidTheme.createThemedInflater(getActivity());
		mPreviewView = createPreviewView(previewInflater, mPreviewViewRoot);
		// Preview layouts are inflated without attaching, but an override may attach the view
		// itself, so it is added only while it has no parent.
		if (null != mPreviewView && null == mPreviewView.getParent()) {
			mPreviewViewRoot.addView(mPreviewView);
		}
		bindMeasurementFragments();
		final FragmentManager fm = getChildFragmentManager();
		mReminders = (SampleRemindersEditFragment) fm.findFragmentByTag(TAG_CHILD);
		// Only the first creation adds the reminders fragment; after recreation the child manager
		// already holds it under TAG_CHILD.
		if (null == mReminders) {
			final Uri child = ModuleUri.performActionEdit().forPerson(getUri()).on("tracking").withId(getTrackerType()).build();
			mReminders = SampleRemindersEditFragment.newInstance(child, getDefaultSampleReminder());
			fm.beginTransaction().add(R.id.module_tracking_edit_reminders, mReminders, TAG_CHILD).commit();
		}
		// Picker dialogs that survived a recreation still point at the old listener, so they are
		// rebound to this instance.
		mDatePickerDialog = (DatePickerDialog) getFragmentManager().findFragmentByTag(FRAG_TAG_DATE_PICKER);
		if (null != mDatePickerDialog) {
			mDatePickerDialog.setOnDateSetListener(this);
		}
		mTimePickerDialog = (TimePickerDialog) getFragmentManager().findFragmentByTag(FRAG_TAG_TIME_PICKER);
		if (null != mTimePickerDialog) {
			mTimePickerDialog.setOnTimeSetListener(this);
		}
		if (!isAlwaysExpanded()) {
			// The caret's size is unknown until layout, so the pivot is centred and the collapsed
			// angle applied on the first layout pass, then the listener removes itself.
			mPreviewCaret.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					mPreviewCaret.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					mPreviewCaret.setPivotX(mPreviewCaret.getMeasuredWidth() / 2);
					mPreviewCaret.setPivotY(mPreviewCaret.getMeasuredHeight() / 2);
					mPreviewCaret.setRotation(mAngle);
				}
			});
		} else {
			setAlwaysExpanded();
		}
		// Starts the one-second update loop; onDestroyView removes it, so it never runs on views
		// that are gone.
		mHandler.post(mDateTimeUpdater);
		mSampleDateView.setOnClickListener(this);
		mSampleTimeView.setOnClickListener(this);
		updateDateTimeUi();
		return mContent;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_module_tracking_edit_tracker;
	}

	@Override
	public void onDestroyView() {
		// Removed before the views are destroyed so the pending runnable cannot touch them.
		mHandler.removeCallbacks(mDateTimeUpdater);
		super.onDestroyView();
	}

	/**
	 * Returns false when no reminders fragment exists; otherwise whatever the reminders fragment
	 * reports for this tracker.
	 */
	public boolean resolveRemindersModifications() throws SQLException {
		boolean handled = false;
		if (null != mReminders) {
			handled = mReminders.resolveRemindersModifications(getTracker(), true);
		}
		return handled;
	}

	private boolean isAlwaysExpanded() {
		// Only the entity id "default" gives the collapsible panel; any other id, such as a
		// specific sample, is shown fully expanded with no toggle.
		return !"default".equals(ModuleUri.getEntityIdString(getUri()));
	}

	private void setAlwaysExpanded() {
		// Strips backgrounds, caret and click handling so the panel cannot be collapsed, then
		// shows the removable views.
		mBackground.setBackground(null);
		mBackground.setVisibility(View.GONE);
		mPreviewCaret.setRotation(0);
		mPreviewCaret.setVisibility(View.GONE);
		mCollapseExpandView.setBackground(null);
		mCollapseExpandView.setOnClickListener(null);
		mExpanded = true;
		restoreViews();
	}

	protected void bindMeasurementFragments() {
		for (DataType type : getTracker().getDataTypes()) {
			try {
				// Tag is TAG + "." + type, e.g. type "weight" gives
				// BaseTrackerEditFragment.weight, which lets a recreated view skip types whose
				// fragment already exists.
				final String tag = makeChildTag(type);
				if (null == getChildFragmentManager().findFragmentByTag(tag)) {
					// Reflective creation needs a public no-argument constructor; any failure is
					// reported and only that type is skipped.
					final BaseMeasurementFragment fragment = (BaseMeasurementFragment) type.getFragmentClass().newInstance();
					fragment.setupInstance(getTrackerType(), type.getType());
					getChildFragmentManager().beginTransaction().add(R.id.module_tracking_edit_inputs, fragment, tag).commit();
					mFragments.put(type.getType(), fragment);
				}
			} catch (Exception e) {
				CareDroidBugReport.reportWithException(TAG, "Could not create edit screen for " + type.getType(), e);
			}
		}
	}

	@OnClick(R.id.module_tracking_edit_clear)
	public void onClearValues() {
		// When expanded this clears the inputs and then collapses; when collapsed it does not
		// clear and simply expands.
		if (mExpanded) {
			clearMeasurementValues();
		}
		onCollapseExpandClicked();
	}

	@OnClick(R.id.module_tracking_edit_collapse_expand_root)
	public void onCollapseExpandClicked() {
		// Cancelling first matters because every new animator starts from the view's current
		// alpha, rotation and color, so a half-finished toggle reverses smoothly from where it
		// stopped.
		if (null != mAnimator) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (mExpanded) {
			collapse();
			// Hides the soft keyboard, which may still be open for an input that is now detached.
			ViewUtils.setKeyboardVisible(getActivity(), mContent, false);
		} else {
			expand();
		}
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void expand() {
		// Views must be back in the container before the background fades in, so they are visible
		// during the animation.
		restoreViews();
		mBackground.setVisibility(View.VISIBLE);
		Animator backgroundAppear = ObjectAnimator.ofFloat(mBackground, View.ALPHA, mBackground.getAlpha(), 1);
		Animator carveColor = makeColorAnimator(Color.WHITE);
		Animator titleBgChange = makeTitleBackgroundAnimator(mGrey);
		Animator viewDisappear = ObjectAnimator.ofFloat(mPreviewView, View.ALPHA, mPreviewView.getAlpha(), 0);
		Animator caretRotate = new AnimatorSet();
		((AnimatorSet) caretRotate).playTogether(
				ObjectAnimator.ofFloat(mPreviewCaret, View.ROTATION, mPreviewCaret.getRotation(), 0),
				ObjectAnimator.ofFloat(mPreviewCaret, View.ALPHA, mPreviewCaret.getAlpha(), 1)
				);
		backgroundAppear.setInterpolator(sMaterialInterpolator);
		viewDisappear.setInterpolator(sMaterialInterpolator);
		caretRotate.setInterpolator(sToggleInterpolator);
		startAnimatorSet(backgroundAppear, viewDisappear, caretRotate, titleBgChange, carveColor);
		mExpanded = true;
		// Notifies the parent that this tracker expanded, with a URI built from person id,
		// "tracking" and the tracker type.
		mCallback.onModuleActionAsked(ModuleUri.perform(TrackingEditFragment.ACTION_EXPAND)
				.forPerson(ModuleUri.getPersonId(getUri()))
				.on("tracking")
				.withId(getTrackerType())
				.build());
	}

	public void collapse() {
		// Does nothing for an always-expanded panel, so the collapse action cannot hide its
		// inputs.
		if (!isAlwaysExpanded()) {
			Animator bgDisappear = ObjectAnimator.ofFloat(mBackground, View.ALPHA, mBackground.getAlpha(), 0);
			bgDisappear.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					// GONE is set on cancel as well as end, so an interrupted fade never leaves an
					// invisible background taking touches.
					mBackground.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(final Animator animation) {
					mBackground.setVisibility(View.GONE);
				}
			});
			// The preview is rebound before it fades in, so it shows the values just entered.
			doBindPreview();
			Animator carveColor = makeColorAnimator(mGrey);
			Animator titleBgChange = makeTitleBackgroundAnimator(Color.TRANSPARENT);
			Animator previewAppear = ObjectAnimator.ofFloat(mPreviewView, View.ALPHA, mPreviewView.getAlpha(), 1);
			Animator caretRotate = ObjectAnimator.ofFloat(mPreviewCaret, View.ROTATION, mPreviewCaret.getRotation(), mAngle);
			// With data in the preview the caret also fades out; with an empty preview it only
			// rotates and stays visible as the prompt.
			if (doesPreviewHaveData()) {
				caretRotate = new AnimatorSet();
				((AnimatorSet) caretRotate).playTogether(
						ObjectAnimator.ofFloat(mPreviewCaret, View.ROTATION, mPreviewCaret.getRotation(), mAngle),
						ObjectAnimator.ofFloat(mPreviewCaret, View.ALPHA, mPreviewCaret.getAlpha(), 0)
						);
			}
			bgDisappear.setInterpolator(sMaterialInterpolator);
			previewAppear.setInterpolator(sMaterialInterpolator);
			caretRotate.setInterpolator(sToggleInterpolator);
			startAnimatorSet(bgDisappear, previewAppear, caretRotate, titleBgChange, carveColor);
			// Views are detached after the animators start; the inputs area's layout transition
			// animates their removal.
			saveViews();
			mExpanded = false;
		}
	}

	private Animator makeTitleBackgroundAnimator(final int dest) {
		// The title background must be a ColorDrawable; its current color is the start value.
		final int Start = ((ColorDrawable) mTitleBackground.getBackground()).getColor();
		ValueAnimator animator = ValueAnimator.ofInt(Start, dest);
		// ArgbEvaluator blends each color channel separately; plain int interpolation would pass
		// through unrelated colors.
		animator.setEvaluator(new ArgbEvaluator());
		animator.setInterpolator(sMaterialInterpolator);
		animator.addUpdateListener(new BaseTrackerEditFragmentTitleBackgroundUpdateListener(this));
		return animator;
	}

	private Animator makeColorAnimator(final int dest) {
		ValueAnimator animator = ValueAnimator.ofInt(mPorterDuffColor, dest);
		animator.setEvaluator(new ArgbEvaluator());
		animator.setInterpolator(sMaterialInterpolator);
		animator.addUpdateListener(new BaseTrackerEditFragmentColorUpdateListener(this));
		return animator;
	}

	private void startAnimatorSet(Animator... animators) {
		mAnimator = new AnimatorSet();
		// The set's duration overrides each child's, so all parts finish together; storing it in
		// mAnimator lets the next toggle cancel it.
		mAnimator.setDuration(ViewUtils.getLongAnimTime(getActivity()));
		mAnimator.playTogether(animators);
		mAnimator.start();
	}

	private void restoreViews() {
		mRemovableViews.setVisibility(View.VISIBLE);
		for (View v : mSavedViews) {
			mRemovableViews.addView(v);
		}
		// Cleared so a second restore cannot add the same views again, which Android rejects for a
		// view that already has a parent.
		mSavedViews.clear();
	}

	private void saveViews() {
		// Collecting all children before removeAllViews avoids the index shift that removing one
		// by one inside the loop would cause.
		for (int i = 0; i < mRemovableViews.getChildCount(); i++) {
			final View view = mRemovableViews.getChildAt(i);
			mSavedViews.add(view);
		}
		mRemovableViews.removeAllViews();
	}

	private void doBindPreview() {
		final Map<String, Measurement> measurements = new HashMap<String, Measurement>();
		for (BaseMeasurementFragment fragment : getMeasurementFragments()) {
			final String type = fragment.getDataType().getType();
			final Object value = fragment.getValueForPreview();
			// A null preview value gives a Measurement with a null value rather than the string
			// "null".
			measurements.put(type, new Measurement(type, null == value ? null : String.valueOf(value), getTrackerType()));
		}
		bindPreviewView(getTracker(), mPreviewView, measurements);
	}

	@Override
	public void onClick(final View v) {
		// Any other view id is ignored.
		switch (v.getId()) {
		case R.id.module_tracking_edit_date:
			onDateChangeRequested();
			break;
		case R.id.module_tracking_edit_time:
			onTimeChangeRequested();
			break;
		}
	}

	private void onDateChangeRequested() {
		if (null != mDatePickerDialog) {
			// An open dialog is dismissed before a new one is shown, so at most one date picker
			// exists under its tag.
			mDatePickerDialog.dismiss();
		}
		// The picker's month is zero-based while Joda's is 1-based: March is 3 in Joda and passed
		// as 2.
		mDatePickerDialog = DatePickerDialog.newInstance(this, mSampleDateTime.getYear(), mSampleDateTime.getMonthOfYear() - 1, mSampleDateTime.getDayOfMonth());
		// The clear button leads to onDateCleared, which returns the time to following the clock.
		mDatePickerDialog.setClearButtonVisibility(true);
		mDatePickerDialog.show(getFragmentManager(), FRAG_TAG_DATE_PICKER);
	}

	private void onTimeChangeRequested() {
		if (null != mTimePickerDialog) {
			mTimePickerDialog.dismiss();
		}
		// 12- or 24-hour display follows the device setting.
		mTimePickerDialog = TimePickerDialog.newInstance(this, mSampleDateTime.getHourOfDay(), mSampleDateTime.getMinuteOfHour(), DateFormat.is24HourFormat(getActivity()));
		mTimePickerDialog.show(getFragmentManager(), FRAG_TAG_TIME_PICKER);
	}

	@Override
	public void onDateSet(final DatePickerDialog dialog, final int year, final int monthOfYear, final int dayOfMonth) {
		mDateTimeManuallySet = true;
		// Month is set before day because Joda clamps: from Jan 31, picking Feb 15 goes Jan 31 →
		// Feb 28 → Feb 15; the time of day is kept.
		mSampleDateTime = mSampleDateTime.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);
		updateDateTimeUi();
	}

	@Override
	public void onTimeSet(final RadialPickerLayout view, final int hourOfDay, final int minute) {
		mDateTimeManuallySet = true;
		// Seconds and milliseconds carry over from the previous value; isDateTimeValid ignores
		// them, but getDateTime includes them.
		mSampleDateTime = mSampleDateTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
		updateDateTimeUi();
	}

	@Override
	public void onDateCleared() {
		mDateTimeManuallySet = false;
		// With the flag false the update loop resumes tracking the current time.
		mSampleDateTime = LocalDateTime.now();
		updateDateTimeUi();
	}

	final void updateDateTimeUi() {
		mSampleDateView.setText(DateUtils.formatMonthDayYear(mSampleDateTime.toLocalDate()));
		mSampleTimeView.setText(DateUtils.formatClockTime(mSampleDateTime.toLocalTime()));
		ViewUtils.setTextOrHide(mDateTimeWarning, getDateTimeErrorString(), true);
	}

	private boolean isDateTimeValid() {
		final long now = System.currentTimeMillis();
		// Seconds and milliseconds are dropped, so any time in the current minute counts as valid:
		// sample 10:15:42 compares as 10:15:00, which is not after now at 10:15:05. The conversion
		// uses the default time zone.
		final long sampleTime = new LocalDateTime(mSampleDateTime).withSecondOfMinute(0).withMillisOfSecond(0).toDate().getTime();
		return sampleTime <= now;
	}

	final String getDateTimeErrorString() {
		// Returns null when valid; updateDateTimeUi and the update loop pass it to setTextOrHide.
		return isDateTimeValid() ? null : getString(R.string.module_tracking_edit_too_late);
	}

	public String getDateTime() {
		// Callers get null for a time in a future minute, otherwise the time formatted from its
		// epoch millis.
		return isDateTimeValid() ? DateUtils.formatUtcIsoTime(mSampleDateTime.toDate().getTime()) : null;
	}

	public void setDateTime(final String dateTime) {
		// Marked manual so the update loop keeps the parsed value instead of resetting it to now.
		mDateTimeManuallySet = true;
		mSampleDateTime = new LocalDateTime(DateUtils.parseIsoDateTime(dateTime));
		updateDateTimeUi();
	}

	public void setFieldsFromSample(Sample sample) {
		for (final Measurement measurement : sample.getMeasurements()) {
			BaseMeasurementFragment fragment = mFragments.get(measurement.getType());
			// Types with no entry in mFragments, and fragments whose view is not ready, are
			// skipped; a failing value is reported and the rest still load.
			if (null == fragment) {
				continue;
			}
			if (fragment.ensureView()) {
				try {
					fragment.setFieldsFromMeasurement(measurement.getValue());
				} catch (Exception e) {
					CareDroidBugReport.reportWithException(TAG,
							"Error when trying to restore " + measurement.getType() + " measurement with value `" + measurement.getValue() + "`", e);
				}
			}
		}
	}

	public List<Measurement> prepareMeasurementsForCommit() {
		List<Measurement> measurements = new ArrayList<Measurement>();
		for (BaseMeasurementFragment fragment : getMeasurementFragments()) {
			// One invalid input makes the whole result null, so callers must treat null as "do not
			// save"; an empty list only means every value was null.
			if (!fragment.isValueValid()) {
				measurements = null;
				break;
			}
			final Object value = fragment.getValue();
			if (null != value) {
				final String type = fragment.getDataType().getType();
				final String stringValue = String.valueOf(value);
				final Measurement measurement = new Measurement(type, stringValue, getTrackerType());
				// Each measurement built here is flagged as new.
				measurement.setIsNew(true);
				measurements.add(measurement);
			}
		}
		return measurements;
	}

	private List<BaseMeasurementFragment> getMeasurementFragments() {
		// getFragments may return null, which gives an empty list; the filter decides which
		// children count as measurement fragments.
		return null == getChildFragmentManager().getFragments() ? new ArrayList<BaseMeasurementFragment>() :
				ListProcessor.fromCollection(getChildFragmentManager().getFragments())
						.filter(new BaseTrackerEditFragmentMeasurementFragmentFilter(this))
						.toList();
	}

	private static String makeChildTag(final DataType config) {
		return TAG + "." + config.getType();
	}

	public void setCallback(final ModuleCallback callback) {
		// A null callback is replaced by the fallback, so mCallback is never null.
		mCallback = null == callback ? ModuleCallback.Fallback.INSTANCE : callback;
	}

	@Override
	public void onModuleActionAsked(final Uri uri) {
		// Only ACTION_COLLAPSE is handled; every other action is ignored.
		if (ModuleUri.containsAction(uri, ACTION_COLLAPSE)) {
			collapse();
		}
	}

	public SampleReminder getDefaultSampleReminder() {
		SampleReminder reminder = null;
		// Returns null unless this tracker type is listed in the URI's default-reminder parameter;
		// otherwise it builds a daily reminder for the person at the first preset hour.
		if (ModuleUri.getParameters(getUri(), KEY_DEFAULT_REMINDER).contains(getTrackerType())) {
			reminder = SampleReminder.create(ModuleUri.getPersonId(getUri()));
			reminder.setType(getTrackerType());
			reminder.setRRule("FREQ=DAILY");
			reminder.setRemindAt(BaseRemindersEdit.format(BaseRemindersEdit.REMIND_AT_HOURS_BASED[0]));
		}
		return reminder;
	}

	/** @return A string used to identify the tracker, taken from the subclass's package name. */
	public String getTrackerType() {
		// Takes the next-to-last segment of the class name: a subclass
		// com.example.trackers.weight.WeightEditFragment gives "weight".
		String[] split = getClass().getName().split("\\.");
		return split[split.length - 2];
	}

	public Tracker getTracker() {
		return TrackingRegistry.getInstance().getTracker(getTrackerType());
	}

	protected View createPreviewView(final LayoutInflater inflater, final ViewGroup container) {
		// Inflated without attaching; onCreateView adds it to the preview root.
		return inflater.inflate(R.layout.view_module_tracking_simple_preview, container, false);
	}

	protected abstract void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements);

	protected boolean doesPreviewHaveData() {
		// Casts the preview to TextView, so a subclass whose preview is not a TextView must
		// override this too.
		return !TextUtils.isEmpty(ClearEditText.getTrimmedText((TextView) mPreviewView));
	}

	protected void clearMeasurementValues() {
		// Runs only for children that getMeasurementFragments accepts.
		for (BaseMeasurementFragment fragment : getMeasurementFragments()) {
			fragment.clearView();
		}
	}
}
