package com.teltario.newaa.productinfo;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import java.util.ArrayList;
import java.util.List;

/** What the product tests read off the product grids. */
final class Products {
    private Products() {
    }

    /** The names in the grid, once it shows count cells. */
    static List<String> grid(Activity a, int count) {
        RecyclerView grid = a.findViewById(R.id.gridview);
        Harness.waitUntil(count + " cells", () -> grid.getAdapter() != null && grid.getChildCount() == count);
        return names(grid);
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.product_name)).getText().toString());
        }
        return names;
    }

    /** Clicks the cell named name. */
    static void click(Activity a, String name) {
        RecyclerView grid = a.findViewById(R.id.gridview);
        grid.getChildAt(names(grid).indexOf(name)).performClick();
    }
}
