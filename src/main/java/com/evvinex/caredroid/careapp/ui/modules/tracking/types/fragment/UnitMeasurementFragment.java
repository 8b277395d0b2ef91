/*
 * Shared base for measurements typed into one or two text fields, with a spinner that switches
 * between SI and non-SI units. The chosen system is loaded per data type in onCreate, reapplied in
 * bindView and persisted whenever the spinner moves. The spinner position and the unit system
 * value are used interchangeably, so the array's order must match the system constants. Subclasses
 * override setUnitSystem to adjust hints and supply the value conversion.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.UnitDataType;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import javax.measure.quantity.Quantity;
import javax.measure.unit.Unit;

public abstract class UnitMeasurementFragment<T extends UnitDataType<Q>, Q extends Quantity> extends BaseMeasurementFragment<T> implements AdapterView.OnItemSelectedListener {

    /**
     * Current unit system, also used directly as the spinner position.
     */
    @UnitSystem.Unit
    protected int mSystem;

    @BindView(R.id.module_tracking_measurement_type)
    protected HighlightSelectedSpinner mUnit;

    @BindView(R.id.module_tracking_measurement_value_1)
    protected EditText mValue;

    @BindView(R.id.module_tracking_measurement_value_2)
    protected EditText mValue2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyed on the data type's qualified name, so each type remembers its own system.
        mSystem = UnitSystem.getUnit(getDataType().getQualifiedName());
    }

    @Override
    protected void bindView() {
        // The adapter must be in place before setUnitSystem calls setSelection, which indexes into
        // its items.
        mUnit.setAdapter(mUnit.createArrayAdapter(getResources().getStringArray(R.array.module_tracking_measurement_units)));
        setUnitSystem(mSystem);
        // Attached after the initial selection; the editor-action listener and mWarningValidator
        // come from the base class.
        mUnit.setOnItemSelectedListener(this);
        mValue.setOnEditorActionListener(this);
        mValue2.setOnEditorActionListener(this);
        mValue.addTextChangedListener(mWarningValidator);
        mValue2.addTextChangedListener(mWarningValidator);
    }

    @Override
    public void clearView() {
        mValue.setText(null);
        mValue2.setText(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_module_tracking_measurement_spinner_unit;
    }

    protected Unit<Q> getBaseUnitSI() {
        return getDataType().getBaseUnitSI();
    }

    protected Unit<Q> getBaseUnitNonSI() {
        return getDataType().getBaseUnitNonSI();
    }

    protected void setUnitSystem(@UnitSystem.Unit int system) {
        mSystem = system;
        // Persisted at once, so the next onCreate for this data type starts in the same system.
        UnitSystem.setUnit(getDataType().getQualifiedName(), mSystem);
        mUnit.setSelection(mSystem);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignores selection of the already-current position, such as the callback after
        // setSelection, so the preference and subclass overrides are not rerun for no change.
        if (i != mSystem) {
            setUnitSystem(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Empty
    }
}
