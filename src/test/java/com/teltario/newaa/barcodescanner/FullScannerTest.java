package com.teltario.newaa.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/**
 * Job: the ZXing scanner routes a code to the sales scan form (15 digits an IMEI, other codes a
 * serial; ScanResultTest scans an IMEI) and btn_edit opens the empty form. No camera runs here, so
 * the test hands the scanner decoded results.
 */
@RunWith(AppTestRunner.class)
public class FullScannerTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void codesOpenTheSalesForm() {
        FullScannerActivity a = Harness.start(FullScannerActivity.class);
        // the camera permission request comes first
        while (Harness.nextStarted() != null) {
        }
        a.handleResult(new Result("12345678901", null, null, BarcodeFormat.CODE_128));
        assertNull(Harness.nextStarted());

        a.handleResult(new Result("H7NXBZ012345", null, null, BarcodeFormat.CODE_39));
        Intent sn = Harness.nextStarted();
        assertEquals("H7NXBZ012345", sn.getStringExtra("SeriesNumber"));
        assertFalse(sn.hasExtra("IMEI"));

        a.findViewById(R.id.btn_edit).performClick();
        Intent empty = Harness.nextStarted();
        assertEquals(ScanResultActivity.class.getName(), empty.getComponent().getClassName());
        assertTrue(empty.getExtras() == null || empty.getExtras().isEmpty());
    }
}
