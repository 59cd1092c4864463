/*
 * Uploads unsent clock-in/out punches kept in a local table and removes old rows that were already
 * sent. The counting and upload methods scan that table in ascending _id order and test each row's
 * is_send flag, where 0 means not yet sent. uploadPunchData gives each unsent row to a
 * ClockInRunnable on a thread pool. Each task calls the clock-in API, sets its row's is_send to 1
 * on success, reports errors to mHandler, and tells the owning UploadService or MainActivity
 * whether it succeeded. createUploadDialog is the interactive entry point; it starts the upload
 * and schedules a delayed message for the second helper's data.
 */
package com.teltario.newaa.webservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.SessionTimeOutException;
import com.teltario.newaa.home.MainActivity;
import com.teltario.newaa.service.UploadService;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.assignment.ClockInOutApi;
import com.teltario.newaa.webservice.database.ClockInDataBaseHelper;
import com.teltario.newaa.webservice.database.DataSdkHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadDbController
{
    public static final String LOG_TAG = "UploadDbController";

    private static final String PREFERENCES_SERIES_NUMBER = "pref_sn";
    private static final String KEY_SERIES_NUMBER = "key_sn";

    private static final int ASYNC_RESULT_SUCCESS = 51;
    private static final int ASYNC_RESULT_FAILURE = 50;

    /**
     * Message codes sent to mHandler by the upload tasks and by sendMsgToDataSDK; only
     * MSG_SESSION_TIMEOUT and MSG_STATE_CODE_ERROR have a case in handleMessage.
     */
    private static final int MSG_PUNCHES_UPLOAD_SUCCESS = 0;
    private static final int MSG_SEND_TO_DATASDK = 1;
    private static final int MSG_SESSION_TIMEOUT = 2;
    private static final int MSG_ERROR = 3;
    private static final int MSG_STATE_CODE_ERROR = 4;

    private Context mContext;
    private Handler mHandler;

    private ClockInDataBaseHelper mClockInDbHelper;
    private DataSdkHelper mDataSdkHelper;

    /**
     * The context also decides where upload results go: ClockInRunnable reports to it only when it
     * is an UploadService or a MainActivity, and it is the context used for the dialogs.
     */
    public UploadDbController(Context context)
    {
        mContext = context;
        initDbHelper();
        setHandler();
    }

    private void initDbHelper()
    {
        mClockInDbHelper = ClockInDataBaseHelper.getDb(mContext);
        mDataSdkHelper = DataSdkHelper.getDb(mContext);
    }

    private void setHandler()
    {
        // The no-argument Handler constructor uses the current thread's Looper, so this controller
        // must be built on a thread that has one; pool threads then route dialogs back to that
        // thread through this handler.
        mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                int msgCode = msg.what;
                // Codes without a case, including MSG_ERROR and MSG_PUNCHES_UPLOAD_SUCCESS, are
                // dropped with no action.
                switch (msgCode)
                {
                    case MSG_SESSION_TIMEOUT:
                        Util.createLogoutDlg(mContext);
                        break;
                    case MSG_STATE_CODE_ERROR:
                        // The state-code catch in ClockInRunnable puts the code in msg.obj, and it
                        // is cast to String here.
                        Util.createErrorStateDlg(mContext, (String) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * Stops at the first row whose is_send is 0 and returns true; an empty table, or one where
     * every row is sent, returns false.
     */
    public boolean hasPunchData()
    {
        Cursor cursor = mClockInDbHelper.getData(null, "_id ASC");
        cursor.moveToFirst();
        boolean hasData = false;

        // The loop is bounded by the row count, so an empty cursor reads no column even though
        // moveToFirst found nothing.
        for (int i = 0; i < cursor.getCount(); i++)
        {
            int mIsSend = cursor.getInt(cursor.getColumnIndex("is_send"));

            if (mIsSend == 0)
            {
                cursor.close();
                return true;
            }

            cursor.moveToNext();
        }

        cursor.close();
        return hasData;
    }

    /**
     * Runs the same scan as hasPunchData but goes to the end, so rows flagged 0, 1, 0 give a count
     * of 2.
     */
    public int getPunchCount()
    {
        Cursor cursor = mClockInDbHelper.getData(null, "_id ASC");
        cursor.moveToFirst();
        int count = 0;

        for (int i = 0; i < cursor.getCount(); i++)
        {
            int mIsSend = cursor.getInt(cursor.getColumnIndex("is_send"));

            if (mIsSend == 0)
                count++;

            cursor.moveToNext();

        }
        cursor.close();
        return count;
    }

    /**
     * One task is queued per unsent row, so N unsent rows mean up to N concurrent API calls from
     * the cached pool and N completion callbacks to the context.
     */
    public void uploadPunchData()
    {
        ExecutorService es = Executors.newCachedThreadPool();
        Cursor cursor = mClockInDbHelper.getData(null, "_id ASC");

        cursor.moveToFirst();
        // Read once on the calling thread and passed to every task, so all punches in this batch
        // are sent under the same account.
        String account = Util.getUserAccount(mContext);

        for (int i = 0; i < cursor.getCount(); i++)
        {
            int isSend = cursor.getInt(cursor.getColumnIndex("is_send"));

            if (isSend == 0)
            {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                String shopId = cursor.getString(cursor.getColumnIndex("shop_id"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String distance = cursor.getString(cursor.getColumnIndex("distance"));
                String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                String txId = cursor.getString(cursor.getColumnIndex("tx_id"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                String memo = cursor.getString(cursor.getColumnIndex("memo"));

                // Column values are copied into the task here because the cursor is closed right
                // after the loop, while tasks may still be running.
                Runnable runnable = new ClockInRunnable(account, _id, shopId, type, time, distance, latitude, longitude, txId, status, memo);

                es.execute(runnable);
            }

            cursor.moveToNext();
        }

        cursor.close();
        // Runs as soon as the tasks are queued, not after they finish; rows still in flight keep
        // is_send 0, so this pass leaves them in place.
        this.deleteOverTimeData();
    }

    public void createUploadDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_upload_db, null);
        final CheckBox cb = (CheckBox) dialogView.findViewById(R.id.cb_clock_in_out);

        builder.setView(dialogView);

        // The checkbox is set checked and enabled only when unsent punches exist; otherwise it
        // keeps whatever state the layout gives it.
        if (this.hasPunchData())
        {
            cb.setChecked(true);
            cb.setEnabled(true);
        }

        // Not cancelable, so the user must answer with one of the two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (cb.isChecked())
                    uploadPunchData();

                // The second helper's table is checked on every confirm, whatever the checkbox
                // says; any row in it schedules the message 2000 ms later.
                if (hasDataSdkData())
                    sendMsgToDataSDK(2000);

                dialog.dismiss();
            }
        });

        builder.show();
    }

    /** delete over time data from clock in out databases */
    private void deleteOverTimeData()
    {
        // Today's date is formatted as yyyy-MM-dd and compared with the text before the first
        // space of each row's time, so times are expected as that date, a space, then the time of
        // day.
        Cursor cursor = mClockInDbHelper.getData(null, "_id ASC");
        cursor.moveToFirst();
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String today = dateFormat.format(date);
        String mDate = "";

        for (int i = 0; i < cursor.getCount(); i++)
        {
            String mTime = cursor.getString(cursor.getColumnIndex("time"));
            String[] tokens = mTime.split(" ");
            mDate = tokens[0];
            int mIsSend = cursor.getInt(cursor.getColumnIndex("is_send"));
            boolean isOverTime = !mDate.equals(today);

            // delete successful uploaded over time data
            if (isOverTime && mIsSend == 1)
            {
                String _id = Integer.toString(cursor.getInt(cursor.getColumnIndex("_id")));
                mClockInDbHelper.delete(_id);
            }
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * True when the second helper's table has at least one row; the row contents are not
     * inspected.
     */
    private boolean hasDataSdkData()
    {
        Cursor cursor = mDataSdkHelper.getData(null, "_id ASC");
        cursor.moveToFirst();

        if (cursor.getCount() > 0)
        {
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /**
     * time is a delay in milliseconds; the posted runnable then sends MSG_SEND_TO_DATASDK through
     * the same handler, so the message arrives on the handler's thread after the delay.
     */
    public void sendMsgToDataSDK(int time)
    {
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                Message msg = new Message();
                msg.what = MSG_SEND_TO_DATASDK;
                mHandler.sendMessage(msg);
            }
        }, time);
    }

    /**
     * Carries one punch row's values to a pool thread and writes the result back to that row by
     * its _id.
     */
    private class ClockInRunnable implements Runnable
    {
        // target to update
        private int mDbId;
        // send out data
        private String mAccount;
        private String mShopId;
        private String mType;
        private String mPunchTime;
        private String mDistance;
        private String mLat;
        private String mLng;
        private String mTxId;
        private String mStatus;
        private String mMemo;

        public ClockInRunnable(String account, int _id, String shopId, String type, String time,
                               String distance, String lat, String lng, String txId, String status, String memo)
        {
            mDbId = _id;
            mAccount = account;
            mShopId = shopId;
            mType = type;
            mPunchTime = time;
            mDistance = distance;
            mLat = lat;
            mLng = lng;
            mTxId = txId;
            mStatus = status;
            mMemo = memo;
        }

        @Override
        public void run()
        {
            // Stays false on every path except an accepted API result followed by the row update,
            // and the finally block reports this value.
            boolean isSuccess = false;

            try
            {
                BaseApi clockInOutApi = new ClockInOutApi(mContext, mAccount, mShopId, mType,
                        mPunchTime, mDistance, mLat, mLng, mTxId, mStatus, mMemo);

                int result_code = clockInOutApi.start();

                // A non-zero start code counts as a failed call, and the response data is not
                // read.
                if (result_code != 0)
                {
                    mHandler.sendEmptyMessage(MSG_ERROR);
                }
                else
                {
                    // getData must hold an Integer here; any other type raises ClassCastException,
                    // which the generic catch turns into MSG_ERROR.
                    int result = (Integer) clockInOutApi.getData();

                    // Both 0 and 1 count as accepted; any other value leaves the row at is_send 0,
                    // so a later upload sends it again.
                    if (result == 0 || result == 1)
                    {
                        String id = "_id =" + mDbId;
                        // Only the is_send argument, 1, is supplied; the where clause is "_id ="
                        // followed by the row id, for example "_id =7".
                        mClockInDbHelper.update(null, null, null, null, null,
                                null, null, null, null, 1, id);
                        mHandler.obtainMessage(MSG_PUNCHES_UPLOAD_SUCCESS).sendToTarget();
                        isSuccess = true;
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(MSG_ERROR);
                    }
                }
            }
            catch (ErrorStateCodeException e)
            {
                mHandler.obtainMessage(MSG_STATE_CODE_ERROR, e.getStateCode()).sendToTarget();
            }
            catch (SessionTimeOutException e)
            {
                mHandler.obtainMessage(MSG_SESSION_TIMEOUT, e).sendToTarget();
                e.printStackTrace();
            }
            catch (Exception e)
            {
                mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                e.printStackTrace();
            }
            finally
            {
                // Runs once per task, so a batch of three unsent rows produces three callbacks,
                // one per row, in completion order and on the pool threads.
                if (mContext instanceof UploadService)
                {
                    Util.log("upload punch data:" + isSuccess);
                    ((UploadService) mContext).onFinish(isSuccess);
                }
                else if (mContext instanceof MainActivity)
                {
                    Util.log("upload punch data:" + isSuccess);
                    ((MainActivity) mContext).finishUpdateController(isSuccess);
                }
            }
        }
    }
}
