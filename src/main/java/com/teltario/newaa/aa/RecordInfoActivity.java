package com.teltario.newaa.aa;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;

/**
 * Hosts a record page (local and server records, pull to refresh) in a pager under a toolbar,
 * with the offline banner that the page's refresh turns on and off. PP and inventory give the page.
 */
public abstract class RecordInfoActivity extends AppCompatActivity {

    /** The record page, built on the pager it refreshes. */
    protected abstract View createRecordView(ViewPager viewPager);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa_info);
        setupToolbar();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpage);
        viewPager.setAdapter(new RecordPageAdapter(createRecordView(viewPager)));
        setNetworkConnection(Util.isNetworkConnected(this));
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

    /**
     * Shows the offline banner when there is no connection and hides it otherwise.
     */
    public void setNetworkConnection(boolean isConnected) {
        Util.toggleView(findViewById(R.id.network_warning), !isConnected);
        if (!isConnected) {
            ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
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

    /**
     * One page: the record view.
     */
    private static class RecordPageAdapter extends PagerAdapter {
        private final View mView;

        RecordPageAdapter(View view) {
            mView = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mView);
            return mView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
