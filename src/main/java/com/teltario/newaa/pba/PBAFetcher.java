/*
 * Loads record lists and "how it works" content for two activities by calling web APIs on
 * background threads. Each fetch sends its result or failure as a Message to a Handler. That
 * Handler is created in the constructor, so it is tied to the constructing thread's Looper, and it
 * passes results to the Context only while that Context is still reachable. fetchList first turns
 * the filter inputs into a millisecond time window and then starts the list fetch. The data type
 * reported by the last call is kept in mDataType, which is written from the worker thread.
 */
package com.teltario.newaa.pba;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.SessionTimeOutException;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.pba.PBAHowItWorkApi;
import com.teltario.newaa.webservice.api.pba.PBAListApi;
import com.teltario.newaa.webservice.item.pba.HowItWorkItem;
import com.teltario.newaa.webservice.item.pba.PBAList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PBAFetcher {
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_SESSION_TIMEOUT = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_UNKNOWN_HOST = 3;
    private static final int MSG_STATE_CODE_ERROR = 4;
    /**
     * Static, so the last received results outlive any single fetcher or activity.
     */
    private static List<PBAList> mPbaList_items;
    private static HowItWorkItem mHowItWorkItem;
    /**
     * 15778463000 ms is about 182.6 days, so subtracting it from a timestamp moves it back by
     * roughly half a year.
     */
    private long HALF_YEAR_MILLISECONDS = 15778463000L;
    private String RESET_TIME_TO_MIDNIGHT = " 00:00:00";

    private Context mContext;
    private Handler mPBAFetcherHandler;
    private int mDataType;

    public PBAFetcher(Context context) {
        this.mContext = context;
        // Handler's no-argument constructor uses the current thread's Looper, so this object must
        // be created on a thread that has one, such as the main thread. handleMessage runs on that
        // thread.
        this.mPBAFetcherHandler = new PBAFetcherHandler(mContext);
    }

    public void fetchList(int isFilterNormal, String accountID, String customerName, String customerPhone, String startTime, String endTime) {
        String startAt;
        String endAt;
        // In the normal mode, the window ends at today's midnight and starts half a year before
        // that midnight.
        if (isFilterNormal == Util.PBA_STATUS.NORMAL) {
            endAt = String.valueOf(Util.getTimeStampMillis(Util.getDate() + RESET_TIME_TO_MIDNIGHT));
            startAt = String.valueOf(Long.parseLong(endAt) - HALF_YEAR_MILLISECONDS);
        } else {
            // In filtered mode with both dates empty, the start is half a year before the current
            // instant rather than before midnight. The end is still today's midnight.
            if (startTime.equals("") && endTime.equals("")) {
                startAt = String.valueOf(Calendar.getInstance().getTimeInMillis() - HALF_YEAR_MILLISECONDS);
                endAt = String.valueOf(Util.getTimeStampMillis(Util.getDate() + RESET_TIME_TO_MIDNIGHT));
            } else {
                // Each given date gets the midnight suffix before it is converted, so an end date
                // covers up to the start of that day.
                startAt = String.valueOf(Util.getTimeStampMillis(startTime + RESET_TIME_TO_MIDNIGHT));
                endAt = String.valueOf(Util.getTimeStampMillis(endTime + RESET_TIME_TO_MIDNIGHT));
            }
        }
        fetchPBAList(isFilterNormal, accountID, customerName, customerPhone, startAt, endAt);
    }

    private void fetchPBAList(int isFilterNormal, String accountId, String customerName, String customerPhone, String startAt, String endAt) {
        // The network call runs on a new thread, and the result goes back only through the
        // handler.
        new Thread(() -> {
            PBAListApi pbaApi;
            if (isFilterNormal == Util.PBA_STATUS.NORMAL)
                pbaApi = new PBAListApi(mContext, accountId, startAt, endAt);
            else
                pbaApi = new PBAListApi(mContext, accountId, customerName, customerPhone, startAt, endAt);
            try {
                ArrayList<PBAList> itemList = ApiUtils.getArrayListFromApi(pbaApi);
                mDataType = pbaApi.getDataType();
                mPBAFetcherHandler.obtainMessage(MSG_SUCCESS, itemList).sendToTarget();
            } catch (ErrorStateCodeException codeException) {
                mPBAFetcherHandler.obtainMessage(MSG_STATE_CODE_ERROR, codeException.getStateCode()).sendToTarget();
            } catch (Exception e2) {
                mDataType = 1;
                mPBAFetcherHandler.obtainMessage(MSG_ERROR, e2).sendToTarget();
                e2.printStackTrace();
            }
        }).start();
    }

    public void fetchHowItWorkData() {
        fetchHowItWork();
    }

    private void fetchHowItWork() {
        new Thread(() -> {
            PBAHowItWorkApi howItWorkApi = new PBAHowItWorkApi(mContext);
            try {
                HowItWorkItem item = (HowItWorkItem) ApiUtils.getObjectFromApi(howItWorkApi);
                mDataType = howItWorkApi.getDataType();
                mPBAFetcherHandler.obtainMessage(MSG_SUCCESS, item).sendToTarget();
            } catch (ErrorStateCodeException codeException) {
                mPBAFetcherHandler.obtainMessage(MSG_STATE_CODE_ERROR, codeException.getStateCode()).sendToTarget();
            } catch (SessionTimeOutException timeOutException) {
                mPBAFetcherHandler.obtainMessage(MSG_SESSION_TIMEOUT, timeOutException).sendToTarget();
            } catch (Exception e2) {
                mDataType = 1;
                mPBAFetcherHandler.obtainMessage(MSG_ERROR, e2).sendToTarget();
                e2.printStackTrace();
            }
        }).start();
    }

    /**
     * Holds the Context weakly so that a pending message does not keep a finished activity
     * reachable.
     */
    private static class PBAFetcherHandler extends Handler {
        WeakReference<Context> mActivity;

        PBAFetcherHandler(Context context) {
            mActivity = new WeakReference<>(context);
        }

        private boolean isActivityAlive() {
            return mActivity.get() != null;
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped once the Context has been collected.
            if (isActivityAlive()) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        // A success result is sent according to the type of the Context. The list
                        // activity gets the list and the how-it-works activity gets the item.
                        if (mActivity.get() instanceof PBAListActivity) {
                            mPbaList_items = (ArrayList<PBAList>) msg.obj;
                            ((PBAListActivity) mActivity.get()).onFetchDataFinish(mPbaList_items);
                        }
                        if (mActivity.get() instanceof PBAHowItWorkActivity) {
                            mHowItWorkItem = (HowItWorkItem) msg.obj;
                            ((PBAHowItWorkActivity) mActivity.get()).onFetchDataFinish(mHowItWorkItem);
                        }
                        break;
                    case MSG_ERROR:
                        if (mActivity.get() instanceof PBAListActivity) {
                            ((PBAListActivity) mActivity.get()).onFetchDataFail();
                        }
                        if (msg.obj != null) {
                            Util.log("pba fetch fail caused by" + msg.obj.toString());
                        }
                        break;
                    case MSG_SESSION_TIMEOUT:
                        Util.createLogoutDlg(mActivity.get());
                        break;
                    case MSG_STATE_CODE_ERROR:
                        // The code object is cast to String and parsed with Integer.valueOf, so a
                        // code that is not numeric would throw NumberFormatException here on the
                        // handler thread.
                        Util.createHttpStatusCodeErrorDialog(mActivity.get(), Integer.valueOf((String) msg.obj));
                        break;
                }
            }
        }
    }

    public int getmDataType() {
        return this.mDataType;
    }
}
