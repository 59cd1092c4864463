/*
 * Small stand-in for the PhotoView library (com.github.chrisbanes.photoview, not served by any
 * registry), used by pba/ShowImageActivity for its zoomable full-screen pages. The served
 * io.getstream:photoview has the same zoom logic, but its PhotoView class is final, so this
 * ImageView hands its zooming on to that library's PhotoViewAttacher instead of extending it.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import io.getstream.photoview.PhotoViewAttacher;

public class PhotoView extends AppCompatImageView {
    private PhotoViewAttacher mAttacher;
    /**
     * Holds a scale type set while the super constructor runs, before the attacher exists.
     */
    private ScaleType mPendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attacher registers itself as touch and layout listener of this view.
        mAttacher = new PhotoViewAttacher(this);
        // The attacher moves the picture through the image matrix, which the platform applies
        // only in MATRIX mode; the scale type callers ask for is kept by the attacher.
        super.setScaleType(ScaleType.MATRIX);
        if (mPendingScaleType != null) {
            setScaleType(mPendingScaleType);
            mPendingScaleType = null;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return mAttacher == null ? ScaleType.FIT_CENTER : mAttacher.getScaleType();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (mAttacher == null) {
            mPendingScaleType = scaleType;
        } else {
            mAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && mAttacher != null) {
            mAttacher.update();
        }
        return changed;
    }
}
