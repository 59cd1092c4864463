/*
 * Walks from the home screen's point tile to the point dashboard and checks what the dashboard
 * loads. It expects the formatted available and awaiting totals, four point records sorted by
 * soonest expiry, and three click targets that open redeem, sale info and point history. Each step
 * that depends on a network answer is polled with Harness.waitUntil rather than asserted at once.
 */
package com.teltario.newaa.mypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;
import com.teltario.newaa.home.MainActivity;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.redeem.RedeemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import standin.State;

/** Job: point dashboard with its totals, the available point records and the way to redeem. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PointDashboardTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void showsTotalsAndRecordsAndOpensRedeemAndSales() {
        // from the home screen's point tile, once home has loaded the approved functions
        MainActivity home = Harness.start(MainActivity.class);
        // The point tile is clicked only after POINT_SALES_INCENTIVE is among the approved
        // functions, which the test takes as home having loaded them.
        Harness.waitUntil("approved functions", () -> Preference.getApproveFuncList().contains("POINT_SALES_INCENTIVE"));
        // Drains every intent home started on its own, so the next nextStarted call returns the
        // one opened by the tile.
        while (Harness.nextStarted() != null) {
            // screens home opened by itself are not wanted here
        }
        home.findViewById(R.id.cl_my_point).performClick();
        Intent open = Harness.nextStarted();
        assertEquals(PointDashboardActivity.class.getName(), open.getComponent().getClassName());
        PointDashboardActivity a = Harness.start(PointDashboardActivity.class, open);
        TextView available = a.findViewById(R.id.tv_available_points_value);
        TextView awaiting = a.findViewById(R.id.tv_points_awaiting_confirmation_value);
        RecyclerView records = a.findViewById(R.id.rc_point_record);
        // Totals show thousands separators. getChildCount counts only laid-out rows, which is why
        // the tall screen qualifier is set, so that all four records fit.
        Harness.waitUntil("totals and records", () -> "1,950".equals(available.getText().toString())
                && "1,000".equals(awaiting.getText().toString())
                && records.getAdapter() != null && records.getChildCount() == 4);

        // soonest expiry first: what is left of the 60-day-old sale after the 500-point redeem
        View first = records.getChildAt(0);
        assertEquals("Sales record", text(first, R.id.tv_point_dashboard_source));
        assertEquals("Notebook X15 sold", text(first, R.id.tv_point_dashboard_memo));
        // Worked example: the 1,200-point sale less the 500-point redeem leaves 700, while the
        // original 1,200 still shows in the point column.
        assertEquals("700", text(first, R.id.tv_point_dashboard_remain));
        assertTrue(text(first, R.id.tv_point_dashboard_point).contains("1,200"));

        View redeem = a.findViewById(R.id.bt_redeem);
        assertEquals(View.VISIBLE, redeem.getVisibility());
        redeem.performClick();
        assertEquals(RedeemActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        a.findViewById(R.id.cl_points_awaiting_confirmation).performClick();
        assertEquals(SaleInfoActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        a.findViewById(R.id.cl_available_points).performClick();
        assertEquals(PointHistoryActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
    }

    /**
     * Reads the text of a TextView found by id inside one list row; the cast fails if the id names
     * another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
