/*
 * Collects per-view visibility rules for the medication edit screen into one shared
 * ConstraintBinder list, fed by two data binding adapters. Each adapter turns its boolean into a
 * string and passes it to addConstraint with a fixed key, "locked_by_pharmacy" or "active".
 * addConstraint fetches the lazily created singleton and either appends a new ViewConstraint or
 * merges the key and value into the matching entry. A single static lock guards both singleton
 * creation and changes to the list.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.databinding.BindingAdapter;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.common.ConstraintBinder;
import com.evvinex.caredroid.careapp.ui.modules.common.ViewConstraint;

import java.util.List;

public class MedicationEditFragmentConstraintBinder extends ConstraintBinder {

    // ==============================================================================================
    // STATIC
    // ==============================================================================================

    public static final String TAG = MedicationEditFragmentConstraintBinder.class.getCanonicalName();

    private final static boolean DEBUG_ENABLED = false;

    /**
     * Synchronization object
     */
    private static final Object sLock = new Object();

    // ==============================================================================================
    // Singleton
    // ==============================================================================================

    /* Singleton instance */
    private static MedicationEditFragmentConstraintBinder INSTANCE = null;

    /**
     * Creates the single instance lazily under sLock; addConstraint calls this while already
     * holding sLock, which works because Java monitors are reentrant.
     */
    public static MedicationEditFragmentConstraintBinder getInstance() {
        synchronized (sLock) {
            if (INSTANCE == null) {
                INSTANCE = new MedicationEditFragmentConstraintBinder();
            }
            return INSTANCE;
        }
    }

    // ==============================================================================================
    // Constraint binding
    // ==============================================================================================

    @BindingAdapter("visibilityForPharmacyMedication")
    public static void setVisibilityForPharmacyMedication(View view, boolean isLockedByPharmacy) {
        addConstraint(view, "locked_by_pharmacy", String.valueOf(isLockedByPharmacy));
    }

    @BindingAdapter("visibilityForActiveMedication")
    public static void setVisibilityForActiveMedication(View view, boolean isActive) {
        addConstraint(view, "active", String.valueOf(isActive));
    }

    /**
     * Constraints are stored by view id, not by view reference, so a view with View.NO_ID throws
     * IllegalStateException before the list is touched.
     */
    private static void addConstraint(View view, String key, String value) {
        synchronized (sLock) {
            final int viewId = view.getId();
            if (viewId == View.NO_ID) {
                throw new IllegalStateException("You must specify a view id in xml to use a constraint");
            }
            final List<ViewConstraint> constraints = getInstance().getConstraints();
            final ViewConstraint constraint = ViewConstraint.createInstance(viewId, key, value);
            // When indexOf finds an existing entry equal to the new constraint, that entry is
            // extended through appendConstraint instead of a second entry being added; this is
            // what repeated binding passes rely on.
            final int index = constraints.indexOf(constraint);
            if (index == -1) {
                constraints.add(constraint);
            } else {
                final ViewConstraint existingConstraint = constraints.get(index);
                final ViewConstraint updatedConstraint = existingConstraint.appendConstraint(key, value);
                // appendConstraint returns the entry to keep, so its result is written back at the
                // same index.
                constraints.set(index, updatedConstraint);
            }
        }
    }
}
