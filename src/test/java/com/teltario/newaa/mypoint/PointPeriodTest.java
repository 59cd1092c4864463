/*
 * Opens the point period list from a host intent and checks that its first row carries the
 * current-period title and that the period summary was cached in the offline database. It then
 * finds the period that holds the sale from 20 days ago and opens that period's daily points. The
 * daily list must show that day's header before the sale row, along with the sale's source label
 * and signed point value.
 */
package com.teltario.newaa.mypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.database.OfflineDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import standin.State;

/** Job: point periods (started by the host), and the daily points of one period with a header per day. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PointPeriodTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void periodDetailShowsItsDailyPoints() {
        PointPeriodActivity a = Harness.start(PointPeriodActivity.class, Harness.hostIntent(PointPeriodActivity.class));
        RecyclerView periods = a.findViewById(R.id.rc_period_point);
        // quarters from the 400-day-old record to now
        Harness.waitUntil("periods", () -> periods.getChildCount() >= 5);
        assertEquals(a.getString(R.string.my_point_period), text(periods.getChildAt(0), R.id.tv_period_title));
        // kept for offline use
        Cursor cached = OfflineDbHelper.getDb(a).getData("point/summary/period" + Preference.getLoginId() + Preference.getUserType(), "_id DESC");
        assertTrue(cached.getCount() > 0);
        cached.close();

        // the period holding the sale of 20 days ago
        String day = Util.getDateFromTimeStamp(System.currentTimeMillis() - 20 * DAY);
        // The first row uses its own start, end and detail view ids, and the other rows use a
        // second set. The loop has no break, so the last period whose range holds the day is the
        // one kept.
        View period = null;
        for (int i = 0; i < periods.getChildCount(); i++) {
            View row = periods.getChildAt(i);
            String start = text(row, i == 0 ? R.id.tv_start_date : R.id.tv_start_date_other_period);
            String end = text(row, i == 0 ? R.id.tv_end_date : R.id.tv_end_date_other_period);
            // This is plain string comparison, so it holds only while the formatted dates sort in
            // the same order as the days they name.
            if (start.compareTo(day) <= 0 && end.compareTo(day) >= 0) {
                period = row;
            }
        }
        assertNotNull(period);
        // Falls back to the other-period button when the row has no first-row detail button.
        View detail = period.findViewById(R.id.btn_point_detail) != null
                ? period.findViewById(R.id.btn_point_detail) : period.findViewById(R.id.btn_point_detail_other_period);
        detail.performClick();
        Intent daily = Harness.nextStarted();
        assertEquals(PointDailyActivity.class.getName(), daily.getComponent().getClassName());

        PointDailyActivity d = Harness.start(PointDailyActivity.class, daily);
        RecyclerView rows = d.findViewById(R.id.rc_point_daily);
        Harness.waitUntil("daily rows", () -> rows.getChildCount() > 0);
        boolean headerSeen = false;
        boolean saleSeen = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.linear_date_background).getVisibility() == View.VISIBLE) {
                // headerSeen stays true once that day's header has passed, so the sale only has to
                // appear somewhere after it.
                headerSeen |= day.equals(text(row, R.id.tv_point_date));
            } else if ("Monitor M27 sold".equals(text(row, R.id.tv_daily_memo_sr))) {
                assertTrue(headerSeen);
                assertEquals(a.getString(R.string.salerecord_P), text(row, R.id.tv_sale_record));
                assertEquals("+800", text(row, R.id.tv_sale_record_point));
                saleSeen = true;
            }
        }
        assertTrue(saleSeen);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
