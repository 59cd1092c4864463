package com.teltario.newaa.aa.inventory;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.teltario.newaa.aa.RecordInfoActivity;

/**
 * Hosts the InventoryRecord page (local and server records, pull to refresh) under a toolbar, with the
 * offline banner that the page's refresh turns on and off.
 */
public class InventoryInfoActivity extends RecordInfoActivity {

    @Override
    protected View createRecordView(ViewPager viewPager) {
        return new InventoryRecord(this, viewPager).getSalesReportView();
    }
}
