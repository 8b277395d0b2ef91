/*
 * Connects an OrderPatientInfoFragment to its inflated layout. The constructor looks up each
 * required view by id, checks its type and stores it in the fragment's field, then hooks the
 * previous-orders button to the fragment's handler. unbind() reverses this, clearing every field
 * and the click listener so the fragment holds no views once its layout is gone. The constructor
 * needs a fully inflated source view on the UI thread, and each binding can be unbound only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.FloatingHintEditText;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.ui.view.InterceptTouchRelativeLayout;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

/**
 * Generic over T so the same field assignments work for any subclass of the fragment.
 */
public class OrderPatientInfoFragment_ViewBinding<T extends OrderPatientInfoFragment> implements Unbinder {
    /**
     * Held until unbind(); a null value here marks the binding as already cleared.
     */
    protected T target;

    /**
     * Kept only so unbind() can remove the click listener from the same view it was set on.
     */
    private View viewNeedARefill;

    @UiThread
    public OrderPatientInfoFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup throws IllegalStateException if the id is absent or the view has a different
        // type, and the quoted string names the field in that message. The lookups are
        // independent, so their order does not matter.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_scrollview, "field 'mScrollView'", ScrollView.class);
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_form_container, "field 'mContainer'", InterceptTouchRelativeLayout.class);
        target.mFirstNameEdit = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_first_name, "field 'mFirstNameEdit'", FloatingHintEditText.class);
        target.mLastNameEdit = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_last_name, "field 'mLastNameEdit'", FloatingHintEditText.class);
        target.mAddressLine1Edit = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_address_line_1, "field 'mAddressLine1Edit'", AddressEditText.class);
        target.mAddressLine2Edit = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_address_line_2, "field 'mAddressLine2Edit'", ClearEditText.class);
        target.mCityEdit = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_city, "field 'mCityEdit'", ClearEditText.class);
        target.mStateEdit = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_state, "field 'mStateEdit'", FloatingHintEditText.class);
        target.mZipcodeEdit = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_zipcode, "field 'mZipcodeEdit'", ClearEditText.class);
        target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_phone, "field 'mPhoneNumber'", ClearEditText.class);
        target.mBirthdatePicker = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_birthday_picker, "field 'mBirthdatePicker'", DatePickerView.class);
        target.mGender = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_gender, "field 'mGender'", HighlightSelectedSpinner.class);
        target.mAreYouPregnantLabel = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_pregnant_label, "field 'mAreYouPregnantLabel'", TextView.class);
        target.mAreYouPregnant = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_pregnant, "field 'mAreYouPregnant'", HighlightSelectedSpinner.class);
        target.mAllergiesTxt = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_allergies, "field 'mAllergiesTxt'", ClearEditText.class);
        target.mSpecialInstructionsTxt = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_special_instructions, "field 'mSpecialInstructionsTxt'", ClearEditText.class);
        target.mMedsLabel = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_medications_label, "field 'mMedsLabel'", TextView.class);
        target.mMedsActiveView = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_medications_list, "field 'mMedsActiveView'", StaticListView.class);
        target.mTermsText = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_terms_text, "field 'mTermsText'", SpannableTextView.class);
        target.mTermsList = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_terms_list, "field 'mTermsList'", StaticListView.class);
        target.mMedsEmptyText = Utils.findRequiredViewAsType(source, R.id.module_order_refill_delivery_medications_empty_text, "field 'mMedsEmptyText'", TextView.class);
        // This view is both a field and a click target, so it is found once as a plain View and
        // cast separately. The description names both uses, so an error for a missing id reports
        // both.
        view = Utils.findRequiredView(source, R.id.module_order_refill_delivery_need_a_refill, "field 'mQuestionsOnPreviousOrdersBton' and method 'onQuestionsOnPrevOrdersClicked'");
        // castView checks that the same view is a TextView before it is stored in the field.
        target.mQuestionsOnPreviousOrdersBton = Utils.castView(view, R.id.module_order_refill_delivery_need_a_refill, "field 'mQuestionsOnPreviousOrdersBton'", TextView.class);
        this.viewNeedARefill = view;
        // The listener holds the fragment itself, so it must be removed in unbind() to release the
        // fragment.
        view.setOnClickListener(new OrderPatientInfoFragmentQuestionsOnPrevOrdersClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind() call fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling each field drops the fragment's references to the torn-down view tree, and any
        // use of these fields after unbind sees null.
        target.mScrollView = null;
        target.mContainer = null;
        target.mFirstNameEdit = null;
        target.mLastNameEdit = null;
        target.mAddressLine1Edit = null;
        target.mAddressLine2Edit = null;
        target.mCityEdit = null;
        target.mStateEdit = null;
        target.mZipcodeEdit = null;
        target.mPhoneNumber = null;
        target.mBirthdatePicker = null;
        target.mGender = null;
        target.mAreYouPregnantLabel = null;
        target.mAreYouPregnant = null;
        target.mAllergiesTxt = null;
        target.mSpecialInstructionsTxt = null;
        target.mMedsLabel = null;
        target.mMedsActiveView = null;
        target.mTermsText = null;
        target.mTermsList = null;
        target.mMedsEmptyText = null;
        target.mQuestionsOnPreviousOrdersBton = null;

        // The listener is detached before the reference is dropped; otherwise the view would still
        // reach the fragment through it.
        this.viewNeedARefill.setOnClickListener(null);
        this.viewNeedARefill = null;


        // Cleared last so the guard above rejects any further unbind().
        this.target = null;
    }
}
