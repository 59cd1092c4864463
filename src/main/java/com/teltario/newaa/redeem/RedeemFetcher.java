/*
 * Runs the redeem web requests (available balance, prize list, redeem history, redeem submit) on
 * background threads and hands each result to the activity it was built with, on the thread that
 * built it. The callback is picked by the runtime class of the context, as PointFetcher does.
 */
package com.teltario.newaa.redeem;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.home.MainActivity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.redeem.AvailablePointAPI;
import com.teltario.newaa.webservice.api.redeem.PrizeListApi;
import com.teltario.newaa.webservice.api.redeem.RedeemApi;
import com.teltario.newaa.webservice.api.redeem.RedeemHistoryApi;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.redeem.Point;
import com.teltario.newaa.webservice.item.redeem.Prize;
import com.teltario.newaa.webservice.item.redeem.RedeemList;
import com.teltario.newaa.webservice.item.redeem.RedeemPrize;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Each request gets its own background thread, and its result comes back through mHandler as one
 * of the what codes below. Calls can overlap, so results may arrive in any order. mDataType is
 * shared by all of them and ends up holding whatever the last-finishing request wrote.
 */
public class RedeemFetcher {
    /**
     * Each code selects one branch of RedeemFetcherHandler.handleMessage and fixes what msg.obj
     * holds: a Point, a List of Prize, a List of RedeemPrize, a Boolean, the refusal String, the
     * status code as a String, or the caught Exception.
     */
    private static final int MSG_AVAILABLE_POINT_SUCCESS = 0;
    private static final int MSG_PRIZE_LIST_SUCCESS = 1;
    private static final int MSG_HISTORY_SUCCESS = 2;
    private static final int MSG_REDEEM_SUCCESS = 3;
    private static final int MSG_REDEEM_REFUSED = 4;
    private static final int MSG_STATE_CODE_ERROR = 5;
    private static final int MSG_ERROR = 6;

    /**
     * Passed to every API object that builds a request; the handler holds the same context only
     * weakly.
     */
    private Context mContext;
    private Handler mHandler;
    /**
     * 1 when the last request could not reach the server.
     */
    private int mDataType;

    public RedeemFetcher(Context context) {
        mContext = context;
        // Bound to the constructing thread's Looper, so callbacks run on the main thread when the
        // fetcher is built in an activity.
        mHandler = new RedeemFetcherHandler(context);
    }

    /**
     * The Point result goes to MainActivity or RedeemActivity, whichever built this fetcher.
     */
    public void fetchAvailablePoint() {
        new Thread(() -> {
            AvailablePointAPI availablePointAPI = new AvailablePointAPI(mContext);
            try {
                Point point = (Point) ApiUtils.getObjectFromApi(availablePointAPI);
                // mDataType is copied from the API object before the message is posted, so the
                // callback's updateGlobalWarning already reads this request's value.
                mDataType = availablePointAPI.getDataType();
                mHandler.obtainMessage(MSG_AVAILABLE_POINT_SUCCESS, point).sendToTarget();
            } catch (ErrorStateCodeException e) {
                // A status-code failure posts the code but leaves mDataType as the previous
                // request left it.
                mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
            } catch (Exception e) {
                // Any other failure, such as an I/O or parse error, sets the "could not reach the
                // server" value before posting, so the screen's warning banner shows.
                mDataType = 1;
                mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                e.printStackTrace();
            }
        }).start();
    }

