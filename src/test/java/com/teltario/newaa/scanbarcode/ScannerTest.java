/*
 * Drives ScannerActivity without a camera. The scan helper starts the scanner with an intent and
 * feeds one frame's decoded values to barcodeDetectWithSelectedBrand. It then passes the valid
 * result on and returns the result intent the finished scanner set. One test goes through the
 * registration form and checks that the returned serial and check number fill the fields without
 * errors. The other starts the scanner directly for brand MS.
 */
package com.teltario.newaa.scanbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import standin.State;

/**
 * Job: scan the serial with the camera for the registration form. No camera or decoder runs here,
 * so each test hands the scanner what the decoder gives for one frame: the raw values plus the
 * "****" placeholder ScanItActivity appends.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ScannerTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
        Scan.fresh();
    }

    @Test
    public void scannedSerialAndCheckNumberFillTheForm() {
        ScanBarcodeActivity a = Harness.start(ScanBarcodeActivity.class);
        Scan.chooseBrand(a, 1);
        a.findViewById(R.id.btn_scan).performClick();
        // The button starts the scanner for a result, so its intent is read from the shadow's
        // queue of activities started for a result.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        // Choosing position 1 in the brand dialog makes the scanner's brand ASUS.
        assertEquals("ASUS", started.intent.getStringExtra(ScanBarcodeActivity.SCAN_BRAND_TYPE));

        Intent result = scan(started.intent, Scan.SN, Scan.CN);
        // Handing the scanner's result intent back as RESULT_OK runs the form's result handling,
        // which fills both fields.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(Scan.SN, Scan.field(a, R.id.edit_sn_value).getText().toString());
        assertEquals(Scan.CN, Scan.field(a, R.id.edit_cn_value).getText().toString());
        assertNull(Scan.field(a, R.id.edit_sn_value).getError());
        assertNull(Scan.field(a, R.id.edit_cn_value).getError());
    }

    @Test
    public void otherBrandSerialWithThePlaceholderIsReturned() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ScannerActivity.class);
        intent.putExtra(ScanBarcodeActivity.SCAN_BRAND_TYPE, "MS");
        Intent result = scan(intent, "12345678901234");
        assertEquals("12345678901234", result.getStringExtra(ScanBarcodeActivity.SN_VALUE));
        assertEquals("MS", result.getStringExtra(ScanBarcodeActivity.SCAN_BRAND_TYPE));
        // A serial of another brand comes back with no check-number extra at all.
        assertFalse(result.hasExtra(ScanBarcodeActivity.CN_VALUE));
    }

    /** Opens the scanner, hands it one frame's values and returns what it gave back. */
    private static Intent scan(Intent intent, String... values) {
        ScannerActivity s = Harness.start(ScannerActivity.class, intent);
        // The anonymous ArrayList subclass appends the placeholder after the given values, so the
        // list ends with "****" as the decoder's frames do.
        ScanResult found = s.barcodeDetectWithSelectedBrand(new java.util.ArrayList<>(Arrays.asList(values)) {{
            add("****");
        }});
        assertTrue(found.isValidateSN());
        // Passing the valid result on must finish the scanner with RESULT_OK and a result intent,
        // and that intent is returned to the caller.
        s.detectedObjectToPassData(found);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        return shadowOf(s).getResultIntent();
    }
}
