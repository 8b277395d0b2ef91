/*
 * Shows a person as a preference row with an avatar, a resolved display name and two tinted
 * notification icons. setPerson and the two color setters only store values and never trigger a
 * redraw, so they take effect the next time the row is bound. onCreateView inflates the themed
 * layout, and onBindView looks its views up again in whatever view it is handed before filling
 * them from the stored person. When no person is set, binding leaves the views as the layout
 * inflated them.
 */
package com.evvinex.caredroid.careapp.ui.common.preferences;

import android.content.Context;
import android.preference.Preference;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class PersonPreference extends Preference {

    // ===========================================================
    // Fields
    // ===========================================================

    @Nullable
    private Person mPerson;
    /**
     * View fields are null until onCreateView runs and are looked up again from the bound view on
     * every bind.
     */
    @Nullable
    private ImageView mMedicationsView;
    @Nullable
    private ImageView mTrackersView;
    @Nullable
    private AvatarCircleView mAvatarView;
    @Nullable
    private TextView mNameView;
    @Nullable
    private TextView mSummaryView;
    /**
     * Both colors stay 0 until their setters run, and bind passes them to setColorFilter
     * unchanged.
     */
    @ColorInt
    private int mMedicationsColor;
    @ColorInt
    private int mTrackersColor;

    // ===========================================================
    // Constructors
    // ===========================================================

    public PersonPreference(Context context) {
        super(context);
    }

    // ===========================================================
    // Public API
    // ===========================================================

    public void setPerson(@Nullable Person person) {
        mPerson = person;
    }

    /**
     * Only stores the tint; an already shown row keeps its old tint until it is bound again.
     */
    public void setMedicationsViewColor(@ColorInt int colorInt) {
        mMedicationsColor = colorInt;
    }

    public void setTrackersViewColor(@ColorInt int colorInt) {
        mTrackersColor = colorInt;
    }

    // ===========================================================
    // Preference Implementation
    // ===========================================================

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Inflates through a CareDroidTheme inflater instead of one built from the parent, so the
        // row takes the app theme.
        LayoutInflater layoutInflater = CareDroidTheme.createThemedInflater(getContext());
        // attachToRoot is false because the preference framework adds the returned view to the
        // list itself.
        View rootView = layoutInflater.inflate(R.layout.view_preference_person, parent, false);
        mAvatarView = ButterKnife.findById(rootView, R.id.view_preference_person_avatar);
        mNameView = ButterKnife.findById(rootView, R.id.view_preference_person_name);
        mSummaryView = ButterKnife.findById(rootView, R.id.view_preference_person_summary);
        mMedicationsView = ButterKnife.findById(rootView, R.id.view_preference_person_notifications_medications);
        mTrackersView = ButterKnife.findById(rootView, R.id.view_preference_person_notifications_trackers);
        return rootView;
    }

    @Override
    protected void onBindView(View view) {
        // The framework can hand bind a recycled view that was created for another instance, so
        // fields set in onCreateView may point at another row's children.
        mAvatarView = ButterKnife.findById(view, R.id.view_preference_person_avatar);
        mNameView = ButterKnife.findById(view, R.id.view_preference_person_name);
        mSummaryView = ButterKnife.findById(view, R.id.view_preference_person_summary);
        mMedicationsView = ButterKnife.findById(view, R.id.view_preference_person_notifications_medications);
        mTrackersView = ButterKnife.findById(view, R.id.view_preference_person_notifications_trackers);
        if (mPerson != null) {
            mAvatarView.load(mPerson.getContact().getAvatarMedium(), mPerson.getLocalId());

            // The displayed name depends on the signed-in session's person id, so it is resolved
            // again on every bind rather than cached.
            final String name = Contact.resolveNameFromSession(getContext(),
                    mPerson.getId(),
                    SessionController.getInstance().getPersonId(),
                    mPerson.getContact().getBestName());
            mNameView.setText(name);
            // With a person set, the summary line is always hidden.
            mSummaryView.setVisibility(View.GONE);

            mMedicationsView.setColorFilter(mMedicationsColor);
            mTrackersView.setColorFilter(mTrackersColor);
        }
    }
}
