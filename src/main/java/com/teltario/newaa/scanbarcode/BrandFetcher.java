/*
 * Loads the brand list for a country on a background thread and hands the result to the calling
 * activity through a Handler created in the constructor. The worker thread calls the country brand
 * API and posts either a success message carrying the list or an error message carrying the
 * network-connected flag. The handler holds the context only weakly and calls the success or
 * failure method of ScanBarcodeActivity or SaleInfoActivity, depending on which one the context
 * is. The last list received is kept in a static field shared by all instances.
 */
package com.teltario.newaa.scanbarcode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teltario.newaa.SaleInfoActivity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.salserecords.CountryBrandApi;
import com.teltario.newaa.webservice.item.onesvc.OneSvcResponse;
import com.teltario.newaa.webservice.item.salserecords.CountryBrandItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BrandFetcher {

    private static final int MSG_POINT_ERROR = 6;
    private static final int MSG_POINT_SUCCESS = 5;
    private Handler mBrandFetcherHandler;
    private Context mContext;
    /**
     * Static, so the most recently received list is shared by every BrandFetcher and outlives the
     * activity that asked for it.
     */
    private static List<CountryBrandItem> mBrandList;
    private int mDataType;

    private static final int MSG_SUCCESS = 0;
    private static final int MSG_SESSION_TIMEOUT = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_UNKNOWN_HOST = 3;
    private static final int MSG_STATE_CODE_ERROR = 4;


    /**
     * The no-argument Handler constructor binds to the calling thread's Looper. This must
     * therefore run on a thread with a Looper, normally the main thread, and every activity
     * callback then runs on that thread.
     */
    public BrandFetcher(Context context) {
        Log.e("TAG", "BrandFetcher: " );
        mContext = context;
        mBrandFetcherHandler = new BrandFetcherHandler(mContext);
    }

    public void fetchBrandList(String countryId) {
        fetchCountryBrandListApi(countryId);
    }


    private void fetchCountryBrandListApi(String countryId) {
        // The network call must stay off the main thread. Results come back only as messages, so
        // the activity never gets called from this worker thread.
        new Thread(() -> {
            CountryBrandApi countryBrandApi = new CountryBrandApi(mContext, countryId);

            try {
                OneSvcResponse dataList1 = (OneSvcResponse) ApiUtils.getObjectFromApi(countryBrandApi);
                // A response with data type 1 reaches the activity as an error carrying the
                // network-connected flag; any other response is posted as success.
                if (countryBrandApi.getDataType() == 1) {
                    mBrandFetcherHandler.obtainMessage(MSG_ERROR, Util.isNetworkConnected(mContext)).sendToTarget();
                } else {
                    mBrandFetcherHandler.obtainMessage(MSG_SUCCESS, dataList1.getData()).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mBrandFetcherHandler.obtainMessage(MSG_ERROR, Util.isNetworkConnected(mContext)).sendToTarget();
            }
        }).start();
    }

    /**
     * Static nested class with a WeakReference, so a queued message does not keep the activity
     * from being collected. Messages that arrive after the context is gone are ignored.
     */
    private static class BrandFetcherHandler extends Handler {

        WeakReference<Context> mActivity;

        BrandFetcherHandler(Context activity) {
            mActivity = new WeakReference<>(activity);
        }

        private boolean isActivityAlive() {
            return mActivity.get() != null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (isActivityAlive()) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        // Two separate instanceof checks. A context that is neither activity gets
                        // no callback, and the list is stored only when the context is one of the
                        // two.
                        if (mActivity.get() instanceof ScanBarcodeActivity) {
                            mBrandList = (ArrayList<CountryBrandItem>) msg.obj;
                            ((ScanBarcodeActivity) mActivity.get()).onFetchBrandSuccess(mBrandList);
                        }
                        if (mActivity.get() instanceof SaleInfoActivity) {

                            mBrandList = (ArrayList<CountryBrandItem>) msg.obj;
                            ((SaleInfoActivity) mActivity.get()).onFetchBrandSuccess(mBrandList);
                        }
                        break;

                    case MSG_SESSION_TIMEOUT:
                        Log.e("TAG", "handleMessage: timeout " );
                        // fall through: a timeout is reported as a failed fetch
                    case MSG_ERROR:
                        if (mActivity.get() instanceof ScanBarcodeActivity) {
                            ((ScanBarcodeActivity) mActivity.get()).onFetchBrandFailed();
                        }
                        if (mActivity.get() instanceof SaleInfoActivity) {
                            ((SaleInfoActivity) mActivity.get()).onFetchBrandFailed();
                        }
                        if (msg.obj != null) {
                            Util.log("Brand fetch fail caused by" + msg.obj.toString());
                        }
                        Log.e("error", "error msg + " + msg.obj.toString());

                        break;
                    case MSG_STATE_CODE_ERROR:
                        // msg.obj must be a String holding a decimal number, or Integer.valueOf
                        // throws NumberFormatException.
                        Util.createHttpStatusCodeErrorDialog(mActivity.get(), Integer.valueOf((String) msg.obj));
                        break;

                }
            }
        }
    }

    public int getmDataType() {
        return mDataType;
    }

}
