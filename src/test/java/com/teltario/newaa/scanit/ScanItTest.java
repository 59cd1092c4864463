package com.teltario.newaa.scanit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.WebViewActivity;
import com.teltario.newaa.scanbarcode.Home;
import com.teltario.newaa.scanbarcode.ScanResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import standin.State;

/**
 * Job: Scan It - a scanned serial of the vendor's own brand opens its product page. No camera or
 * decoder runs here, so the test hands the screen what the decoder gives for one frame (the raw
 * values plus the "****" placeholder the screen appends).
 */
@RunWith(AppTestRunner.class)
public class ScanItTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void scannedSerialOpensItsProductPage() {
        ScanItActivity a = Harness.start(ScanItActivity.class, Home.open("Scan it", ScanItActivity.class));
        ScanResult nothing = a.barcodeDetectWithSelectedBrand(new ArrayList<>(Arrays.asList("NOT-A-SERIAL", "****")));
        assertFalse(nothing.isValidateSN());

        ScanResult found = a.barcodeDetectWithSelectedBrand(new ArrayList<>(Arrays.asList("H7NXBZ012345", "****")));
        assertTrue(found.isValidateSN());
        a.detectedObjectToPassData(found);

        Intent page = Harness.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(System.getProperty("newaa.server") + "qs.example/H7NXBZ012345?appName=pp", page.getStringExtra("URL"));
        assertEquals(R.string.product_info, page.getIntExtra("Title", 0));
    }
}
