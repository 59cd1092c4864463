/*
 * Loads sales records from two sources at once, local database rows on one background thread and a
 * server request on another, and merges them through a Handler on the looper of the thread that
 * builds the fetcher. The database thread always posts its finish message, which adds the local
 * rows to the shared list and shows them first. The server thread polls every 500 ms until that
 * has happened, then posts its own list. On merge, each server record equal to a local one deletes
 * that local row and its BuyingProfile, and the sorted result goes to the controller. All state is
 * static, so every instance shares it.
 */
package com.teltario.newaa.salesrecord;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.SessionTimeOutException;
import com.teltario.newaa.greendao.gen.BuyingProfileDao;
import com.teltario.newaa.greendao.gen.DaoSession;
import com.teltario.newaa.greendao.gen.entity.BuyingProfile;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.salserecords.SalesRecordApi;
import com.teltario.newaa.webservice.database.DataBaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SalesRecordFetcher{
    /**
     * Message codes the worker threads post to SalesRecordHandler; each picks one branch in
     * handleMessage.
     */
    private static final int MSG_REQ_FINISH = 0;
    private static final int MSG_LOAD_DB_FINISH = 1;
    private static final int MSG_SESSION_TIMEOUT = 2;
    private static final int MSG_ERR = 3;
    private static final int MSG_STATE_CODE_ERROR = 4;

    // whether local DB data has been loaded
    static volatile boolean mFlag;

    // whether a fetch is in progress
    private static boolean mFetchFlag;

    // return data list
    private static List<Product> mProductList;
    private static List<Product> mDbList;
    private static List<Integer> mDbIdList;
    /**
     * Set by the server thread from api.getDataType() before it posts MSG_REQ_FINISH, then passed
     * to onFetchFinish.
     */
    private static int data_type;

    // greenDao access
    private static DaoSession mDaoSession;
    /**
     * Looked up in onReqFinish only when there are local rows to reconcile.
     */
    private static BuyingProfileDao mBuyingProfileDao;

    // handler
    Handler mHandler;

    // context
    static Context mContext;

    // viewer controller
    static SalesRecordCtl mCtl;

    /**
     * The handler is created before fetchData because both worker threads post to mHandler as soon
     * as they run.
     */
    public SalesRecordFetcher(Context context, SalesRecordCtl ctl) {
        mContext = context;
        mCtl = ctl;

        startHandler();

        fetchData();
    }

    public void fetchData() {
        // A second call is ignored while a fetch is still running. The flag is cleared when the
        // fetch ends, whether it succeeds or reports an error or session timeout.
        if (mFetchFlag) return;

        mFetchFlag = true;

        // The lists are emptied before the threads start, since the database thread appends to
        // mDbList and mDbIdList.
        init();
        fetchDataFromDb();
        fetchDataFromServer();
    }

    void init() {
        // Clearing the flag makes the server thread wait for this fetch's database load, not an
        // earlier one.
        mFlag = false;

        if (mProductList == null) mProductList = new ArrayList<>();
        mProductList.clear();

        if (mDbIdList == null) mDbIdList = new ArrayList<>();
        mDbIdList.clear();

        if (mDbList == null) mDbList = new ArrayList<>();
        mDbList.clear();
    }

    void startHandler() {
        mHandler = new SalesRecordHandler(mContext);
    }

    /**
     * Runs on the handler's looper; setting mFlag releases the server thread's wait, and the local
     * rows reach the controller before the server data.
     */
    static void onLoadDbFinish() {
        mFlag = true;

        synchronized (mProductList) {
            mProductList.addAll(mDbList);
        }

        mCtl.onDbFetchFinish(mProductList);
    }

    /**
     * With no local rows, the server list replaces mProductList as is. Otherwise each server
     * product is checked against the local rows, and any match deletes its table row, its
     * BuyingProfile and its list entry; the server product is then appended. Example: local A and
     * B, server A' (equal to A) and C: A's row is deleted and the list becomes B, A', C before
     * sorting.
     */
    static void onReqFinish(List<Product> productList) {
        if (mDbList.size() == 0) {
            synchronized (mProductList){
                mProductList = productList;
                Collections.sort(productList);
                mCtl.onFetchFinish(mProductList, data_type);
            }
            mFetchFlag = false;
            return;
        }

        mDaoSession = ((IChannelApp)mContext.getApplicationContext()).getDaoSession();
        mBuyingProfileDao = mDaoSession.getBuyingProfileDao();

        for (int i = 0; i < productList.size(); i++) {
            for (int j = 0; j < mDbList.size(); j++) {         //比對DB mDbList與server mProductList資料是否重複
                if (productList.get(i).equals(mDbList.get(j))) {
                    // mDbIdList is read at the same index j because fetchDataFromDb appends to
                    // both lists together, keeping them parallel.
                    DataBaseHelper.getDb(mContext).delete(Integer.toString(mDbIdList.get(j)));

                    //delete DB:buyingProfile
                    String productTxId = mDbList.get(j).getTxId();
                    BuyingProfile unique = mBuyingProfileDao.queryBuilder()
                            .where(BuyingProfileDao.Properties.ProductTxId.eq(productTxId))
                            .limit(1).unique();       //DB buyingProfile 刪除
                    if (unique != null) {
                        mBuyingProfileDao.delete(unique);
                    }

                    mProductList.remove(mDbList.get(j)); //移除重複的DB Local

                    // Only the first equal local record is removed for each server product.
                    break;
                }
            }

            synchronized (productList){
                mProductList.add(productList.get(i));
            }

        }

        // Clearing mFetchFlag after delivery lets the next fetchData call run.
        Collections.sort(mProductList);
        mCtl.onFetchFinish(mProductList, data_type);

        mFetchFlag = false;
    }

    void fetchDataFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    BaseApi api = new SalesRecordApi(mContext);
                    // A nonzero code from start() ends the fetch as a generic error, and no list
                    // is posted.
                    int err_code = api.start();
                    if (err_code != 0) {
                        mHandler.obtainMessage(MSG_ERR,
                                new Exception("SalesRecordApi err")).sendToTarget();
                        return;
                    }

                    List<Product> productList = (List<Product>) api.getData();
                    data_type = api.getDataType();

                    // wait until the local DB data has been loaded
                    while(!mFlag) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // Restores the interrupt status before reporting the interruption as
                            // an error.
                            Thread.currentThread().interrupt();
                            mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
                            return;
                        }
                    }
                    mHandler.obtainMessage(MSG_REQ_FINISH, productList).sendToTarget();
                }catch(ErrorStateCodeException err){
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, err.getStateCode()).sendToTarget();
                }catch(SessionTimeOutException err){
                    mHandler.sendEmptyMessage(MSG_SESSION_TIMEOUT);
                }catch(Exception e){
                    mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Reads every local row newest first by _id. A row with upload greater than 0 becomes "Under
     * verification" with code 70; otherwise it gets the awaiting-server text with code 510.
     */
    void fetchDataFromDb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                Resources resources = mContext.getResources();
                Cursor cursor = DataBaseHelper.getDb(mContext).getData(null, null, "_id DESC");   //access db to fetch data
                if(cursor.moveToFirst()){
                    // Steps through the cursor with moveToNext once per row, starting from the row
                    // moveToFirst selected.
                    for(int i = 0; i<cursor.getCount(); i++){
                        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                        String imeiSn = cursor.getString(cursor.getColumnIndex("imei_sn"));
                        String checkNumber = cursor.getString(cursor.getColumnIndex("check_number"));
                        String dbDate = cursor.getString(cursor.getColumnIndex("date"));
                        String twTime = cursor.getString(cursor.getColumnIndex("tw_time"));
                        boolean upload = cursor.getInt(cursor.getColumnIndex("upload")) > 0;
                        String txId = cursor.getString(cursor.getColumnIndex("tx_id"));
                        final Product sale;
                        if(upload){
                            sale = new Product(imeiSn, checkNumber, dbDate, twTime,"Under verification","70", txId);
                        } else {
                            sale = new Product(imeiSn, checkNumber, dbDate, twTime, resources.getString(R.string.await_to_server_eng), "510", txId);
                        }

                        mDbList.add(sale);
                        mDbIdList.add(_id);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                } catch (Exception e) {
                    Util.log("sales recrod fetcher: " + e.toString());
                } finally {
                    // Posted in finally so the server thread's wait ends even when reading the
                    // database fails.
                    mHandler.sendEmptyMessage(MSG_LOAD_DB_FINISH);
                }
            }
        }).start();
    }


    private static class SalesRecordHandler extends Handler {

        private final WeakReference<Context> mContext;

        public SalesRecordHandler(Context context) {
            mContext = new WeakReference<>(context);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Each failure branch clears mFetchFlag before telling the controller; on success
            // onReqFinish clears it.
            switch (msg.what) {
                case MSG_SESSION_TIMEOUT:
                    mFetchFlag = false;
                    mCtl.onSessionTimeOut();
                    break;
                case MSG_REQ_FINISH:
                    onReqFinish((List<Product>) msg.obj);
                    break;
                case MSG_ERR:
                    Exception e = (Exception) msg.obj;
                    mFetchFlag = false;
                    mCtl.onErr();
                    Util.log("sales recrod fetcher: " + e.toString());
                    break;
                case MSG_LOAD_DB_FINISH:
                    onLoadDbFinish();
                	break;
                case MSG_STATE_CODE_ERROR:
                    mFetchFlag = false;
                    mCtl.onGetErrorStateCode((String)msg.obj);
                    break;
            }
        }
    }
}
