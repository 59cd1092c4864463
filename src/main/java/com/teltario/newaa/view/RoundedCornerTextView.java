/*
 * Draws a single-line, centred label with white text on a rounded background whose fill switches
 * between a normal and a selected colour resource. The selection flag is kept in this class:
 * setBackgroundColor sets it, onClick flips it, and isSelected reports it.
 */
package com.teltario.newaa.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.teltario.newaa.R;

public class RoundedCornerTextView extends AppCompatTextView implements
        View.OnClickListener {
    private boolean mIsSelected;
    private Context mContext;
    private int mIndex;

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public RoundedCornerTextView(Context context, int index) {
        super(context);
        mContext = context;
        init();
    }

    public RoundedCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public RoundedCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // rounded_corners must be a layer list that holds a GradientDrawable with the id shape_id,
        // because setBackgroundColor casts to both types.
        setBackgroundResource(R.drawable.rounded_corners);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        mIsSelected = false;
        setBackgroundColor(mIsSelected);
    }

    @Override
    public boolean isSelected() {
        return mIsSelected;
    }

    public void setBackgroundColor(boolean isPress) {
        mIsSelected = isPress;
        // mutate gives this view its own drawable state, so recolouring it does not change other
        // views that use the same resource.
        LayerDrawable background = (LayerDrawable) getBackground().mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) background.findDrawableByLayerId(R.id.shape_id);

        gradientDrawable.setColor(getColor(isPress));
    }

    private int getColor(boolean isPress) {
        int color = 0;
        if (isPress) {
            color = getResources().getColor(R.color.rounded_corner_textview_select);
        } else {
            color = getResources().getColor(R.color.rounded_corner_textview_normal);
        }
        return color;
    }

    @Override
    public void onClick(View arg0) {
        // Each click flips the state and repaints, so two clicks bring the label back to the
        // normal colour.
        mIsSelected = !mIsSelected;
        setBackgroundColor(mIsSelected);
    }

}
