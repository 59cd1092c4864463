package com.teltario.newaa.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan that can centre its drawable on the text line. Alignment 2 (ImageSpan.ALIGN_CENTER,
 * which the platform only handles itself from API 29) centres it; other values behave as
 * ImageSpan does.
 */
public class CustomImageSpan extends ImageSpan {
    private static final int ALIGN_CENTER = 2;

    public CustomImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        if (getVerticalAlignment() != ALIGN_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable drawable = getDrawable();
        canvas.save();
        int transY = top + ((bottom - top) - drawable.getBounds().height()) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
