/*
 * Fetches a shop's scan overview for one company and date range on a background thread and hands
 * the outcome to a handler. The constructor fixes the request parameters and creates the handler;
 * each fetchList call then starts its own thread. Success posts the response and failure posts an
 * exception, which the handler logs. The handler drops every message once the context it holds
 * weakly has been collected.
 */
package com.teltario.newaa.myshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.myshop.ScanOverviewShopApi;
import com.teltario.newaa.webservice.item.myshop.ScanOverviewResponse;

import java.lang.ref.WeakReference;

public class ScanOverviewShopFetcher {

    private Context mContext;
    private int mDataType;
    private Handler mHandler;

    private String mCompanyNo;
    private String mStartDate;
    private String mEndDate;

    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERR = 2;

    public ScanOverviewShopFetcher(Context context, String companyNo, String startDate, String endDate) {
        mContext = context;
        // The handler is created on the constructing thread, so its messages are delivered on that
        // thread's looper.
        mHandler = new ScanOverviewShopFetcherHandler(mContext);

        mCompanyNo = companyNo;
        mStartDate = startDate;
        mEndDate = endDate;
    }


    public void fetchList() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseApi httpApi = new ScanOverviewShopApi(mContext, mCompanyNo, mStartDate, mEndDate);

                    // A non-zero start result counts as failure and is reported with a generated
                    // exception, without reading any data.
                    int showNetworkMessage = httpApi.start();
                    if (showNetworkMessage != 0) {
                        Exception ex = new Exception("ScanOverviewShopApi err");
                        mHandler.obtainMessage(MSG_ERR, ex).sendToTarget();
                        return;
                    }
                    ScanOverviewResponse resultList = (ScanOverviewResponse) httpApi.getData();
                    mHandler.obtainMessage(MSG_SUCCESS, resultList).sendToTarget();
                    mDataType = httpApi.getDataType();
                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
                    // A failed fetch records data type 1.
                    mDataType = 1;
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Returns 0 until a fetch has finished, since the field starts at the int default.
     */
    public int getDataType() {
        return mDataType;
    }

    private static class ScanOverviewShopFetcherHandler extends Handler {

        /**
         * The weak reference lets the context be collected while messages are still pending.
         */
        WeakReference<Context> mActivity;

        ScanOverviewShopFetcherHandler(Context activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        private boolean isActivityAlive() {
            return mActivity.get() != null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (isActivityAlive()) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        if (mActivity.get() instanceof ScanOverviewShopActivity) {
                            ScanOverviewResponse resultList = (ScanOverviewResponse) msg.obj;

                        }
                        break;
                    case MSG_ERR:
                        if (msg.obj != null) {
                            Util.log("member list fetch fail caused by" + msg.obj.toString());
                        }
                        break;
                }
            }
        }
    }
}
