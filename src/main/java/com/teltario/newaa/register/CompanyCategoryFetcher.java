/*
 * Loads company categories for an account type and app name on a background thread and passes them
 * to SignUpCompanyStep1Activity or CompanyEditActivity. fetchList calls CompanyCategoryApi off the
 * main thread and posts either the category list or an exception to a Handler. The Handler holds
 * the Context weakly, picks the callback by the Context's runtime type and logs the cause of a
 * failure. getDataType exposes a value the worker thread writes after the request.
 */
package com.teltario.newaa.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.account.SignUpCompanyStep1Activity;
import com.teltario.newaa.myshop.CompanyEditActivity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.register.CompanyCategoryApi;
import com.teltario.newaa.webservice.item.register.CompanyCategory;

import java.lang.ref.WeakReference;
import java.util.List;

public class CompanyCategoryFetcher {
    private int mDataType;
    private Handler mHandler;
    private Context mContext;
    private final String mAccountType;
    private final String mAppName;

    protected static final int MSG_ERR = 2;
    protected static final int MSG_SUCCESS = 0;

    public CompanyCategoryFetcher(Context context, String accountType, String appName) {
        mAccountType = accountType;
        mAppName = appName;
        mContext = context;
        // The Handler binds to the creating thread's Looper, so the constructor must run on a
        // thread with one, and the callbacks run there.
        mHandler = new CompanyCategoryFetcherHandler(mContext);
    }

    private static class CompanyCategoryFetcherHandler extends Handler {
        private WeakReference<Context> mActivity;

        public CompanyCategoryFetcherHandler(Context activity) {
            mActivity = new WeakReference<>(activity);
        }

        private boolean isActivityAlive() {
            return (mActivity.get() != null);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the Context has been collected, results are ignored.
            if (isActivityAlive()) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        if (mActivity.get() instanceof SignUpCompanyStep1Activity) {
                            // This is an unchecked cast. It relies on CompanyCategoryApi returning
                            // a List<CompanyCategory> from getData.
                            List<CompanyCategory> companyCategoryTwItems = (List<CompanyCategory>) msg.obj;
                            ((SignUpCompanyStep1Activity) mActivity.get()).onFetchCompanyCategoryItemsFinish(companyCategoryTwItems);
                        }
                        if (mActivity.get() instanceof CompanyEditActivity) {
                            List<CompanyCategory> companyCategoryTwItems = (List<CompanyCategory>) msg.obj;
                            ((CompanyEditActivity) mActivity.get()).onFetchCompanyCategoryItemsFinish(companyCategoryTwItems);
                        }
                        break;
                    case MSG_ERR:
                        if (mActivity.get() instanceof SignUpCompanyStep1Activity) {
                            ((SignUpCompanyStep1Activity) mActivity.get()).onFetchDataFail();
                        }
                        if (mActivity.get() instanceof CompanyEditActivity) {
                            ((CompanyEditActivity) mActivity.get()).onFetchDataFail();
                        }
                        // msg.obj is the exception sent by fetchList, either a generic one for a
                        // bad status or the one that was caught.
                        if (msg.obj !=null) {
                            String errorMsg = msg.obj.toString();
                            Util.log("Company category fetch fail caused by"+errorMsg);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void fetchList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Each fetchList call builds a new API object, so repeated calls send
                    // independent requests.
                    BaseApi api = new CompanyCategoryApi(mContext, mAccountType, mAppName);
                    int statusCode = api.start();
                    // A non-zero status is reported as a failure without reading data.
                    if (statusCode != 0) {
                        Exception ex = new Exception("CompanyCategoryApi err");
                        mHandler.obtainMessage(MSG_ERR, ex).sendToTarget();
                        return;
                    }
                    List<CompanyCategory> companyCategoryTwItems = (List<CompanyCategory>) api.getData();

                    mHandler.obtainMessage(MSG_SUCCESS, companyCategoryTwItems).sendToTarget();
                    // Set after the message is posted, so a callback that reads getDataType right
                    // away may still see the earlier value.
                    mDataType = api.getDataType();
                } catch (Exception ex) {
                    mHandler.obtainMessage(MSG_ERR, ex).sendToTarget();
                    // 1 marks a request that ended in an exception.
                    mDataType = 1;
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    public int getDataType() {
        return mDataType;
    }
}
