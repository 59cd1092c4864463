/*
 * Shows a user's per-day point summaries for a time range passed in through the intent. onCreate
 * builds the list views and a PointFetcher bound to this activity. onResume then starts a
 * background fetch, and the fetcher later calls onFetchDataFinish or onFetchDataFail on the main
 * thread. Either callback refreshes the network warning banner from the fetcher's data type.
 */
package com.teltario.newaa.mypoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.mypoint.adapter.PointDailyAdapter;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.util.ViewModelTransfer;
import com.teltario.newaa.webservice.item.point.PointDailySummary;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PointDailyActivity extends AppCompatActivity{
    private PointFetcher mPointFetcher;
    private String mAccount, mType;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PointDailyAdapter mAdapter;
    private TextView mTvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_daily);
        setupToolbar();
        // init must run before the first onResume because fetchData uses the fetcher it creates,
        // and setupView must have created mAdapter before any result arrives.
        init();

        setupView();
    }

    private void setupView() {
        mTvNoData = findViewById(R.id.tv_DailyNoData);
        mRecyclerView = findViewById(R.id.rc_point_daily);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PointDailyAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

    }

    private void init() {
        Intent intent = getIntent();
        // A missing extra comes back as 0, which is boxed and passed to the fetcher unchanged as
        // the range bound.
        Long Stime = intent.getLongExtra("Stime",0);
        Long Etime = intent.getLongExtra("Etime",0);
        mAccount = Preference.getLoginId();
        mType = Preference.getUserType();
        mPointFetcher = new PointFetcher(PointDailyActivity.this,mType,mAccount,Stime,Etime);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void onFetchDataFinish(List<PointDailySummary> mPointDailySummary) {
        // The arguments are swapped so dates sort in descending, case-insensitive string order:
        // entries dated "a" and "b" end up as "b", "a". The list passed in is sorted in place.
        Collections.sort(mPointDailySummary, new Comparator<PointDailySummary>() {
            @Override
            public int compare(PointDailySummary o1, PointDailySummary o2) {
                return (o2.getDate()).compareToIgnoreCase(o1.getDate());
            }
        });
        // The adapter receives the view models built from the sorted list, so rows show newest
        // first.
        mAdapter.setData(ViewModelTransfer.transferToDailyPoint(mPointDailySummary));
        mAdapter.notifyDataSetChanged();
        // An empty result still replaces the adapter data, and then the no-data label is shown in
        // place of the rows.
        if (mPointDailySummary.size() == 0) {
            mTvNoData.setVisibility(View.VISIBLE);
        } else {
            mTvNoData.setVisibility(View.GONE);
        }
        updateGlobalWarning();
    }

    public void onFetchDataFail(){
        updateGlobalWarning();
    }

    private void updateGlobalWarning() {
        // data type 1: the data did not come fresh from the server
        if(mPointFetcher.getDataType() == 1) {
            if(Util.isNetworkConnected(this)) {
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
            } else {
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
            }
            Util.toggleView(findViewById(R.id.network_warning), true);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
        }
    }


    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the range; the fetcher is
        // reused, not rebuilt.
        fetchData();
    }

    private void fetchData() {
        mPointFetcher.fetchDaily();
    }


}
