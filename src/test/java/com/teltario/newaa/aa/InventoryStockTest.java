package com.teltario.newaa.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.aa.inventory.InventoryFullScannerActivity;
import com.teltario.newaa.aa.inventory.InventoryInfoActivity;
import com.teltario.newaa.aa.inventory.InventoryScanResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AaRoutes;
import standin.State;

/** Job: inventory stock - scan an IMEI, save it, the server checks it, the records list shows it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class InventoryStockTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
        Aa.freshDb();
    }

    @Test
    public void scannedImeiIsCheckedAndListed() {
        InventoryFullScannerActivity scanner = Harness.start(InventoryFullScannerActivity.class);
        // This drops whatever the scanner started on creation, so later nextStarted() calls
        // reflect only the scans.
        Aa.forgetStarted();
        Aa.scan(scanner, "1234567");
        // a short all-digit code is no IMEI: scanning goes on
        assertEquals(null, Harness.nextStarted());
        Aa.scan(scanner, Aa.IMEI);

        // The valid IMEI scan is the one that started the form, and its intent carries the code
        // in.
        Intent formIntent = Harness.nextStarted();
        InventoryScanResultActivity form = Harness.start(InventoryScanResultActivity.class, formIntent);
        EditText imei = form.findViewById(R.id.imei);
        assertEquals(Aa.IMEI, imei.getText().toString());
        // With an IMEI filled in, the serial field is disabled.
        assertFalse(form.findViewById(R.id.sn).isEnabled());
        shadowOf(form).clickMenuItem(R.id.save);
        assertEquals("Data registered successfully", ShadowToast.getTextOfLatestToast());

        Aa.passCheckDelay();
        Harness.waitUntil("the check on the server", () -> Aa.server(AaRoutes.PSI).size() == 1);
        // The server record's isMobile flag is Y for this code.
        assertEquals("Y", Aa.server(AaRoutes.PSI).get(0).isMobile);

        InventoryInfoActivity info = Harness.start(InventoryInfoActivity.class);
        RecyclerView list = Aa.list(info);
        // The test waits on both the count and the product name, so the card is read only once it
        // shows the server's record, not just any row.
        Harness.waitUntil("the server's record listed", () -> list.getChildCount() == 1
                && "PH-10".equals(Aa.text(list.getChildAt(0), R.id.productName)));
        View card = list.getChildAt(0);
        assertEquals("IMEI: " + Aa.IMEI, Aa.text(card, R.id.imeiNumber));
        // a tap shows the details
        card.performClick();
        // The check-number field's visibility serves as the sign that the details opened.
        assertEquals(View.VISIBLE, card.findViewById(R.id.cn).getVisibility());
    }
}
