/*
 * Runs ProgramPointPostApi for one program id on a background thread and delivers the resulting
 * ProgramItem to a MainActivity. The constructor fixes the program id and a point value to echo
 * back, and fetchList posts one message per call. The handler routes success, state-code error or
 * general error to the matching MainActivity callback. It follows the list fetcher, except that
 * the success payload is a single item plus the carried point value.
 */
package com.teltario.newaa.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.BaseApi;
import com.teltario.newaa.webservice.api.bonus.ProgramPointPostApi;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.bonus.ProgramItem;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class ProgramPointPostFetcher {
    private Context mContext;
    private Handler mHandler;
    protected static final int MSG_SUCCESS = 0;
    protected static final int MSG_ERR = 2;
    private int mDataType;
    /**
     * Not sent to the api; it only rides in arg1 of the success message so that the activity gets
     * it back together with the result.
     */
    private int mBeforePoint;
    private static final int MSG_STATE_CODE_ERROR = 5;
    private int mProgramId;


    public ProgramPointPostFetcher(Context context, int ProgramId, int point) {
        mContext = context;
        mProgramId = ProgramId;
        mBeforePoint = point;
        // The implicit no-argument Handler constructor binds to the creating thread's looper, so
        // create this on the main thread for callbacks to land there.
        mHandler = new ProgramPointPostFetcherHandler(mContext);
    }

    public void fetchList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseApi api = new ProgramPointPostApi(mContext, mProgramId);

                    // Any nonzero start code is a failure and is reported as MSG_ERR with a
                    // generic exception.
                    if (api.start() != 0) {
                        mHandler.obtainMessage(MSG_ERR, new Exception("ProgramPointPostApi err"))
                                .sendToTarget();
                        return;
                    } else {
                        ProgramItem dataList = (ProgramItem) api.getData();

                        // For example, new ProgramPointPostFetcher(ctx, 7, 120) posts a success
                        // message with arg1 120 and arg2 0, which reaches
                        // onFetchProgramPointItemFinish(item, 120).
                        mHandler.obtainMessage(MSG_SUCCESS, mBeforePoint, 0, dataList).sendToTarget();
                        mDataType = api.getDataType();
                    }


                } catch (ErrorStateCodeException e) {
                    // The raw error result is converted to JSON and mapped onto
                    // RegisterResponseItem for the activity's failure callback.
                    String result = Util.ParseStringToJson(e.getResult());
                    RegisterResponseItem response = new Gson().fromJson(result, RegisterResponseItem.class);
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, response).sendToTarget();
                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
                    // A general exception also sets the data type to 1.
                    mDataType = 1;
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public int getDataType() {
        return mDataType;
    }

    private static class ProgramPointPostFetcherHandler extends Handler {
        private WeakReference<Context> mActivity;

        public ProgramPointPostFetcherHandler(Context activity) {
            mActivity = new WeakReference<Context>(activity);
        }

        private boolean isActivityAlive() {
            if (mActivity.get() == null)
                return false;
            else
                return true;
        }

        @Override
        public void handleMessage(Message msg) {
            // check if the activity is alive
            if (!this.isActivityAlive())
                return;

            // Messages that arrive after the context is collected have already been dropped above,
            // and only a MainActivity receives callbacks.
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (mActivity.get() instanceof MainActivity) {
                        ProgramItem dataList = (ProgramItem) msg.obj;
                        ((MainActivity) mActivity.get()).onFetchProgramPointItemFinish(dataList, msg.arg1);
                    }
                    break;
                case MSG_ERR:
                    if (mActivity.get() instanceof MainActivity)
                        ((MainActivity) mActivity.get()).onFetchProgramPointItemFail();
                    if (msg.obj != null)
                        Util.log("Company category fetch fail caused by" + msg.obj.toString());
                    break;
                case MSG_STATE_CODE_ERROR:
                    if (mActivity.get() instanceof MainActivity) {
                        ((MainActivity) mActivity.get()).onFetchProgramPointItemFail((RegisterResponseItem) msg.obj);
                    }
            }

        }
    }
}
