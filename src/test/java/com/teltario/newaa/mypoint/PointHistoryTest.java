/*
 * Sets a date range and a source on the point history screen, searches, and checks the rows it
 * lists. The first search keeps only sales records from 90 days back and expects two, newest
 * first. The second clears the source filter and expects five rows with their sources in a fixed
 * order. Dates are compared with Util.getDateFromTimeStamp of now minus whole days, so they are
 * formatted the same way the screen formats them.
 */
package com.teltario.newaa.mypoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.State;

/** Job: point history of a date range and source, newest first, each row naming its source. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PointHistoryTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. Being long, it makes multiples
     * such as 60 * DAY long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void salesRecordsOfNinetyDaysNewestFirst() {
        PointHistoryActivity a = Harness.start(PointHistoryActivity.class);
        // start date picked 90 days back
        a.findViewById(R.id.ed_point_start_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so 90 days back stays correct across a month
        // or year boundary.
        start.add(Calendar.DAY_OF_MONTH, -90);
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Spinner source = a.findViewById(R.id.sp_category);
        source.setSelection(1);
        // Runs the main looper so the spinner's selection callback has taken effect before the
        // label is checked and the search is run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sales record", source.getSelectedItem().toString());

        a.findViewById(R.id.btn_point_search).performClick();
        RecyclerView list = a.findViewById(R.id.rc_point_history);
        Harness.waitUntil("two sales records", () -> list.getChildCount() == 2);

        long now = System.currentTimeMillis();
        View newest = list.getChildAt(0);
        assertEquals(Util.getDateFromTimeStamp(now - 20 * DAY), text(newest, R.id.tv_point_history_date));
        assertEquals("Sales record", text(newest, R.id.tv_point_history_source));
        assertEquals("Monitor M27 sold", text(newest, R.id.tv_point_history_memo));
        assertEquals("800", text(newest, R.id.tv_point_history_point));
        View older = list.getChildAt(1);
        assertEquals(Util.getDateFromTimeStamp(now - 60 * DAY), text(older, R.id.tv_point_history_date));
        // Unlike the dashboard, history shows points without a thousands separator.
        assertEquals("1200", text(older, R.id.tv_point_history_point));

        // all sources: each row names its source
        source.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_point_search).performClick();
        Harness.waitUntil("five records", () -> list.getChildCount() == 5);
        // Newest first across all sources; the two sales records seen above fill the third and
        // fifth places.
        String[] names = {"Irregular", "Redeem", "Sales record", "University", "Sales record"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getChildAt(i), R.id.tv_point_history_source));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
