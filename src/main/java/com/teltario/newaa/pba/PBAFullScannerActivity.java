/*
 * Hides the inherited edit button and returns one scanned code to the calling activity in a
 * RESULT_OK intent. The code goes under the IMEI key or the SeriesNumber key, together with the
 * SN_EDIT_ID value passed in.
 */
package com.teltario.newaa.pba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltario.newaa.R;
import com.teltario.newaa.barcodescanner.FullScannerActivity;

public class PBAFullScannerActivity extends FullScannerActivity {

    private String mSnEditId;
    private Button mBtnEdit;

    public static final String SN_EDIT_ID = "SN_EDIT_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras returns null when the intent has no extras, so callers must pass SN_EDIT_ID;
        // the value is copied back into the result intent.
        mSnEditId = getIntent().getExtras().getString(SN_EDIT_ID);
        findViews();
        setupView();
    }

    private void setupView() {
        mBtnEdit.setVisibility(View.GONE);
    }

    private void findViews() {
        mBtnEdit = findViewById(R.id.btn_edit);
    }

    @Override
    public void showScanResult(String Serialnumber) {

        bStartToScanResult = true;

        Intent intent = new Intent(this, PBAFormAddProductActivity.class);

        if (Serialnumber != null) {
            // All-digit codes count as IMEI and are accepted only at 15 digits; a 14-digit scan
            // resumes the preview and keeps scanning. Any other code is returned as a
            // SeriesNumber, and a null code returns only SN_EDIT_ID.
            if (Serialnumber.matches("\\d+")) {
                // IMEI
                if (Serialnumber.length() != 15) {
                    mScannerView.resumeCameraPreview(this);
                    return;
                } else {
                    intent.putExtra("IMEI", Serialnumber);
                }
            } else {
                // SN
                intent.putExtra("SeriesNumber", Serialnumber);
            }
        }

        intent.putExtra(PBAFullScannerActivity.SN_EDIT_ID, mSnEditId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
