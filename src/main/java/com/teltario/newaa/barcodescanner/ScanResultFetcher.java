/*
 * Each fetch runs two worker threads at once. One reads the productlist rows into mDbList and
 * mDbIdList and then sets mDbLoaded. The other calls SalesRecordApi and, before it posts any
 * outcome that uses the local rows, polls mDbLoaded in waitForDb until those rows are complete.
 * mHandler runs on the main looper, so the merge, the local deletes and the callback all happen on
 * the main thread. mFetching blocks a new fetch until a success, failure or session-timeout
 * message clears it, and on a session timeout the callback is not called at all.
 */
package com.teltario.newaa.barcodescanner;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.SessionTimeOutException;
import com.teltario.newaa.greendao.gen.BuyingProfileDao;
import com.teltario.newaa.greendao.gen.entity.BuyingProfile;
import com.teltario.newaa.salesrecord.Product;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.salserecords.SalesRecordApi;
import com.teltario.newaa.webservice.database.DataBaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the sales records of the signed-in account for the scan form: the local productlist rows
 * and the server's records are read on two threads and merged on the main thread. A server record
 * equal to a local row (same tx id, or same IMEI/SN and time) replaces it, and the local row and
 * its buying profile are deleted. When the server cannot be read, the local rows alone are handed
 * on, so the form can still save offline.
 */
public class ScanResultFetcher {

    /**
     * Message codes that mHandler switches on; msg.obj holds the server list, the state code
     * string or the error, depending on the case.
     */
    private static final int MSG_REQ_FINISH = 0;
    private static final int MSG_LOAD_DB_FINISH = 1;
    private static final int MSG_SESSION_TIMEOUT = 2;
    private static final int MSG_ERR = 3;
    private static final int MSG_STATE_CODE_ERROR = 4;

    private final Context mContext;
    private final ScanResultFetcherCallback<List<Product>> mCallback;
    private final Handler mHandler;

    // local rows and their _id values, filled in step
    private final List<Product> mDbList = new ArrayList<>();
    /**
     * Index-aligned with mDbList: entry j is the _id of row j, and onReqFinish relies on this to
     * delete the matching row.
     */
    private final List<Integer> mDbIdList = new ArrayList<>();
    /**
     * Volatile so the server thread polling in waitForDb sees the DB thread's write, which also
     * publishes the filled lists to that thread.
     */
    private volatile boolean mDbLoaded;
    /**
     * Changed only in fetchData and in mHandler's cases, so it needs no synchronization as long as
     * fetchData is called on the main thread.
     */
    private boolean mFetching;

    public interface ScanResultFetcherCallback<T> {
        void onFetchDataFinish(T data);
    }

