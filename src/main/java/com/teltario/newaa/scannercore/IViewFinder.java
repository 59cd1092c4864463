/*
 * Describes a scanner view finder that can be set up and reports its size and framing rectangle.
 */
package com.teltario.newaa.scannercore;

import android.graphics.Rect;

public interface IViewFinder {

    void setupViewFinder();

    Rect getFramingRect();

    int getWidth();

    int getHeight();
}
