/*
 * A grouped bar chart view: a small stand-in for the MPAndroidChart library (v2.2-style API, not
 * served by any registry), used by view/TargetHitRateView (layout list_item_barchart). It really
 * draws: bars of every data set side by side per x label, scaled to the highest value, the values
 * above the bars, the left axis with grid lines, the x labels and a legend. It takes no touch.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {
    private BarData mData;
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * Returned by getAxisRight but never drawn in this stub, whereas the library's bar chart draws
     * a right axis unless it is disabled.
     */
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private String mDescription = "";
    private boolean mDrawGridBackground = true;
    /**
     * These three flags are stored but never read here, so the view reacts to no pinch, double tap
     * or other touch, unlike the library's chart, which zooms and drags according to them.
     */
    private boolean mPinchZoom = true;
    private boolean mDoubleTapToZoom = true;
    private boolean mTouchEnabled = true;
    /**
     * Offsets of the drawing area from the view's edges in pixels; negative until set.
     */
    private float mOffsetLeft = -1f, mOffsetTop = -1f, mOffsetRight = -1f, mOffsetBottom = -1f;
    /**
     * Share of each bar's height drawn, moved from 0 to 1 by animateY.
     */
    private float mPhaseY = 1f;
    private ValueAnimator mAnimator;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(dp(1f));
        mTextPaint.setColor(Color.DKGRAY);
    }

    public BarData getData() {
        return mData;
    }

    public void setData(BarData data) {
        mData = data;
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    /**
     * Re-reads the data after its values were replaced in place, and redraws.
     */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        invalidate();
    }

    /**
     * Lets the bars grow from the bottom over durationMillis with the given easing.
     */
    public void animateY(int durationMillis, final Easing.EasingOption easing) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mPhaseY = 0f;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.setInterpolator(t -> Easing.ease(easing, t));
        mAnimator.addUpdateListener(animation -> {
            mPhaseY = (Float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = mOffsetLeft >= 0 ? mOffsetLeft : dp(35f);
        float top = mOffsetTop >= 0 ? mOffsetTop : dp(20f);
        float right = mOffsetRight >= 0 ? mOffsetRight : dp(15f);
        float bottom = mOffsetBottom >= 0 ? mOffsetBottom : dp(25f);
        mViewPortHandler.setContent(left, top, getWidth() - right, getHeight() - bottom);
        if (mViewPortHandler.contentWidth() <= 0 || mViewPortHandler.contentHeight() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mBarPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mViewPortHandler.getContentRect(), mBarPaint);
        }
        // With no data or no data sets, this stub shows at most the grid background, whereas the
        // library's chart draws a no-data message.
        if (mData == null || mData.getDataSetCount() == 0) {
            return;
        }

        // value range: from the axis minimum (or the lowest value, at most 0) to the highest
        // value plus the axis's space on top
        float yMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinValue() : Math.min(0f, mData.getYMin());
        float yMax = Math.max(mData.getYMax(), yMin);
        float range = yMax - yMin;
        float yTop = yMax + range * mAxisLeft.getSpaceTop() / 100f;
        if (yTop <= yMin) {
            yTop = yMin + 1f;
        }

        drawLeftAxis(canvas, yMin, yTop);
        int groups = Math.max(1, mData.getXValCount());
        drawXAxis(canvas, groups);
        drawBars(canvas, groups, yMin, yTop);
        drawLegend(canvas);
        if (mDescription.length() > 0) {
            mTextPaint.setTypeface(null);
            mTextPaint.setTextSize(dp(9f));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - dp(2f), getHeight() - dp(2f), mTextPaint);
        }
    }

    private float toPixelY(float value, float yMin, float yTop) {
        float fraction = (value - yMin) / (yTop - yMin);
        return mViewPortHandler.contentBottom() - fraction * mViewPortHandler.contentHeight();
    }

    private void drawLeftAxis(Canvas canvas, float yMin, float yTop) {
        if (!mAxisLeft.isEnabled()) {
            return;
        }
        // This stub always draws exactly count labels, evenly spaced from yMin to yTop, as if
        // forced; without force, the library picks rounded intervals and may show a different
        // number of labels.
        int count = mAxisLeft.getLabelCount();
        float step = (yTop - yMin) / (count - 1);
        mTextPaint.setTypeface(mAxisLeft.getTypeface());
        mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mLinePaint.setColor(Color.LTGRAY);
        for (int i = 0; i < count; i++) {
            float value = yMin + step * i;
            float y = toPixelY(value, yMin, yTop);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mLinePaint);
            }
            String label = value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
            canvas.drawText(label, mViewPortHandler.contentLeft() - dp(4f), y + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
        mLinePaint.setColor(Color.GRAY);
        canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mLinePaint);
    }

    private void drawXAxis(Canvas canvas, int groups) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        float slot = mViewPortHandler.contentWidth() / groups;
        mLinePaint.setColor(Color.LTGRAY);
        if (mXAxis.isDrawGridLinesEnabled()) {
            for (int i = 1; i < groups; i++) {
                float x = mViewPortHandler.contentLeft() + slot * i;
                canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mLinePaint);
            }
        }
        mLinePaint.setColor(Color.GRAY);
        canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mLinePaint);

        mTextPaint.setTypeface(mXAxis.getTypeface());
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float y = mViewPortHandler.contentBottom() + dp(mXAxis.getYOffset()) + mTextPaint.getTextSize() * 0.8f;
        for (int i = 0; i < mData.getXVals().size() && i < groups; i++) {
            String label = mData.getXVals().get(i);
            if (label != null) {
                canvas.drawText(label, mViewPortHandler.contentLeft() + slot * (i + 0.5f), y, mTextPaint);
            }
        }
    }

    private void drawBars(Canvas canvas, int groups, float yMin, float yTop) {
        int sets = mData.getDataSetCount();
        float slot = mViewPortHandler.contentWidth() / groups;
        // a group holds one bar per set and a gap of groupSpace percent of one bar
        float barWidth = slot / (sets + mData.getGroupSpace() / 100f);
        float gap = slot - barWidth * sets;
        float baseY = toPixelY(Math.max(yMin, 0f), yMin, yTop);
        mTextPaint.setTypeface(mData.getValueTypeface());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets; s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            float space = barWidth * set.getBarSpacePercent() / 100f;
            mBarPaint.setColor(set.getColor());
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            ValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float barLeft = mViewPortHandler.contentLeft() + slot * entry.getXIndex() + gap / 2f + barWidth * s;
                float valueY = toPixelY(yMin + (entry.getVal() - yMin) * mPhaseY, yMin, yTop);
                canvas.drawRect(barLeft + space / 2f, Math.min(valueY, baseY),
                        barLeft + barWidth - space / 2f, Math.max(valueY, baseY), mBarPaint);
                String text = formatter != null
                        ? formatter.getFormattedValue(entry.getVal(), entry, s, mViewPortHandler)
                        : String.valueOf(entry.getVal());
                canvas.drawText(text, barLeft + barWidth / 2f, Math.min(valueY, baseY) - dp(3f), mTextPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        mTextPaint.setTypeface(mLegend.getTypeface());
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float box = mTextPaint.getTextSize() * 0.8f;
        float baseline = dp(mLegend.getYOffset()) + mTextPaint.getTextSize();
        // ABOVE_CHART_RIGHT: entries in set order, the whole row ending at the right edge
        float width = 0f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            String label = mData.getDataSetByIndex(s).getLabel();
            width += box + dp(4f) + mTextPaint.measureText(label == null ? "" : label);
            if (s > 0) {
                width += dp(mLegend.getXEntrySpace());
            }
        }
        float x = Math.max(0f, mViewPortHandler.contentRight() - width);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            String label = set.getLabel() == null ? "" : set.getLabel();
            mBarPaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, mBarPaint);
            x += box + dp(4f);
            canvas.drawText(label, x, baseline, mTextPaint);
            x += mTextPaint.measureText(label) + dp(mLegend.getXEntrySpace());
        }
    }
}
