// Stand-in for MPAndroidChart's LineData (not served by any registry): the x labels and the line
// series of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<String> mXVals;
    private final List<ILineDataSet> mDataSets = new ArrayList<>();

    public LineData(List<String> xVals) {
        mXVals = xVals != null ? xVals : new ArrayList<String>();
    }

    public void addDataSet(LineDataSet set) {
        mDataSets.add(set);
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }
}
