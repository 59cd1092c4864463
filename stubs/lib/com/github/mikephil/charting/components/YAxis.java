/*
 * A value axis (left or right of the chart): a small stand-in for the MPAndroidChart library (v2.2-style API, not served by any registry),
 * used by view/TargetHitRateView.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private int mLabelCount = 6;
    private boolean mForceLabels;
    /**
     * Extra room above the highest value, in percent of the value range.
     */
    private float mSpaceTop = 10f;
    private boolean mCustomAxisMin;
    private float mAxisMinValue;

    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = true;
        mAxisMinValue = min;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public float getAxisMinValue() {
        return mAxisMinValue;
    }
}
