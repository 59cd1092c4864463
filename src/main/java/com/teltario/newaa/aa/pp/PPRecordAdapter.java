/*
 * Shows a merged list of product registration records in a RecyclerView, combining rows stored in
 * a local database with records returned by a server query. fetchData starts a LocalRecordTask and
 * a ServerRecordTask together. The local task loads database rows into mDbList and the display
 * list, then sets mFlag, which the server task polls before it merges. The server task drops local
 * rows matched by a server record, marks or prunes unmatched ones, sorts the result and replaces
 * the display list on the main thread. It then starts an UploadTask unless the query returned a
 * listed error state; that task sends each row with status 9999 to a check API and rewrites the
 * database cache from the displayed list.
 */
package com.teltario.newaa.aa.pp;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.newaa.R;
import com.teltario.newaa.aa.database.PPDataBaseHelper;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.preference.PreferenceQueryAPI;
import com.teltario.newaa.util.Util;

import io.swagger.client.ApiException;
import io.swagger.client.api.PPCheckSnApi;
import io.swagger.client.api.PPQuerySnApi;
import io.swagger.client.model.PPCheckSnApplyItem;
import io.swagger.client.model.PPCheckSnInput;
import io.swagger.client.model.PPCheckSnOutput;
import io.swagger.client.model.PPQuerySnInput;
import io.swagger.client.model.PPQuerySnOutput;
import io.swagger.client.model.PPSnItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * mPPProductList is the only list the adapter draws from. mServerList, mDbList and mDbIdList are
 * scratch buffers for one fetch, and ServerRecordTask.onPostExecute sets them to null when it
 * finishes.
 */
