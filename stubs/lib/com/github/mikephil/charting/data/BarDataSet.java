/*
 * A labelled series of bars with its colour and value style: a small stand-in for the MPAndroidChart library (v2.2-style API, not served by any registry),
 * used by view/TargetHitRateView.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one series of bar entries with a single colour, value text size, bar spacing and
 * formatter, and keeps its value range current: setYVals reruns calcMinMax, which gives 0 for both
 * ends when the list is empty.
 */
public class BarDataSet implements IBarDataSet {
    private List<BarEntry> mYVals;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private float mValueTextSize = 10f;
    private float mBarSpacePercent = 15f;
    private ValueFormatter mValueFormatter;
    private float mYMin;
    private float mYMax;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mLabel = label;
        setYVals(yVals);
    }

    public void setYVals(List<BarEntry> yVals) {
        mYVals = yVals == null ? new ArrayList<BarEntry>() : yVals;
        calcMinMax();
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setBarSpacePercent(float percent) {
        mBarSpacePercent = percent;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    @Override
    public float getBarSpacePercent() {
        return mBarSpacePercent;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public void calcMinMax() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (BarEntry entry : mYVals) {
            mYMin = Math.min(mYMin, entry.getVal());
            mYMax = Math.max(mYMax, entry.getVal());
        }
        if (mYVals.isEmpty()) {
            mYMin = 0f;
            mYMax = 0f;
        }
    }
}
