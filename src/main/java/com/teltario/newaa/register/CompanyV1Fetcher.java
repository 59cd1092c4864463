/*
 * Loads the company list for one state or province and keyword on a background thread, sorts it by
 * English name with a Traditional Chinese collator, and passes the result to the handler's thread.
 * fetchList starts the worker, which calls the country company API and then posts either the
 * sorted list or an error as a message. The handler holds the context weakly and forwards results
 * only when that context is a SearchCompanyResultV1Activity. The worker writes mDataType and
 * callers read it through getDataType, so read it only after a result has arrived.
 */
package com.teltario.newaa.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.account.SearchCompanyResultV1Activity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.country.CountryCompanyV1Api;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CompanyV1Fetcher{

    private Context mContext;
    private Handler mHandler;
    private Integer mStateProvinceNo;
    private String mKeyword;
    /**
     * On success this comes from the API, and an exception sets it to 1. A nonzero start result
     * returns before assigning it, so it keeps its previous value, 0 on a fresh fetcher.
     */
    private int mDataType;

    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERR = 2;

    public CompanyV1Fetcher(Context context, Integer stateProvinceNo, String keyword) {
        mStateProvinceNo = stateProvinceNo;
        mKeyword = keyword;
        mContext=context;
        // The no-argument Handler constructor binds to the calling thread's Looper, so construct
        // the fetcher on a thread that has one, normally the main thread, where handleMessage will
        // then run.
        mHandler = new CountryCompanyFetcherHandler(mContext);
    }

    public void fetchList(){
      new Thread(new Runnable() {
          @Override
          public void run() {
              try {
                  BaseApi countryCompanyV1Api = new CountryCompanyV1Api(mContext, mStateProvinceNo, mKeyword);
                  // start runs synchronously on this worker thread, and any nonzero return is
                  // treated as failure.
                  int result = countryCompanyV1Api.start();
                  
                  if(result != 0)
                  {
                      mHandler.obtainMessage(MSG_ERR, new Exception("CountryCompanyV1Api err")).sendToTarget();
                      return;
                  }
                  
                  // Unchecked cast. A null list makes Collections.sort throw, so the catch below
                  // turns it into MSG_ERR.
                  List<IndividualRegisterItem.CompanyItem> list = (List<IndividualRegisterItem.CompanyItem>) countryCompanyV1Api.getData();
                  list = sortList(list);
                  
                  // This is assigned before the success message is posted, so a callback that
                  // calls getDataType sees the new value.
                  mDataType = countryCompanyV1Api.getDataType();
                  mHandler.obtainMessage(MSG_SUCCESS, list).sendToTarget();
              } catch (Exception e) {
                  mDataType = 1;
                  mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
                  e.printStackTrace();
              }
          }
      }).start();
    }

    /**
     * Sorts the caller's list in place and returns that same instance. A null English name makes
     * Collator.compare throw, which the worker's catch reports as an error.
     */
    private List<IndividualRegisterItem.CompanyItem> sortList(List<IndividualRegisterItem.CompanyItem> countryCompanyItems) {
        Collections.sort(countryCompanyItems,
            new Comparator<IndividualRegisterItem.CompanyItem>() {
                @Override
                public int compare(IndividualRegisterItem.CompanyItem item1, IndividualRegisterItem.CompanyItem item2) {
                    return Collator.getInstance(Locale.TRADITIONAL_CHINESE).compare(item1.getEName(),
                            item2.getEName());
                }
            }
        );
        return countryCompanyItems;
    }

    public int getDataType() {
        return mDataType;
    }

    /**
     * The class is static and holds the context only through a WeakReference, so queued messages
     * keep neither the fetcher nor the context reachable.
     */
    private static class CountryCompanyFetcherHandler extends Handler {
        WeakReference<Context> mActivity;

        CountryCompanyFetcherHandler(Context context) {
            mActivity = new WeakReference<>(context);
        }

        private boolean isActivityAlive(){
           return (mActivity.get() != null);
        }

        @Override
        public void handleMessage(Message msg) {
          // Messages that arrive after the context has been collected are dropped without any
          // callback or log.
          if(isActivityAlive())
          {
            switch (msg.what) {
                case MSG_SUCCESS:
                    //callback
                  if(mActivity.get() instanceof SearchCompanyResultV1Activity)
                  {
                      List<IndividualRegisterItem.CompanyItem> companylist = (List<IndividualRegisterItem.CompanyItem>) msg.obj;
                    ((SearchCompanyResultV1Activity) mActivity.get()).onFetchDataFinish(companylist);
                  }
                    break;
                case MSG_ERR:
                    //callback
                  if(mActivity.get() instanceof SearchCompanyResultV1Activity)
                  {
                    ((SearchCompanyResultV1Activity) mActivity.get()).onFetchDataFail();
                  }
                  
                  // For errors, obj is the exception, either the one caught or the one built for a
                  // nonzero result, and it is logged through toString.
                  if(msg.obj != null)
                      Util.log("company fetch fail caused by"+msg.obj.toString());
                    
                    break;
            }
          }
        }
    }

}