public class PPRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PPProduct> mPPProductList = new LinkedList();
    private Resources mRes;
    private Activity mActivity;
    private final String RESPONSE_EXCEPTION = "response exception";
    private List<PPProduct> mServerList;
    private List<PPProduct> mDbList;
    /**
     * Kept parallel to mDbList: index j here is the tx_id of the record at index j in mDbList, so
     * both must be appended together.
     */
    private List<String> mDbIdList;
    /**
     * Non-null while the task runs; fetchData refuses a new fetch while either task field is set,
     * and each task clears its own field on completion or cancellation.
     */
    private LocalRecordTask mLocalTask = null;
    private ServerRecordTask mServerTask = null;
    private UploadTask mUploadTask = null;
    /**
     * Written on the main thread by LocalRecordTask.onPostExecute and read in the server task's
     * background loop; volatile makes that write visible to the polling thread.
     */
    private volatile boolean mFlag;
    private SwipeRefreshLayout mRefreshLayout;
    private PPRecord mPPRecord;
    private Preference mPreference;
    private PreferenceQueryAPI mPrefQueryAPI;
    public static final String LOG_TAG = "iChannel";
    public static final boolean LOG_ENABLED = true;

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView mPPProductName;
        protected TextView mDate;
        protected TextView mImei;
        protected TextView mSn;
        protected TextView mCn;
        protected TextView mActivateDate;
        protected CardView mCard;
        protected LinearLayout mDetailInfo;
        protected ImageView mArrow;
        protected ImageView mArrowUp;
        protected ImageView mInvalid;
        protected boolean mExpand;
        /**
         * Adapter position saved at bind time so the click listener can find its product; the
         * expanded state itself is stored on the PPProduct, so it survives holder recycling.
         */
        protected int mPos;

        public ViewHolder(View v) {
            super(v);
            mPPProductName = (TextView) v.findViewById(R.id.productName);
            mDate = (TextView) v.findViewById(R.id.date);
            mImei = (TextView) v.findViewById(R.id.imeiNumber);
            mSn = (TextView) v.findViewById(R.id.sn);
            mCn = (TextView) v.findViewById(R.id.cn);
            mActivateDate = (TextView) v.findViewById(R.id.activateDate);
            mCard = (CardView) v;
            mDetailInfo = (LinearLayout) v.findViewById(R.id.detail_info);
            mArrow = (ImageView) v.findViewById(R.id.arrow);
            mArrowUp = (ImageView) v.findViewById(R.id.arrow_up);
            mInvalid = (ImageView) v.findViewById(R.id.invalid);
            mExpand = false;
            v.setOnClickListener(itemClickListener);
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the expand flag stored on the product so that a later onBindViewHolder
                // redraws the same state; mPos is whatever position this holder was last bound to.
                PPProduct tempPPProduct = mPPProductList.get(mPos);
                boolean expand = !tempPPProduct.getExpand();
                tempPPProduct.setExpand(expand);

                if (expand) {
                    mCn.setVisibility(View.VISIBLE);
                    mActivateDate.setVisibility(View.VISIBLE);
                    mArrowUp.setVisibility(View.VISIBLE);
                    mArrow.setVisibility(View.GONE);
                    mDetailInfo.setVisibility(View.VISIBLE);
                } else {
                    mCn.setVisibility(View.GONE);
                    mActivateDate.setVisibility(View.GONE);
                    mArrowUp.setVisibility(View.GONE);
                    mArrow.setVisibility(View.VISIBLE);
                }

                // The fade-in is played on mDetailInfo for both the expand and the collapse
                // branch.
                Animation animation = AnimationUtils.loadAnimation(
                                            mActivity, android.R.anim.fade_in);
                mDetailInfo.startAnimation(animation);
            }
        };
    }

    /**
     * Because the fetch starts here, setSwipeLayout must be called before the server task
     * completes: its onPostExecute reads mRefreshLayout without a null check.
     */
    public PPRecordAdapter(PPRecord ppRecord, RecyclerView recyclerView, Activity activity) {
        super();
        mActivity = activity;
        mRes = mActivity.getResources();
        mPreference = new Preference(mActivity);
        mPrefQueryAPI = new PreferenceQueryAPI(mActivity);
        mPPRecord = ppRecord;

        // load data. Multi-Thread: LocalRecordTask & ServerRecordTask
        fetchData();
    }

    void setSwipeLayout(SwipeRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    /**
     * The list is cleared only after the guard, so a refresh while tasks are still running keeps
     * the current view and lets the running tasks finish it. Both tasks start together; the server task
     * waits on mFlag for the local one.
     */
    void fetchData() {
        // ServerRecordTask.onPostExecute nulls these three lists, so every refresh after the first
        // recreates them here before the guard.
        if (mDbIdList == null) {
            mDbIdList = new ArrayList<>();
        }
        if (mDbList == null) {
            mDbList = new ArrayList<>();
        }
        if (mServerList == null) {
            mServerList = new ArrayList<>();
        }

        if (mLocalTask != null || mServerTask != null) {
            return;
        }

        // Need to clear data when swiped to refresh
        mPPProductList.clear();
        notifyDataSetChanged();

        // Reset before the tasks start so the new server task waits for this run's local load, not
        // a flag left over from the previous fetch.
        mFlag = false;
        mLocalTask = new LocalRecordTask();
        mLocalTask.execute((Void) null);
        mServerTask = new ServerRecordTask(Util.getUserAccount(mActivity));
        mServerTask.execute((Void) null);

        if (LOG_ENABLED) {
            Log.d(LOG_TAG, "Task.execute");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_card_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each field is filled from the product at this position; colours and visibility are set
        // on every bind because holders are reused for other rows.
        PPProduct tempPPProduct = mPPProductList.get(position);

        if (!tempPPProduct.getSpec().equals("")) {
            String title = tempPPProduct.getSpec();
        }
        ((ViewHolder) holder).mPPProductName.setText(tempPPProduct.getModel());
        ((ViewHolder) holder).mDate.setText(tempPPProduct.getDate());
        ((ViewHolder) holder).mImei.setText(mRes.getString(R.string.imei) + " " + tempPPProduct.getImei());
        ((ViewHolder) holder).mSn.setText(mRes.getString(R.string.cardview_sn) + " " + tempPPProduct.getSn());
        ((ViewHolder) holder).mCn.setText(mRes.getString(R.string.cardview_cn) + " " + tempPPProduct.getCn());
        ((ViewHolder) holder).mActivateDate.setText(mRes.getString(R.string.activation_date) + " " + tempPPProduct.getActivateDate());
        boolean expand = tempPPProduct.getExpand();
        ((ViewHolder) holder).mPos = position;

        // Set Card background color
        if (!tempPPProduct.getNote().equalsIgnoreCase("Valid")) {
            ((ViewHolder) holder).mCard.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.bg_cardview));
            ((ViewHolder) holder).mInvalid.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).mCard.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            ((ViewHolder) holder).mInvalid.setVisibility(View.INVISIBLE);
        }

        // Set Card text color
        if (tempPPProduct.getModel().equalsIgnoreCase(mRes.getString(R.string.await_to_server_eng))
                || !tempPPProduct.getNote().equalsIgnoreCase("Valid")) {
            // This branch is entered for placeholder-model rows and for any note other than
            // "Valid". A row with model "X" and note "Invalid" shows "Invalid" as its title, while
            // a row whose model is the placeholder text keeps that text as its title.
            if (!tempPPProduct.getModel().equals(mRes.getString(R.string.await_to_server_eng))) {
                ((ViewHolder) holder).mPPProductName.setText(tempPPProduct.getNote());
            }
            // Inside this branch the title keeps the normal title colour only when the note equals
            // the data_incorrect string; every other case gets the gray title colour.
            if (!tempPPProduct.getNote().equalsIgnoreCase(mActivity.getString(R.string.data_incorrect))) {
                ((ViewHolder) holder).mPPProductName.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            } else {
                ((ViewHolder) holder).mPPProductName.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title));
            }
            ((ViewHolder) holder).mDate.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            ((ViewHolder) holder).mImei.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            ((ViewHolder) holder).mSn.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            ((ViewHolder) holder).mCn.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            ((ViewHolder) holder).mSn.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            ((ViewHolder) holder).mActivateDate.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
        } else {
            ((ViewHolder) holder).mPPProductName.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title));
            ((ViewHolder) holder).mDate.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
            ((ViewHolder) holder).mImei.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
            ((ViewHolder) holder).mSn.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
            ((ViewHolder) holder).mCn.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
            ((ViewHolder) holder).mSn.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
            ((ViewHolder) holder).mActivateDate.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
        }

        // Reapplies the stored expand flag, since a recycled holder may still show the state of
        // the row it displayed before.
        if (expand) {
            ((ViewHolder) holder).mCn.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).mActivateDate.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).mArrowUp.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).mArrow.setVisibility(View.GONE);
        } else {
            ((ViewHolder) holder).mCn.setVisibility(View.GONE);
            ((ViewHolder) holder).mActivateDate.setVisibility(View.GONE);
            ((ViewHolder) holder).mArrowUp.setVisibility(View.GONE);
            ((ViewHolder) holder).mArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mPPProductList.size();
    }

    /**
     * Runs the server query, waits for the local load, merges both sources into mMergedList in the
     * background, and swaps it into the display list in onPostExecute.
     */
    public class ServerRecordTask extends AsyncTask<Void, Void, Boolean> {
        private final String mName;
        private String mStateCode;
        private String mReturnMsg = "";
        private List<PPProduct> mMergedList;

        ServerRecordTask(String name) {
            mName = name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                int state;
                // The query runs only when this preference allows it; otherwise mServerList stays
                // empty and the merge below works from local rows alone.
                if (mPrefQueryAPI.doQueryPP()) {
                    PPQuerySnInput input = new PPQuerySnInput();
                    input.setProductLine("ALL");
                    PPQuerySnApi api = new PPQuerySnApi();
                    api.addHeader("api_key", Preference.getSessionToken());
                    api.setBasePath(Util.getAAUrl());
                    PPQuerySnOutput output = api.querySnPP(input);
                    if (output != null) {
                        state = output.getState();
                        // State 0 means success: each returned item becomes a PPProduct with
                        // status 0 and is appended to mServerList.
                        if (state == 0) {
                            List<PPSnItem> serverList = output.getResult();
                            for (PPSnItem items : serverList) {
                                String product = items.getModel();
                                String spec = items.getSpec();
                                String imei = items.getImei();
                                String sn = items.getSn();
                                String cn = items.getCn();
                                String activateDate = items.getLocalActivationDate();
                                String date = items.getLocalRegisterDate();
                                String note = items.getNote();
                                String txid = items.getTxid();
                                String hqRegisterDate = items.getHqRegisterDate();
                                String isMobile = items.getIsMobile();

                                PPProduct pp = new PPProduct(product, spec, imei, sn, cn, isMobile,
                                        activateDate, date, hqRegisterDate, note, txid, 0);
                                mServerList.add(pp);
                            }
                        } else {
                            // alert error dialog
                            if (state == -6 || state == -9 || state == -8 || state == -7
                                || state == -5 || state == -2 || state == -1 || state == -4) {
                                // Only these listed states set the error message that later shows
                                // a dialog and skips the upload. Any other non-zero state leaves
                                // it empty, so the upload still starts. mStateCode is recorded for
                                // every non-null response.
                                mReturnMsg = RESPONSE_EXCEPTION;
                            }
                        }
                        if (LOG_ENABLED) {
                            Log.d(">>>>", "query pp state:" + state);
                        }

                        mStateCode = String.valueOf(state);
                    }
                }

                // Polls every 500 ms until LocalRecordTask.onPostExecute sets mFlag, so the copy
                // below already holds this run's local rows; an interrupt is ignored and the loop
                // keeps waiting.
                while (!mFlag) {
                    try {
                        Thread.sleep(500); // sleep for 500ms
                    } catch (InterruptedException ex) {
                    }
                }
                // fetchData cleared the display list before the tasks started, so this copy holds
                // only the rows the local task just added.
                mMergedList = new ArrayList<>(mPPProductList);

                // With no local rows the result is just the server records, sorted; no database
                // rows are deleted.
                if (mDbList.size() == 0) {
                    synchronized (mPPProductList) {
                        mMergedList.addAll(mServerList);
                        Collections.sort(mMergedList);
                    }
                    return true;
                }

                PPDataBaseHelper db = PPDataBaseHelper.getDb(mActivity);
                List<String> deleteIdList = new ArrayList<>();

                // For each server record, the first equal local record (by PPProduct.equals) has
                // its tx_id queued for deletion and is removed from the merged copy, then the
                // server record is appended. Example: server [A, B] and local [B, C] give merged
                // [C, A, B] with B's tx_id queued.
                for (int i = 0; i < mServerList.size(); i++) {
                    for (int j = 0; j < mDbList.size(); j++) {
                        if (mServerList.get(i).equals(mDbList.get(j))) {
                            // delete local data in db and string list
                            deleteIdList.add(mDbIdList.get(j));
                            // This remove and the remove in deleteLocalOutOfDate work on
                            // mMergedList, which onPostExecute copies into the display list.
                            mMergedList.remove(mDbList.get(j));
                            break;
                        }
                    }
                    synchronized (mPPProductList) {
                        mMergedList.add(mServerList.get(i));
                    }
                }

                // The preference selects a one-time pass that marks unmatched local rows as failed
                // in the database; otherwise unmatched local rows are pruned from the merged list
                // only.
                if (mPrefQueryAPI.doPPErrorHandling()) {
                    errorHandling(db);
                } else {
                    // delete out-of-date local data
                    deleteLocalOutOfDate();
                }
                // Runs after either branch, removing from the database the local rows that a
                // server record replaced.
                db.delete(deleteIdList);

                // Order comes from PPProduct's natural ordering, the same sort used in the
                // no-local-rows path.
                Collections.sort(mMergedList); // sort recordList
                return true;
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Acts only with a network connection, and clears the preference only then, so an offline
         * fetch repeats this pass next time. Marking is skipped when the server list is empty or
         * the two lists have equal size.
         */
        private void errorHandling(final PPDataBaseHelper dbHelper) {
            if (Util.isNetworkConnected(mActivity)) {
                List<String> failIds = new ArrayList<>();
                // mark local records missing on the server as failed
                if (mServerList.size() != 0 && mServerList.size() != mDbList.size()) {
                    // After the inner loop, isFail is true only if no server record equalled this
                    // local row. Example: local D against server [A, B] compares unequal twice, so
                    // D's tx_id goes into failIds.
                    boolean isFail = false;
                    for (int j = 0; j < mDbList.size(); j++) {
                        for (int k = 0; k < mServerList.size(); k++) {
                            if (mDbList.get(j).equals(mServerList.get(k))) {
                                isFail = false;
                                break;
                            } else {
                                isFail = true;
                            }
                        }
                        if (isFail) {
                            failIds.add(mDbIdList.get(j));
                        }
                    }
                    dbHelper.updateStatusFailed(failIds);
                }
                mPrefQueryAPI.setPPErrorHandling(false);
            }
        }

        /**
         * Removes from the merged list, not from the database, each local row with status 0 that
         * no server record equals, under the same size guard as errorHandling.
         */
        private void deleteLocalOutOfDate() {
            if (mServerList.size() != 0 && mServerList.size() != mDbList.size()) {
                boolean isOutOfDate = false;
                for (int j = 0; j < mDbList.size(); j++) {
                    for (int k = 0; k < mServerList.size(); k++) {
                        // A local row with non-zero status breaks on the first comparison, so it
                        // is never treated as out of date.
                        if ((mDbList.get(j).getStatus() != 0) || mDbList.get(j).equals(mServerList.get(k))) {
                            isOutOfDate = false;
                            break;
                        } else {
                            isOutOfDate = true;
                        }
                    }
                    if (isOutOfDate) {
                        mMergedList.remove(mDbList.get(j));
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On failure the rows the local task added stay on screen.
            if (success) {
                mPPProductList.clear();
                mPPProductList.addAll(mMergedList);
                notifyDataSetChanged();
            }

            // The scratch lists are released here; fetchData creates new ones on the next refresh.
            if (mServerList != null) {
                mServerList = null;
            }
            if (mDbList != null) {
                mDbList = null;
            }
            if (mDbIdList != null) {
                mDbIdList = null;
            }
            // Stops the pull-to-refresh spinner whether or not the merge succeeded.
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }

            // A listed error state shows a dialog and sets the query flag so the next fetch
            // queries again; otherwise the upload of pending rows starts.
            if (mReturnMsg.equals(RESPONSE_EXCEPTION)) {
                Util.createErrorStateDlg(mActivity, mStateCode);
                mPrefQueryAPI.setQueryPP(true);
            } else {
                mUploadTask = new UploadTask();
                mUploadTask.execute((Void) null);
            }
            // The empty-state view in PPRecord follows the final list size.
            if (mPPProductList.size() == 0) {
                mPPRecord.mNoData.setVisibility(View.VISIBLE);
            } else {
                mPPRecord.mNoData.setVisibility(View.GONE);
            }

            // Cleared last, so fetchData will accept a new refresh only after this result has been
            // applied.
            mServerTask = null;
        }


        @Override
        protected void onCancelled() {
            // Clearing the field on cancel keeps fetchData from being blocked by a task that will
            // never finish.
            mServerTask = null;
        }
    }

    /**
     * Reads every database row into mDbList and mDbIdList on a background thread, then appends
     * them to the display list and releases the server task by setting mFlag.
     */
    public class LocalRecordTask extends AsyncTask<Void, Void, Boolean> {
        void getDbData() {
            Resources res = mActivity.getResources();
            PPDataBaseHelper db = PPDataBaseHelper.getDb(mActivity);
            // A null selection reads all rows, newest local_register_date first.
            Cursor cursor = db.getData(null, "local_register_date DESC");
            if (LOG_ENABLED) {
                Log.d(LOG_TAG, "count:" + Integer.toString(cursor.getCount()));
            }
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String imei = cursor.getString(cursor.getColumnIndex("imei"));
                    String sn = cursor.getString(cursor.getColumnIndex("sn"));
                    String cn = cursor.getString(cursor.getColumnIndex("check_number"));
                    String note = cursor.getString(cursor.getColumnIndex("note"));
                    String model = cursor.getString(cursor.getColumnIndex("model"));
                    String spec = cursor.getString(cursor.getColumnIndex("spec"));
                    String isMobile = cursor.getString(cursor.getColumnIndex("is_mobile"));
                    String activateDate = cursor.getString(cursor.getColumnIndex("local_activation_date"));
                    String date = cursor.getString(cursor.getColumnIndex("local_register_date"));
                    String hqRegisterDate = cursor.getString(cursor.getColumnIndex("hq_register_date"));
                    String txId = cursor.getString(cursor.getColumnIndex("tx_id"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    // Rows with status 0 or below keep their full data, with an empty note
                    // replaced by the placeholder text. Rows above 0, such as the status 9999 rows
                    // the upload sends, show a blank model, spec and activation date with the
                    // placeholder note.
                    boolean isViewUploadingItem = (status <= 0);

                    PPProduct pp;
                    if (isViewUploadingItem) {
                        String states = (note.equals("")) ? res.getString(R.string.await_to_server_eng) : note;
                        pp = new PPProduct(model, spec, imei, sn, cn, isMobile, activateDate,
                                date, hqRegisterDate, states, txId, status);
                    } else {
                        pp = new PPProduct("", "", imei, sn, cn, "", "", date, hqRegisterDate,
                                res.getString(R.string.await_to_server_eng), txId, status);
                    }
                    mDbList.add(pp);
                    // Appended with the record so both lists stay index-aligned for the server
                    // task's matching.
                    mDbIdList.add(txId);

                    cursor.moveToNext();
                }
            }
            // Closed here, after the loop has walked every row.
            cursor.close();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            getDbData();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // doInBackground always returns true, so this branch always runs.
            if (success) {
                synchronized (mPPProductList) {
                    mPPProductList.addAll(mDbList);
                }
                notifyDataSetChanged();
            }

            // Set only after the rows are in the display list, so the server task's copy of that
            // list includes them.
            mFlag = true;
            mLocalTask = null;
        }

        @Override
        protected void onCancelled() {
            mLocalTask = null;
        }
    }

    /**
     * Sends status 9999 rows to the check API one request per row, then rewrites the database
     * cache on the main thread.
     */
    public class UploadTask extends AsyncTask<Void, Void, Boolean> {
        private String mReturnMsg = "";
        private String mStateCode;

        UploadTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return checkSNTask();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs whatever checkSNTask returned: deletes the database rows that deleteUploaded
            // selects and stores the currently displayed list as the query cache.
            PPDataBaseHelper db = PPDataBaseHelper.getDb(mActivity);
                    db.deleteUploaded();
            db.addQueryCache(mPPProductList);

            if (mReturnMsg.equals(RESPONSE_EXCEPTION)) {
                Util.createErrorStateDlg(mActivity, mStateCode);
                mPrefQueryAPI.setQueryPP(true);
            }
        }

        /**
         * With no status 9999 rows it turns the query flag off and returns false; otherwise it
         * turns the flag on so the next fetch queries the server, then posts each row in its own
         * single-item request.
         */
        private Boolean checkSNTask() {
            Cursor cursor = null;
            try {
                PPDataBaseHelper db = PPDataBaseHelper.getDb(mActivity);
                String selection = "status = 9999";
                String orderBy = "local_register_date DESC";
                cursor = db.getData(selection, orderBy);
                int count = cursor.getCount();
                if (count == 0) {
                    cursor.close();

                    mPrefQueryAPI.setQueryPP(false);

                    return false;
                }
                mPrefQueryAPI.setQueryPP(true);
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < count; i++) {
                        PPCheckSnApplyItem item = new PPCheckSnApplyItem();
                        item.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                        item.setSn(cursor.getString(cursor.getColumnIndex("sn")));
                        item.setCn(cursor.getString(cursor.getColumnIndex("check_number")));
                        item.setLocalRegisterDate(cursor.getString(cursor.getColumnIndex("local_register_date")));
                        item.setHqRegisterDate(cursor.getString(cursor.getColumnIndex("hq_register_date")));
                        String txId = cursor.getString(cursor.getColumnIndex("tx_id"));
                        item.setTxid(txId);

                        List<PPCheckSnApplyItem> listItem = new ArrayList<>();
                        listItem.add(item);

                        PPCheckSnInput input = new PPCheckSnInput();
                        input.setApplyItems(listItem);

                        PPCheckSnApi api = new PPCheckSnApi();
                        api.addHeader("api_key", Preference.getSessionToken());
                        api.setBasePath(Util.getAAUrl());
                        PPCheckSnOutput output = api.checkSnPP(input);
                        if (output != null) {
                            int code = output.getState();
                            if (code != 0) {
                                // A listed error code records the code and message and keeps the
                                // row's status at 9999, so the next upload selects it again. The
                                // loop continues, so later rows are still sent and mStateCode ends
                                // up holding the last error seen.
                                if (code == -6 || code == -9 || code == -8 || code == -7
                                    || code == -5 || code == -2 || code == -1 || code == -4) {
                                    mStateCode = String.valueOf(code);
                                    mReturnMsg = RESPONSE_EXCEPTION;
                                    db.updateStatus(9999, txId);

                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }
    }
}
