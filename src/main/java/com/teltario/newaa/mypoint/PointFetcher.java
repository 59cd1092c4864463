/*
 * Runs point-related web requests on background threads and delivers their results to the activity
 * it was built with. Each fetch method starts a new Thread that calls an API wrapper and then
 * posts a Message with a result or error code to a Handler. handleMessage runs on the thread that
 * constructed the fetcher and picks the callback by checking the context's runtime class. The same
 * success code carries a different list type for the period, daily and history fetches, so the
 * fetch that is called must match the activity given as context.
 */
package com.teltario.newaa.mypoint;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.home.MainActivity;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.swagger.codegen.ApiException;
import com.teltario.newaa.swagger.codegen.Configuration;
import com.teltario.newaa.swagger.codegen.api.PointApi;
import com.teltario.newaa.swagger.codegen.auth.ApiKeyAuth;
import com.teltario.newaa.swagger.codegen.item.PointList;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.point.PointAvailableAPI;
import com.teltario.newaa.webservice.api.point.PointAvailableDetailAPI;
import com.teltario.newaa.webservice.api.point.PointUnconfirmedAPI;
import com.teltario.newaa.webservice.api.point.SummaryDailyApi;
import com.teltario.newaa.webservice.api.point.SummaryPeriodApi;
import com.teltario.newaa.webservice.item.point.PointDailySummary;
import com.teltario.newaa.webservice.item.point.PointSummary;
import com.teltario.newaa.webservice.item.redeem.Point;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PointFetcher {
    /**
     * MSG_SUCCESS, MSG_ERROR and MSG_STATE_CODE_ERROR serve the period, daily and history fetches;
     * the AVAILABLE and AWAITING codes serve the dashboard total and detail fetches.
     */
    private final static int MSG_SUCCESS = 0;
    private final static int MSG_ERROR = 2;
    private final static int MSG_STATE_CODE_ERROR = 4;
    private Context mContext;
    private String mType, mAccountId,mSource;
    private Long Stime, Etime;
    private Handler mHandler;
    /**
     * Set by the daily and period threads, either from the API wrapper or forced to 1 on failure,
     * and read through getDataType.
     */
    private int dataType;
    private List<PointSummary> mPointSummary;
    private List<PointDailySummary> mPointDailySummary;
    private List<com.teltario.newaa.swagger.codegen.item.Point> mPointHistory;
    private static final int MSG_POINT_SUCCESS = 5;
    private static final int MSG_POINT_ERROR = 6;
    private static final int MSG_AWAITING_POINT_SUCCESS = 7;
    private static final int MSG_AWAITING_POINT_ERROR = 8;
    private static final int MSG_AVAILABLE_POINT_SUCCESS = 9;
    private static final int MSG_AVAILABLE_POINT_ERROR = 16;
    private static final int MSG_AVAILABLE_POINT_DETAIL_SUCCESS = 17;
    private static final int MSG_AVAILABLE_POINT_DETAIL_ERROR = 18;
    private static Point point;

    /**
     * These are static, so the latest totals and detail list received by any fetcher instance stay
     * here. That includes values received while bound to MainActivity, where the value is only
     * stored and no callback is made.
     */
    private static Point unconfirmedPoint, availablePoint;
    private static List<Point> availablePointDetail;

    /**
     * Context-only form used for the dashboard totals; type, account, time range and source stay
     * null.
     */
    public PointFetcher(Context context) {
        mContext = context;
        setHandler();
    }

    public PointFetcher(Context context, String type, String accountId) {
        mContext = context;
        mType = type;
        mAccountId = accountId;
        setHandler();
    }

    public PointFetcher(Context context, String type, String accountId, Long Stime, Long Etime) {
        this.Stime = Stime;
        this.Etime = Etime;
        mContext = context;
        mType = type;
        mAccountId = accountId;
        setHandler();
    }
    /**
     * This form sets the range and source that fetchPointHistory reads; type and account are left
     * null.
     */
    public PointFetcher(Context context, Long Stime, Long Etime, String source) {
        this.Stime = Stime;
        this.Etime = Etime;
        mContext = context;
        mSource = source;
        setHandler();
    }


    private void setHandler() {
        // The no-argument Handler binds to the constructing thread's Looper, so callbacks run
        // there; constructing a fetcher from an activity's lifecycle methods puts them on the main
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_SUCCESS:
                        // The casts assume the fetch matched this activity: a daily fetch sends
                        // PointDailySummary items, a period fetch PointSummary items, and a
                        // history fetch generated Point items.
                        if (mContext instanceof PointPeriodActivity) {
                            mPointSummary = (ArrayList<PointSummary>) msg.obj;
                            ((PointPeriodActivity) mContext).onFetchDataFinish(mPointSummary);
                        } else if (mContext instanceof PointDailyActivity) {
                            mPointDailySummary = (ArrayList<PointDailySummary>) msg.obj;
                            ((PointDailyActivity) mContext).onFetchDataFinish(mPointDailySummary);
                        }else if (mContext instanceof PointHistoryActivity) {
                            mPointHistory = (List<com.teltario.newaa.swagger.codegen.item.Point>) msg.obj;
                            ((PointHistoryActivity) mContext).onFetchDataFinish(mPointHistory);
                        }
                        break;


                    case MSG_STATE_CODE_ERROR:
                        // The state code must arrive as a String holding an integer, which is
                        // parsed before the status dialog is built.
                        Util.createHttpStatusCodeErrorDialog(mContext, Integer.valueOf((String) msg.obj));
                        break;
                    case MSG_ERROR:
                        // Failures go to the same activity types as successes; for any other
                        // context only the log line below runs.
                        if (mContext instanceof PointPeriodActivity) {
                            ((PointPeriodActivity) mContext).onFetchDataFail();
                        } else if (mContext instanceof PointDailyActivity) {
                            ((PointDailyActivity) mContext).onFetchDataFail();
                        }else if (mContext instanceof PointHistoryActivity) {
                            ((PointHistoryActivity) mContext).onFetchDataFail();
                        }
                        if (msg.obj != null) {
                            Util.log("news fetch fail caused by" + msg.obj.toString());
                        }
                        break;
                    case MSG_AWAITING_POINT_SUCCESS:
                        if (mContext instanceof PointDashboardActivity) {
                            unconfirmedPoint = (Point) msg.obj;
                            Log.e("TAG", "handleMessage: " );
                            ((PointDashboardActivity) mContext).onFetchAwaitingConfirmationPointFinish(unconfirmedPoint);
                        } else if (mContext instanceof MainActivity) {
                            unconfirmedPoint = (Point) msg.obj;
                            Log.e("TAG", "handleMessage: " );
                        }
                        break;
                    case MSG_AVAILABLE_POINT_SUCCESS:
                        if (mContext instanceof PointDashboardActivity) {
                            availablePoint = (Point) msg.obj;
                            Log.e("TAG", "handleMessage: " );
                            ((PointDashboardActivity) mContext).onFetchAvailablePointFinish(availablePoint);
                        } else if (mContext instanceof MainActivity) {
                            availablePoint = (Point) msg.obj;
                            Log.e("TAG", "handleMessage: " );
                        }
                        break;
                    case MSG_AVAILABLE_POINT_DETAIL_SUCCESS:
                        if (mContext instanceof PointDashboardActivity) {
                            availablePointDetail = (List<Point>) msg.obj;
                            Log.e("TAG", "handleMessage: " );
                            ((PointDashboardActivity) mContext).onFetchAvailablePointDetailFinish(availablePointDetail);
                        } else if (mContext instanceof MainActivity) {
                            availablePointDetail = (List<Point>) msg.obj;
                            Log.e("TAG", "handleMessage: " );
                        }
                        break;
                }
            }
        };

    }

    public void fetchPeriod() {
        fetchPointPeriod();
    }

    public void fetchDaily() {
        fetchPointDaily();
    }
    public void fetchHistory() {
        fetchPointHistory();
    }

    private void fetchPointDaily() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SummaryDailyApi summaryDailyApi = new SummaryDailyApi(mContext, mType, mAccountId, Stime, Etime);
                try {
                    // getArrayListFromApi runs the request on this worker thread, and the raw list
                    // is passed unchanged in the message.
                    ArrayList objectList = (ArrayList) ApiUtils.getArrayListFromApi(summaryDailyApi);
                    dataType = summaryDailyApi.getDataType();
                    mHandler.obtainMessage(MSG_SUCCESS, objectList).sendToTarget();

                } catch (ErrorStateCodeException e) {
                    // An ErrorStateCodeException skips the data-type update and the activity
                    // callback; the handler shows a dialog for the status code instead.
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
                } catch (Exception e) {
                    // data type 1: the data did not come fresh from the server
                    dataType = 1;
                    // Any other failure marks data type 1 before MSG_ERROR is queued, so
                    // updateGlobalWarning, run from onFetchDataFail, takes the banner branch.
                    mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                    e.printStackTrace();

                }
            }
        }).start();
    }

    private void fetchPointPeriod() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The period request takes no time range, only type and account.
                SummaryPeriodApi summaryPeriodApi = new SummaryPeriodApi(mContext, mType, mAccountId);
                try {
                    ArrayList objectList = (ArrayList) ApiUtils.getArrayListFromApi(summaryPeriodApi);
                    dataType = summaryPeriodApi.getDataType();
                    mHandler.obtainMessage(MSG_SUCCESS, objectList).sendToTarget();
                } catch (ErrorStateCodeException e) {
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
                } catch (Exception e) {
                    dataType = 1;
                    mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                    e.printStackTrace();
                }

            }
        }).start();
    }
    private void fetchPointHistory() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        ((ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("apiKey")).setApiKey(Preference.getNewSessionToken());
                        PointApi apiInstance = new PointApi();
                        String accountNo = Preference.getLoginId();
                        // The range and source are read from the fields when the thread runs, so
                        // they are whatever the constructor set; with the context-only constructor
                        // they are null.
                        Long Stime = (Long) PointFetcher.this.Stime;
                        Long Etime = (Long) PointFetcher.this.Etime;
                        String source = PointFetcher.this.mSource;
                        try {
                            // Account, the fixed "U" argument, three nulls, range and source are
                            // passed positionally to listPointBalance; the item list inside the
                            // result is what reaches the activity.
                            PointList result = apiInstance.listPointBalance(accountNo, "U", null, null, null, Stime, Etime, source);
                            mHandler.obtainMessage(MSG_SUCCESS, result.getList()).sendToTarget();

                        } catch (ApiException e) {
                            // Only ApiException is caught here, and this path does not update the
                            // data type.
                            mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                            System.err.println("Exception when calling PointApi#listPointBalance");
                            e.printStackTrace();
                        }

                    }
                }
        ).start();


    }

    /**
     * Returns 0 until a daily or period fetch completes, since int fields default to 0; the
     * history and dashboard fetches never write it.
     */
    public int getDataType() {
        return dataType;
    }


    public void fetchPointAvailable() {
        fetchMyPointAvailable();
    }
    private void fetchMyPointAvailable() {
        new Thread(() -> {
            PointAvailableAPI pointAvailableAPI = new PointAvailableAPI(mContext);
            WeakReference<Handler> weakHandler = new WeakReference<>(mHandler);
            try {
                // The getObjectFromApi result is cast to a single Point here; the wrapper's own
                // data type then decides whether a second message follows.
                Point point = (Point) ApiUtils.getObjectFromApi(pointAvailableAPI);
                mHandler.obtainMessage(MSG_AVAILABLE_POINT_SUCCESS, point).sendToTarget();

                // A wrapper data type of 1 queues the error code after the success one, carrying
                // the Boolean connectivity state rather than an exception.
                if (pointAvailableAPI.getDataType() == 1)
                    mHandler.obtainMessage(MSG_AVAILABLE_POINT_ERROR, Util.isNetworkConnected(mContext)).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                // On exception only the error message is sent, carrying the exception.
                mHandler.obtainMessage(MSG_AVAILABLE_POINT_ERROR, e).sendToTarget();
            }
        }).start();
    }
    public void fetchPointAvailableDetail() {
        fetchMyPointAvailableDetail();
    }
    private void fetchMyPointAvailableDetail() {
        new Thread(() -> {
            PointAvailableDetailAPI pointAvailableDetailAPI = new PointAvailableDetailAPI(mContext);
            WeakReference<Handler> weakHandler = new WeakReference<>(mHandler);
            try {
                // The detail wrapper's result is cast to a list of Point; its element type is not
                // checked here.
                List<Point> point = (List<Point>) ApiUtils.getObjectFromApi(pointAvailableDetailAPI);
                mHandler.obtainMessage(MSG_AVAILABLE_POINT_DETAIL_SUCCESS, point).sendToTarget();

                // Same two-message pattern as the available total: success first, then an error
                // code carrying connectivity when the data type is 1.
                if (pointAvailableDetailAPI.getDataType() == 1)
                    mHandler.obtainMessage(MSG_AVAILABLE_POINT_DETAIL_ERROR, Util.isNetworkConnected(mContext)).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.obtainMessage(MSG_AVAILABLE_POINT_DETAIL_ERROR, e).sendToTarget();
            }
        }).start();
    }

    public void fetchPointUnconfirmed() {
        fetchMyPointUnconfirmed();
    }
    private void fetchMyPointUnconfirmed() {
        new Thread(() -> {
            PointUnconfirmedAPI pointUnconfirmedAPI = new PointUnconfirmedAPI(mContext);
            WeakReference<Handler> weakHandler = new WeakReference<>(mHandler);
            try {
                // The awaiting-confirmation total arrives as one Point and is delivered through
                // MSG_AWAITING_POINT_SUCCESS.
                Point pointUnconfirmed = (Point) ApiUtils.getObjectFromApi(pointUnconfirmedAPI);
                mHandler.obtainMessage(MSG_AWAITING_POINT_SUCCESS, pointUnconfirmed).sendToTarget();

                if (pointUnconfirmedAPI.getDataType() == 1)
                    mHandler.obtainMessage(MSG_AWAITING_POINT_ERROR, Util.isNetworkConnected(mContext)).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.obtainMessage(MSG_AWAITING_POINT_ERROR, e).sendToTarget();
            }
        }).start();
    }



}
