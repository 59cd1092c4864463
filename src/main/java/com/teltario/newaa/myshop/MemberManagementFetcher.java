/*
 * Sends one member edit or delete on a background thread and routes the outcome back through a
 * Handler to the activity that built the fetcher. The constructor stores the context, the member
 * and the delete flag, and creates the handler, which binds to the constructing thread's Looper,
 * so the fetcher has to be built on a thread with a Looper. fetch turns a true result into
 * success, a false result or any other exception into a plain error, and an
 * ErrorStateCodeException into a parsed server response. The handler then picks the callback from
 * the context's runtime type, checking the screens in a fixed order.
 */
package com.teltario.newaa.myshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.account.AccountDeleteActivity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.myshop.MemberManagementApi;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

/**
 * Runs MemberManagementApi (PUT "company/user", isDel as given) on a worker thread and reports
 * the outcome to the screen that created the fetcher, on the thread that created it: the owner
 * edit of CompanyEditActivity and AccountDeleteActivity, the member edit of MemberEditActivity, or
 * the member delete started from MemberListActivity's member sheet.
 */
public class MemberManagementFetcher {
    /**
     * Message codes read only by MemberManagementFetcherHandler.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERR = 2;
    private static final int MSG_STATE_CODE_ERROR = 5;

    private Context mContext;
    private MemberItem mMemberItem;
    /**
     * Set once in the constructor and passed to MemberManagementApi, so this flag alone decides
     * whether a request edits or deletes.
     */
    private boolean mIsDelete;
    private Handler mHandler;

    public MemberManagementFetcher(Context context, MemberItem memberItem, boolean isDelete) {
        mContext = context;
        mMemberItem = memberItem;
        mIsDelete = isDelete;
        // Callbacks run on the thread that constructed the fetcher, so the activities can touch
        // their views directly.
        mHandler = new MemberManagementFetcherHandler(mContext);
    }

    /**
     * Both public methods call the same fetch; calling fetchMemberDelete on a fetcher built with
     * isDelete false still sends the request that isDelete false selects.
     */
    public void fetchMemberEdit() {
        fetch();
    }

    public void fetchMemberDelete() {
        fetch();
    }

    private void fetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Boolean isSuccess = (Boolean) ApiUtils.getObjectFromApi(
                            new MemberManagementApi(mContext, mMemberItem, mIsDelete));
                    // Unboxing a null result throws NullPointerException, which the catch
                    // (Exception) clause below reports as MSG_ERR.
                    if (isSuccess) {
                        mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_ERR, new Exception("MemberManagementApi err")).sendToTarget();
                    }
                } catch (ErrorStateCodeException e) {
                    // The exception carries the server's reply; it is turned into JSON text and
                    // parsed as a RegisterResponseItem so the screen can show the server's own
                    // status.
                    String message = Util.ParseStringToJson(e.getResult());
                    RegisterResponseItem response = new Gson().fromJson(message, RegisterResponseItem.class);
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR, response).sendToTarget();
                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static class MemberManagementFetcherHandler extends Handler {
        /**
         * Weak, so a message still queued after the activity is gone does not keep it in memory.
         */
        WeakReference<Context> mActivity;

        MemberManagementFetcherHandler(Context activity) {
            mActivity = new WeakReference<Context>(activity);
        }

        private boolean isActivityAlive() {
            return mActivity.get() != null;
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the activity has been collected is dropped with no
            // callback.
            if (!isActivityAlive()) {
                return;
            }
            Context context = mActivity.get();

            switch (msg.what) {
                case MSG_SUCCESS:
                    // The instanceof checks run in order and the first match wins; a context of
                    // any other type gets no callback.
                    if (context instanceof AccountDeleteActivity) {
                        ((AccountDeleteActivity) context).onFetchOwnerEditFinish();
                    } else if (context instanceof CompanyEditActivity) {
                        ((CompanyEditActivity) context).onFetchOwnerEditFinish();
                    } else if (context instanceof MemberEditActivity) {
                        ((MemberEditActivity) context).onFetchMemberEditFinish();
                    } else if (context instanceof MemberListActivity) {
                        ((MemberListActivity) context).onFetchMemberDeleteFinish();
                    }
                    break;
                case MSG_STATE_CODE_ERROR:
                    RegisterResponseItem response = (RegisterResponseItem) msg.obj;
                    if (context instanceof AccountDeleteActivity) {
                        ((AccountDeleteActivity) context).onFetchOwnerEditFail(response);
                    } else if (context instanceof CompanyEditActivity) {
                        ((CompanyEditActivity) context).onFetchOwnerEditFail(response);
                    } else if (context instanceof MemberEditActivity) {
                        ((MemberEditActivity) context).onFetchMemberEditFail(response);
                    } else if (context instanceof MemberListActivity) {
                        ((MemberListActivity) context).onFetchMemberDeleteFail(response);
                    }
                    break;
                // No server reply exists here, so the owner screens and the member list get null,
                // while MemberEditActivity is handed the Message itself.
                case MSG_ERR:
                    if (context instanceof AccountDeleteActivity) {
                        ((AccountDeleteActivity) context).onFetchOwnerEditFail(null);
                    } else if (context instanceof CompanyEditActivity) {
                        ((CompanyEditActivity) context).onFetchOwnerEditFail(null);
                    } else if (context instanceof MemberEditActivity) {
                        ((MemberEditActivity) context).onFetchMemberEditFail(msg);
                    } else if (context instanceof MemberListActivity) {
                        ((MemberListActivity) context).onFetchMemberDeleteFail(null);
                    }
                    // msg.obj is the caught exception, or the one built when the API returned
                    // false; it is logged after the screen has been told.
                    if (msg.obj != null) {
                        Util.log("member edit fail caused by" + msg.obj.toString());
                    }
                    break;
            }
        }
    }
}
