/*
 * Shared axis settings: a small stand-in for the MPAndroidChart library (v2.2-style API, not served by any registry),
 * used by view/TargetHitRateView.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }
}
