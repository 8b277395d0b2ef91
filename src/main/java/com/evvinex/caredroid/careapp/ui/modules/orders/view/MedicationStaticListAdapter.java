/*
 * Binds each medication as a row with a checkbox, an allergy icon and a previously-ordered marker,
 * and keeps check state per medication id in mSelectedMeds (TRUE checked, FALSE explicitly
 * unchecked, absent untouched). User toggles, setSelectedMedications and selectAllMedications
 * update that map. When something changed, saveMedicationListToBundle writes the checked
 * medications of the current data to the page and clears its validation key. setData drops ids
 * that are no longer present, re-checks medications already saved on the page, and sorts
 * previously ordered items to the end. Sorting and pre-selection read the previously ordered ids
 * at the time setData runs.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderPatientInfoPage;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MedicationStaticListAdapter extends StaticListView.Adapter<Medication> {

	private final LayoutInflater mLayoutInflater;

	private final Uri mUri;
	private final OrderPatientInfoPage mPage;
	private final PageFragmentCallback mCallbacks;
	/**
	 * Whether the medications of this list are saved as strips
	 */
	private final boolean mIsStrip;

	/**
	 * Check state per medication id, used when the views are bound.
	 */
	Map<String, Boolean> mSelectedMeds = new HashMap<>();

	public MedicationStaticListAdapter(Context context, Uri uri, OrderPatientInfoPage page,
			PageFragmentCallback callbacks, boolean isStrip) {
		mLayoutInflater = CareDroidTheme.createThemedInflater(context);
		mUri = uri;
		mPage = page;
		mCallbacks = callbacks;
		mIsStrip = isStrip;
		// Starts empty, so isPreviouslyOrdered is false for all rows until ids are set; the setter
		// may also pass null, which is treated the same way.
		mPreviouslyOrderedMedicationIds = new ArrayList<>();
	}

	@Override
	public View getView(Context context, View view, ViewGroup parent, final Medication medication) {

		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.list_item_delivery_med_name, parent, false);
		}

		ImageView image = ((ImageView) (view.findViewById(R.id.med_alert_icon)));
		image.getDrawable().setColorFilter(CareDroidTheme.getInstance().getReportColor(), PorterDuff.Mode.SRC_ATOP);

		String medicationText = medication.getName();
		if (!TextUtils.isEmpty(medication.getDosage())) {
			// For example, "Aspirin" with dosage "10 mg" shows "Aspirin, 10 mg"; a null or empty
			// dosage leaves the name alone.
			medicationText = medicationText + ", " + medication.getDosage();
		}

		TextView textMedication = (TextView) view.findViewById(R.id.med_text);
		textMedication.setText(medicationText);

		// The old listener is removed before setChecked because a recycled view still carries the
		// previous medication's listener, which would otherwise store this row's state under that
		// other id.
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.med_checkbox);
		// Reset check state
		checkbox.setOnCheckedChangeListener(null);
		// Checked when selected and not previously ordered
		checkbox.setChecked(!isPreviouslyOrdered(medication) && Boolean.TRUE.equals(mSelectedMeds.get(medication.getId())));
		// Disabled if already ordered
		checkbox.setEnabled(isPreviouslyOrdered(medication) ? false : true);

		// Clicking the row toggles the checkbox, which in turn fires the checked listener; rows of
		// previously ordered medications ignore the click.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPreviouslyOrdered(medication)) {
					checkbox.setChecked(!checkbox.isChecked());
				}
			}
		});

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saving happens only when the state differs from the stored one. An id seen for
				// the first time (null) always saves.
				Boolean previous = mSelectedMeds.get(medication.getId());
				if (previous == null || !previous.equals(isChecked)) {
					mSelectedMeds.put(medication.getId(), isChecked);
					saveMedicationListToBundle();
				}
			}
		});

		TextView textOrdered = (TextView) view.findViewById(R.id.med_previously_ordered);
		textOrdered.setVisibility(isPreviouslyOrdered(medication) ? View.VISIBLE : View.GONE);

		// Set Alert icon visibility
		if (medication.isAllergic()) {
			image.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout with
			// or without an allergy.
			image.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Saves the checked medications of this list to the page.
	 */
	final void saveMedicationListToBundle() {
		// Walks getData() in list order and keeps those with checked ids, so checked ids not in
		// the current data are left out.
		MedicationList medications = new MedicationList();
		ArrayList<String> checkedMedsList = getCheckedMedications();

		// Get all the medication ordered
		for (Medication med : getData()) {
			if (checkedMedsList.contains(med.getId())) {
				medications.add(med);
			}
		}
		// The validation key is removed right after saving so the page recomputes validation on
		// the following notify.
		mPage.saveMedications(medications, mIsStrip);
		// Force the page validation to be recomputed
		mPage.getData().remove(OrderPatientInfoPage.VALIDATION_KEY);
		mPage.notifyDataChanged();

	}

	@Override
	public void setData(Collection<Medication> data) {
		// The new data must actually be a List, since it is cast and sorted in place further down.
		final Set<String> allIds = ListProcessor.fromCollection(data).map2(new ListProcessor.ListMapper() {

			@Override
			public Object map(Object object) {
				return ((Medication) object).getId();
			}
		}).toSet();

		// Delete removed keys
		Iterator<Map.Entry<String, Boolean>> iterator = mSelectedMeds.entrySet().iterator();
		// Pruning keeps getCheckedMedications from reporting ids that are no longer shown.
		while (iterator.hasNext()) {
			String key = iterator.next().getKey();
			if (!allIds.contains(key)) {
				iterator.remove();
			}
		}

		// Select last ordered medications
		MedicationList medications = mPage.getData().getParcelable(OrderPatientInfoPage.MEDICATIONS_KEY);
		// Ids saved on the page under MEDICATIONS_KEY become checked again unless previously
		// ordered, overwriting an explicit FALSE; a null saved list selects nothing.
		Set<String> previousIds = new HashSet<>();
		if (medications != null) {
			for (Medication medication : medications) {
				String id = medication.getId();
				previousIds.add(id);
			}
		}
		for (Medication medication : data) {
			if (previousIds.contains(medication.getId())) {
				if (!isPreviouslyOrdered(medication)) {
					mSelectedMeds.put(medication.getId(), true);
				}
			}

		}

		// Sort & re-order data list
		Collections.sort((List<Medication>) data, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				// Previously ordered items are pushed to the end of the list,
				// 0 keeps the same order
				int order = 0;
				// Collections.sort is stable, so equal items keep their order. For example,
				// [A(prev), B, C(prev), D] becomes [B, D, A, C].
				Medication left = (Medication) lhs;
				Medication right = (Medication) rhs;
				if (!isPreviouslyOrdered(left) && isPreviouslyOrdered(right)) {
					order = -1;
				} else if (isPreviouslyOrdered(left) && !isPreviouslyOrdered(right)) {
					order = 1;
				}
				return order;
			}

		});

		super.setData(data);
	}

	/**
	 * The order follows HashMap iteration, not the displayed list order.
	 */
	public ArrayList<String> getCheckedMedications() {
		ArrayList<String> medications = new ArrayList<>();
		for (String key : mSelectedMeds.keySet()) {
			Boolean checked = mSelectedMeds.get(key);
			if (Boolean.TRUE.equals(checked)) {
				medications.add(key);
			}
		}
		return medications;
	}

	/**
	 * Null input is ignored. Medications the user explicitly unchecked (FALSE) stay unchecked, and
	 * previously ordered ones are skipped.
	 */
	public void setSelectedMedications(Iterable<Medication> meds) {
		if (meds != null) {
			boolean changed = false;
			for (Medication medication : meds) {
				String key = medication.getId();
				Boolean previousValue = mSelectedMeds.get(key);
				// Skip medications explicitly unchecked or already ordered
				if (!Boolean.FALSE.equals(previousValue) && !isPreviouslyOrdered(medication)) {
					// put returns the old value. An absent or FALSE old value marks a change, so
					// save and refresh run only once, after the loop.
					changed |= !Boolean.TRUE.equals(mSelectedMeds.put(key, true));
				}
			}
			if (changed) {
				saveMedicationListToBundle();
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Unlike setSelectedMedications, this also overrides explicit FALSE entries for every shown
	 * medication that is not previously ordered.
	 */
	public void selectAllMedications() {
		boolean changed = false;
		for (Medication medication : getData()) {
			if (!isPreviouslyOrdered(medication)) {
				changed |= !Boolean.TRUE.equals(mSelectedMeds.put(medication.getId(), true));
			}
		}
		if (changed) {
			saveMedicationListToBundle();
			notifyDataSetChanged();
		}
	}

	/**
	 * Ids of the medications already ordered
	 */
	private List<String> mPreviouslyOrderedMedicationIds;

	final boolean isPreviouslyOrdered(Medication medication) {
		return mPreviouslyOrderedMedicationIds == null ? false : mPreviouslyOrderedMedicationIds.contains(medication
				.getId());
	}

	/**
	 * Only the reference is stored; rows are not rebound and the list is not re-sorted until
	 * setData or a refresh.
	 */
	public void setPreviouslyOrderedMedicationIds(List<String> ids) {
		mPreviouslyOrderedMedicationIds = ids;
	}
}
