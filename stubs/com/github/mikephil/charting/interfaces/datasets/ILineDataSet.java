// Stand-in for MPAndroidChart's ILineDataSet (not served by any registry): a line series as the
// chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    int getFillAlpha();

    int getCircleColor(int index);

    int getCircleHoleColor();
}
