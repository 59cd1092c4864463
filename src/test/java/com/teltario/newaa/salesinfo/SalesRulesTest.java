/*
 * Three cases behind the sales screen. First, the point list is fetched once, and a second screen
 * shows the stored copy even after the server's data changes. Second, a session cleared on the
 * server leads through the expiry dialog to the sign-in screen. Third, the hit-rate page is opened
 * while the server is down, shows its no-data text, and fills again after a pull to refresh once
 * the server is back.
 */
package com.teltario.newaa.salesinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;
import com.teltario.newaa.account.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.time.Duration;

import standin.StandInServer;
import standin.State;

/** What the sales-information pages rest on: the once-a-day point query, an ended session, a server outage. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SalesRulesTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void pointListIsAskedOnceUntilNextElevenOClock() {
        SaleInfoActivity first = Harness.start(SaleInfoActivity.class);
        RecyclerView points = first.findViewById(R.id.pointList);
        Harness.waitUntil("the point list", () -> Sales.rows(points).size() == 8);
        // No model is hot at first.
        assertFalse(Sales.rows(points).toString(), Sales.rows(points).toString().contains("HOT"));

        // the server's list changes (a model becomes hot), but the app shows its stored copy
        Sales.registered("J2PTCW998877", "E5F6", "Desktop", "DT-5", 80);
        SaleInfoActivity again = Harness.start(SaleInfoActivity.class);
        RecyclerView cached = again.findViewById(R.id.pointList);
        Harness.waitUntil("the point list again", () -> Sales.rows(cached).size() == 8);
        // Still no HOT, so the second screen did not ask the server again.
        assertFalse(Sales.rows(cached).toString().contains("HOT"));
    }

    @Test
    public void endedSessionAsksToSignInAgain() {
        // Resetting again after the sign-in in signIn drops that session on the server, so the
        // screen's first request finds it ended.
        State.get().reset();
        SaleInfoActivity a = Harness.start(SaleInfoActivity.class);
        Harness.waitUntil("the expiry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please sign in again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the button run before the started screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void hitRatePageRecoversWhenTheServerIsBack() {
        // The port is read from the server's address property so the server can be started again
        // on that same port and the property's address reaches it after the restart.
        int port = URI.create(System.getProperty(StandInServer.PROPERTY)).getPort();
        SaleInfoActivity a;
        ListView charts;
        StandInServer.stop();
        try {
            a = Harness.start(SaleInfoActivity.class);
            Sales.pager(a).setCurrentItem(2);
            charts = a.findViewById(R.id.listView);
            int[] rounds = {0};
            // The condition turns true only on its 26th call, so this lets 25 failed rounds pass
            // before the server returns.
            Harness.waitUntil("the failed fetches", () -> ++rounds[0] > 25);
        } finally {
            // Restarting in finally keeps the server up for the rest of the tests even if this
            // block fails.
            StandInServer.start(port);
        }
        assertEquals(View.VISIBLE, Sales.noData(charts).getVisibility());
        assertEquals(0, charts.getAdapter().getCount());

        // the page is on screen now: the refresh's worker thread leaves the views to the UI thread
        Sales.pullToRefresh((SwipeRefreshLayout) charts.getParent());
        // Three seconds of looper time let the delayed UI work from the refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Harness.waitUntil("the data", () -> Sales.noData(charts).getVisibility() == View.GONE);
        Sales.pager(a).setCurrentItem(1);
        Sales.pager(a).setCurrentItem(2);
        // Six charts come back once the server answers.
        assertEquals(6, charts.getAdapter().getCount());
    }
}
