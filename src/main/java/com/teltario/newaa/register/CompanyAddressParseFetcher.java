/*
 * Resolves a company address to coordinates on a background thread and reports the outcome to the
 * Context it was created with. fetchList runs CompanyAddressParseApi off the main thread and posts
 * one message to a Handler. The Handler holds the Context weakly and calls
 * SignUpCompanyStep1Activity or CompanyEditActivity, depending on the Context's runtime type. A
 * non-zero status or an unexpected exception becomes a generic failure. An ErrorStateCodeException
 * is parsed into a RegisterResponseItem and delivered as a separate state-code failure.
 */
package com.teltario.newaa.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.account.SignUpCompanyStep1Activity;
import com.teltario.newaa.myshop.CompanyEditActivity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.register.CompanyAddressParseApi;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.register.LatitudeAndLongitude;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class CompanyAddressParseFetcher {
    private int mDataType;
    private Handler mHandler;
    private Context mContext;
    private String mAddress;

    /**
     * Message codes shared by the worker thread and the handler.
     */
    private static final int MSG_ERR = 2;
    private static final int MSG_STATE_CODE_ERROR = 5;
    private static final int MSG_SUCCESS = 0;

    public CompanyAddressParseFetcher(Context context, String address) {
        mAddress = address;
        mContext = context;
        // The Handler binds to the Looper of the thread that runs this constructor, so callbacks
        // run on that thread. The constructor must therefore be called on a thread that has a
        // Looper.
        mHandler = new CompanyAddressParseFetcherHandler(mContext);
    }

    /**
     * The weak reference lets the Activity be collected while a request is in flight. Messages
     * that arrive after that are dropped.
     */
    private static class CompanyAddressParseFetcherHandler extends Handler {
        WeakReference<Context> mActivity;

        CompanyAddressParseFetcherHandler(Context activity) {
            mActivity = new WeakReference<>(activity);
        }

        private boolean isActivityAlive() {
            return (mActivity.get() != null);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isActivityAlive()) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        // Each type is checked on its own, so a Context of neither type receives
                        // no callback.
                        if (mActivity.get() instanceof SignUpCompanyStep1Activity) {
                            LatitudeAndLongitude latitudeAndLongitude = (LatitudeAndLongitude) msg.obj;
                            ((SignUpCompanyStep1Activity) mActivity.get()).onFetchCompanyAddressParseFinish(latitudeAndLongitude);
                        }
                        if (mActivity.get() instanceof CompanyEditActivity) {
                            LatitudeAndLongitude latitudeAndLongitude = (LatitudeAndLongitude) msg.obj;
                            ((CompanyEditActivity) mActivity.get()).onFetchCompanyAddressParseFinish(latitudeAndLongitude);
                        }
                        break;

                    case MSG_ERR:
                        if (mActivity.get() instanceof SignUpCompanyStep1Activity) {
                            ((SignUpCompanyStep1Activity) mActivity.get()).onFetchDataFail();
                        }
                        if (mActivity.get() instanceof CompanyEditActivity) {
                            ((CompanyEditActivity) mActivity.get()).onFetchDataFail();
                        }
                        break;

                    case MSG_STATE_CODE_ERROR:
                        if (mActivity.get() instanceof SignUpCompanyStep1Activity) {
                            ((SignUpCompanyStep1Activity) mActivity.get()).onFetchCompanyAddressParseFail((RegisterResponseItem) msg.obj);
                        }
                        if (mActivity.get() instanceof CompanyEditActivity) {
                            ((CompanyEditActivity) mActivity.get()).onFetchCompanyAddressParseFail((RegisterResponseItem) msg.obj);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each call starts a new thread and a new request. The result arrives later through the
     * Handler, not as a return value.
     */
    public void fetchList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    BaseApi api = new CompanyAddressParseApi(mContext, mAddress);
                    int statusCode = api.start();
                    // A non-zero status is reported as a generic failure, and no data is read.
                    if (statusCode != 0) {
                        Exception ex = new Exception("CountryCompanyApi err");
                        mHandler.obtainMessage(MSG_ERR, ex).sendToTarget();
                        return;
                    }
                    LatitudeAndLongitude latitudeAndLongitude = (LatitudeAndLongitude) api.getData();
                    mHandler.obtainMessage(MSG_SUCCESS, latitudeAndLongitude).sendToTarget();
                    // mDataType keeps its default 0 until the worker sets it here or to 1 in the
                    // generic catch. The state-code path leaves it unchanged.
                    mDataType = api.getDataType();

                } catch (ErrorStateCodeException ex) {
                    // The error body is turned into JSON text and parsed with Gson into the item
                    // passed to onFetchCompanyAddressParseFail.
                    String s = Util.ParseStringToJson(ex.getResult());
                    Gson gson = new Gson();
                    RegisterResponseItem response = gson.fromJson(s, RegisterResponseItem.class);
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, response).sendToTarget();
                } catch (Exception ex) {
                    // Any other exception, including one thrown by the cast of getData, ends up
                    // here as a generic failure.
                    mHandler.obtainMessage(MSG_ERR, ex).sendToTarget();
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
