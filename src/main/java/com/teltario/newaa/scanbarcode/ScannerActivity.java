package com.teltario.newaa.scanbarcode;

import android.content.Intent;
import android.os.Bundle;

import com.teltario.newaa.scanit.ScanItActivity;
import com.teltario.newaa.util.SnValidator;

import java.util.List;

/**
 * Camera scanner for ScanBarcodeActivity: the same preview and ML Kit pipeline as
 * ScanItActivity, but a valid serial is returned to the caller (SN_VALUE, CN_VALUE and
 * SCAN_BRAND_TYPE) instead of opening a product page.
 */
public class ScannerActivity extends ScanItActivity {

    /**
     * Brands the registration screen enabled for the user's country. ScanItActivity.onResume
     * narrows the process-wide list to one brand, so it is put back after every resume.
     */
    private List<String> mCountryBrands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mCountryBrands = SnValidator.getAvailableSupportBrand();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SnValidator.setupAvailableSupportBrand(mCountryBrands);
    }

    @Override
    protected void detectedObjectToPassData(ScanResult scanResult) {
        Intent data = new Intent();
        data.putExtra(ScanBarcodeActivity.SN_VALUE, scanResult.getSn());
        // "****" only stands for a CN that was not scanned, so it is not handed back
        if (scanResult.isValidateCN() && !"****".equals(scanResult.getCn())) {
            data.putExtra(ScanBarcodeActivity.CN_VALUE, scanResult.getCn());
        }
        data.putExtra(ScanBarcodeActivity.SCAN_BRAND_TYPE, scanResult.getBrandType());
        setResult(RESULT_OK, data);
        finish();
    }
}
