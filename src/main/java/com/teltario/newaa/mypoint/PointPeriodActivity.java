/*
 * Lists point summaries by period, sorted by start date in descending order, and offers a redeem
 * button to users whose approved functions allow it. onCreate builds one PointFetcher from the
 * stored user type and login id. onResume asks that fetcher for period data each time the screen
 * comes into view. Results come back through onFetchDataFinish or onFetchDataFail, and both
 * refresh a warning banner whose text depends on the fetcher's data type and on the network state.
 */
package com.teltario.newaa.mypoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.mypoint.adapter.PointPeriodAdapter;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.redeem.RedeemActivity;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.point.PointSummary;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PointPeriodActivity extends AppCompatActivity {
    private  PointFetcher mPointFetcher;
    private RecyclerView mRecyclerView;
    private PointPeriodAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private String mAccount, mType;
    private Button mBtnRedeem;
    private TextView mTvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_period);
        setupToolbar();
        init();
        setupView();
    }

    private void setupView() {
        mTvNoData = (TextView) findViewById(R.id.tv_noData);
        mBtnRedeem = (Button) findViewById(R.id.btn_redeem_now);
        // The button gets a click handler only when the approved function list contains
        // POINT_SALES_INCENTIVE. Otherwise it is hidden, so it is never visible without a handler.
        if (Preference.getApproveFuncList().contains("POINT_SALES_INCENTIVE")) {
            mBtnRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PointPeriodActivity.this, RedeemActivity.class);
                    PointPeriodActivity.this.startActivity(intent);
                }
            });
        } else {
            mBtnRedeem.setVisibility(View.GONE);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.rc_period_point);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter = new PointPeriodAdapter(this));
    }

    private void init() {
        mAccount = Preference.getLoginId();
        mType = Preference.getUserType();
        // The fetcher must exist before onResume runs fetchData and before updateGlobalWarning
        // reads its data type. onCreate always precedes onResume, so this order holds.
        mPointFetcher = new PointFetcher(this, mType, mAccount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onFetchDataFinish(List<PointSummary> pointSourceList) {
        Collections.sort(pointSourceList, new Comparator<PointSummary>() {
            public int compare(PointSummary obj1, PointSummary obj2) {
                // The start dates are compared as text, in descending order and ignoring case.
                // This matches date order only when every start date uses the same fixed-width
                // format with the year first.
                return obj2.getStartDate().compareToIgnoreCase(obj1.getStartDate()); // To compare string values
            }
        });
        mAdapter.setData(pointSourceList);
        mAdapter.notifyDataSetChanged();
        if(pointSourceList.size() == 0){
            mTvNoData.setVisibility(View.VISIBLE);
        }else{
            mTvNoData.setVisibility(View.GONE);
        }
        updateGlobalWarning();
    }

    /**
     * Leaves the current list as it is and only refreshes the banner.
     */
    public void onFetchDataFail() {
        updateGlobalWarning();
    }

    private void updateGlobalWarning() {
       int fetchCase = mPointFetcher.getDataType();
       // data type 1: the data could not be fetched from the server
       if(fetchCase == 1){
           // With data type 1, the message separates a missing connection from an unreachable
           // server. Any other data type hides the banner, whatever the network state.
           if (Util.isNetworkConnected(this)) {
               ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
           }else{
               ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
           }
           Util.toggleView(findViewById(R.id.network_warning), true);
       }else{
           Util.toggleView(findViewById(R.id.network_warning), false);
       }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than in onCreate reloads the periods every time the screen resumes,
        // for example after returning from RedeemActivity.
        fetchData();
    }

    private void fetchData() {
        mPointFetcher.fetchPeriod();
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
