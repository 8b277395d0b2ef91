/*
 * Body mass held in kilograms and shown as kilograms or pounds with up to two decimals, with
 * UnitDataType picking the unit from the user's unit system.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.UnitMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.WeightMeasurementFragment;

import javax.measure.quantity.Mass;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class WeightDataType extends UnitDataType<Mass> {
    @Override
    public Class<? extends UnitMeasurementFragment> getFragmentClass() {
        return WeightMeasurementFragment.class;
    }

    @Override
    public Unit<Mass> getBaseUnitSI() {
        return SI.KILOGRAM;
    }

    @Override
    public Unit<Mass> getBaseUnitNonSI() {
        return NonSI.POUND;
    }

    @Override
    public String formatSI(Amount<Mass> mass) {
        // Assumes the amount is already in kilograms.
        return formatAndTrim(mass.getEstimatedValue(), "kg");
    }

    @Override
    public String formatNonSI(Amount<Mass> mass) {
        // Example: 70 kg converts to about 154.32 lbs, while a whole result such as 0 prints
        // without decimals.
        return formatAndTrim(mass.to(getBaseUnitNonSI()).getEstimatedValue(), "lbs");
    }
}
