/*
 * Uploads locally stored serial-number records that are still marked upload = 0 to the server,
 * each time on a new background thread. Rows are read newest first (_id DESC) from the
 * DataBaseHelper table and turned into SnVerify objects. When a BuyingProfile shares a row's
 * tx_id, the record also gets a UserProfile built from it. uploadSnRecord first deletes rows with
 * an empty imei_sn or tx_id, then sends the whole list through SnUploadApi in index ranges; the
 * two uploadLastSnRecord variants send only the newest pending row. Every upload path ends in
 * onFinish, which reports a boolean result to the optional callback and to the context if it is an
 * UploadService or MainActivity.
 */
package com.teltario.newaa.webservice.ctrl;

import android.content.Context;
import android.database.Cursor;

import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.greendao.gen.BuyingProfileDao;
import com.teltario.newaa.greendao.gen.DaoSession;
import com.teltario.newaa.greendao.gen.entity.BuyingProfile;
import com.teltario.newaa.home.MainActivity;
import com.teltario.newaa.service.UploadService;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.salserecords.SnUploadApi;
import com.teltario.newaa.webservice.database.DataBaseHelper;
import com.teltario.newaa.webservice.item.register.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class SnUploadCtrl {

    /**
     * Records for the current upload. Each upload method replaces this list before handing it to
     * SnUploadApi through setData, so the API reads this same list.
     */
    List<SnVerify> mList;
    Context mContext;
    /**
     * Optional. It stays null with the one-argument constructor, and then onFinish only notifies
     * the context.
     */
    private OnSnUploadCallback mSnUploadCallback;
    public static final String LOG_TAG = "SnUpload";
    /**
     * Fetched from the application object in getList and in both uploadLastSnRecord methods, and
     * used to look up buying profiles by tx_id.
     */
    private DaoSession mDaoSession;
    private BuyingProfileDao mBuyingProfileDao;
    
    /**
     * Batch size for uploadSnRecord. It is static, so every instance shares it, and each
     * constructor resets it to DEFAULT_NUM_PER_CONNECT through initValue.
     */
    private static int ITEM_PER_CONNECT = 5;
    private static final int DEFAULT_NUM_PER_CONNECT = 5;

    /**
     * Receives true when the upload ran without an exception and false otherwise. It is called on
     * the worker thread, not the main thread.
     */
    public interface OnSnUploadCallback {
        public void onSnUploadSuccess(boolean result);
    }

    /**
     * Buyer details copied from the BuyingProfile that has the same tx_id. It is a non-static
     * inner class, so it can only be created through a SnUploadCtrl instance.
     */
    public class UserProfile {
        private int mBuyerGender;
        private int mBuyerAge;
        private String mProductInfoMedias;
        private String mPurchaseIntentions;
        private String mPurchaseOtherReason;
        
        public UserProfile(int buyerGender, int buyerAge, String productInfoMedias, String purchaseIntentions, String purchaseOtherReason) {
            this.mBuyerGender = buyerGender;
            this.mBuyerAge = buyerAge;
            this.mProductInfoMedias = productInfoMedias;
            this.mPurchaseIntentions = purchaseIntentions;
            this.mPurchaseOtherReason = purchaseOtherReason;
        }
        
        public int getBuyerGender() {
            return this.mBuyerGender;
        }
        
        public void setBuyerGender(int buyerGender) {
            this.mBuyerGender = buyerGender;
        }
        
        public int getBuyerAge() {
            return this.mBuyerAge;
        }
        
        public void setBuyerAge(int buyerAge) {
            this.mBuyerAge = buyerAge;
        }
        
        public String getProductInfoMedias() {
            return this.mProductInfoMedias;
        }
        
        public void setProductInfoMedias(String productInfoMedias) {
            this.mProductInfoMedias = productInfoMedias;
        }
        
        public String getPurchaseIntentions() {
            return this.mPurchaseIntentions;
        }
        
        public void setPurchaseIntentions(String purchaseIntentions) {
            this.mPurchaseIntentions = purchaseIntentions;
        }
        
        public String getPurchaseOtherReason() {
            return this.mPurchaseOtherReason;
        }
        
        public void setPurchaseOtherReason(String PurchaseOtherReason) {
            this.mPurchaseOtherReason = PurchaseOtherReason;
        }
    }
    
    /**
     * One pending database row. mUserProfile stays null when no BuyingProfile matches, and
     * mImageList is set only by the nine-argument constructor.
     */
    public class SnVerify {
        public String mImei;
        public String mCheckNo;
        public String mTxId;
        public String mRegDate;
        public String mLocalRegDate;
        public int mType;
        public String mLatitude;
        public String mLongitude;
        private UserProfile mUserProfile;
        private List<ImageItem> mImageList;

        /**
         * Used by getList and uploadLastSnRecord(); it leaves mImageList null.
         */
        SnVerify(String imei, String checkNo, String txId,
                String regDate, String localDate, int type, String latitude, String longitude) {
            this.mImei = imei;
            this.mCheckNo = checkNo;
            this.mTxId = txId;
            this.mRegDate = regDate;
            this.mLocalRegDate = localDate;
            this.mType = type;
            this.mLatitude = latitude;
            this.mLongitude = longitude;
        }
        
        SnVerify(String imei, String checkNo, String txId,
                String regDate, String localDate, int type, String latitude, String longitude, List<ImageItem> img) {
            this.mImei = imei;
            this.mCheckNo = checkNo;
            this.mTxId = txId;
            this.mRegDate = regDate;
            this.mLocalRegDate = localDate;
            this.mType = type;
            this.mLatitude = latitude;
            this.mLongitude = longitude;
            this.mImageList = img;
        }
        
        /**
         * Never returns null. With no images it returns a fresh empty list, so anything added to
         * that list is not kept.
         */
        public List<ImageItem> getImageList() {
            if (this.mImageList != null) {
                return this.mImageList;
            } else {
                return new ArrayList<ImageItem>();
            }
        }
        
        public UserProfile getUserProfile() {
            return this.mUserProfile;
        }
        
        public void setUserProfile(UserProfile profile) {
            this.mUserProfile = profile;
        }
    }

    /**
     * Without a callback, results reach only the context in onFinish.
     */
    public SnUploadCtrl(Context context) {
        mContext = context;
        initValue();
    }

    public SnUploadCtrl(Context context, OnSnUploadCallback callback) {
        mContext = context;
        initValue();
        mSnUploadCallback = callback;
    }

    /**
     * Writes the static batch size, so creating any new instance undoes a change to
     * ITEM_PER_CONNECT for all existing instances.
     */
    private void initValue() {
        ITEM_PER_CONNECT = DEFAULT_NUM_PER_CONNECT;
    }

    /**
     * Pending rows only (upload = 0), newest first. The caller owns the returned cursor and must
     * close it.
     */
    Cursor getDbCursor() {
        DataBaseHelper db = DataBaseHelper.getDb(mContext);
        String where = "upload = ?";
        String[] whereValue = {"0"};
        String sortOrder = "_id DESC";
        return db.getData(where, whereValue, sortOrder);
    }

    /**
     * Runs the same query as getDbCursor on its own cursor and closes it. Returns 0 when the
     * helper gives back null.
     */
    public int getCount() {
        DataBaseHelper db = DataBaseHelper.getDb(mContext);
        String where = "upload = ?";
        String[] whereValue = {"0"};
        String sortOrder = "_id DESC";
        Cursor c = db.getData(where, whereValue, sortOrder);
        if (c != null) {
            int count = c.getCount();
            c.close();
            return count;
        }
        return 0;
    }

    /**
     * Scans every row, pending or already uploaded, and deletes by _id each row whose imei_sn or
     * tx_id is null or empty. Those rows can then no longer be picked up by getList.
     */
    public void checkDb() {
        DataBaseHelper db = DataBaseHelper.getDb(mContext);
        String sortOrder = "_id DESC";
        Cursor c = db.getData(null, null, sortOrder);
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                String imei = c.getString(c
                        .getColumnIndex("imei_sn"));
                String txId = c
                        .getString(c
                                .getColumnIndex("tx_id"));
                if (imei == null || imei.length() == 0 || txId == null
                        || txId.length() == 0) {
                    db.delete(c.getString(c
                            .getColumnIndex("_id")));
                    Util.log("Delete db record due to empty field.");
                }
                c.moveToNext();
            }
        }
        c.close();
    }

    /**
     * Builds mList from the pending rows and returns it. Returns null when the query gives back
     * null or no rows. The loop bound comes from a second query through getCount, and the cursor
     * advances once per pass.
     */
    private List<SnVerify> getList() {

        Cursor c = getDbCursor();
        if (c == null) {
            return null;
        }
        int count = getCount();
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        // The list is the mList field, so this is the same list that uploadSnRecord later passes
        // to SnUploadApi.
        mList = new ArrayList<SnVerify>(count);
        Util.log(LOG_TAG, "SN data (count: " + count + ") in database:");

        // The cast requires the application object to implement IChannelApp; otherwise a
        // ClassCastException stops the method before any row is read.
        mDaoSession = ((IChannelApp) mContext.getApplicationContext()).getDaoSession();
        mBuyingProfileDao = mDaoSession.getBuyingProfileDao();

        // A failing row is logged and skipped. It is not added, and the cursor still advances past
        // it from the catch block.
        for (int i = 0; i < count; i++) {

            try {
                String imei = c.getString(c
                        .getColumnIndex("imei_sn"));
                String checkNo = c.getString(c
                        .getColumnIndex("check_number"));
                String txId = c
                        .getString(c
                                .getColumnIndex("tx_id"));
                String twDate = c
                        .getString(c
                                .getColumnIndex("tw_time"));
                String localDate = c.getString(c
                        .getColumnIndex("date"));
                int type = c.getInt(c.getColumnIndex("type"));
                String latitude = c.getString(c.getColumnIndex("latitude"));
                String longitude = c.getString(c.getColumnIndex("longitude"));
                SnVerify sn = new SnVerify(imei, checkNo, txId, 
                        twDate, localDate, type, latitude, longitude);
                // limit(1) with unique() yields the first matching profile or null. Without a
                // match, the record is sent with no user profile.
                BuyingProfile deObj = mBuyingProfileDao.queryBuilder().where(BuyingProfileDao.Properties.ProductTxId.eq(txId)).limit(1).unique();
                if (deObj != null) {
                    int buyerGender = deObj.getBuyerGender();
                    int buyerAge = deObj.getBuyerAge();
                    String purchaseIntentions = deObj.getPurchaseIntentions();
                    String productInfoMedias = deObj.getProductInfoMedias();
                    String purchaseOtherReason = deObj.getPurchaseOtherReason();
                    UserProfile userProfile = new UserProfile(buyerGender,
                            buyerAge, productInfoMedias,
                            purchaseIntentions, purchaseOtherReason);
                    sn.setUserProfile(userProfile);
                }
                mList.add(sn);
                c.moveToNext();
                Util.log(LOG_TAG, "no:" + i + ",imei:" + imei + ", checkNo:"
                        + checkNo + ", twDate:" + twDate + ", localDate:" + localDate + ", txId:" + txId);

            } catch (Exception e) {
                e.printStackTrace();
                c.moveToNext();
            }
        }

        if (c != null) {
            c.close();
        }
        return mList;
    }

    /**
     * Sends only the newest pending row: the cursor is sorted by _id DESC, so moveToFirst lands on
     * the highest _id. The DAO is fetched on the calling thread before the worker starts.
     */
    public void uploadLastSnRecord() {
        mDaoSession = ((IChannelApp) mContext.getApplicationContext()).getDaoSession();
        mBuyingProfileDao = mDaoSession.getBuyingProfileDao();

        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean result = true;
                
                Cursor c = getDbCursor();
                // With no pending rows nothing is sent, and onFinish still reports true.
                if (c.moveToFirst()) {
                    mList = new ArrayList<SnVerify>(1);

                    try {
                        String imei = c.getString(c
                                .getColumnIndex("imei_sn"));
                        String checkNo = c
                                .getString(c
                                        .getColumnIndex("check_number"));
                        String txId = c.getString(c
                                .getColumnIndex("tx_id"));
                        String twDate = c
                                .getString(c
                                        .getColumnIndex("tw_time"));
                        String localDate = c.getString(c
                                .getColumnIndex("date"));
                        int type = c.getInt(c.getColumnIndex("type"));
                        String latitude = c.getString(c.getColumnIndex("latitude"));
                        String longitude = c.getString(c.getColumnIndex("longitude"));
                        SnVerify sn = new SnVerify(imei, checkNo, txId, twDate,
                                localDate, type, latitude, longitude);
                        BuyingProfile deObj = mBuyingProfileDao.queryBuilder().where(BuyingProfileDao.Properties.ProductTxId.eq(txId)).limit(1).unique();
                        if (deObj != null) {
                            int buyerGender = deObj.getBuyerGender();
                            int buyerAge = deObj.getBuyerAge();
                            String purchaseIntentions = deObj.getPurchaseIntentions();
                            String productInfoMedias = deObj.getProductInfoMedias();
                            String purchaseOtherReason = deObj.getPurchaseOtherReason();
                            UserProfile userProfile = new UserProfile(buyerGender,
                                    buyerAge, productInfoMedias,
                                    purchaseIntentions, purchaseOtherReason);
                            sn.setUserProfile(userProfile);
                        }
                        
                        mList.add(sn);
                        // As in uploadSnRecord, the two ints are the first and last index of mList
                        // to send; here that is only index 0.
                        SnUploadApi snUploadApi = new SnUploadApi(mContext,
                                0, 0);
                        snUploadApi.setData(mList);
                        // result turns false only when building the record or making the call
                        // throws an exception.
                        int res = (Integer) ApiUtils
                                .getObjectFromApi(snUploadApi);

                    } catch (Exception e) {
                        Util.log(e.toString());
                        result = false;
                    }
                } 
                // Reached on both the success and the exception path, because the catch does not
                // rethrow.
                c.close();
                onFinish(result);
            }
        }).start();
    }
    
    /**
     * Same flow as uploadLastSnRecord(), but it attaches img to the record. img is final so the
     * worker thread can capture it.
     */
    public void uploadLastSnRecord(final List<ImageItem> img) {
        mDaoSession = ((IChannelApp) mContext.getApplicationContext()).getDaoSession();
        mBuyingProfileDao = mDaoSession.getBuyingProfileDao();
        
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean result = true;
                
                Cursor c = getDbCursor();
                if (c.moveToFirst()) {
                    mList = new ArrayList<SnVerify>(1);

                    try {
                        String imei = c.getString(c
                                .getColumnIndex("imei_sn"));
                        String checkNo = c
                                .getString(c
                                        .getColumnIndex("check_number"));
                        String txId = c.getString(c
                                .getColumnIndex("tx_id"));
                        String twDate = c
                                .getString(c
                                        .getColumnIndex("tw_time"));
                        String localDate = c.getString(c
                                .getColumnIndex("date"));
                        int type = c.getInt(c.getColumnIndex("type"));
                        String latitude = c.getString(c.getColumnIndex("latitude"));
                        String longitude = c.getString(c.getColumnIndex("longitude"));
                        // The nine-argument constructor stores img, so getImageList on this record
                        // returns it.
                        SnVerify sn = new SnVerify(imei, checkNo, txId, twDate,
                                localDate, type, latitude, longitude, img);
                        BuyingProfile deObj = mBuyingProfileDao.queryBuilder().where(BuyingProfileDao.Properties.ProductTxId.eq(txId)).limit(1).unique();
                        if (deObj != null) {
                            int buyerGender = deObj.getBuyerGender();
                            int buyerAge = deObj.getBuyerAge();
                            String purchaseIntentions = deObj.getPurchaseIntentions();
                            String productInfoMedias = deObj.getProductInfoMedias();
                            String purchaseOtherReason = deObj.getPurchaseOtherReason();
                            UserProfile userProfile = new UserProfile(buyerGender,
                                    buyerAge, productInfoMedias,
                                    purchaseIntentions, purchaseOtherReason);
                            sn.setUserProfile(userProfile);
                        }

                        mList.add(sn);
                        SnUploadApi snUploadApi = new SnUploadApi(mContext,
                                0, 0);
                        snUploadApi.setData(mList);
                        int res = (Integer) ApiUtils
                                .getObjectFromApi(snUploadApi);

                    } catch (Exception e) {
                        Util.log(e.toString());
                        result = false;
                    }
                } 
                c.close();
                onFinish(result);
            }
        }).start();
    }

    /**
     * Uploads every pending row in batches of ITEM_PER_CONNECT on a worker thread, then reports
     * one combined result.
     */
    public void uploadSnRecord() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean result = true;
                // Runs before mList is built, so mList and count below hold the same rows.
                checkDb();

                // null means no pending rows were found or the query failed, and both cases are
                // reported as success.
                if (getList() == null) {
                    onFinish(true);
                    return;
                }

                int count = getCount();
                // Upload the list in batches of ITEM_PER_CONNECT records
                for (int i = 0; i <= count / ITEM_PER_CONNECT; i++) {

                    try {
                        // With count 7 and a batch size of 5, pass 0 sends indices 0 to 4. Pass 1
                        // computes an end of 9, which is capped to 6, so it sends indices 5 to 6.
                        int start = i * ITEM_PER_CONNECT;
                        int end = ((i + 1) * ITEM_PER_CONNECT) - 1;
                        if (end > count - 1) {
                            end = count - 1;
                        }

                        SnUploadApi snUploadApi = new SnUploadApi(mContext,
                                start, end);
                        snUploadApi.setData(mList);
                        int res = (Integer) ApiUtils
                                .getObjectFromApi(snUploadApi);

                    } catch (Exception e) {
                        // A failed batch marks the whole run false, but the loop goes on with the
                        // next batch.
                        result = false;
                    }
                }
                onFinish(result);
            }
        }).start();
    }

    /**
     * Runs on the worker thread that did the upload. The callback is notified first. Then,
     * depending on the type of mContext, at most one of UploadService.onFinish or
     * MainActivity.finishUpdateController is called.
     */
    private void onFinish(boolean result) {
        if(mSnUploadCallback != null) {
            mSnUploadCallback.onSnUploadSuccess(result);
        }

        if (mContext instanceof UploadService) {
            Util.log("upload sn:" + result);
            ((UploadService) mContext).onFinish(result);
        }else if (mContext instanceof MainActivity) {
            Util.log("upload sn:" + result);
            ((MainActivity) mContext).finishUpdateController(result);
        }
    }
}
