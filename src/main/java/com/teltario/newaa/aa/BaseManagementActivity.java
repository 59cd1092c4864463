package com.teltario.newaa.aa;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;

/**
 * Menu screen of an AA stock function: a toolbar with an up arrow and two labels, one to scan and
 * one to open the records. Subclasses set the labels' texts and clicks after super.onCreate.
 */
public class BaseManagementActivity extends AppCompatActivity {
    protected TextView mScanTextView;
    protected TextView mInfoTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa_management);
        setupToolbar();
        mScanTextView = (TextView) findViewById(R.id.tv_aa_scan);
        mInfoTextView = (TextView) findViewById(R.id.tv_aa_info);
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
