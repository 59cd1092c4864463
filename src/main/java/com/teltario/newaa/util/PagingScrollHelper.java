package com.teltario.newaa.util;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontal list scroll one page (one item) at a time and settle on it.
 */
public class PagingScrollHelper {
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();

    public void setUpRecycleView(RecyclerView recyclerView) {
        mSnapHelper.attachToRecyclerView(recyclerView);
    }
}
