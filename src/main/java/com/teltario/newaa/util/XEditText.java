/*
 * An edit text that reports taps on its left or right compound drawable to optional listeners. A
 * hit is decided on finger release by the touch's x position. A hit calls the listener and skips
 * the normal touch handling for that event.
 */
package com.teltario.newaa.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class XEditText extends AppCompatEditText {

    public interface DrawableRightListener{
        void onDrawableRightClick(View view);
    }
    public interface DrawableLeftListener{
        void onDrawableLeftClick(View view);
    }
    private DrawableRightListener mRightListener;
    private DrawableLeftListener mLeftListener;
    /**
     * Indices into getCompoundDrawables, which returns left, top, right and bottom in that order.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }




    public void setDrawableLeftListener(XEditText.DrawableLeftListener listener){
        this.mLeftListener=listener;
    }
    public void setDrawableRightListener(XEditText.DrawableRightListener listener){
        this.mRightListener=listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is tested, so down and move events still reach the base class.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (mRightListener!=null){
                Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
                // The hit area is the drawable's width measured from the right edge, ignoring
                // padding; e.g. a width of 600 and a 48px drawable match x ≥ 552.
                if (drawableRight != null && event.getX() >= (getWidth() - drawableRight.getBounds().width())) {
                    mRightListener.onDrawableRightClick(this);
                    // Returning without calling super skips the base handling of this release.
                    return false;
                }
            }
            if (mLeftListener!=null){
                Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];
                // The right side is checked first, so when both sides match only the right
                // listener runs.
                if (drawableLeft!=null && event.getX() <= drawableLeft.getBounds().width()){
                    mLeftListener.onDrawableLeftClick(this);
                    return false;
                }
            }

        }
        return super.onTouchEvent(event);
    }
}
