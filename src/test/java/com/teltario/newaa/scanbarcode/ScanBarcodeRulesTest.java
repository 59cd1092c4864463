/*
 * Exercises the refusals of ScanBarcodeActivity and the path for other brands. Field errors stop
 * the confirmation from opening, a serial already present five times is reported as a duplicate,
 * and losing connectivity disables submit. A serial of another brand is recorded on the server
 * under that brand and leaves the local productlist table empty. Each test starts from a reset
 * server State, a signed-in dealer01, and the empty local table and brand list that Scan.fresh
 * gives.
 */
package com.teltario.newaa.scanbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.util.SnValidator;
import com.teltario.newaa.webservice.database.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ScanRoutes;
import standin.State;

/** Registration rules: what is refused before and after submitting, and the other brands' path. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ScanBarcodeRulesTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
        Scan.fresh();
    }

    @Test
    public void badSerialAndMissingCheckNumberAreRefused() {
        ScanBarcodeActivity a = Harness.start(ScanBarcodeActivity.class);
        Scan.chooseBrand(a, 1);
        // An eight-character serial, shorter than Scan.SN, is refused at the field.
        Scan.field(a, R.id.edit_sn_value).setText("H7NXBZ01");
        Scan.field(a, R.id.edit_cn_value).setText(Scan.CN);
        // The raw button click is used instead of Scan.submit because no confirmation is expected
        // to appear for Scan.submit to press.
        a.findViewById(R.id.btn_submit_scan_result).performClick();
        assertEquals("Invalid input", Scan.field(a, R.id.edit_sn_value).getError().toString());
        assertFalse(Scan.confirmShowing());

        Scan.field(a, R.id.edit_sn_value).setText(Scan.SN);
        // With a valid serial, the emptied check-number field is the only thing refused here.
        Scan.field(a, R.id.edit_cn_value).setText("");
        a.findViewById(R.id.btn_submit_scan_result).performClick();
        assertEquals("Invalid input", Scan.field(a, R.id.edit_cn_value).getError().toString());
        assertFalse(Scan.confirmShowing());
        // Neither attempt reached the server.
        assertEquals(0, Scan.records());
    }

    @Test
    public void serialRegisteredFiveTimesIsADuplicate() {
        // Five earlier registrations of the same serial and check number are seeded straight into
        // the server State, and only the first carries the under-verification status code.
        for (int i = 0; i < 5; i++) {
            ScanRoutes.SnRecord r = new ScanRoutes.SnRecord();
            r.loginId = "dealer01";
            r.txId = "seed-" + i;
            r.brand = ScanRoutes.OWN_BRAND;
            r.sn = Scan.SN;
            r.checkNo = Scan.CN;
            // For i from 0 to 4 this gives days 01 to 05; the single zero before the digit fits
            // only because i stays below 9.
            r.registerDate = "2024/06/0" + (i + 1) + " 10:00:00";
            r.statusCode = i == 0 ? ScanRoutes.UNDER_VERIFICATION : "41";
            r.status = i == 0 ? "Q" : "D";
            State.get().snRecords.add(r);
        }
        ScanBarcodeActivity a = Harness.start(ScanBarcodeActivity.class);
        Scan.chooseBrand(a, 1);
        Scan.field(a, R.id.edit_sn_value).setText(Scan.SN);
        Scan.field(a, R.id.edit_cn_value).setText(Scan.CN);
        Scan.submit(a);

        Harness.waitUntil("the duplicate notice",
                () -> "This serial number is already registered.".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps exactly the five seeded records.
        assertEquals(5, Scan.records());
        // Ordering by _id descending with no selection counts every local row, and there are none.
        assertEquals(0, DataBaseHelper.getDb(a).getData(null, null, "_id DESC").getCount());
    }

    @Test
    public void offlineDisablesSubmit() {
        ScanBarcodeActivity a = Harness.start(ScanBarcodeActivity.class);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting the connectivity action imitates going
        // offline, and idling the main looper delivers the broadcast before the asserts.
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(a.findViewById(R.id.btn_submit_scan_result).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.network_warning).getVisibility());
    }

    @Test
    public void otherBrandGoesToTheVendorUpload() {
        ScanBarcodeActivity a = Harness.start(ScanBarcodeActivity.class);
        // No brand is chosen here; the test waits until SnValidator reports MS among the country's
        // brands, and the 14-digit serial is then recorded as MS.
        Harness.waitUntil("the country's brands", () -> SnValidator.countrySupportBrands("MS"));
        Scan.field(a, R.id.edit_sn_value).setText("12345678901234");
        Scan.submit(a);

        Harness.waitUntil("the vendor record", () -> Scan.records() == 1);
        ScanRoutes.SnRecord r = Scan.last();
        assertEquals("MS", r.brand);
        assertEquals("12345678901234", r.sn);
        Harness.waitUntil("the success notice",
                () -> "The MS serial number was submitted.".equals(ShadowToast.getTextOfLatestToast()));
        // The vendor path stores no local productlist row.
        assertEquals(0, DataBaseHelper.getDb(a).getData(null, null, "_id DESC").getCount());
    }
}
