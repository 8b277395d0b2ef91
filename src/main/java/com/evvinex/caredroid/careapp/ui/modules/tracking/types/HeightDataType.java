/*
 * Length measurement held in centimetres and shown as rounded centimetres or as feet and inches,
 * depending on the unit system chosen for its qualified name.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.HeightMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.UnitMeasurementFragment;

import javax.measure.quantity.Length;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class HeightDataType extends UnitDataType<Length> {
    @Override
    public Class<? extends UnitMeasurementFragment> getFragmentClass() {
        return HeightMeasurementFragment.class;
    }

    @Override
    public Unit<Length> getBaseUnitSI() {
        return SI.CENTIMETRE;
    }

    @Override
    public Unit<Length> getBaseUnitNonSI() {
        return NonSI.INCH;
    }

    @Override
    public String formatSI(Amount<Length> length) {
        // Assumes the amount is already in centimetres and rounds it to a whole number, so 172.6
        // gives "173 cm".
        return Math.round(length.getEstimatedValue()) + " cm";
    }

    @Override
    public String formatNonSI(Amount<Length> length) {
        // Rounding happens on the total inches before the split: 180 cm is about 70.87 in, which
        // rounds to 71 and shows as 5' 11". Below 12 inches the feet part is left out.
        long totalInches = Math.round(length.to(getBaseUnitNonSI()).getEstimatedValue());
        long feet = totalInches / 12;
        long inches = totalInches % 12;
        String feetPrefix = 0 == feet ? "" : feet + "' ";
        return feetPrefix + inches + "\"";
    }
}
