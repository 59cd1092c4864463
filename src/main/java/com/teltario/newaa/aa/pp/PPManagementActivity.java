/*
 * Entry screen for PP features that reuses the base management layout. After the base setup it
 * relabels the scan and info text views and makes them open PPFullScannerActivity and
 * PPInfoActivity.
 */
package com.teltario.newaa.aa.pp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltario.newaa.R;
import com.teltario.newaa.aa.BaseManagementActivity;

public class PPManagementActivity extends BaseManagementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited text views are relabelled and given listeners only after the base onCreate
        // has run.
        super.onCreate(savedInstanceState);
        mScanTextView.setText(R.string.scan_stock_for_pp);
        mInfoTextView.setText(R.string.pp_information);
        // Each tap starts a new scanner activity with no extras; results return through that
        // activity, not here.
        mScanTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(PPManagementActivity.this, PPFullScannerActivity.class);
                startActivity(intent);
            }
        });
        mInfoTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(PPManagementActivity.this, PPInfoActivity.class);
                startActivity(intent);
            }
        });
    }
}
