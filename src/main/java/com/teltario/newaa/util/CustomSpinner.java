/*
 * The mOpened flag joins the two callbacks. performClick sets it and reports opened. The next time
 * the window regains focus, which happens when the dropdown closes, the flag is cleared and closed
 * is reported once. Focus gains with no click before them report nothing.
 */
package com.teltario.newaa.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A Spinner that tells when its dropdown opens (on click) and closes (when the window gets the
 * focus back).
 */
public class CustomSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private OnSpinnerEventsListener mListener;
    private boolean mOpened;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        mOpened = true;
        if (mListener != null) {
            mListener.onSpinnerOpened();
        }
        // The listener hears of the opening before the dropdown is shown.
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mOpened && hasWindowFocus) {
            // The flag is cleared before the callback, so a later focus gain does not report
            // closed a second time.
            mOpened = false;
            if (mListener != null) {
                mListener.onSpinnerClosed();
            }
        }
    }
}
