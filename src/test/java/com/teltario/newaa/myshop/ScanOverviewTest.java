/*
 * Opens the scan overview from the shop screen as owner02 and checks its per-member tables, first
 * for the default period and then for a range chosen through the period dialog. The static helpers
 * are shared with ScanOverviewRangeRulesTest. chooseRange types both dates straight into the
 * dialog's fields and confirms. tables flattens the nested RecyclerViews, one per member and
 * inside each one per product line, into sorted strings of the form member: product
 * pending/valid/invalid/total.
 */
package com.teltario.newaa.myshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import standin.State;

/** Job: scan overview per member and product line, for this month and for a chosen range. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ScanOverviewTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("owner02");
    }

    @Test
    public void showsMonthAndChosenRange() {
        ShopManagementActivity shop = Shop.open("Tokyo Gadget Shop");
        shop.findViewById(R.id.cl_scan_overview).performClick();
        Intent open = Harness.nextStarted();
        ScanOverviewShopActivity a = Harness.start(ScanOverviewShopActivity.class, open);

        // "member: product pending/valid/invalid/total"
        assertEquals("[Hana Sato: Mobile 0/0/1/1, Hana Sato: Notebook 1/1/0/2, Kenji Ito: Notebook 1/0/0/1]",
                tables(a, 3).toString());

        // a range reaching back 120 days also counts the staff's older desktop
        Calendar start = Calendar.getInstance();
        // Both ends are computed from today and formatted yyyy/M/d, because the expected rows
        // depend on how far back the range reaches, not on a fixed day.
        start.add(Calendar.DATE, -120);
        chooseRange(a, new SimpleDateFormat("yyyy/M/d").format(start.getTime()),
                new SimpleDateFormat("yyyy/M/d").format(Calendar.getInstance().getTime()));
        // Only the Kenji Ito: Desktop line is new compared with the month view; the TreeSet's
        // alphabetical order places it before his Notebook line.
        assertEquals("[Hana Sato: Mobile 0/0/1/1, Hana Sato: Notebook 1/1/0/2, Kenji Ito: Desktop 0/1/0/1, "
                + "Kenji Ito: Notebook 1/0/0/1]", tables(a, 4).toString());
    }

    /** Opens the period dialog, picks "other date range" with the two dates and confirms. */
    static void chooseRange(ScanOverviewShopActivity a, String from, String to) {
        // Clicking the range label opens the period dialog, which is then the latest AlertDialog.
        a.findViewById(R.id.tv_date_range).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_other_date_range)).setChecked(true);
        // what the date pickers write into the fields
        ((EditText) dialog.findViewById(R.id.et_start_date)).setText(from);
        ((EditText) dialog.findViewById(R.id.et_end_date)).setText(to);
        // Idling the main looper after confirming runs what the click posted before the caller
        // reads the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The member tables once the given number of product lines is shown, sorted. */
    static Set<String> tables(ScanOverviewShopActivity a, int lines) {
        RecyclerView members = a.findViewById(R.id.recycler_view);
        // The TreeSet sorts the rows, so their on-screen order does not matter, but it also
        // collapses identical rows, which would then count once.
        Set<String> rows = new TreeSet<>();
        Harness.waitUntil(lines + " product lines", () -> {
            // Cleared on each check so rows from an earlier, half-bound pass do not add to the
            // count.
            rows.clear();
            for (int i = 0; i < members.getChildCount(); i++) {
                View member = members.getChildAt(i);
                RecyclerView products = member.findViewById(R.id.rv_product_line_data);
                for (int j = 0; j < products.getChildCount(); j++) {
                    View p = products.getChildAt(j);
                    rows.add(Shop.text(member, R.id.tv_member_name) + ": " + Shop.text(p, R.id.tv_product_line) + " "
                            + Shop.text(p, R.id.tv_pending) + "/" + Shop.text(p, R.id.tv_valid) + "/"
                            + Shop.text(p, R.id.tv_invalid) + "/" + Shop.text(p, R.id.tv_total));
                }
            }
            // The count must match exactly, so more lines than expected keep the wait going just
            // as too few do.
            return rows.size() == lines;
        });
        return rows;
    }
}
