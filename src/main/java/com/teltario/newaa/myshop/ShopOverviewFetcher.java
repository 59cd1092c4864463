/*
 * Loads the shop overview on a new background thread and hands the response back to the main
 * thread through a Handler. The Handler holds the context weakly and passes a successful response
 * to ShopManagementActivity.onFetchShopOverviewFinish; failures are only logged. getDataType
 * reports the value the last run stored.
 */
package com.teltario.newaa.myshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.myshop.ShopOverviewApi;
import com.teltario.newaa.webservice.item.myshop.ShopOverviewResponse;

import java.lang.ref.WeakReference;

public class ShopOverviewFetcher {
    private Context mContext;

    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERR = 2;

    private Handler mHandler;

    private int mDataType;

    public ShopOverviewFetcher(Context context) {
        mContext = context;
        // Handler() binds to the Looper of the constructing thread, so the fetcher must be created
        // on a thread with a Looper, such as the main thread.
        mHandler = new MemberListFetcherHandler(mContext);
    }

    public void fetchList() {
        // Each call starts its own thread, so repeated calls can run at the same time and deliver
        // results in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseApi api;

                try {
                    api = new ShopOverviewApi(mContext);
                    int errno = api.start();

                    // A non-zero errno is sent as an error, and no data type is stored.
                    if (errno != 0) {
                        mHandler.obtainMessage(MSG_ERR, new Exception("ShopOverviewApi err"))
                                .sendToTarget();

                        return;
                    }

                    ShopOverviewResponse response = (ShopOverviewResponse) api.getData();
                    mHandler.obtainMessage(MSG_SUCCESS, response)
                            .sendToTarget();

                    // Stored after the response is posted, from the same API object.
                    mDataType = api.getDataType();
                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_ERR, e)
                            .sendToTarget();
                    // An exception stores a data type of 1.
                    mDataType = 1;

                    e.printStackTrace();
                }
            }
        }).start();
    }

    public int getDataType() {
        return mDataType;
    }

    /**
     * Static, holding only a weak reference, so a pending message does not keep the activity
     * alive.
     */
    private static class MemberListFetcherHandler extends Handler {
        WeakReference<Context> mActivity;

        MemberListFetcherHandler(Context activity) {
            mActivity = new WeakReference<Context>(activity);
        }

        private boolean isActivityAlive() {
            return mActivity.get() != null;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the context is collected are dropped.
            if (!isActivityAlive()) {
                return;
            }

            switch (msg.what) {
                case MSG_SUCCESS:
                    // Any context that is not a ShopManagementActivity gets no callback.
                    if (mActivity.get() instanceof ShopManagementActivity) {
                        ShopOverviewResponse response = (ShopOverviewResponse) msg.obj;
                        ((ShopManagementActivity)mActivity.get()).onFetchShopOverviewFinish(response);
                    }
                    break;
                case MSG_ERR:
                    if (mActivity.get() instanceof ShopManagementActivity) {
                    }
                    if (msg.obj != null) {
                        Util.log("member list fetch fail caused by" + msg.obj.toString());
                    }
                    break;
            }
        }
    }
}
