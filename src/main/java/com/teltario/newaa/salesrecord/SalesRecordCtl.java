/*
 * Sits between the fetcher and a SalesRecord page and holds the product type currently selected,
 * "All" at the start. After a fetch it filters the list by that type, updates the no-data label,
 * loading bar, adapter and refresh spinner, and then starts an SN record upload. The error path
 * also stops the spinner and starts the upload.
 */
package com.teltario.newaa.salesrecord;

import android.content.Context;
import android.view.View;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ctrl.SnUploadCtrl;

import java.util.ArrayList;
import java.util.List;

public class SalesRecordCtl {
	Context mContext;
	SalesRecord mSalesRecord;
	SalesRecordFetcher mFetcher;
	String mSelectedProduct;
	private int mDataType = 1;

	public SalesRecordCtl(Context context, SalesRecord salesRecord) {
		mContext = context;
		mSalesRecord = salesRecord;
		mFetcher = new SalesRecordFetcher(context, this);
		mSelectedProduct = "All";
	}

	/**
	 * Shows the list unfiltered and leaves the no-data label, loading bar and spinner as they are.
	 */
	public void onDbFetchFinish(List<Product> productList) {
		mSalesRecord.getAdapter().setData(productList);
		mSalesRecord.getAdapter().notifyDataSetChanged();
	}

	/**
	 * The dataType argument is not read here.
	 */
	public void onFetchFinish(List<Product> productList, int dataType ) {
		//filter by the selected product type
		List<Product> list = filterSelectedList(productList, mSelectedProduct);

		if(list.size() == 0) {
			mSalesRecord.setNoData(true);
		} else {
			mSalesRecord.setNoData(false);
		}
		mSalesRecord.getLoadingBar().setVisibility( View.GONE );

		mSalesRecord.getAdapter().setData(list);
		mSalesRecord.getAdapter().notifyDataSetChanged();

		stopSpinRefreshView();
		// The upload starts after every successful fetch, and also after an error in onErr.
		SnUploadCtrl snUploadCtrl = new SnUploadCtrl(mContext);
		snUploadCtrl.uploadSnRecord();
	}

	/**
	 * The filter applies only from the next fetch; the list on screen stays the same until then.
	 */
	public void setProductSelect(String product) {
		mSelectedProduct = product;
		mSalesRecord.setTitle(product);
	}

	private List<Product> filterSelectedList(List<Product> productList, String selectedProduct) {

		List<Product> filterList = new ArrayList<Product>();
		// "PC" matches Desktop or Notebook; "All" returns the input list itself rather than a
		// copy; any other value matches the product type ignoring case, so "Mobile" keeps items
		// typed "mobile".
		switch (selectedProduct) {
			case "PC":
				for (Product product:productList) {
					if(product.getProduct().equalsIgnoreCase("Desktop") || product.getProduct().equalsIgnoreCase("Notebook")) {
						filterList.add(product);
					}
				}
				return filterList;

			case "All":
				return productList;

			default:
				for (Product product:productList) {
					if(product.getProduct().equalsIgnoreCase(selectedProduct)) {
						filterList.add(product);
					}
				}
				return filterList;
		}
	}

	public void onSessionTimeOut(){
		Util.createLogoutDlg(mContext);
	}

	public void onGetErrorStateCode(String state){
		Util.createErrorStateDlg(mContext, state);
	}

	public void onErr() {
		stopSpinRefreshView();
		SnUploadCtrl snUploadCtrl = new SnUploadCtrl(mContext);
		snUploadCtrl.uploadSnRecord();
	}

	/**
	 * Only clears the spinner when it is running, so it is also safe on a load that started
	 * without a swipe.
	 */
	private void stopSpinRefreshView() {
		if( mSalesRecord.getRefreshView() != null && mSalesRecord.getRefreshView().isRefreshing() ) {
			mSalesRecord.getRefreshView().setRefreshing( false );
		}
	}

	public void fetchData() {
		mFetcher.fetchData();
	}
}
