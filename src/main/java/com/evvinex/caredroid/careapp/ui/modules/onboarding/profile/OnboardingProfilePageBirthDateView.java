/*
 * Fragment for the birth-date wizard step: a TextView opens a DatePickerDialog, and the chosen
 * date is shown in medium format and written into the page data. onAttach takes the page and
 * analytics callbacks from the parent fragment, and onCreate uses the first to fetch the
 * OnboardingProfilePageBirthDate by the key from newInstance's arguments. At most one dialog is
 * open at a time: each click dismisses the previous dialog, and onDestroyView dismisses the
 * current one.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;

import java.util.Calendar;

import org.joda.time.LocalDate;

public class OnboardingProfilePageBirthDateView extends BaseFragment implements DatePickerDialog.OnDateSetListener, WizardPageListener {

    private static final String TAG = OnboardingProfilePageBirthDateView.class.getCanonicalName();
    private static final String ARG_KEY = Authorities.keyName(TAG, "key");

    @BindView(R.id.module_onboarding_profile_page_birth_date_picker)
    public TextView mBirthDatePickerView;

    private DatePickerDialog mDatePickerDialog;

    /**
     * Date string last chosen in this fragment instance; it stays null until onDateSet runs, which
     * makes the picker open on today.
     */
    private String mBirthDate;
    private String mKey;
    private OnboardingProfilePageBirthDate mPage;
    private PageFragmentCallback mPageFragmentCallback = PageFragmentCallback.FALLBACK;
    private PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static OnboardingProfilePageBirthDateView newInstance(Uri uri, String key) {
        OnboardingProfilePageBirthDateView view = new OnboardingProfilePageBirthDateView();
        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        view.setArguments(args);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // Throws ClassCastException if the key resolves to a page of another type.
        mPage = (OnboardingProfilePageBirthDate) mPageFragmentCallback.onGetPage(mKey);
        // A parent that does not implement ModuleCallback throws here; a null parent falls back to
        // ModuleCallback.Fallback.INSTANCE.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_profile_page_birth_date;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The date is stored as the formatIsoDate string and then reparsed by Joda's LocalDate for
        // display, so the shown text and the saved value come from the same string.
        mBirthDate = DateUtils.formatIsoDate(DateUtils.createDateTime(year, month, day));
        String text = DateUtils.formatMediumDate(new LocalDate(mBirthDate));
        mBirthDatePickerView.setText(text);
        // Tracked on every date set, including re-picking the same date.
        mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), "DOB");
        mPage.getData().putString(OnboardingProfilePageBirthDate.BIRTH_DATE, mBirthDate);
        mPage.notifyDataChanged();
    }

    @OnClick(R.id.module_onboarding_profile_page_birth_date_picker)
    public void onBirthDateClicked() {
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
        }

        // default to today
        Calendar now = Calendar.getInstance();
        if (mBirthDate != null) {
            // Reopening starts from the previously chosen date, so a stored 1980 date opens the
            // picker on 1980 instead of the current year.
            now = DateUtils.parseCalendar(mBirthDate);
        }

        final int year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is needed.
        final int month = now.get(Calendar.MONTH);
        final int day = now.get(Calendar.DAY_OF_MONTH);

        mDatePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        mDatePickerDialog.show();
        // Applied after show(), once the dialog's buttons exist.
        CareDroidTheme.applyButtonColors(mDatePickerDialog);
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onDestroyView() {
        if (mDatePickerDialog != null) {
            // Dismissed and cleared so the dialog does not outlive the view it was opened from.
            mDatePickerDialog.dismiss();
            mDatePickerDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }


    @Override
    public boolean onNextButtonClicked() {
        return false;
    }

    @Override
    public boolean onMoveToNextPage() {
        // Repeats the data-changed notification before allowing the move, even when no date was
        // set.
        mPage.notifyDataChanged();
        return true;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }
}
