/*
 * Shows the shop scan overview screen by inflating its layout, doing nothing else on creation.
 */
package com.teltario.newaa.myshop;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltario.newaa.R;

public class ScanOverviewShopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_overview_shop);
    }


}
