/*
 * Static helpers shared by the my-shop tests: open starts the shop screen and waits for its data,
 * text reads a TextView by id from an activity or a row, and rows flattens an info list into
 * label=value strings.
 */
package com.teltario.newaa.myshop;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import java.util.ArrayList;
import java.util.List;

/** What the my-shop tests read off the screens. */
final class Shop {
    private Shop() {
    }

    /** The shop screen once company, owner and counts have arrived. */
    static ShopManagementActivity open(String companyName) {
        // The wait needs the company name and at least one owner row, because callers read owner
        // rows and click on this screen as soon as it returns.
        ShopManagementActivity a = Harness.start(ShopManagementActivity.class);
        RecyclerView owner = a.findViewById(R.id.rv_owner_info);
        Harness.waitUntil("company and owner", () -> companyName.equals(text(a, R.id.tv_company_name))
                && owner.getAdapter() != null && owner.getChildCount() > 0);
        return a;
    }

    static String text(android.app.Activity a, int id) {
        // The cast is unchecked, so an id that is missing or not a TextView fails the test with an
        // exception.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** "label=value" of each row of an info list. */
    static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // For example, a row labeled First Name with value Hana gives First Name=Hana.
            rows.add(text(row, R.id.tv_info_label) + "=" + text(row, R.id.tv_info_value));
        }
        return rows;
    }
}
