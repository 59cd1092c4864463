/*
 * Follows the PP flow from the management menu. The scan entry starts the scanner, and a scanned
 * serial opens the form with the SeriesNumber extra. The user adds a check number and saves, and
 * the delayed check lands on the server as a valid record. The same menu instance's info entry
 * then opens the records screen, which shows the server's record and empties the local rows
 * matching status = 9999.
 */
package com.teltario.newaa.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.aa.database.PPDataBaseHelper;
import com.teltario.newaa.aa.pp.PPFullScannerActivity;
import com.teltario.newaa.aa.pp.PPInfoActivity;
import com.teltario.newaa.aa.pp.PPManagementActivity;
import com.teltario.newaa.aa.pp.PPScanResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AaRoutes;
import standin.State;

/** Job: PP stock - scan a serial, save it, the server checks it, the records list shows it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PPStockTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
        Aa.freshDb();
    }

    @Test
    public void scannedSerialIsCheckedAndListed() {
        PPManagementActivity menu = Harness.start(PPManagementActivity.class);
        TextView scan = menu.findViewById(R.id.tv_aa_scan);
        assertEquals("Scan stock for PP", scan.getText().toString());
        // The click only fires an intent; Harness.start then turns it into a live scanner
        // activity.
        scan.performClick();
        PPFullScannerActivity scanner = Harness.start(PPFullScannerActivity.class, Harness.nextStarted());
        Aa.scan(scanner, Aa.SN);

        Intent formIntent = Harness.nextStarted();
        assertEquals(Aa.SN, formIntent.getStringExtra("SeriesNumber"));
        PPScanResultActivity form = Harness.start(PPScanResultActivity.class, formIntent);
        ((EditText) form.findViewById(R.id.cn)).setText(Aa.CN);
        // The save runs from the form's menu item, as a toolbar tap would.
        shadowOf(form).clickMenuItem(R.id.save);
        assertEquals("Data registered successfully", ShadowToast.getTextOfLatestToast());
        // The form closes itself after a successful save, and its row is already in the local
        // table before the delayed check runs.
        assertTrue(form.isFinishing());
        assertEquals(1, PPDataBaseHelper.getDb(RuntimeEnvironment.getApplication()).getData("status = 9999", null).getCount());

        Aa.passCheckDelay();
        Harness.waitUntil("the check on the server", () -> Aa.server(AaRoutes.PP).size() == 1);
        // The server kept the serial and the check number as typed and noted the record as valid.
        AaRoutes.AaRecord record = Aa.server(AaRoutes.PP).get(0);
        assertEquals(Aa.SN, record.sn);
        assertEquals(Aa.CN, record.cn);
        assertEquals(AaRoutes.NOTE_VALID, record.note);

        menu.findViewById(R.id.tv_aa_info).performClick();
        PPInfoActivity info = Harness.start(PPInfoActivity.class, Harness.nextStarted());
        RecyclerView list = Aa.list(info);
        Harness.waitUntil("the server's record listed", () -> list.getChildCount() == 1
                && "NB-15".equals(Aa.text(list.getChildAt(0), R.id.productName)));
        View card = list.getChildAt(0);
        assertEquals("SN: " + Aa.SN, Aa.text(card, R.id.sn));
        // A valid record leaves the invalid marker INVISIBLE, while the rules test expects VISIBLE
        // for incorrect data.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.invalid).getVisibility());
        // the local pending row gave way to the server's record, kept as the query cache
        Harness.waitUntil("the pending row replaced", () -> PPDataBaseHelper.getDb(info)
                .getData("status = 9999", null).getCount() == 0);
    }
}
