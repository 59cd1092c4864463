/*
 * The x labels and the bar data sets drawn side by side per x index: a small stand-in for the MPAndroidChart library (v2.2-style API, not served by any registry),
 * used by view/TargetHitRateView.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private List<String> mXVals;
    private final List<IBarDataSet> mDataSets;
    /**
     * Space between two bar groups, in percent of one bar's width.
     */
    private float mGroupSpace = 80f;
    private Typeface mValueTypeface = Typeface.DEFAULT;
    private float mYMin;
    private float mYMax;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<IBarDataSet>() : dataSets;
        notifyDataChanged();
    }

    public void setXVals(List<String> xVals) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public void setGroupSpace(float percent) {
        mGroupSpace = percent;
    }

    public float getGroupSpace() {
        return mGroupSpace;
    }

    public void setValueTypeface(Typeface typeface) {
        mValueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }

    /**
     * Number of bar groups: the x labels, or more when a set has more entries than labels.
     */
    public int getXValCount() {
        int count = mXVals.size();
        for (IBarDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                count = Math.max(count, set.getEntryForIndex(i).getXIndex() + 1);
            }
        }
        return count;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    /**
     * Recomputes the value range after the sets' values were replaced.
     */
    public void notifyDataChanged() {
        mYMin = 0f;
        mYMax = 0f;
        boolean first = true;
        for (IBarDataSet set : mDataSets) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) {
                continue;
            }
            mYMin = first ? set.getYMin() : Math.min(mYMin, set.getYMin());
            mYMax = first ? set.getYMax() : Math.max(mYMax, set.getYMax());
            first = false;
        }
    }
}
