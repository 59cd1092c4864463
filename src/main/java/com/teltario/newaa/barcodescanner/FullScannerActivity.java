package com.teltario.newaa.barcodescanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.newaa.R;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Full-screen ZXing camera scanner. A decoded code goes to showScanResult: a code of digits only
 * is an IMEI and must have 15 digits (otherwise scanning goes on), any other code is a serial
 * number; both open the sales scan form. btn_edit (editResult) opens the empty form for typing.
 * Subclasses override showScanResult and editResult to open their own forms.
 */
public class FullScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 1;

    protected ZXingScannerView mScannerView;
    /**
     * Set by showScanResult and editResult when a form is opened: the scanner then closes as it
     * goes to the background, so leaving the form returns to the screen that opened the scanner.
     */
    protected boolean bStartToScanResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_scanner);
        mScannerView = findViewById(R.id.scanner_view);
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        // returning from the permission request resumes here, so a new grant starts the camera
        if (hasCameraPermission()) {
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
        if (bStartToScanResult) {
            finish();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        showScanResult(rawResult.getText());
    }

    public void showScanResult(String contents) {
        Intent intent = new Intent(this, ScanResultActivity.class);
        if (contents != null) {
            if (contents.matches("\\d+")) {
                // numeric codes are only accepted as a 15-digit IMEI; otherwise keep scanning
                if (contents.length() != 15) {
                    mScannerView.resumeCameraPreview(this);
                    return;
                }
                intent.putExtra("IMEI", contents);
            } else {
                intent.putExtra("SeriesNumber", contents);
            }
        }
        bStartToScanResult = true;
        startActivity(intent);
    }

    /**
     * btn_edit: opens the form without a scanned code.
     */
    public void editResult(View view) {
        bStartToScanResult = true;
        startActivity(new Intent(this, ScanResultActivity.class));
    }
}
