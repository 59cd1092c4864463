/*
 * Puts one registration on the server and one pending registration in the app's local database,
 * then opens the sales-record page and checks both cards. Once the list has come back, the app
 * sends the pending record, and the server then holds two. After a pull to refresh, both cards
 * come from the server and the local database is left empty.
 */
package com.teltario.newaa.salesinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.database.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.TimeZone;

import standin.State;

/** Job: sales records - the server's registrations with the pending local ones, sent again until listed. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SalesRecordTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
        DataBaseHelper.getDb(RuntimeEnvironment.getApplication()).releaseDb();
    }

    @Test
    public void pendingRegistrationIsSentAndThenListedByTheServer() {
        Sales.registered("J2PTCW998877", "E5F6", "Desktop", "DT-5", 80);
        // a registration saved while offline: not on the server yet
        Date now = new Date();
        DataBaseHelper.getDb(RuntimeEnvironment.getApplication()).add("H7NXBZ012346", "C3D4", null, null,
                Util.getDate(now), null, -1, Util.getDate(now, TimeZone.getTimeZone("GMT+08:00")),
                Util.getTxId(), "510", 2, null, null);

        SaleInfoActivity a = Harness.start(SaleInfoActivity.class);
        RecyclerView records = a.findViewById(R.id.productList);
        Harness.waitUntil("the server's and the pending record", () -> Sales.rows(records).size() == 2);
        // The pending card is titled Await to server and shows its serial and check number; the
        // whole list is the failure message.
        assertTrue(Sales.rows(records).toString(), row(records, "Await to server").contains("SN: H7NXBZ012346|CN: C3D4"));
        assertTrue(row(records, "DT-5"), row(records, "DT-5").contains("Point: 80|SN: J2PTCW998877"));

        // after the list came, the pending record went to the server
        Harness.waitUntil("the upload", () -> State.get().snRecords("dealer01").size() == 2);

        // The refresh fetches the list again, which now holds the uploaded record.
        Sales.pullToRefresh((SwipeRefreshLayout) a.findViewById(R.id.refresh));
        Harness.waitUntil("both from the server", () -> Sales.rows(records).size() == 2
                && row(records, "NB-15") != null);
        // The serial sent from the device now carries the server's model NB-15, its 100 points and
        // the under-verification note.
        assertTrue(row(records, "NB-15"), row(records, "NB-15").contains("Point: 100|SN: H7NXBZ012346|CN: C3D4|Note: Under verification"));
        assertTrue(row(records, "DT-5") != null);
        // No pending rows are left in the local database.
        assertEquals(0, DataBaseHelper.getDb(a).getData(null, null, null).getCount());
    }

    /** The card whose title starts so, or null. */
    private static String row(RecyclerView records, String title) {
        for (String row : Sales.rows(records)) {
            if (row.startsWith(title)) {
                return row;
            }
        }
        // Returning null lets the waits above treat a missing card as not there yet.
        return null;
    }
}
