/*
 * Builds one sales-report page from the sales_report layout, with a vertical product list, a
 * pull-to-refresh wrapper, a loading bar, a title and a no-data label. The controller is attached
 * afterwards through setCtl. A swipe calls that controller's fetchData, and the controller in turn
 * reaches back through the getters to update the adapter, the spinner and the loading bar.
 */
package com.teltario.newaa.salesrecord;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.salserecords.CountryBrandItem;

import java.util.List;

public class SalesRecord {
	Activity mActivity;
	String mCountryId;
	View mSalesReportView;
	SalesRecordCtl mCtl;


	SwipeRefreshLayout mSwipeRefreshView;
	ProgressBar mLoadingProgress;

	SalesRecordNewStyleAdapter mSalesRecordAdapter;

	/**
	 * All view lookups run against the inflated layout. The refresh listener captures mCtl when it
	 * fires, not now, so setCtl must be called before the user can swipe.
	 */
	public SalesRecord(Activity activity, ViewPager mainView, String countryId) {
		mActivity = activity;
		mSalesReportView = activity.getLayoutInflater().inflate( R.layout.sales_report, null);
		mCountryId = countryId;
		initRecyclerView();
		initRefreshView();
		initProgressBar();
	}

	void initRecyclerView(){
		RecyclerView recyclerView = (RecyclerView) mSalesReportView.findViewById(R.id.productList);

		LinearLayoutManager llManager = new LinearLayoutManager(mActivity);
		llManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llManager);

		mSalesRecordAdapter = new SalesRecordNewStyleAdapter(recyclerView , mActivity);
		recyclerView.setAdapter(mSalesRecordAdapter);

	}

	void initRefreshView(){
		mSwipeRefreshView = (SwipeRefreshLayout) mSalesReportView.findViewById(R.id.refresh);
		mSwipeRefreshView.setColorSchemeResources(android.R.color.holo_green_light,
												  android.R.color.holo_orange_light,
												  android.R.color.holo_red_light);
		mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				mCtl.fetchData();
			}
		});
	}

	void initProgressBar(){
		mLoadingProgress = (ProgressBar) mSalesReportView.findViewById( R.id.loadingBar );
	}

	public void setTitle(String type){
		TextView sales_report_title = (TextView) mSalesReportView.findViewById( R.id.productType );
		sales_report_title.setText( type );

		// "All" is also the controller's default selection, so the unfiltered page shows no title.
		if( type.equals("All") ){
			sales_report_title.setVisibility( View.GONE );
		}else{
			sales_report_title.setVisibility( View.VISIBLE );
		}
	}

	public void setNoData(boolean isNoData){
		TextView noDataText = (TextView) mSalesReportView.findViewById( R.id.noData );
		if( isNoData ){
			noDataText.setVisibility( View.VISIBLE );
		}else{
			// INVISIBLE rather than GONE keeps the label's space in the layout when data is
			// present.
			noDataText.setVisibility( View.INVISIBLE );
		}
	}

	public void setCtl(SalesRecordCtl ctl){
		mCtl = ctl;
	}

	public SalesRecordCtl getCtl(){
		return mCtl;
	}
	public View getSalesReportView(){
		return mSalesReportView;
	}
	public SalesRecordNewStyleAdapter getAdapter(){
		return mSalesRecordAdapter;
	}

	public SwipeRefreshLayout getRefreshView(){
		return mSwipeRefreshView;
	}

	public ProgressBar getLoadingBar(){
		return mLoadingProgress;
	}

	/**
	 * Passes the brand list straight to the adapter; this class does not keep its own copy.
	 */
	public void setBrandList(List<CountryBrandItem> brandList){
		mSalesRecordAdapter.setBrandList(brandList);
	}
}
