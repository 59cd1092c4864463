/*
 * Builds the inventory record page. It inflates one layout, wires its list to an adapter, and lets
 * a pull-to-refresh gesture reload the data. Refresh needs the hosting activity to be an
 * InventoryInfoActivity, which is told whether the network is up. The adapter is handed the
 * refresh layout after both are created.
 */
package com.teltario.newaa.aa.inventory;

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

public class InventoryRecord {

    Activity mActivity;
    View mSalesReportView;
    InventoryRecordAdapter mVerifyInventoryRecordAdapter;
    TextView mNoData;

    public InventoryRecord(Activity activity, ViewPager salesPager) {
        mActivity = activity;
        // Inflated with no parent, so the caller must attach it through getSalesReportView.
        mSalesReportView = activity.getLayoutInflater().inflate(R.layout.aa_sales_report, null);
        mNoData = (TextView) mSalesReportView.findViewById(R.id.no_data);
        initRecyclerView();
        // Order matters: the refresh setup hands the layout to the adapter, which only exists
        // after initRecyclerView has run.
        initRefreshView();
    }

    void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) mSalesReportView.findViewById(R.id.productList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        mVerifyInventoryRecordAdapter = new InventoryRecordAdapter(this, recyclerView, mActivity);
        recyclerView.setAdapter(mVerifyInventoryRecordAdapter);
    }

    void initRefreshView() {
        final SwipeRefreshLayout refreshView = (SwipeRefreshLayout) mSalesReportView.findViewById(R.id.refresh);
        refreshView.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // When offline, the spinner is stopped at once because no fetch will run.
                if (!Util.isNetworkConnected(mActivity)) {
                    ((InventoryInfoActivity) mActivity).setNetworkConnection(false);
                    refreshView.setRefreshing(false);
                } else {
                    ((InventoryInfoActivity) mActivity).setNetworkConnection(true);
                    // Raises the inventory-query preference flag before asking the adapter to
                    // fetch. This branch does not stop the spinner itself.
                    new PreferenceQueryAPI(mActivity).setQueryInventory(true);
                    mVerifyInventoryRecordAdapter.fetchData();
                }
            }
        });
        mVerifyInventoryRecordAdapter.setSwipeLayout(refreshView);
    }

    public View getSalesReportView() {
        return mSalesReportView;
    }

}
