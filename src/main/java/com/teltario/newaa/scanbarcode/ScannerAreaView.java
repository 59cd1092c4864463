/*
 * Dims everything outside a centred framing rectangle over the camera preview and outlines the
 * rectangle, which IViewFinder callers read through getFramingRect. The rectangle is rebuilt from
 * the view size in onSizeChanged, and onDraw paints nothing until that has happened once.
 */
package com.teltario.newaa.scanbarcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.newaa.scannercore.IViewFinder;

/**
 * Frame drawn over the camera preview: the area outside the framing rectangle is dimmed and the
 * rectangle itself gets a border, showing where a barcode should be held.
 */
public class ScannerAreaView extends View implements IViewFinder {

    // framing rectangle: 80% of the view width, 40% of it high, centred
    private static final float WIDTH_RATIO = 0.8f;
    private static final float HEIGHT_TO_WIDTH_RATIO = 0.4f;
    private static final int BORDER_WIDTH = 6;

    private Rect mFramingRect;
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint();

    public ScannerAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mask is black at alpha 0x60 of 0xFF, about 38% opaque, so the preview stays visible
        // beneath it.
        mMaskPaint.setColor(Color.argb(0x60, 0, 0, 0));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(BORDER_WIDTH);
    }

    @Override
    public void setupViewFinder() {
        // Example for a 1000x2000 view: width 800, height 320, left 100, top 840, giving the rect
        // (100,840)-(900,1160).
        int width = (int) (getWidth() * WIDTH_RATIO);
        int height = (int) (width * HEIGHT_TO_WIDTH_RATIO);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        mFramingRect = new Rect(left, top, left + width, top + height);
        // Redraw so the mask follows the new rectangle.
        invalidate();
    }

    @Override
    public Rect getFramingRect() {
        // Null until the first onSizeChanged.
        return mFramingRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupViewFinder();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFramingRect == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Four bands cover the top, left, right and bottom, leaving the rectangle uncovered. The
        // border is drawn last, and its stroke is centred on the edge, so half of the 6 px
        // overlaps the mask.
        canvas.drawRect(0, 0, width, mFramingRect.top, mMaskPaint);
        canvas.drawRect(0, mFramingRect.top, mFramingRect.left, mFramingRect.bottom, mMaskPaint);
        canvas.drawRect(mFramingRect.right, mFramingRect.top, width, mFramingRect.bottom, mMaskPaint);
        canvas.drawRect(0, mFramingRect.bottom, width, height, mMaskPaint);
        canvas.drawRect(mFramingRect, mBorderPaint);
    }
}
