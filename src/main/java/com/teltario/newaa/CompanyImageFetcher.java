/*
 * Fetches one company image by its number on a worker thread and hands the outcome to a callback
 * through a Handler. fetchCompanyImage runs the API call, records the data type, then posts one
 * message: success with the ImageItem, a generic failure with the exception, or a state-code error
 * with the code string. The handler uses the default Looper of the thread that built it, so the
 * fetcher should be created on the main thread for the callbacks to run there. Messages are acted
 * on only while the Context passed in is still reachable through a weak reference.
 */
package com.teltario.newaa;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.companyinfo.CompanyImageApi;
import com.teltario.newaa.webservice.item.register.ImageItem;

import java.lang.ref.WeakReference;

public class CompanyImageFetcher {
    private static final int MSG_ERROR = 2;
    private static final int MSG_STATE_CODE_ERROR = 4;
    private static final int MSG_SUCCESS = 0;
    /**
     * Volatile because the worker thread writes it and getDataType reads it from the caller's
     * thread.
     */
    private volatile int mDataType;
    private Context mContext;
    private Handler mCompanyImageHandler;
    private int mImageNo;

    public interface CompanyImageFetchCallBack<T> {
        void onFetchDataFail();

        void onFetchImageFinish(T t);
    }

    public CompanyImageFetcher(Context context, CompanyImageFetchCallBack companyImageFetchCallBack, int imageNo) {
        this.mContext = context;
        this.mImageNo = imageNo;
        this.mCompanyImageHandler = new CompanyImageFetcherHandler(context, companyImageFetchCallBack);
    }

    public void fetchCompanyImage() {
        new Thread(() -> {
            CompanyImageApi companyImageApi = new CompanyImageApi(mContext, mImageNo);
            try {
                // mDataType is set before the message is sent, so a callback that reads
                // getDataType() sees the new value.
                ImageItem imageItem = (ImageItem) ApiUtils.getObjectFromApi(companyImageApi);
                mDataType = companyImageApi.getDataType();
                mCompanyImageHandler.obtainMessage(MSG_SUCCESS, imageItem).sendToTarget();
            } catch (ErrorStateCodeException e) {
                mCompanyImageHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
            } catch (Exception e2) {
                // Any failure other than a state-code error forces the data type to 1; the
                // state-code path leaves the previous value.
                mDataType = 1;
                mCompanyImageHandler.obtainMessage(MSG_ERROR, e2).sendToTarget();
                e2.printStackTrace();
            }
        }).start();
    }

    public int getDataType() {
        return this.mDataType;
    }

    private static class CompanyImageFetcherHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep an Activity alive; once it is
         * collected, messages are dropped.
         */
        WeakReference<Context> mActivity;
        CompanyImageFetchCallBack mFetchCallBack;

        CompanyImageFetcherHandler(Context context, CompanyImageFetchCallBack companyImageFetchCallBack) {
            this.mActivity = new WeakReference<>(context);
            this.mFetchCallBack = companyImageFetchCallBack;
        }

        private boolean isActivityAlive() {
            return this.mActivity.get() != null;
        }

        @Override
        public void handleMessage(Message message) {
            // If the context is gone, every message is ignored, including the failure callback.
            if (isActivityAlive()) {
                int what = message.what;
                if (what == MSG_SUCCESS) {
                    this.mFetchCallBack.onFetchImageFinish(message.obj);
                } else if (what == MSG_ERROR) {
                    this.mFetchCallBack.onFetchDataFail();
                    if (message.obj != null) {
                        Util.log("Company image fetch failed caused by" + message.obj.toString());
                    }
                } else if (what == MSG_STATE_CODE_ERROR) {
                    // The state code must be decimal text; for example "500" becomes 500 for the
                    // dialog. The callback is not notified on this path.
                    Util.createHttpStatusCodeErrorDialog(this.mActivity.get(), Integer.valueOf((String) message.obj));
                }
            }
        }
    }
}
