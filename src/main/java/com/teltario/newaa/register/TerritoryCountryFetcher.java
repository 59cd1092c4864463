/*
 * Downloads the territory and country list on a worker thread, sorts it by name using Traditional
 * Chinese collation, and delivers it to SignUpCompanyStep1Activity through a handler bound to the
 * constructing thread's Looper. An error reaches the same activity through onFetchDataFail and is
 * logged, whether it is a nonzero API result or an exception thrown while fetching or sorting. The
 * fetcher holds the context strongly, but the handler holds it only weakly. Callbacks are skipped
 * when that context is gone or is not that activity type.
 */
package com.teltario.newaa.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.account.SignUpCompanyStep1Activity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.country.TerritoryCountryApi;
import com.teltario.newaa.webservice.item.register.TerritoryCountryItem;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TerritoryCountryFetcher{

  private Context mContext;
  private Handler mHandler;
  private int mDataType;

  private static final int MSG_SUCCESS = 0;
  private static final int MSG_ERR = 2;

  public TerritoryCountryFetcher(Context context) {
    mContext=context;
    // The no-argument Handler constructor uses the current thread's Looper, so create the fetcher
    // on the main thread for the callbacks to touch views.
    mHandler = new TerritoryCountryFetcherHandler(mContext);
  }

  public void fetchList(){
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          BaseApi territoryCountryApi = new TerritoryCountryApi(mContext);
          // This call blocks the worker until the API finishes, and any result other than 0 is
          // reported as an error.
          int result = territoryCountryApi.start();
          
          if(result != 0)
          {
              mHandler.obtainMessage(MSG_ERR, new Exception("TerritoryCountryApi err")).sendToTarget();
              return;
          }
          
          // A null list makes sortList throw inside Collections.sort, so the catch turns it into
          // MSG_ERR.
          List<TerritoryCountryItem> list = (List<TerritoryCountryItem>) territoryCountryApi.getData();
          list = sortList(list);
          
          // This is assigned before the success message is queued, so the activity's callback
          // reads the new data type.
          mDataType = territoryCountryApi.getDataType();
          mHandler.obtainMessage(MSG_SUCCESS, list).sendToTarget();
        } catch (Exception e) {
          // Only the exception path sets 1. The nonzero-result path above returns without touching
          // mDataType.
          mDataType = 1;
          mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
          e.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * Sorts in place and returns the same list. Names are ordered by the Traditional Chinese
   * collator's rules rather than by raw char values, and a null name throws.
   */
  private List<TerritoryCountryItem> sortList(List<TerritoryCountryItem> territoryCountryItems) {
    Collections.sort(territoryCountryItems,
        new Comparator<TerritoryCountryItem>() {
          @Override
          public int compare(TerritoryCountryItem item1, TerritoryCountryItem item2) {
            return Collator.getInstance(Locale.TRADITIONAL_CHINESE).compare(item1.getName(),
                item2.getName());
          }
        }
    );
    return territoryCountryItems;
  }

  public int getDataType() {
    return mDataType;
  }

  /**
   * The handler is static with a weak context, so a message still waiting in the queue does not
   * keep the activity or the fetcher alive.
   */
  private static class TerritoryCountryFetcherHandler extends Handler {
    WeakReference<Context> mActivity;

    TerritoryCountryFetcherHandler(Context context) {
      mActivity = new WeakReference<>(context);
    }

    private boolean isActivityAlive(){
       return (mActivity.get() != null);
    }

    @Override
    public void handleMessage(Message msg) {
      // A message that arrives after the context has been collected is ignored completely,
      // including the error log.
      if(isActivityAlive())
      {
        switch (msg.what) {
          case MSG_SUCCESS:
            //callback
            if(mActivity.get() instanceof SignUpCompanyStep1Activity)
            {
                List<TerritoryCountryItem> territoryCountryList = (List<TerritoryCountryItem>) msg.obj;
              ((SignUpCompanyStep1Activity) mActivity.get()).onFetchTerritoryCountryItemsFinish(territoryCountryList);
            }
            break;
          case MSG_ERR:
            //callback
            if(mActivity.get() instanceof SignUpCompanyStep1Activity)
            {
              ((SignUpCompanyStep1Activity) mActivity.get()).onFetchDataFail();
            }
            
            if(msg.obj != null)
                Util.log("Territory Country fetch fail caused by"+msg.obj.toString());
            
            break;
        }
      }
    }
  }

}
