package com.teltario.newaa.aa.pp;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.teltario.newaa.aa.RecordInfoActivity;

/**
 * Hosts the PPRecord page (local and server records, pull to refresh) under a toolbar, with the
 * offline banner that the page's refresh turns on and off.
 */
public class PPInfoActivity extends RecordInfoActivity {

    @Override
    protected View createRecordView(ViewPager viewPager) {
        return new PPRecord(this, viewPager).getSalesReportView();
    }
}
