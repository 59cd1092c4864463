/*
 * Runs a manual upload of pending local data and reports progress in a notification.
 * getUpdateCount sums the pending work units: each punch record, one unit for all serial-number
 * records together, and each personal photo. start() computes that total, opens the notification
 * and starts the three uploads. Each finished unit is expected to call onFinish, which counts
 * completions and successes and rewrites the notification. start() must therefore run first, or
 * mNotification is still null.
 */
package com.teltario.newaa;

import android.content.Context;

import com.teltario.newaa.greendao.gen.entity.PersonalPhoto;
import com.teltario.newaa.notification.NotificationDisplay;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.UploadDbController;
import com.teltario.newaa.webservice.ctrl.PersonalPhotoCtrl;
import com.teltario.newaa.webservice.ctrl.SnUploadCtrl;

public class UpdateCtrl {
    Context mContext;

    NotificationDisplay mNotification;

    /**
     * Passed as the notification id and never changed from -1.
     */
    int ID = -1;

    public UpdateCtrl(Context context) {
        this.mContext = context;
        this.mCount = 0;
        this.mTotalCount = 0;
        this.mSuccessCount = 0;
    }

    private void toggleNotification() {
        // Takes mTotalCount as it stands, so getUpdateCount must already have run.
        mNotification = new NotificationDisplay(mContext, ID, mTotalCount);
        mNotification.create();
    }

    public void updateNotificationStatus(String title, String bodyStr, int count, int total, boolean isFinish) {
        mNotification.updateStatus(title, bodyStr, count, total, isFinish);
    }

    int mCount;
    int mTotalCount;
    int mSuccessCount;

    /**
     * Adds to mTotalCount instead of resetting it, and the counters are zeroed only in the
     * constructor, so one instance should run one upload. Example: 4 punch records, any number of
     * SN records and 2 photos give 4 + 1 + 2 = 7.
     */
    public int getUpdateCount() {

        UploadDbController dbController = new UploadDbController(mContext);

        //punch data
        if (dbController.hasPunchData()) {
            mTotalCount += dbController.getPunchCount();
        }

        //sn transform
        SnUploadCtrl snUploadCtrl = new SnUploadCtrl(mContext);
        if (snUploadCtrl.getCount() > 0) {
            mTotalCount++;
        }

        //personal photo
        PersonalPhotoCtrl personalPhotoCtrl = new PersonalPhotoCtrl(mContext);
        int photoCount = personalPhotoCtrl.getCount();
        mTotalCount += photoCount;

        Util.log("manual update totalCount:" + mTotalCount);

        return mTotalCount;
    }

    public void start() {

        int count = getUpdateCount();
        // With nothing pending there is no notification and no upload.
        if (count <= 0) {
            return;
        }
        toggleNotification();
        UploadDbController dbController = new UploadDbController(mContext);
        //start upload
        if (dbController.hasPunchData()) {
            dbController.uploadPunchData();
        }
        // Runs even when there was no punch data.
        dbController.sendMsgToDataSDK(2 * 1000);

        SnUploadCtrl snUploadCtrl = new SnUploadCtrl(mContext);
        if (snUploadCtrl.getCount() > 0) {
            snUploadCtrl.uploadSnRecord();
        }

        PersonalPhotoCtrl ctrl = new PersonalPhotoCtrl(mContext);
        if (ctrl.getCount() > 0) {
            ctrl.uploadPersonalPhoto(true, PersonalPhoto.SendingStatus.FAIL);
        }

    }

    public void onFinish(boolean isSuccess) {

        mCount++;


        if (isSuccess) {
            mSuccessCount++;
        }
        Util.log("mCount:" + mCount + ",mSuccessCount:" + mSuccessCount);

        String title = "";
        String bodyStr = "";
        // True only when every unit succeeded, so it is false on every intermediate call and also
        // on a final call that follows failures.
        boolean isFinish = (mSuccessCount == mTotalCount);
        String statusStr = "";
        // Example with a total of 3: the first two calls show " 1/3" and " 2/3" under the upload
        // title. The third shows the finish strings if all three succeeded, or the offline-failure
        // strings otherwise.
        if (mCount == mTotalCount) {
            //finish
            if (mSuccessCount == mTotalCount) {
                title = mContext.getResources().getString(R.string.upload_finish);
                bodyStr = mContext.getResources().getString(R.string.upload_progress);
            } else {
                title = mContext.getResources().getString(R.string.upload_offline_title);
                bodyStr = mContext.getResources().getString(R.string.upload_fail_content);
            }
        } else {
            statusStr = " " + mCount + "/" + mTotalCount;
            title = mContext.getResources().getString(R.string.upload_title);
            bodyStr = mContext.getResources().getString(R.string.upload_progress) + statusStr;
        }


        updateNotificationStatus(title, bodyStr, mCount, mTotalCount, isFinish);


    }
}
