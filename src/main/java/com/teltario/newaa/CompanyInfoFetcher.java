/*
 * Fetches company information for a company number and a user number on a worker thread and hands
 * the outcome to a callback through a Handler. fetchCompanyInfo runs the API call, stores the data
 * type, then posts a success message with the CompanyInfoItem, a generic failure with the
 * exception, or a state-code error. The handler is built with the default Looper of the
 * constructing thread, so callbacks run on that thread, normally the main one. Messages are
 * handled only while the Context passed in is still reachable through its weak reference.
 */
package com.teltario.newaa;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.companyinfo.CompanyInfoApi;
import com.teltario.newaa.webservice.item.companyinfo.CompanyInfoItem;

import java.lang.ref.WeakReference;

public class CompanyInfoFetcher {
    private static final int MSG_ERROR = 2;
    private static final int MSG_STATE_CODE_ERROR = 4;
    private static final int MSG_SUCCESS = 0;
    private int mCompanyNo;
    /**
     * Written by the worker thread: it holds the API's data type after success, is set to 1 after
     * a generic failure and is left unchanged on a state-code error.
     */
    private int mDataType;
    private Context mContext;
    private Handler mCompanyInfoHandler;
    private int mUserNo;

    public interface ShopInfoFetchCallBack<T> {
        void onFetchDataFail();

        void onFetchDataFinish(T t);
    }

    public CompanyInfoFetcher(Context context, ShopInfoFetchCallBack shopInfoFetchCallBack, int companyNo, int userNo) {
        this.mContext = context;
        this.mCompanyNo = companyNo;
        this.mUserNo = userNo;
        this.mCompanyInfoHandler = new ShopInfoFetcherHandler(context, shopInfoFetchCallBack);
    }

    public void fetchCompanyInfo() {
        new Thread(() -> {
            CompanyInfoApi companyInfoApi = new CompanyInfoApi(mContext, mCompanyNo, mUserNo);
            try {
                CompanyInfoItem companyInfoItem = (CompanyInfoItem) ApiUtils.getObjectFromApi(companyInfoApi);
                mDataType = companyInfoApi.getDataType();
                mCompanyInfoHandler.obtainMessage(MSG_SUCCESS, companyInfoItem).sendToTarget();
            } catch (ErrorStateCodeException e) {
                // MSG_STATE_CODE_ERROR carries the state code String, which handleMessage parses as
                // an integer.
                mCompanyInfoHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
            } catch (Exception e2) {
                // Only generic failures reset the data type, so getDataType can tell them apart
                // from a successful fetch.
                mDataType = 1;
                mCompanyInfoHandler.obtainMessage(MSG_ERROR, e2).sendToTarget();
                e2.printStackTrace();
            }
        }).start();
    }

    public int getDataType() {
        return this.mDataType;
    }

    private static class ShopInfoFetcherHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the Activity from being collected; after that,
         * results are discarded.
         */
        WeakReference<Context> mActivity;
        ShopInfoFetchCallBack mFetchCallBack;

        ShopInfoFetcherHandler(Context context, ShopInfoFetchCallBack shopInfoFetchCallBack) {
            this.mActivity = new WeakReference<>(context);
            this.mFetchCallBack = shopInfoFetchCallBack;
        }

        private boolean isActivityAlive() {
            return this.mActivity.get() != null;
        }

        @Override
        public void handleMessage(Message message) {
            if (isActivityAlive()) {
                int what = message.what;
                if (what == MSG_SUCCESS) {
                    // message.obj is the CompanyInfoItem from the worker, passed to the raw-typed
                    // callback without a check.
                    this.mFetchCallBack.onFetchDataFinish(message.obj);
                } else if (what == MSG_ERROR) {
                    this.mFetchCallBack.onFetchDataFail();
                    if (message.obj != null) {
                        Util.log("ShopInfo fetch failed caused by" + message.obj.toString());
                    }
                } else if (what == MSG_STATE_CODE_ERROR) {
                    // On a state-code error only the dialog is shown; neither callback method is
                    // called. The code string must parse as an integer.
                    Util.createHttpStatusCodeErrorDialog(this.mActivity.get(), Integer.valueOf((String) message.obj));
                }
            }
        }
    }
}