    public ScanResultFetcher(Context context, ScanResultFetcherCallback<List<Product>> callback) {
        mContext = context;
        mCallback = callback;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REQ_FINISH:
                        onReqFinish((List<Product>) msg.obj);
                        break;
                    case MSG_SESSION_TIMEOUT:
                        mFetching = false;
                        Util.createLogoutDlg(mContext);
                        break;
                    // The state code string comes from ErrorStateCodeException; after the dialog,
                    // the local rows are still delivered through onServerFailed.
                    case MSG_STATE_CODE_ERROR:
                        Util.createErrorStateDlg(mContext, (String) msg.obj);
                        onServerFailed();
                        break;
                    case MSG_ERR:
                        Util.log("scan result fetcher: " + msg.obj);
                        onServerFailed();
                        break;
                }
            }
        };
    }

    /**
     * Ignored while a fetch is running.
     */
    public void fetchData() {
        if (mFetching) {
            return;
        }
        // The flag is reset and both lists are emptied before either thread starts, so waitForDb
        // waits for this fetch's rows and not a previous fetch's.
        mFetching = true;
        mDbLoaded = false;
        mDbList.clear();
        mDbIdList.clear();
        fetchDataFromDb();
        fetchDataFromServer();
    }

    private void onServerFailed() {
        mFetching = false;
        // Sorts a copy so that mDbList keeps its _id order and stays aligned with mDbIdList.
        List<Product> local = new ArrayList<>(mDbList);
        Collections.sort(local);
        mCallback.onFetchDataFinish(local);
    }

    /**
     * Starts from all local rows, and each server record removes at most one equal local row. The
     * index j is kept so the matching _id in mDbIdList can be deleted too. Example: with local [A,
     * B] and server [A2, C], where A2 equals A, row A and its buying profile are deleted and the
     * result becomes [B]. Adding the server list then gives [B, A2, C] before sorting.
     */
    private void onReqFinish(List<Product> serverList) {
        List<Product> result = new ArrayList<>(mDbList);
        if (mDbList.size() > 0) {
            BuyingProfileDao buyingProfileDao = ((IChannelApp) mContext.getApplicationContext())
                    .getDaoSession().getBuyingProfileDao();
            for (Product server : serverList) {
                for (int j = 0; j < mDbList.size(); j++) {
                    if (server.equals(mDbList.get(j))) {
                        // the server now holds this record: drop the local row and its profile
                        DataBaseHelper.getDb(mContext).delete(Integer.toString(mDbIdList.get(j)));
                        // The profile is looked up by the local row's tx id; unique() returns null
                        // when there is no match, hence the check below.
                        BuyingProfile profile = buyingProfileDao.queryBuilder()
                                .where(BuyingProfileDao.Properties.ProductTxId.eq(mDbList.get(j).getTxId()))
                                .limit(1).unique();
                        if (profile != null) {
                            buyingProfileDao.delete(profile);
                        }
                        result.remove(mDbList.get(j));
                        // Stops at the first equal local row, so a second local row equal to the
                        // same server record stays in the result next to it.
                        break;
                    }
                }
            }
        }
        // Every server record is added, matched or not; the final order comes from Product's
        // compareTo.
        result.addAll(serverList);
        Collections.sort(result);
        mFetching = false;
        mCallback.onFetchDataFinish(result);
    }

    private void fetchDataFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseApi api = new SalesRecordApi(mContext);
                    // A nonzero start() result counts as a failure and takes the local-only path.
                    if (api.start() != 0) {
                        waitForDb();
                        mHandler.obtainMessage(MSG_ERR, new Exception("SalesRecordApi err")).sendToTarget();
                        return;
                    }
                    List<Product> list = (List<Product>) api.getData();
                    waitForDb();
                    mHandler.obtainMessage(MSG_REQ_FINISH, list).sendToTarget();
                } catch (ErrorStateCodeException e) {
                    waitForDb();
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
                } catch (SessionTimeOutException e) {
                    // No waitForDb here: the timeout path only shows the logout dialog and never
                    // reads the local rows.
                    mHandler.sendEmptyMessage(MSG_SESSION_TIMEOUT);
                } catch (Exception e) {
                    waitForDb();
                    mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Every server outcome that hands on records waits for the local rows first.
     */
    private void waitForDb() {
        // Polls every 100 ms; an interrupt is swallowed and the loop keeps waiting until the DB
        // thread sets the flag.
        while (!mDbLoaded) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void fetchDataFromDb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Resources res = mContext.getResources();
                // Rows come newest first (_id DESC), so both lists start in that order.
                Cursor cursor = DataBaseHelper.getDb(mContext).getData(null, null, "_id DESC");
                // With an empty table both lists stay empty, but the flag is still set below, so
                // the server thread is released.
                if (cursor.moveToFirst()) {
                    do {
                        String imeiSn = cursor.getString(cursor.getColumnIndex("imei_sn"));
                        String checkNumber = cursor.getString(cursor.getColumnIndex("check_number"));
                        String date = cursor.getString(cursor.getColumnIndex("date"));
                        String twTime = cursor.getString(cursor.getColumnIndex("tw_time"));
                        // Any positive upload value picks the verification status; zero picks the
                        // awaiting-server string.
                        boolean isUpload = cursor.getInt(cursor.getColumnIndex("upload")) > 0;
                        String txId = cursor.getString(cursor.getColumnIndex("tx_id"));
                        Product product;
                        if (isUpload) {
                            product = new Product(imeiSn, checkNumber, date, twTime,
                                    "Under verification", "70", txId);
                        } else {
                            product = new Product(imeiSn, checkNumber, date, twTime,
                                    res.getString(R.string.await_to_server_eng), "510", txId);
                        }
                        mDbList.add(product);
                        mDbIdList.add(cursor.getInt(cursor.getColumnIndex("_id")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Set only after the cursor is closed and both lists are complete, so waitForDb
                // never releases on a half-read table.
                mDbLoaded = true;
            }
        }).start();
    }
}
