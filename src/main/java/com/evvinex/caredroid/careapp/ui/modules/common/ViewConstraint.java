package com.evvinex.caredroid.careapp.ui.modules.common;

import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Use this to evaluate whether a given view should be visible
 * base on provided truth conditions [ex: attribute-key:attribute-value]
 * [ie: 'true:true']
 */
public class ViewConstraint {
    //
    // Constants
    //
    private static final String TAG = ViewConstraint.class.getCanonicalName();


    //
    // Public Constants
    //
    public static final boolean FEATURE_ENABLED = true;

    public interface VisibilityAttributes {
        // Attributes designed to hide/show views
        String ACTIVE_MEDICATION = "active";
        String PHARMACY_MEDICATION = "locked_by_pharmacy";
    }


    //
    // Fields
    //
    @IdRes
    private int mTargetId;
    private Map<String, Object> mConstraintMap;
    private Map<String, Object> mTruthMap;


    //
    // Constructor
    //
    private ViewConstraint(@IdRes int id, String attrKey, String attrValue) {
        mTargetId = id;
        mConstraintMap = new HashMap<>();
        mConstraintMap.put(attrKey, attrValue);
        mTruthMap = new HashMap<>();
    }


    //
    // Public methods
    //
    public static ViewConstraint createInstance(@IdRes int id, String attrKey, String attrValue) {
        return new ViewConstraint(id, attrKey, attrValue);
    }

    public void applyVisibility(View parentView) {
        View v = ButterKnife.findById(parentView, mTargetId);
        // A missing target view is silently ignored.
        if(v != null) {
            // The view is shown only when all truth conditions equal their constraints.
            ViewUtils.setFirstVisible(doesTruthMatchConstraint(), v);
        }
    }

    /**
     * Verifies that the specified truth condition matches the specified constraint.
     * It is designed to work with boolean values concerning visibility (ie: extra == true)
     */
    private boolean doesTruthMatchConstraint() {
        // At least one truth condition must be appended before applyVisibility, or this throws.
        if(mTruthMap == null || mTruthMap.size() == 0) {
            throw new IllegalStateException("You must specify truth conditions in order to specify the constraints");
        }
        boolean isMatch = false;
        for(Map.Entry<String, Object> entry : mTruthMap.entrySet()) {
            String key = entry.getKey();
            Object constraintValue = mConstraintMap.get(key);
            Object truthValue = entry.getValue();
            // Values are compared by their string form, so a Boolean truth of true matches the
            // constraint string "true". A truth key with no matching constraint makes
            // constraintValue null and throws here.
            isMatch = TextUtils.equals(constraintValue.toString(), truthValue.toString());
            // Every truth entry must match; the first mismatch hides the view.
            if(!isMatch) {
                break;
            }
        }
        return isMatch;
    }

    public boolean hasConstraint(String attrKey) {
        return mConstraintMap != null ? mConstraintMap.containsKey(attrKey) : false;
    }

    /**
     * Append additional visibility conditions for this view
     * @param attrKey the key
     * @param attrValue the value of the constraint
     */
    public ViewConstraint appendConstraint(String attrKey, String attrValue) {
        if(mConstraintMap != null) {
            mConstraintMap.put(attrKey, attrValue);
        }
        return this;
    }

    /**
     * Append additional truth condition conditions for this view
     * @param attrKey the key
     * @param truthValue the value to compare against this constraint
     */
    public void appendTruthCondition(String attrKey, Object truthValue) {
        mTruthMap.put(attrKey, truthValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Identity is the target view id alone, so two constraints on the same view are equal
        // regardless of their conditions.
        if (o == null || !(o instanceof ViewConstraint))
            return false;
        return mTargetId == ((ViewConstraint) o).mTargetId;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, which compares only the target id.
        return mTargetId;
    }
}
