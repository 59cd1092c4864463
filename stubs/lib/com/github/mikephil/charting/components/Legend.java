/*
 * The legend (one colour box and label per data set): a small stand-in for the MPAndroidChart library (v2.2-style API, not served by any registry),
 * used by view/TargetHitRateView.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendPosition {
        ABOVE_CHART_RIGHT
    }

    private LegendPosition mPosition = LegendPosition.ABOVE_CHART_RIGHT;
    /**
     * Space between two legend entries, in dp.
     */
    private float mXEntrySpace = 6f;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }
}
