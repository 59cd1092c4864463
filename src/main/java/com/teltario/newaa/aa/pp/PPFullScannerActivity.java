/*
 * Scanner screen for the PP flow that sends each accepted scan to PPScanResultActivity. A decoded
 * string made only of digits is accepted only at 15 digits and passed as the "IMEI" extra, any
 * other string is passed as "SeriesNumber", and manual editing opens the same result screen with
 * no extra.
 */
package com.teltario.newaa.aa.pp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltario.newaa.barcodescanner.FullScannerActivity;

public class PPFullScannerActivity extends FullScannerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void editResult(View view){
        bStartToScanResult = true;
        Intent intent = new Intent(this, PPScanResultActivity.class);
        startActivity(intent);
    }

    @Override
    public void showScanResult(String contents) {
        bStartToScanResult = true;
        Intent openPPIntent = new Intent(PPFullScannerActivity.this,PPScanResultActivity.class);
        // A null result still opens the result screen, just without either extra.
        if (contents != null) {
            if (contents.matches("\\d+")) {
                // Numeric codes are only accepted as a 15-digit IMEI; otherwise keep scanning
                if (contents.length() != 15) {
                    // Returning before startActivity keeps this screen scanning, so a 13-digit
                    // code is silently dropped.
                    mScannerView.resumeCameraPreview(this);
                    return;
                } else {
                    openPPIntent.putExtra("IMEI", contents);
                }
            } else {
                // A code with any non-digit character, such as a letter or dash, is sent as a
                // serial number whatever its length.
                openPPIntent.putExtra("SeriesNumber", contents);
            }
        }

        startActivity(openPPIntent);
    }
}
