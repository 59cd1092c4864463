/*
 * Helpers the PBA tests use on PBAListActivity's ExpandableListView. list waits until the adapter
 * reports the given group count, expand opens one group and collects the product rows it shows,
 * and photos finds the picture strip. expand and photos scan every laid-out child and keep only
 * rows where a given section is VISIBLE, so they depend on the group being expanded and on a
 * screen tall enough to lay it out.
 */
package com.teltario.newaa.pba;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import java.util.ArrayList;
import java.util.List;

/** What the PBA tests read off the record list. */
final class Pba {
    private Pba() {
    }

    static ExpandableListView list(PBAListActivity a, int groups) {
        ExpandableListView list = a.findViewById(R.id.expandableListView);
        // The adapter can be null before the records arrive, so it is checked before its group
        // count.
        Harness.waitUntil(groups + " groups", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == groups);
        return list;
    }

    /** Expands the group and returns the texts its rows show (serials, customer). */
    static List<String> expand(ExpandableListView list, int group) {
        list.expandGroup(group);
        // Idling the main looper lets the list lay out the expanded group's rows before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are told apart by which section is visible, so a row without linearProduct, or
            // with it hidden, is skipped. Each kept row gives productName then SN, as in Bob Lee
            // 0922000111 for a customer row.
            if (row.findViewById(R.id.linearProduct) != null && row.findViewById(R.id.linearProduct).getVisibility() == View.VISIBLE) {
                texts.add(((TextView) row.findViewById(R.id.tv_productName)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tv_SNnumber)).getText());
            }
        }
        return texts;
    }

    /** The photo strip of the expanded group. */
    static ViewGroup photos(ExpandableListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View pics = row.findViewById(R.id.linearPics);
            if (pics != null && pics.getVisibility() == View.VISIBLE) {
                // The strip is the rc_pics_item inside the first row whose linearPics is visible.
                return row.findViewById(R.id.rc_pics_item);
            }
        }
        // null when no row shows pictures, for example when no group is expanded.
        return null;
    }
}
