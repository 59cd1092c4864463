/*
 * Checks the sales-info hit-rate page. Two notebook sales are registered for dealer01 in the
 * server State, and only one of them is activated. SaleInfoActivity is then opened and its pager
 * is driven to page 2 until the chart list holds six entries. The test reads chart titles from the
 * adapter, and the name, hit-rate text and bar data-set count from laid-out rows.
 */
package com.teltario.newaa.salesinfo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;


import standin.ScanRoutes;
import standin.State;

/** Job: target hit rate - a quantity and a point chart per product with this month's hit rate. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class TargetHitRateTest {
    @Before
    public void signIn() {
        // State is reset before signing in so that records left by earlier tests do not change the
        // counts.
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void chartsPerProductWithHitRate() {
        ScanRoutes.SnRecord sold = Sales.registered("H7NXBZ012345", "A1B2", "Notebook", "NB-15", 100);
        // Copying the register date into the activation date makes this the only activated sale,
        // and it alone produces the 10% rate.
        sold.activationDate = sold.registerDate;
        Sales.registered("H7NXBZ012346", "C3D4", "Notebook", "NB-15", 100);

        SaleInfoActivity a = Harness.start(SaleInfoActivity.class);
        ViewPager pager = Sales.pager(a);
        // the rows are set when the page is reached, so reach it again until the data is there
        Harness.waitUntil("the charts", () -> {
            // Whenever page 2 is current the pager flips to page 1, so every other poll reaches
            // page 2 anew and sets its rows again.
            pager.setCurrentItem(pager.getCurrentItem() == 2 ? 1 : 2);
            ListView list = a.findViewById(R.id.listView);
            return pager.getCurrentItem() == 2 && list != null && list.getAdapter().getCount() == 6;
        });
        // Item 0 is Mobile's quantity chart and item 3 is Notebook's point chart; the titles are
        // read from the adapter because rows may not be laid out yet.
        ListView charts = a.findViewById(R.id.listView);
        assertEquals("Mobile (Q'ty)", charts.getAdapter().getItem(0));
        assertEquals("Notebook (Point)", charts.getAdapter().getItem(3));
        // Row views exist only once laid out, and the tall screen qualifier lets at least four
        // rows be laid out so children 2 and 3 can be read.
        Harness.waitUntil("the chart rows", () -> charts.getChildCount() >= 4);

        // this month: 1 of 10 notebooks activated, 100 of 1000 points
        View qty = charts.getChildAt(2);
        assertEquals("Notebook (Q'ty)", text(qty, R.id.chart_name));
        assertEquals("Hit rate 10%", text(qty, R.id.hit_rate_2));
        assertEquals(3, ((BarChart) qty.findViewById(R.id.chart)).getData().getDataSetCount());
        assertEquals("Hit rate 10%", text(charts.getChildAt(3), R.id.hit_rate_2));
        // The no-data view stays hidden once chart rows are present.
        assertEquals(View.GONE, Sales.noData(charts).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
