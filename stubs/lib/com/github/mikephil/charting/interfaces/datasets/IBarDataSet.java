/*
 * What the chart reads from a bar data set: a small stand-in for the MPAndroidChart library (v2.2-style API, not served by any registry),
 * used by view/TargetHitRateView.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IBarDataSet {
    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor();

    /**
     * Text size of the values above the bars, in dp.
     */
    float getValueTextSize();

    ValueFormatter getValueFormatter();

    /**
     * Part of each bar's slot left empty, in percent.
     */
    float getBarSpacePercent();

    float getYMin();

    float getYMax();

    void calcMinMax();
}
