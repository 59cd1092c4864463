/*
 * Turns a bar value into the text drawn above the bar: a small stand-in for the MPAndroidChart library (v2.2-style API, not served by any registry),
 * used by view/TargetHitRateView.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
