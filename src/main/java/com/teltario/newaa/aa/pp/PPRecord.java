/*
 * Builds the record-list page for PP data from the aa_sales_report layout, holding a vertical
 * RecyclerView backed by PPRecordAdapter and a swipe-to-refresh wrapper. On a pull to refresh it
 * checks connectivity and reports the result to the hosting PPInfoActivity. When online it sets a
 * PP query flag in preferences and asks the adapter to fetch data. The adapter also receives the
 * refresh layout.
 */
package com.teltario.newaa.aa.pp;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.teltario.newaa.R;
import com.teltario.newaa.preference.PreferenceQueryAPI;
import com.teltario.newaa.util.Util;

public class PPRecord {
    View mSalesReportView;
    Activity mActivity;
    PPRecordAdapter mVerifyPPRecordAdapter;
    TextView mNoData;

    public PPRecord(Activity activity, final ViewPager viewPager) {
        mActivity = activity;
        // Inflated with no parent, so the caller must attach the view returned by
        // getSalesReportView.
        mSalesReportView = activity.getLayoutInflater().inflate(R.layout.aa_sales_report,null);
        mNoData = (TextView) mSalesReportView.findViewById(R.id.no_data);
        // The recycler view must be set up first because initRefreshView uses
        // mVerifyPPRecordAdapter.
        initRecyclerView();
        initRefreshView();
    }

    void initRecyclerView(){

        RecyclerView productList = (RecyclerView) mSalesReportView.findViewById(R.id.productList);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        productList.setLayoutManager(manager);
        mVerifyPPRecordAdapter = new PPRecordAdapter(this, productList, mActivity);
        productList.setAdapter(mVerifyPPRecordAdapter);
    }

    void initRefreshView(){
        final SwipeRefreshLayout refreshView = (SwipeRefreshLayout) mSalesReportView.findViewById(R.id.refresh);
        refreshView.setColorSchemeResources(android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                if (!Util.isNetworkConnected(mActivity)) {
                    ((PPInfoActivity)mActivity).setNetworkConnection(false);
                    // Offline, the spinner is stopped here at once; the online branch leaves it
                    // running after fetchData.
                    refreshView.setRefreshing(false);
                } else {
                    ((PPInfoActivity)mActivity).setNetworkConnection(true);
                    PreferenceQueryAPI queryAPI = new PreferenceQueryAPI(mActivity);
                    // The query flag is stored before fetching.
                    queryAPI.setQueryPP(true);
                    mVerifyPPRecordAdapter.fetchData();
                }
            }
        });
        // The adapter is given the same refresh layout the listener above controls.
        mVerifyPPRecordAdapter.setSwipeLayout(refreshView);
    }
    public View getSalesReportView(){
        return mSalesReportView;
    }
}
