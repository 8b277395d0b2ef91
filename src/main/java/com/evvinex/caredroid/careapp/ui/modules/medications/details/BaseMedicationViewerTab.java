/*
 * Shared base for medication detail tabs. It reads theme colors and a tinted warning icon, gets
 * the medication through its parent fragment, and fades the content in the first time the view is
 * built. Each onViewCreated calls the subclass's refreshView and then animateView, so content is
 * filled in before it is shown. Subclasses supply the layout, the content hooks and the analytics
 * name, and use the form-section helpers to show a value or hide an empty row. The created and
 * edited text helpers format dates from the parent's medication and return null when there is
 * none.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.ui.view.FormSection;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import org.joda.time.DateTime;

public abstract class BaseMedicationViewerTab extends BaseFragment {

    /**
     * Never null, because setCallback replaces a null argument with the fallback.
     */
    protected ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    protected int mColorAccent;
    protected int mColorReport;
    protected Drawable mWarningDrawable;
    protected View mContentView;
    /**
     * Replaced in onCreate only when the parent fragment implements the interface; otherwise
     * getMedication returns null and both date-text helpers return null.
     */
    protected MedicationViewerTabCallbacks mViewerTabCallbacks = MedicationViewerTabCallbacks.FALLBACK;
    /**
     * Stays true until the first animateView. Later view rebuilds of the same instance show the
     * content at once, with no fade.
     */
    private boolean mFirstLoad = true;


    public void setCallback(ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mColorReport = CareDroidTheme.getInstance().getReportColor();
        mColorAccent = CareDroidTheme.getInstance().getAccentColor();
        mWarningDrawable = getResources().getDrawable(R.drawable.ic_alert_warning);
        if (mWarningDrawable != null) {
            // The multiply filter tints the icon with the theme's primary color, so white areas
            // take that color.
            mWarningDrawable.setColorFilter(CareDroidTheme.getInstance().getTheme().primaryColor, PorterDuff.Mode.MULTIPLY);
        }
        if (getParentFragment() instanceof MedicationViewerTabCallbacks) {
            mViewerTabCallbacks = (MedicationViewerTabCallbacks) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = super.onCreateView(inflater, container, savedInstanceState);
        // Starts hidden only on the first build; animateView then fades it from alpha 0 to 1.
        if (mFirstLoad) {
            mContentView.setAlpha(0);
            mContentView.setVisibility(View.GONE);
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // refreshView runs before animateView so the subclass fills the view before it becomes
        // visible.
        refreshView();
        animateView();
    }

    @Override
    protected abstract
    @LayoutRes
    int getLayoutId();

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return null;
    }


    protected abstract void reloadContent();

    protected abstract void refreshView();

    public abstract String getAnalyticsName();

    protected abstract boolean resolveContent() throws Exception;

    protected abstract boolean contentHasChanged();

    /**
     * Passes -1 as the Linkify mask, which has every bit set, so all link types Linkify recognizes
     * become links.
     */
    protected int handleFormSection(final FormSection formSection, final String formValue) {
        return handleFormSectionWithLink(formSection, formValue, -1);
    }

    protected String formatDate(final @StringRes int stringId, final String date) {
        // The date string is parsed as date-only, reformatted, and placed into the resource's
        // format placeholder.
        return String.format(getString(stringId), DateUtils.formatDateOnly(DateUtils.parseDateOnly(date)));
    }

    /**
     * Returns 0 when the row is shown and 1 when an empty value hides it. A null or empty value
     * hides the row.
     */
    protected int handleFormSectionWithLink(final FormSection formSection, final String formValue, int linkify) {
        if (!TextUtils.isEmpty(formValue)) {
            formSection.setValue(formValue);
            formSection.setVisibility(View.VISIBLE);
            // A mask of 0 skips linkifying, so callers pass 0 for plain text.
            if (linkify != 0) {
                Linkify.addLinks(formSection.getValueView(), linkify);
                formSection.getValueView().setLinkTextColor(CareDroidTheme.getInstance().getAccentColor());
            }
            return 0;
        }

        formSection.setVisibility(View.GONE);
        return 1;
    }

    private void animateView() {
        if (mFirstLoad) {
            mFirstLoad = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(mContentView, View.ALPHA, 0, 1);
            // Start delay and duration are both the short animation time, so the fade ends after
            // twice that time.
            animator.setStartDelay(ViewUtils.getShortAnimTime(getActivity()));
            animator.setDuration(ViewUtils.getShortAnimTime(getActivity()));
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The listener runs after the delay. If the fragment was detached or its view
                    // destroyed in the meantime, it does nothing.
                    if (getView() == null || !isAdded() || mContentView == null) {
                        return;
                    }
                    mContentView.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        } else {
            // On later loads the content is shown fully opaque at once.
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setAlpha(1);
        }
    }


    protected String getCreatedOnText() {
        Medication medication = mViewerTabCallbacks.getMedication();
        if (medication == null || TextUtils.isEmpty(medication.getCreatedAt())) {
            return null;
        }
        // Joda's DateTime parses a String argument as ISO text and throws IllegalArgumentException
        // on other formats.
        String created = DateUtils.formatMediumDateTime(new DateTime(medication.getCreatedAt()));
        if (medication.mCreatedByAuthor != null) {
            // Shows the "you" string when the medication's author id equals the signed-in person's
            // id; otherwise it shows the author's best-fit name.
            String authorName = TextUtils.equals(medication.getAuthorId(), SessionController.getInstance().getPersonId())
                    ? getString(R.string.you) : medication.mCreatedByAuthor.getBestFitName();
            return getString(R.string.module_medication_viewer_detail_med_info_date_created_by_value, authorName, created);
        }
        return getString(R.string.module_medication_viewer_detail_med_info_date_created_value, created);
    }

    protected String getEditedOnText() {
        Medication medication = mViewerTabCallbacks.getMedication();
        if (medication == null || TextUtils.isEmpty(medication.getUpdateAt())) {
            return null;
        }

        final String edited = DateUtils.formatMediumDateTime(new DateTime(medication.getUpdateAt()));
        return String.format(getString(R.string.module_medication_viewer_detail_med_info_date_edited_value), edited);
    }

    public interface MedicationViewerTabCallbacks {

        /**
         * Always returns null, so a tab whose parent does not implement the interface still works
         * and simply shows no date text.
         */
        MedicationViewerTabCallbacks FALLBACK = new MedicationViewerTabCallbacks() {
            @Override
            public final Medication getMedication() {
                return null;
            }
        };

        Medication getMedication();
    }
}
