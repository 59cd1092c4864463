package com.teltario.newaa.myshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.myshop.MemberListApi;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Runs MemberListApi for one company on a worker thread and delivers the members, or the owner
 * among them, to ShopManagementActivity or MemberListActivity on the thread that created the
 * fetcher.
 */
public class MemberListFetcher {
    private Context mContext;

    /**
     * Message codes understood only by this class's handler.
     */
    private static final int MSG_SUCCESS_OWNER = 0;
    private static final int MSG_SUCCESS_LIST = 1;
    private static final int MSG_ERR = 2;

    private Handler mHandler;

    private String mCompanyNo;
    private String mType;

    public MemberListFetcher(Context context, String companyNo, String type) {
        mContext = context;
        mCompanyNo = companyNo;
        mType = type;
        // Bound to the constructing thread's Looper, so this must be built on the main thread.
        mHandler = new MemberListFetcherHandler(mContext);
    }

    /**
     * Fetches the members and reports the owner: the member marked as owner, else the first one,
     * else an empty MemberItem. The list itself is reported as well.
     */
    public void fetchOwnerInfo() {
        fetch(MSG_SUCCESS_OWNER);
    }

    public void fetchList() {
        fetch(MSG_SUCCESS_LIST);
    }

    private void fetch(final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MemberItem> memberItems = (List<MemberItem>) ApiUtils.getObjectFromApi(
                            new MemberListApi(mContext, mCompanyNo, mType));
                    mHandler.obtainMessage(what, memberItems).sendToTarget();
                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_ERR, e).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static MemberItem getOwner(List<MemberItem> memberItems) {
        for (MemberItem memberItem : memberItems) {
            if (Boolean.TRUE.equals(memberItem.getIsOwner())) {
                return memberItem;
            }
        }
        return memberItems.isEmpty() ? new MemberItem() : memberItems.get(0);
    }

    private static class MemberListFetcherHandler extends Handler {
        /**
         * Weak so a pending message does not keep a finished activity alive.
         */
        WeakReference<Context> mActivity;

        MemberListFetcherHandler(Context activity) {
            mActivity = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mActivity.get();
            if (context == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SUCCESS_OWNER:
                case MSG_SUCCESS_LIST:
                    List<MemberItem> memberItems = (List<MemberItem>) msg.obj;
                    if (context instanceof ShopManagementActivity) {
                        ((ShopManagementActivity) context).onFetchMemberListFinish(memberItems);
                        if (msg.what == MSG_SUCCESS_OWNER) {
                            ((ShopManagementActivity) context).onFetchOwnerInfoFinish(getOwner(memberItems));
                        }
                    } else if (context instanceof MemberListActivity) {
                        ((MemberListActivity) context).onFetchMemberListFinish(memberItems);
                    }
                    break;
                case MSG_ERR:
                    if (context instanceof MemberListActivity) {
                        ((MemberListActivity) context).onFetchMemberListFail();
                    }
                    if (msg.obj != null) {
                        Util.log("member list fetch fail caused by" + msg.obj.toString());
                    }
                    break;
            }
        }
    }
}
