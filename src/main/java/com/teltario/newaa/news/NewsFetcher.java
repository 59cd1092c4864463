/*
 * Loads news from NewsApi on a new thread for each call and hands results back through a Handler
 * made in the constructor, so the callbacks run on the thread that built the fetcher. fetchList
 * asks for the list, and fetchDetail also passes the news id. On success or a generic error, the
 * result goes by instanceof to NewsTypeActivity or NewsDetailActivity, and any other context gets
 * no callback. dataType is shared with callers through getDataType: it is set from the API on
 * success, set to 1 on a generic error, and left unchanged on state-code or session errors.
 */
package com.teltario.newaa.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.SessionTimeOutException;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.news.NewsApi;

import java.util.ArrayList;
import java.util.List;

public class NewsFetcher {
    private Handler mHandler;
    private Context mContext;
    /**
     * Stays 0 until a fetch finishes.
     */
    private int dataType;
    private String mNewsId, mAccount, mCountryNo;
    private List<News> mNewsList, mNewsDetail;
    /**
     * These are the msg.what codes the worker threads post and the handler switches on.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_SESSION_TIMEOUT = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_UNKNOWN_HOST = 3;
    private static final int MSG_STATE_CODE_ERROR = 4;

    public NewsFetcher(Context context, String account, String countryNo) {
        mContext = context;
        mAccount = account;
        mCountryNo = countryNo;
        setHandler();
    }

    /**
     * The news id is used only by the detail fetch.
     */
    public NewsFetcher(Context context, String account, String countryNo, String newsId) {
        this(context, account, countryNo);
        mNewsId = newsId;
    }


    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        // One handler serves both activities. It also keeps the result in
                        // mNewsList or mNewsDetail, depending on the target.
                        if (mContext instanceof NewsTypeActivity) {
                            mNewsList = (List<News>) msg.obj;
                            ((NewsTypeActivity) mContext).onFetchDataFinish(mNewsList);
                        } else if (mContext instanceof NewsDetailActivity) {
                            mNewsDetail = (List<News>) msg.obj;
                            ((NewsDetailActivity) mContext).onFetchDataFinish(mNewsDetail);
                        }
                        break;
                    case MSG_SESSION_TIMEOUT:
                        // A session timeout shows the logout dialog only, and neither activity's
                        // fail callback runs.
                        Util.createLogoutDlg(mContext);
                        break;
                    case MSG_STATE_CODE_ERROR:
                        // The state code is parsed as an int for the error dialog, and the
                        // activity callbacks are not called.
                        Util.createHttpStatusCodeErrorDialog(mContext, Integer.valueOf((String) msg.obj));
                        break;
                    case MSG_ERROR:
                        if (mContext instanceof NewsTypeActivity) {
                            ((NewsTypeActivity) mContext).onFetchDataFail();
                        } else if (mContext instanceof NewsDetailActivity) {
                            ((NewsDetailActivity) mContext).onFetchDataFail();
                        }
                        // The exception posted by the worker is logged when one was attached.
                        if (msg.obj != null) {
                            Util.log("news fetch fail caused by" + msg.obj.toString());
                        }
                        break;
                }
            }
        };
    }

    /**
     * To fetch the detail of the current news item
     **/
    public void fetchDetail() {
        fetchNewsDetail();
    }

    public void fetchList() {
        fetchNewsList();
    }

    private void fetchNewsList() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                NewsApi api = new NewsApi(mContext, mAccount, mCountryNo);
                try {
                    ArrayList<News> list = ApiUtils.getArrayListFromApi(api);
                    // Set before the message is posted, because the success callback reads
                    // getDataType straight away.
                    dataType = api.getDataType();
                    mHandler.obtainMessage(MSG_SUCCESS, list).sendToTarget();
                } catch (ErrorStateCodeException e) {
                    // These specific exceptions are caught before the general Exception and leave
                    // dataType as it was.
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
                } catch (SessionTimeOutException sex) {
                    mHandler.obtainMessage(MSG_SESSION_TIMEOUT, sex).sendToTarget();
                } catch (Exception e) {
                    // Forcing 1 is what NewsDetailActivity reads as a failed fetch when it picks
                    // the warning.
                    dataType = 1;
                    mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
        // Each call starts a fresh thread, so two calls in a row both post to the same handler, in
        // whatever order they finish.
        thread.start();
    }

    private void fetchNewsDetail() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The only difference from the list request is the news id passed to NewsApi.
                NewsApi api = new NewsApi(mContext, mAccount, mCountryNo, mNewsId);
                try {
                    ArrayList<News> list = ApiUtils.getArrayListFromApi(api);
                    dataType = api.getDataType();
                    mHandler.obtainMessage(MSG_SUCCESS, list).sendToTarget();
                } catch (ErrorStateCodeException e) {
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
                } catch (SessionTimeOutException sex) {
                    mHandler.obtainMessage(MSG_SESSION_TIMEOUT, sex).sendToTarget();
                } catch (Exception e) {
                    dataType = 1;
                    mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public int getDataType() {
        return dataType;
    }
}
