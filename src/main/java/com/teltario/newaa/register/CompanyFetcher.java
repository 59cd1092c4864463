/*
 * Searches companies by country number and keyword on a background thread, sorts the results by
 * English name and delivers them to SignUpCompanyStep1Activity. fetchList calls CountryCompanyApi
 * off the main thread and posts either the sorted list or an exception to a Handler. The Handler
 * holds the Context weakly, so results for a collected Activity are dropped. A Context of any
 * other type receives nothing.
 */
package com.teltario.newaa.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.account.SignUpCompanyStep1Activity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.country.CountryCompanyApi;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem.CompanyItem;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CompanyFetcher {
    private int mDataType;
    private Handler mHandler;
    private Context mContext;
    private Integer mCountryNo;
    private String mKeyword;

    private static final int MSG_ERR = 2;
    private static final int MSG_SUCCESS = 0;

    public CompanyFetcher(Context context, Integer countryNo, String keyword) {
        mCountryNo = countryNo;
        mKeyword = keyword;
        mContext = context;
        // The Handler is bound to the constructing thread's Looper, and callbacks are delivered on
        // that thread.
        mHandler = new CountryCompanyFetcherHandler(mContext);
    }

    private static class CountryCompanyFetcherHandler extends Handler {
        WeakReference<Context> mActivity;

        CountryCompanyFetcherHandler(Context activity) {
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
                        if (mActivity.get() instanceof SignUpCompanyStep1Activity) {
                            List<CompanyItem> companyItems = (List<CompanyItem>) msg.obj;
                            ((SignUpCompanyStep1Activity) mActivity.get()).onFetchCompanyItemsFinish(companyItems);
                        }
                        break;
                    case MSG_ERR:
                        if (mActivity.get() instanceof SignUpCompanyStep1Activity) {
                            ((SignUpCompanyStep1Activity) mActivity.get()).onFetchDataFail();
                        }
                        // On failure the exception's text is logged as well as reported to the
                        // Activity.
                        if (msg.obj !=null) {
                            String errorMsg = msg.obj.toString();
                            Util.log("company fetch fail caused by"+errorMsg);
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
                    BaseApi api = new CountryCompanyApi(mContext, mCountryNo, mKeyword);
                    int statusCode = api.start();
                    // A non-zero status becomes a failure message, and no sort or data read takes
                    // place.
                    if (statusCode != 0) {
                        Exception ex = new Exception("CountryCompanyApi err");
                        mHandler.obtainMessage(MSG_ERR, ex).sendToTarget();
                        return;
                    }
                    List<CompanyItem> countryCompanyItems = (List<CompanyItem>) api.getData();
                    // Sorting happens on the worker thread, so the Activity receives a list that
                    // is already ordered.
                    countryCompanyItems = sortList(countryCompanyItems);
                    // Set before the message is posted, so the callback can already read the new
                    // value.
                    mDataType = api.getDataType();
                    mHandler.obtainMessage(MSG_SUCCESS, countryCompanyItems).sendToTarget();
                } catch (Exception ex) {
                    mDataType = 1;
                    mHandler.obtainMessage(MSG_ERR, ex).sendToTarget();
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sorts in place and returns the same list. Collator compares getEName values using
     * Traditional Chinese locale rules instead of raw character codes.
     */
    private List<CompanyItem> sortList(List<CompanyItem> companyItems) {
        //會根據EName來進行英文字母排列
        Collections.sort(companyItems, new Comparator<CompanyItem>() {
            @Override
            public int compare(CompanyItem o1, CompanyItem o2) {
                return Collator.getInstance(Locale.TRADITIONAL_CHINESE).compare(
                        o1.getEName(), o2.getEName()
                );
            }
        });

        return companyItems;
    }

    public int getDataType() {
        return mDataType;
    }
}
