package com.teltario.newaa.view;

import android.view.View;

/**
 * A page of the sales information screen that shows data per product category: it hands out its
 * root view, takes the category chosen in the filter dialog ("All" for every category) and takes
 * the search box's keyword.
 */
public abstract class MutiProductView {

    public abstract View getView();

    public abstract void ProductSelect(String product);

    public abstract void showPointListByKeyword(String keyword);
}
