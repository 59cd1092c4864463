/*
 * Registers an own-brand serial end to end. The activity is opened through the home grid's entry
 * and the own brand is chosen. The serial is typed in lower case with its check number, then the
 * form is submitted and confirmed. The test waits for one record on the server and a cleared form,
 * then checks the stored serial, check number, status code and points.
 */
package com.teltario.newaa.scanbarcode;

import static org.junit.Assert.assertEquals;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ScanRoutes;
import standin.State;

/** Job: register a sold serial of the vendor's own brand, typed with its check number. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ScanBarcodeTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
        Scan.fresh();
    }

    @Test
    public void registersOwnBrandSerial() {
        ScanBarcodeActivity a = Harness.start(ScanBarcodeActivity.class,
                Home.open("Scan serial number", ScanBarcodeActivity.class));
        Scan.chooseBrand(a, 1);
        // The serial is typed in lower case while the assert expects Scan.SN, so the serial must
        // reach the server upper-cased.
        Scan.field(a, R.id.edit_sn_value).setText(Scan.SN.toLowerCase());
        Scan.field(a, R.id.edit_cn_value).setText(Scan.CN);
        Scan.submit(a);

        Harness.waitUntil("the record on the server", () -> Scan.records() == 1);
        Harness.waitUntil("the form cleared", () -> Scan.field(a, R.id.edit_sn_value).length() == 0);
        assertEquals("The ASUS serial number was submitted.", ShadowToast.getTextOfLatestToast());
        ScanRoutes.SnRecord r = Scan.last();
        assertEquals(Scan.SN, r.sn);
        assertEquals(Scan.CN, r.checkNo);
        assertEquals(ScanRoutes.UNDER_VERIFICATION, r.statusCode);
        assertEquals(100, r.point);
    }
}
