/*
 * Fetches the states, provinces and cities of a country on a worker thread and reports the result
 * through an IFetchCallBack on the handler's thread. Unlike the company and territory fetchers, it
 * passes the list on unsorted, and any implementer of the interface can receive it, held weakly by
 * the handler. fetchList() uses the country id given at construction, while fetchList(String)
 * queries another id with the same callback and handler.
 */
package com.teltario.newaa.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.country.CountryCityApi;
import com.teltario.newaa.webservice.item.register.StateProvinceCityItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class StateProvinceCityFetcher {

  private Context mContext;
  private Handler mHandler;
  private final String mCountryId;
  private int mDataType;
  protected static final int MSG_SUCCESS = 0;
  protected static final int MSG_ERR = 2;
  
  /**
   * The handler calls both methods from handleMessage, never from the worker thread.
   */
  public interface IFetchCallBack{
      public void onFetchDataFinish(List<StateProvinceCityItem> items);
      public void onFetchDataFail();
  }
  
  public StateProvinceCityFetcher(Context context, String countryId, IFetchCallBack callback) {
    mCountryId = countryId;
    mContext=context;
    // Only the handler keeps the callback, and only weakly. If nothing else references it, it can
    // be collected and later results are dropped.
    mHandler = new CountryCityFetcherHandler(callback);
  }

  public void fetchList() {
    fetchList(mCountryId);
  }

  public void fetchList(String countryId){
      new Thread(new Runnable() {
        @Override
        public void run() {
            try {

                // countryId is the method's parameter, not mCountryId, so the overload can query a
                // different country.
                final CountryCityApi countryCityApi=new CountryCityApi(mContext, countryId);
                int result = countryCityApi.start();
                
                if(result != 0)
                {
                    mHandler.obtainMessage(MSG_ERR, new Exception("CountryCityApi err")).sendToTarget();
                    return;
                }
                
                List<StateProvinceCityItem> stateProvinceCityItems = (List<StateProvinceCityItem>) countryCityApi.getData();
                
                // This is set before posting success, so getDataType is current when
                // onFetchDataFinish runs. The exception path sets it to 1, and a nonzero result
                // leaves it untouched.
                mDataType = countryCityApi.getDataType();
                mHandler.obtainMessage(MSG_SUCCESS, stateProvinceCityItems).sendToTarget();
            } catch (Exception e) {
                mDataType = 1;
                mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
                e.printStackTrace();
            }
        }
    }).start();
  }
  
  public int getDataType() {
    return mDataType;
  }
  
  private static class CountryCityFetcherHandler extends Handler {
    /**
     * Weak, so a callback that is gone receives nothing rather than being kept alive by queued
     * messages.
     */
    private WeakReference<IFetchCallBack> mActivity;

    public CountryCityFetcherHandler(final IFetchCallBack activity) {
        mActivity = new WeakReference<IFetchCallBack>(activity);
    }

    private boolean isActivityAlive() {
        return (mActivity.get() != null);
    }

    @Override
    public void handleMessage(Message msg) {
        if (isActivityAlive()) {
            switch (msg.what) {
            case MSG_SUCCESS:
                // callback
                mActivity.get().onFetchDataFinish((List<StateProvinceCityItem>) msg.obj);

                break;
            case MSG_ERR:
                // callback
                mActivity.get().onFetchDataFail();

                // obj is the exception from the worker, either the one caught or the one built for
                // a nonzero result.
                if (msg.obj != null)
                    Util.log("country & city fetch fail caused by" + msg.obj.toString());

                break;
            }
        }
    }
  }
}