    public void fetchPrizeList() {
        new Thread(() -> {
            PrizeListApi prizeListApi = new PrizeListApi(mContext);
            try {
                // getObjectFromApi returns Object, and the cast relies on what PrizeListApi
                // produces.
                List<Prize> prizeList = (List<Prize>) ApiUtils.getObjectFromApi(prizeListApi);
                mDataType = prizeListApi.getDataType();
                mHandler.obtainMessage(MSG_PRIZE_LIST_SUCCESS, prizeList).sendToTarget();
            } catch (ErrorStateCodeException e) {
                mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
            } catch (Exception e) {
                mDataType = 1;
                mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * The range is sent as epoch milliseconds, as the point summaries do.
     */
    public void fetchRedeemHistory(long startDate, long endDate) {
        new Thread(() -> {
            // The API takes both bounds as decimal strings, e.g. 1700000000000 becomes
            // "1700000000000".
            RedeemHistoryApi redeemHistoryApi = new RedeemHistoryApi(mContext, String.valueOf(startDate), String.valueOf(endDate));
            try {
                List<RedeemPrize> redeemList = (List<RedeemPrize>) ApiUtils.getObjectFromApi(redeemHistoryApi);
                mDataType = redeemHistoryApi.getDataType();
                mHandler.obtainMessage(MSG_HISTORY_SUCCESS, redeemList).sendToTarget();
            } catch (ErrorStateCodeException e) {
                mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
            } catch (Exception e) {
                mDataType = 1;
                mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * A 400 reply (e.g. more points than available, or out of stock) carries the reason as
     * {"message": ...}, which is handed on as the refusal text.
     */
    public void submitRedeem(RedeemList redeemList) {
        new Thread(() -> {
            try {
                // A successful submit does not touch mDataType. The Boolean is posted, but the
                // success branch of the handler does not read it.
                Boolean isSuccess = (Boolean) ApiUtils.getObjectFromApi(new RedeemApi(mContext, redeemList));
                mHandler.obtainMessage(MSG_REDEEM_SUCCESS, isSuccess).sendToTarget();
            } catch (ErrorStateCodeException e) {
                // getStateCode is text, so it is compared with "400". Only a 400 is read as a
                // refusal; every other status goes to the generic status dialog.
                if (String.valueOf(400).equals(e.getStateCode())) {
                    // The error body is parsed into RegisterResponseItem only to get its message
                    // field.
                    RegisterResponseItem response = new Gson().fromJson(Util.ParseStringToJson(e.getResult()), RegisterResponseItem.class);
                    mHandler.obtainMessage(MSG_REDEEM_REFUSED, response.getMessage()).sendToTarget();
                } else {
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
                }
            } catch (Exception e) {
                mDataType = 1;
                mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Read on the main thread by the activities after a callback, to decide whether to show the
     * network warning.
     */
    public int getDataType() {
        return mDataType;
    }

    /**
     * Holds the context weakly, so a message that arrives after the activity is gone is dropped.
     */
    private static class RedeemFetcherHandler extends Handler {
        private WeakReference<Context> mActivity;

        RedeemFetcherHandler(Context context) {
            mActivity = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped before any cast is made.
            Context context = mActivity.get();
            if (context == null) {
                return;
            }
            // Every branch checks the runtime class of the context, so a result with no matching
            // activity is ignored. For example, a prize list delivered to MainActivity does
            // nothing.
            switch (msg.what) {
                case MSG_AVAILABLE_POINT_SUCCESS:
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).onFetchPointFinish((Point) msg.obj);
                    } else if (context instanceof RedeemActivity) {
                        ((RedeemActivity) context).onFetchAvailablePointFinish((Point) msg.obj);
                    }
                    break;
                case MSG_PRIZE_LIST_SUCCESS:
                    if (context instanceof RedeemActivity) {
                        ((RedeemActivity) context).onFetchPrizeListFinish((List<Prize>) msg.obj);
                    }
                    break;
                case MSG_HISTORY_SUCCESS:
                    if (context instanceof RedeemHistoryActivity) {
                        ((RedeemHistoryActivity) context).onFetchDataFinish((List<RedeemPrize>) msg.obj);
                    }
                    break;
                case MSG_REDEEM_SUCCESS:
                    if (context instanceof RedeemCheckoutActivity) {
                        ((RedeemCheckoutActivity) context).onRedeemFinish();
                    }
                    break;
                case MSG_REDEEM_REFUSED:
                    if (context instanceof RedeemCheckoutActivity) {
                        ((RedeemCheckoutActivity) context).onRedeemFail((String) msg.obj);
                    }
                    break;
                case MSG_STATE_CODE_ERROR:
                    // Every live context gets the HTTP status dialog. The checkout screen also
                    // gets onRedeemFail(null), where null means there is no server text to show.
                    Util.createHttpStatusCodeErrorDialog(context, Integer.valueOf((String) msg.obj));
                    if (context instanceof RedeemCheckoutActivity) {
                        ((RedeemCheckoutActivity) context).onRedeemFail(null);
                    }
                    break;
                case MSG_ERROR:
                    // MainActivity has no branch here, so for it a plain failure is only logged
                    // below.
                    if (context instanceof RedeemActivity) {
                        ((RedeemActivity) context).onFetchDataFail();
                    } else if (context instanceof RedeemHistoryActivity) {
                        ((RedeemHistoryActivity) context).onFetchDataFail();
                    } else if (context instanceof RedeemCheckoutActivity) {
                        ((RedeemCheckoutActivity) context).onRedeemFail(null);
                    }
                    if (msg.obj != null) {
                        // msg.obj is the caught Exception, so its toString is logged.
                        Util.log("redeem fetch fail caused by" + msg.obj.toString());
                    }
                    break;
            }
        }
    }
}
