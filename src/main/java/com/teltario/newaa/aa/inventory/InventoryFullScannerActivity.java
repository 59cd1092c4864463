/*
 * Routes a decoded barcode to the inventory scan-result form. A code made only of digits is passed
 * as an IMEI extra when it has exactly 15 digits, and any other non-null code is passed as a
 * serial number. A digit-only code of any other length keeps the camera scanning.
 */
package com.teltario.newaa.aa.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltario.newaa.barcodescanner.FullScannerActivity;

public class InventoryFullScannerActivity extends FullScannerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void editResult(View v) {
        // Manual edit opens the result form with no extras, so every field starts empty; the same
        // flag is raised as in the scan path.
        bStartToScanResult = true;
        Intent intent = new Intent(this, InventoryScanResultActivity.class);
        startActivity(intent);
    }

    @Override
    public void showScanResult(String scanResult) {
        bStartToScanResult = true;
        final Intent intent = new Intent(this, InventoryScanResultActivity.class);
        if (scanResult != null) {
            // Numeric codes are only accepted as a 15-digit IMEI; anything else is a serial number
            if (scanResult.matches("\\d+")) {
                // Example: a 13-digit code resumes the preview and returns without launching, so
                // the scanner waits for another code.
                if (scanResult.length() != 15) {
                    mScannerView.resumeCameraPreview(this);
                    return;
                }
                intent.putExtra("IMEI", scanResult);
            } else {
                intent.putExtra("SeriesNumber", scanResult);
            }
        }
        startActivity(intent);
    }
}
