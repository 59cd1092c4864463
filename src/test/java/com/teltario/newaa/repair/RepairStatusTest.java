/*
 * Runs three repair-status queries from the query screen as dealer01: by serial number, by RMA
 * number, and by an RMA number with no case. Each query that finds cases starts the result screen.
 * rows() opens that screen from the started intent and reads it row by row through the list
 * adapter. The query that finds nothing only shows a toast and starts no screen.
 */
package com.teltario.newaa.repair;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.State;

/** Job: repair status by serial number or RMA number; nothing found says so. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class RepairStatusTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void queriesBySerialAndByRmaNumber() {
        RMAQueryActivity query = Harness.start(RMAQueryActivity.class);
        // The send button is disabled while both fields are empty.
        assertEquals(false, query.findViewById(R.id.send_rma_query).isEnabled());

        // by serial: the open case and the closed one, the serial shown first
        assertEquals("[Serial number # K1N0AB123456|Received|Taipei Service Center|, "
                + "Serial number # K1N0AB123456|Closed|Taipei Service Center|2024/04/25]",
                rows(query, "k1n0ab123456", "").toString());

        // by RMA number: the case in repair with its estimated date, the RMA number shown first
        assertEquals("[RMA number  R2405002|In repair|Taichung Service Center|2024/05/20]",
                rows(query, "", "R2405002").toString());

        // nothing found
        ((EditText) query.findViewById(R.id.rma_number)).setText("R0000000");
        query.findViewById(R.id.send_rma_query).performClick();
        Harness.waitUntil("no result", () -> query.getString(R.string.msg_no_result).equals(ShadowToast.getTextOfLatestToast()));
        // Harness.nextStarted gives null when no screen was started, so no result screen opened.
        assertEquals(null, Harness.nextStarted());
    }

    /** Queries and returns each result row as "main field|status|center|closed or estimated date". */
    private static List<String> rows(RMAQueryActivity query, String sn, String rma) {
        ((EditText) query.findViewById(R.id.product_sn)).setText(sn);
        ((EditText) query.findViewById(R.id.rma_number)).setText(rma);
        query.findViewById(R.id.send_rma_query).performClick();
        // A one-slot array holds the intent because the lambda can only write through an
        // effectively final variable.
        Intent[] started = new Intent[1];
        Harness.waitUntil("results", () -> (started[0] = Harness.nextStarted()) != null);
        RMAResultActivity result = Harness.start(RMAResultActivity.class, started[0]);
        ListView list = result.findViewById(R.id.lv_rma_result);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter instead of being read from the ListView, so every
            // result counts even if it is not laid out.
            View row = list.getAdapter().getView(i, null, list);
            // A hidden close or estimated date gives an empty last field, as in the open case's
            // trailing bar.
            String closed = row.findViewById(R.id.closedate).getVisibility() == View.VISIBLE ? text(row, R.id.closedate) : "";
            rows.add(text(row, R.id.main_query_field) + "|" + text(row, R.id.status) + "|"
                    + text(row, R.id.rma_center) + "|" + closed);
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
