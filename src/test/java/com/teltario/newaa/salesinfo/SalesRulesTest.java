package com.teltario.newaa.salesinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;
import com.teltario.newaa.account.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.State;

/** What the sales-information pages rest on: the once-a-day point query and an ended session. */
@RunWith(RobolectricTestRunner.class)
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
        assertFalse(Sales.rows(points).toString(), Sales.rows(points).toString().contains("HOT"));

        // the server's list changes (a model becomes hot), but the app shows its stored copy
        Sales.registered("J2PTCW998877", "E5F6", "Desktop", "DT-5", 80);
        SaleInfoActivity again = Harness.start(SaleInfoActivity.class);
        RecyclerView cached = again.findViewById(R.id.pointList);
        Harness.waitUntil("the point list again", () -> Sales.rows(cached).size() == 8);
        assertFalse(Sales.rows(cached).toString().contains("HOT"));
    }

    @Test
    public void endedSessionAsksToSignInAgain() {
        State.get().reset();
        SaleInfoActivity a = Harness.start(SaleInfoActivity.class);
        Harness.waitUntil("the expiry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please sign in again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignInActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
