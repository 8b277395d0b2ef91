/*
 * Chart value formatter that shows whole numbers without a trailing fractional part and every
 * other value as Float.toString gives it.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import com.evvinex.caredroid.careapp.utils.StringExt;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

class BaseTrackerViewerFragmentValueFormatter implements ValueFormatter {
        /**
         * The fragment argument is accepted but not kept; formatting depends only on the value.
         */
        BaseTrackerViewerFragmentValueFormatter(BaseTrackerViewerFragment fragment) { }
        @Override
        public String getFormattedValue(final float value, final Entry entry, final int dataSetIndex, final ViewPortHandler viewPortHandler) {
            // 5.0f equals Math.round(5.0f), so "5.0" goes through StringExt.stripTrailingZeros;
            // 2.5f does not and prints "2.5". NaN and values outside int range fail the
            // comparison, because Math.round gives 0 or clamps, so they also use Float.toString.
            return value == Math.round(value) ? StringExt.stripTrailingZeros(String.valueOf(value)) : Float.toString(value);
        }
    }
