/*
 * Builds the list of sales records shown by ScanBarcodeActivity. Locally saved rows are read from
 * a database and server records are fetched through SalesRecordApi, each on its own thread, and
 * the two are merged on the handler's thread. All state is held in static fields shared by every
 * instance. These include the product lists, mFlag (set once the local rows are in the list) and
 * mFetchFlag (which blocks overlapping fetches). The server thread waits for mFlag before it
 * posts, so the merge always sees the local rows. A local row equal to a server record is deleted
 * from the database along with its BuyingProfile. Vendor SN upload runs separately on its own
 * thread.
 */
package com.teltario.newaa.scanbarcode;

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
import com.teltario.newaa.salesrecord.Product;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.salserecords.SalesRecordApi;
import com.teltario.newaa.webservice.api.salserecords.VendorSnUploadApi;
import com.teltario.newaa.webservice.database.DataBaseHelper;
import com.teltario.newaa.webservice.item.salserecords.VendorSnList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanFetcher {

    /**
     * Message codes handled by SalesRecordHandler. Each failure code clears mFetchFlag so that a
     * later fetchData call can run.
     */
    private static final int MSG_REQ_FINISH = 0;
    private static final int MSG_LOAD_DB_FINISH = 1;
    private static final int MSG_SESSION_TIMEOUT = 2;
    private static final int MSG_ERR = 3;
    private static final int MSG_STATE_CODE_ERROR = 4;
    private static Context mContext;
    /**
     * Set to false by init and to true by onLoadDbFinish on the handler thread. The server thread
     * polls it before posting its result.
     */
    static boolean mFlag;
    private static boolean mFetchFlag;
    private static List<Product> mProductList;
    /**
     * mDbList and mDbIdList are filled in step: entry j of mDbIdList is the database _id of the
     * product at index j of mDbList, used to delete that row after a match.
     */
    private static List<Product> mDbList;
    private static List<Integer> mDbIdList;
    /**
     * Static, so each constructor call that builds a handler replaces the one used by earlier
     * instances.
     */
    static Handler mHandler;
    static ScanBarcodeActivity mScanBarcodeActivity;
    private static BuyingProfileDao mBuyingProfileDao;
    private static DaoSession mDaoSession;

    /**
     * Only SCAN_RECORD_FETCH starts work in the constructor. Any other dataType value leaves the
     * static handler and lists as they were.
     */
    public static final int SCAN_RECORD_FETCH = 0;
    public static final int VENDOR_SN_UPLOAD = 1;
    private static int data_type;


    /**
     * The SalesRecordHandler is built here, before fetchData starts the threads that post to it.
     * It binds to the constructing thread's Looper, so this must run on a Looper thread, normally
     * the main one.
     */
    ScanFetcher(ScanBarcodeActivity scanBarcodeActivity, ScanResultFetcherCallback fetchCallBack, int dataType) {

        mContext = scanBarcodeActivity;
        mScanBarcodeActivity = scanBarcodeActivity;

        switch (dataType) {
            case SCAN_RECORD_FETCH:
                mFetchFlag = false;
                startHandler(fetchCallBack);
                fetchData();
                break;

        }

    }

    /**
     * mFetchFlag keeps overlapping fetches out; it is set here and cleared when the server
     * result has been merged or the request has failed.
     */
    public void fetchData() {
        if (!mFetchFlag) {
            mFetchFlag = true;
            // init must clear the shared lists before either thread starts adding to them. The two
            // threads may finish in either order, because the server thread holds its result until
            // mFlag is set.
            init();
            fetchDataFromDb();
            fetchDataFromServer();
        }
    }

    /**
     * Reuses the static lists, creating them on first use, so rows from an earlier fetch are
     * discarded.
     */
    private void init() {
        mFlag = false;
        if (mProductList == null) {
            mProductList = new ArrayList<>();
        }
        mProductList.clear();
        if (mDbIdList == null) {
            mDbIdList = new ArrayList<>();
        }
        mDbIdList.clear();
        if (mDbList == null) {
            mDbList = new ArrayList<>();
        }
        mDbList.clear();
    }

    private void startHandler(ScanResultFetcherCallback fetchCallBack) {
        mHandler = new SalesRecordHandler(mScanBarcodeActivity, fetchCallBack);
    }

    public interface ScanResultFetcherCallback<T> {
        void onFetchDataFinish(T data);

        void onVendorSnUploadStatus(boolean isSuccess);

        void onFetchDataFailed(String cause);
    }

    /**
     * Static, so it holds no reference to a ScanFetcher. Every case runs on the thread that
     * created the handler.
     */
    private static class SalesRecordHandler extends Handler {
        private final WeakReference<Context> mContext;
        ScanResultFetcherCallback mFetchCallBack;

        SalesRecordHandler(Context context, ScanResultFetcherCallback fetchCallBack) {
            mContext = new WeakReference<>(context);
            mFetchCallBack = fetchCallBack;
        }

        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case MSG_REQ_FINISH:
                    onReqFinish((List<Product>) m.obj);
                    break;

                case MSG_LOAD_DB_FINISH:
                    onLoadDbFinish();
                    break;

                case MSG_SESSION_TIMEOUT:
                    mFetchFlag = false;
                    onSessionTimeOut();
                    break;

                // Both senders of MSG_ERR put an Exception in obj.
                case MSG_ERR:
                    Exception e = (Exception) m.obj;
                    mFetchFlag = false;
                    mScanBarcodeActivity.onFetchDataFailed(e.toString());
                    Util.log("sales recrod fetcher: " + e.toString());
                    break;
                // The payload is the state code taken from ErrorStateCodeException. An error
                // dialog is shown, then the activity is told the fetch failed.
                case MSG_STATE_CODE_ERROR:
                    mFetchFlag = false;
                    onGetErrorStateCode(m.obj.toString());
                    mScanBarcodeActivity.onFetchDataFailed(m.obj.toString());
                    break;
            }
        }
    }


    public static void onSessionTimeOut() {
        Util.createLogoutDlg(mContext);
    }

    public static void onGetErrorStateCode(String stateDlg) {
        Util.createErrorStateDlg(mContext, stateDlg);
    }


    /**
     * The local rows enter mProductList first. Setting mFlag releases the server thread, whose
     * MSG_REQ_FINISH is therefore queued behind this message.
     */
    private static void onLoadDbFinish() {
        mFlag = true;
        synchronized (mProductList) {
            mProductList.addAll(mDbList);
        }
    }

    /**
     * With no local rows, the server list replaces mProductList and is sorted in place. Otherwise
     * each server record is appended after removing the first local record equal to it, together
     * with that record's database row and BuyingProfile. Example: local [A, B] and server [A, C]
     * give [B, A, C] before sorting, where A is the server copy.
     */
    private static void onReqFinish(List<Product> obj) {
        if (mDbList.size() == 0) {
            synchronized (mProductList) {
                // mProductList becomes the server's list object itself, so the next init clears
                // that object.
                mProductList = obj;
                Collections.sort(mProductList);
                mScanBarcodeActivity.onFetchDataFinish(mProductList);
            }
            mFetchFlag = false;
            return;
        }
        mDaoSession = ((IChannelApp) mScanBarcodeActivity.getApplicationContext())
                .getDaoSession();
        mBuyingProfileDao = mDaoSession.getBuyingProfileDao();

        for (int i = 0; i < obj.size(); i++) {
            for (int j = 0; j < mDbList.size(); j++) {
                if (obj.get(i).equals(mDbList.get(j))) {
                    // Delete the local record, the server now has it.
                    DataBaseHelper.getDb(mScanBarcodeActivity)
                            .delete(Integer.toString(mDbIdList.get(j)));
                    // The tx id links the local record to its BuyingProfile. limit(1).unique
                    // yields one match or null.
                    String dbTxId = mDbList.get(j).getTxId();
                    BuyingProfile buyingProfile = mBuyingProfileDao
                            .queryBuilder()
                            .where(BuyingProfileDao.Properties.ProductTxId
                                    .eq(dbTxId))
                            .limit(1).unique();
                    if (buyingProfile != null) {
                        mBuyingProfileDao.delete(buyingProfile);
                    }
                    // remove works by equals. The server copy has not been added yet, so this
                    // removes the local copy.
                    mProductList.remove(mDbList.get(j));

                    // Only the first matching local record is handled for each server record.
                    break;
                }
            }
            synchronized (obj) {
                mProductList.add(obj.get(i));
            }
        }
        Collections.sort(mProductList);
        mScanBarcodeActivity.onFetchDataFinish(mProductList);
        mFetchFlag = false;
    }

    private void fetchDataFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseApi salesRecordApi = new SalesRecordApi(mScanBarcodeActivity);
                    int status = salesRecordApi.start();

                    // A nonzero status from start() is reported as MSG_ERR without waiting for the
                    // local load.
                    if (status != 0) {
                        mHandler.obtainMessage(MSG_ERR,
                                new Exception("SalesRecordApi err")).sendToTarget();
                        return;
                    }

                    List<Product> obj = (List<Product>) salesRecordApi.getData();
                    data_type = salesRecordApi.getDataType();

                    // wait until the local db has been loaded
                    while (!mFlag) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    mHandler.obtainMessage(MSG_REQ_FINISH, obj).sendToTarget();
                } catch (ErrorStateCodeException e) {
                    // Each exception type is mapped to its own message code, and anything else
                    // becomes MSG_ERR.
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
                } catch (SessionTimeOutException e) {
                    mHandler.sendEmptyMessage(MSG_SESSION_TIMEOUT);
                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Reads every row newest first (_id DESC). Rows whose upload column is above zero get a fixed
     * verification text and code. Other rows get the await-to-server string resource and a
     * different code. MSG_LOAD_DB_FINISH is posted after the cursor closes, even when there are
     * zero rows.
     */
    private void fetchDataFromDb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Resources res = mScanBarcodeActivity.getResources();

                // load local data
                Cursor cursor = DataBaseHelper.getDb(mScanBarcodeActivity)
                        .getData(null, null, "_id DESC");
                if (cursor.moveToFirst()) {
                    // moveToFirst already placed the cursor on row 0, so the loop reads getCount
                    // rows and advances once per pass.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int columnIndex = cursor.getColumnIndex("_id");
                        int id = cursor.getInt(columnIndex);

                        columnIndex = cursor.getColumnIndex("imei_sn");
                        String imeiSN = cursor.getString(columnIndex);

                        columnIndex = cursor.getColumnIndex("check_number");
                        String checkNumber = cursor.getString(columnIndex);

                        columnIndex = cursor.getColumnIndex("date");
                        String date = cursor.getString(columnIndex);

                        columnIndex = cursor.getColumnIndex("tw_time");
                        String twTime = cursor.getString(columnIndex);

                        columnIndex = cursor.getColumnIndex("upload");
                        boolean isUpload = cursor.getInt(columnIndex) > 0;

                        columnIndex = cursor.getColumnIndex("tx_id");
                        String txId = cursor.getString(columnIndex);

                        Product data;
                        if (isUpload) {
                            data = new Product(imeiSN, checkNumber, date, twTime,
                                    "Under verification", "70", txId);
                        } else {
                            data = new Product(imeiSN, checkNumber, date, twTime,
                                    res.getString(R.string.await_to_server_eng), "510", txId);
                        }

                        mDbList.add(data);
                        mDbIdList.add(id);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                mHandler.sendEmptyMessage(MSG_LOAD_DB_FINISH);
            }
        }).start();
    }

    public void uploadVendorSn(VendorSnList vendorSnList) {
        uploadVendor(vendorSnList);
    }

    /**
     * On success the activity callback runs on this worker thread. On failure runOnUiThread shows
     * the dialog and reports false on the main thread, so the callback's thread depends on the
     * outcome.
     */
    private void uploadVendor(VendorSnList vendorSnList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                   // The API result must be a Boolean, or the cast throws and the failure path
                   // runs.
                   boolean isSuccess = (boolean) ApiUtils.getObjectFromApi(new VendorSnUploadApi(mContext, vendorSnList));
                    mScanBarcodeActivity.onVendorSnUploadStatus(isSuccess);
                } catch (Exception e) {
                    ((ScanBarcodeActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.showAlrtDlg(mContext, "送出失敗", "SN Upload Failed");
                            mScanBarcodeActivity.onVendorSnUploadStatus(false);
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
