package com.teltario.newaa.salesinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.ScanRoutes;
import standin.State;

/** Job: target hit rate - a quantity and a point chart per product, refreshed by a pull. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class TargetHitRateTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void chartsPerProductAndRefresh() {
        ScanRoutes.SnRecord sold = Sales.registered("H7NXBZ012345", "A1B2", "Notebook", "NB-15", 100);
        sold.activationDate = sold.registerDate;
        Sales.registered("H7NXBZ012346", "C3D4", "Notebook", "NB-15", 100);

        SaleInfoActivity a = Harness.start(SaleInfoActivity.class);
        ViewPager pager = Sales.pager(a);
        ListView charts = a.findViewById(R.id.listView);
        // the rows are set when the page is reached, so reach it again until the data is there
        Harness.waitUntil("the charts", () -> {
            pager.setCurrentItem(pager.getCurrentItem() == 2 ? 1 : 2);
            return pager.getCurrentItem() == 2 && charts.getAdapter().getCount() == 6;
        });
        assertEquals("Mobile (Q'ty)", charts.getAdapter().getItem(0));
        assertEquals("Notebook (Point)", charts.getAdapter().getItem(3));
        Harness.waitUntil("the chart rows", () -> charts.getChildCount() >= 4);

        // this month: 1 of 10 notebooks activated, 100 of 1000 points
        View qty = charts.getChildAt(2);
        assertEquals("Notebook (Q'ty)", text(qty, R.id.chart_name));
        assertEquals("Hit rate 10%", text(qty, R.id.hit_rate_2));
        assertEquals(3, ((BarChart) qty.findViewById(R.id.chart)).getData().getDataSetCount());
        assertEquals("Hit rate 10%", text(charts.getChildAt(3), R.id.hit_rate_2));
        assertEquals(View.GONE, a.findViewById(R.id.noData).getVisibility());

        // a pull refreshes on a worker thread, which leaves the views to the UI thread
        AtomicReference<Throwable> workerError = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> workerError.set(e));
        try {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) charts.getParent();
            Sales.pullToRefresh(swipe);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            int[] rounds = {0};
            Harness.waitUntil("the refresh", () -> ++rounds[0] > 25 || workerError.get() != null);
            assertNull(workerError.get());
            assertEquals(false, swipe.isRefreshing());
            assertEquals(View.GONE, a.findViewById(R.id.noData).getVisibility());
            assertEquals(6, charts.getAdapter().getCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
