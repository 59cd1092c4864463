/*
 * Shows inventory serial-number records as expandable cards in a RecyclerView. It merges rows from
 * the local InventoryDataBaseHelper store with the list returned by the PSIQuerySn server call.
 * fetchData starts LocalRecordTask and ServerRecordTask together; the local task fills mDbList and
 * mDbIdList and publishes them first, and the server task waits on the volatile mFlag before
 * merging its own results with them. When the server task finishes it replaces the shown list,
 * deletes matched local rows and, unless the query reported an error state, starts UploadTask,
 * which sends pending rows to the PSICheckSn call and then stores the shown list as a cache.
 */
package com.teltario.newaa.aa.inventory;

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
import com.teltario.newaa.aa.database.InventoryDataBaseHelper;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.preference.PreferenceQueryAPI;
import com.teltario.newaa.util.Util;

import io.swagger.client.ApiException;
import io.swagger.client.api.PSICheckSnApi;
import io.swagger.client.api.PSIQuerySnApi;
import io.swagger.client.model.PSICheckSnApplyItem;
import io.swagger.client.model.PSICheckSnInput;
import io.swagger.client.model.PSICheckSnOutput;
import io.swagger.client.model.PSIQuerySnInput;
import io.swagger.client.model.PSIQuerySnOutput;
import io.swagger.client.model.PSISnItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class InventoryRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String LOG_TAG = "iChannel";
    public static final boolean LOG_ENABLED = true;
    private final String RESPONSE_EXCEPTION = "response exception";
    private Activity mActivity;
    private Resources mRes;

    /**
     * Backing list for the RecyclerView; it is only replaced or appended in onPostExecute
     * callbacks, so it changes on the main thread.
     */
    private List<InventoryProduct> mInventoryProductList = new LinkedList<>();
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Set to false before both tasks start and set to true by LocalRecordTask.onPostExecute. It is
     * volatile because ServerRecordTask polls it from its background thread to know the local rows
     * are ready.
     */
    private volatile boolean mFlag;
    private LocalRecordTask mLocalTask;
    private ServerRecordTask mServerTask;
    private UploadTask mUploadTask;
    /**
     * mDbList and mDbIdList are parallel: index i of mDbIdList holds the tx_id of the product at
     * index i of mDbList, and reconciliation relies on that pairing.
     */
    private List<InventoryProduct> mDbList;
    private List<String> mDbIdList;
    private List<InventoryProduct> mServerList;

    private Preference mPreference;
    private PreferenceQueryAPI mPrefQueryAPI;

    private InventoryRecord mInventoryRecord;

    /**
     * Calls fetchData at once, so both tasks are already running when the constructor returns.
     * setSwipeLayout must be called before ServerRecordTask reaches onPostExecute, because that
     * callback reads mRefreshLayout.
     */
    public InventoryRecordAdapter(InventoryRecord inventoryRecord, RecyclerView recyclerView, Activity activity){
        mActivity = activity;
        mRes = mActivity.getResources();

        mPreference = new Preference(mActivity);
        mPrefQueryAPI = new PreferenceQueryAPI(mActivity);
        mInventoryRecord = inventoryRecord;
        fetchData();
    }
    void setSwipeLayout(SwipeRefreshLayout layout) {
        mRefreshLayout = layout;
    }
    /**
     * Empties the shown list immediately. New tasks start only when neither task is still running,
     * so a refresh during a load just clears the cards until the running tasks publish.
     */
    void fetchData(){
        mInventoryProductList.clear();
        notifyDataSetChanged();

        // ServerRecordTask.onPostExecute sets these working lists to null, so each new load
        // recreates them here before the tasks fill them.
        if(mDbIdList == null)
            mDbIdList = new ArrayList<String>();
        if(mDbList == null)
            mDbList = new ArrayList<InventoryProduct>();
        if(mServerList == null)
            mServerList = new ArrayList<InventoryProduct>();

        // Both tasks start together; the server task does its network call in parallel and only
        // waits for the local task before merging.
        if(mLocalTask == null && mServerTask == null){
            mFlag = false;
            mLocalTask = new LocalRecordTask();
            mLocalTask.execute(new Void[0]);

            mServerTask = new ServerRecordTask(Util.getUserAccount(mActivity));
            mServerTask.execute(new Void[0]);
            if(LOG_ENABLED) Log.d(LOG_TAG, "Task.execute");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_card_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding reads only the product, so expand state and colours come from the data and
        // survive view recycling.
        InventoryProduct inventoryProduct = mInventoryProductList.get(position);
        String spec = (inventoryProduct.getSpec().equals(""))?"":inventoryProduct.getSpec();

        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mInventoryProductName.setText(inventoryProduct.getModel());
        viewHolder.mDate.setText(inventoryProduct.getDate());
        viewHolder.mImei.setText(mRes.getString(R.string.imei)+" "+inventoryProduct.getImei());
        viewHolder.mSn.setText(mRes.getString(R.string.cardview_sn)+" "+inventoryProduct.getSn());
        viewHolder.mCn.setText(mRes.getString(R.string.cardview_cn) +" "+inventoryProduct.getCn());
        viewHolder.mActivateDate.setText(mRes.getString(R.string.activation_date) +" "+inventoryProduct.getActivateDate());
        // Saved so the click listener can find which product this recycled holder is currently
        // showing.
        viewHolder.mPos = position; //store the position
        boolean expand = inventoryProduct.getExpand();

        // Any note other than "Valid" (case-insensitive) gets the tinted card background and the
        // visible invalid marker.
        if(!inventoryProduct.getNote().equalsIgnoreCase("Valid")){
            viewHolder.mCard.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.bg_cardview));
            viewHolder.mInvalid.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mCard.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            viewHolder.mInvalid.setVisibility(View.INVISIBLE);
        }

        // Greyed rows are rows whose model is the awaiting-server text or whose note is not
        // "Valid". For a row whose note is not "Valid" and whose model differs from that text, the
        // title shows the note instead of the model.
        if(inventoryProduct.getModel().equalsIgnoreCase(mRes.getString(R.string.await_to_server_eng))
             || !inventoryProduct.getNote().equalsIgnoreCase("Valid")){
            if(!inventoryProduct.getModel().equals(mRes.getString(R.string.await_to_server_eng))){
                viewHolder.mInventoryProductName.setText(inventoryProduct.getNote());
            }

            // Inside the greyed case, only a note equal to the data_incorrect string keeps the
            // normal title colour; every other title is grey.
            if(inventoryProduct.getNote().equalsIgnoreCase(mActivity.getString(R.string.data_incorrect))) {
                viewHolder.mInventoryProductName.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title));
            } else {
                viewHolder.mInventoryProductName.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            }
            viewHolder.mDate.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            viewHolder.mImei.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            viewHolder.mSn.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            viewHolder.mCn.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            viewHolder.mSn.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
            viewHolder.mActivateDate.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title_gray));
        }else {
            viewHolder.mInventoryProductName.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title));
            viewHolder.mDate.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
            viewHolder.mImei.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
            viewHolder.mSn.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
            viewHolder.mCn.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
            viewHolder.mSn.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
            viewHolder.mActivateDate.setTextColor(ContextCompat.getColor(mActivity, R.color.gray));
        }
        // Restores the expanded or collapsed layout stored in the product, matching what the click
        // listener last set.
        if(expand){
            viewHolder.mCn.setVisibility(View.VISIBLE);
            viewHolder.mActivateDate.setVisibility(View.VISIBLE);
            viewHolder.mArrowUp.setVisibility(View.VISIBLE);
            viewHolder.mArrow.setVisibility(View.GONE);
        }else{
            viewHolder.mCn.setVisibility(View.GONE);
            viewHolder.mActivateDate.setVisibility(View.GONE);
            viewHolder.mArrowUp.setVisibility(View.GONE);
            viewHolder.mArrow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mInventoryProductList.size();
    }

    /**
     * Caches the card's child views once per inflated card so binding avoids repeated findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView mInventoryProductName;
        protected TextView mDate;
        protected TextView mImei;
        protected TextView mSn;
        protected TextView mCn;
        protected TextView mActivateDate;
        protected CardView mCard;
        protected LinearLayout mDetailInfo;
        protected boolean mExpand;
        protected ImageView mArrow;
        protected ImageView mArrowUp;
        protected ImageView mInvalid;
        protected int mPos;

        public ViewHolder(View itemView) {
            super(itemView);
            mInventoryProductName = (TextView) itemView.findViewById(R.id.productName);
            mDate = (TextView) itemView.findViewById(R.id.date);
            mImei = (TextView) itemView.findViewById(R.id.imeiNumber);
            mSn = (TextView) itemView.findViewById(R.id.sn);
            mCn = (TextView) itemView.findViewById(R.id.cn);
            mActivateDate = (TextView) itemView.findViewById(R.id.activateDate);
            mCard = (CardView) itemView;
            mDetailInfo = (LinearLayout) itemView.findViewById(R.id.detail_info);
            mArrow = (ImageView)itemView.findViewById(R.id.arrow);
            mArrowUp = (ImageView)itemView.findViewById(R.id.arrow_up);
            mInvalid = (ImageView)itemView.findViewById(R.id.invalid);
            mExpand = false;
            itemView.setOnClickListener(itemClickListener);
        }

        /**
         * Toggles the product's stored expand flag first, so a later rebind shows the same state,
         * and then updates the visible views directly.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                InventoryProduct inventoryProduct = mInventoryProductList.get(mPos);
                boolean expand = inventoryProduct.getExpand();
                inventoryProduct.setExpand(!expand);
                if(!expand){
                    mCn.setVisibility(View.VISIBLE);
                    mActivateDate.setVisibility(View.VISIBLE);
                    mArrowUp.setVisibility(View.VISIBLE);
                    mArrow.setVisibility(View.GONE);
                    // The detail container is made visible on expand. On collapse only its
                    // children are hidden, and the container stays as it is.
                    mDetailInfo.setVisibility(View.VISIBLE);
                }else{
                    mCn.setVisibility(View.GONE);
                    mActivateDate.setVisibility(View.GONE);
                    mArrowUp.setVisibility(View.GONE);
                    mArrow.setVisibility(View.VISIBLE);
                }
                Animation animation = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
                mDetailInfo.startAnimation(animation);
            }
        };
    }

    /**
     * Reads all rows of the local inventory table on a background thread and hands them to the
     * adapter.
     */
    public class LocalRecordTask extends AsyncTask<Void, Void, Boolean> {
        LocalRecordTask(){
        }

        /**
         * Walks the cursor once per row in descending local_register_date order and appends each
         * product and its tx_id at the same index of the two parallel lists.
         */
        void getDbData(){
            Resources res = mActivity.getResources();

            InventoryDataBaseHelper dbHelper = InventoryDataBaseHelper.getDb(mActivity);
            Cursor cursor = dbHelper.getData(null, "local_register_date DESC");
            Log.d(LOG_TAG, "count:" + Integer.toString(cursor.getCount()));

            if(cursor.moveToFirst()) {
                for(int i = 0;i < cursor.getCount();i++) {
                    String imei = cursor.getString(cursor.getColumnIndex("imei"));
                    String sn = cursor.getString(cursor.getColumnIndex("sn"));
                    String cn = cursor.getString(cursor.getColumnIndex("check_number"));
                    String note = cursor.getString(cursor.getColumnIndex("note"));
                    String model = cursor.getString(cursor.getColumnIndex("model"));
                    String spec = cursor.getString(cursor.getColumnIndex("spec"));
                    String isMobile = cursor.getString(cursor.getColumnIndex("is_mobile"));
                    String localActivationDate = cursor.getString(cursor.getColumnIndex("local_activation_date"));
                    String localRegisterDate = cursor.getString(cursor.getColumnIndex("local_register_date"));
                    String hqRegisterDate = cursor.getString(cursor.getColumnIndex("hq_register_date"));
                    String txid = cursor.getString(cursor.getColumnIndex("tx_id"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    // Rows with status 0 or below are treated as cached query results. A positive
                    // status gives a row built only from the identifiers and dates.
                    boolean isCache = (status > 0) ? false : true;

                    InventoryProduct dbProduct = null;
                    // A cached row keeps all its fields; an empty note is replaced by the
                    // awaiting-server text, so it binds as a greyed card whose title is that text.
                    if(isCache){ 
                        if(note.equals(""))
                            note = res.getString(R.string.await_to_server_eng);

                        dbProduct = new InventoryProduct(model, spec, imei, sn, cn, isMobile, localActivationDate, localRegisterDate, hqRegisterDate, note, txid, status);

                    }else{
                        // Non-cache rows get blank model, spec, mobile flag and activation date.
                        // Their note is forced to the awaiting-server text, so the card title
                        // shows that text.
                        dbProduct = new InventoryProduct("", "", imei, sn, cn, "", "", localRegisterDate, hqRegisterDate, res.getString(R.string.await_to_server_eng), txid, status);
                    }
                    mDbList.add(dbProduct);
                    mDbIdList.add(txid);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            getDbData();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // Locks the shared list while appending, matching the synchronized blocks
                // ServerRecordTask uses around the merge.
                synchronized(mInventoryProductList) {
                    mInventoryProductList.addAll(mDbList);
                }
                notifyDataSetChanged();
            }
            // Setting the flag here, after the rows are in the list, releases the polling loop in
            // ServerRecordTask. Clearing mLocalTask lets fetchData start new tasks.
            mFlag = true;
            mLocalTask = null;
        }

        @Override
        protected void onCancelled() {
            mLocalTask = null;
        }
    }
    /**
     * Queries the server inventory, merges it with the local rows and reconciles the database. It
     * also chooses between showing an error dialog and starting UploadTask.
     */
    public class ServerRecordTask extends AsyncTask<Void, Void, Boolean> {

        private String mStateCode;
        private String mReturnMsg = "";
        private final String mName;
        private List<InventoryProduct> mMergedList;
        ServerRecordTask(String name){
            mName = name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {       
            try {
                // The server is queried only while this preference reports true. Otherwise
                // mServerList stays empty and the merge shows only local rows.
                if(mPrefQueryAPI.doQueryInventory()){
                    PSIQuerySnInput inventoryInput = new PSIQuerySnInput();
                    inventoryInput.setProductLine("ALL");

                    PSIQuerySnApi inventoryApi = new PSIQuerySnApi();
                    String authToken = mPreference.getSessionToken();
                    inventoryApi.addHeader("api_key", authToken);
                    inventoryApi.setBasePath(Util.getAAUrl());

                    PSIQuerySnOutput output;
                    output = inventoryApi.querySn(inventoryInput);
                    if(output != null) {
                        int state = output.getState();
                        // State 0 means success; each returned PSISnItem becomes a product with
                        // status 0.
                        if(state == 0) {
                            List<PSISnItem> result = output.getResult();

                            for(int i = 0;i < result.size();i++) {
                                PSISnItem snItem = result.get(i);
                                String model = snItem.getModel();
                                String spec = snItem.getSpec();
                                String imei = snItem.getImei();
                                String sn = snItem.getSn();
                                String cn = snItem.getCn();
                                String localActivateDate = snItem.getLocalActivationDate();
                                String localRegisterDate = snItem.getLocalRegisterDate();
                                String note =  snItem.getNote();
                                String txid = snItem.getTxid();
                                String hqRegisterDate = snItem.getHqRegisterDate();        
                                String isMobile = snItem.getIsMobile();

                                InventoryProduct inventoryProduct = new InventoryProduct(model, spec, imei, sn, cn, isMobile, localActivateDate, localRegisterDate, hqRegisterDate, note, txid, 0);
                                mServerList.add(inventoryProduct);
                            }
                        } else  if(state == -6 || state == -9 || state == -8 || state == -7 || state == -5 || state == -2 || state == -1 || state == -4) {
                            mReturnMsg = RESPONSE_EXCEPTION;
                        }
                        if(LOG_ENABLED) Log.d(">>>>", "query inventory state:" + state);
                        mStateCode = String.valueOf(state);
                    }
                }
                //check the db and add to list first
                while (!mFlag){
                    // Polls every 500 ms until LocalRecordTask has published. An interrupt during
                    // the sleep ends the task with false, and the shown list is left unchanged.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
                // The merge starts from a copy of the local rows. With no local rows, the sorted
                // server list is the result, and database reconciliation and error handling are
                // skipped.
                mMergedList = new ArrayList<InventoryProduct>(mDbList);
                if(mDbList.size() == 0){
                    synchronized(mInventoryProductList) {
                        mMergedList.addAll(mServerList);
                        Collections.sort(mMergedList);
                    }
                    return true;
                }                
            } catch (TimeoutException e) {
                e.printStackTrace();
                return false;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            } catch (ApiException e) {
                e.printStackTrace();
                return false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            InventoryDataBaseHelper dbHelper = InventoryDataBaseHelper.getDb(mActivity);
            List<String> delList = new ArrayList<String>();

            // For each server product, the first equal local product is taken out of the merged
            // list and its tx_id queued for deletion. The server product is always added. Example:
            // local [A, B], server [A', C] with A' equal to A gives delList [txid of A] and merged
            // [B, A', C] before sorting.
            for(int serverIndex =0; serverIndex < mServerList.size();serverIndex++){
                for(int dbIndex = 0;dbIndex < mDbList.size();dbIndex++){
                    if(mServerList.get(serverIndex).equals(mDbList.get(dbIndex))){
                        delList.add(mDbIdList.get(dbIndex));
                        mMergedList.remove(mDbList.get(dbIndex));
                        break;
                    }
                }
                synchronized(mInventoryProductList) {
                    mMergedList.add(mServerList.get(serverIndex));
                }
            }         
            // Either marks unmatched local rows as failed in the database or only hides them from
            // the merged list, depending on the stored preference.
            if(mPrefQueryAPI.doInventoryErrorHandling()){
                errorHandling(dbHelper);
            }else{
                deleteLocalOutOfDate();
            }
            // Matched local rows are deleted after error handling, which still compares against
            // the full mDbList.
            dbHelper.delete(delList);
            // Sorted by InventoryProduct's natural ordering so local and server rows interleave in
            // one order.
            Collections.sort(mMergedList);
            return true;
        }
        /**
         * Runs only with a network connection. The preference is cleared only in that case, so an
         * offline run leaves it set for the next load.
         */
        private void errorHandling(InventoryDataBaseHelper dbHelper){
            if(Util.isNetworkConnected(mActivity)){
                boolean isMatched = true;
                List<String> failedList = new ArrayList<String>();
                // Runs only when the server returned rows and the counts differ; equal counts are
                // taken to mean every local row matched.
                if(mServerList.size() != 0 && mServerList.size() != mDbList.size()){
                    for(int dbIndex = 0;dbIndex < mDbList.size();dbIndex++){
                        for(int serverIndex =0; serverIndex < mServerList.size();serverIndex++){                    
                            if(mDbList.get(dbIndex).equals(mServerList.get(serverIndex))){
                                isMatched = true;
                                break;
                            }else{
                                isMatched = false;
                            }
                        }
                        // isMatched reflects the last comparison of the inner loop, which is false
                        // only when no server product equals this local row.
                        if(!isMatched)failedList.add(mDbIdList.get(dbIndex));
                    }
                    dbHelper.updateStatusFailed(failedList);
                }
                mPrefQueryAPI.setInventoryErrorHandling(false);
            }
        }
        /**
         * Uses the same count check as errorHandling. Status-0 local rows with no equal server
         * product are dropped from the merged list only, and the database is not changed.
         */
        private void deleteLocalOutOfDate(){
            boolean isMatched = true;
            if(mServerList.size() != 0 && mServerList.size() != mDbList.size()){
                for(int dbIndex = 0;dbIndex < mDbList.size();dbIndex++){
                    for(int serverIndex =0; serverIndex < mServerList.size();serverIndex++){                        
                        // Rows with a non-zero status always count as matched, so they stay in the
                        // list whatever the server returned.
                        if(mDbList.get(dbIndex).getStatus() != 0 || mDbList.get(dbIndex).equals(mServerList.get(serverIndex))){
                            isMatched = true;
                            break;
                        }else{
                            isMatched = false;
                        }
                    }
                    if(!isMatched){
                        mMergedList.remove(mDbList.get(dbIndex));
                    }                    
                }
            }
        }

        /**
         * Publishes the merged list only on success. After a failure the list stays as
         * LocalRecordTask left it.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                mInventoryProductList.clear();
                mInventoryProductList.addAll(mMergedList);
                notifyDataSetChanged();
            }
            // Drops the working lists; fetchData recreates them for the next load.
            if (mServerList != null) {
                mServerList = null;
            }
            if (mDbList != null) {
                mDbList = null;
            }
            if (mDbIdList != null) {
                mDbIdList = null;
            }
            if(mRefreshLayout.isRefreshing())mRefreshLayout.setRefreshing(false);

            // On a listed error state an error dialog is shown and the query preference is set so
            // the next load queries the server again. Otherwise UploadTask starts.
            if(mReturnMsg.equals(RESPONSE_EXCEPTION)){
                Util.createErrorStateDlg(mActivity, mStateCode);
                mPrefQueryAPI.setQueryInventory(true);
            }else {
                mUploadTask = new UploadTask();
                mUploadTask.execute(new Void[0]);
            }

            // Toggles the empty-state view on the owning InventoryRecord from the final size of
            // the shown list.
            if(mInventoryProductList.size() == 0)
                mInventoryRecord.mNoData.setVisibility(View.VISIBLE);
            else
                mInventoryRecord.mNoData.setVisibility(View.GONE);
            // Clearing the task reference lets fetchData start a new load.
            mServerTask = null;
        }
        @Override
        protected void onCancelled() {
            mServerTask = null;
        }
    }

    //check received sn to real server 
    public class UploadTask extends AsyncTask<Void, Void, Boolean> {

        private String mStateCode;
        private String mReturnMsg = "";

        UploadTask(){
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return checkSNTask();
        }

        /**
         * Reads rows with status 9999 and sends each to the checkSn call as its own single-item
         * request, with a fresh API client and the current session token.
         */
        private Boolean checkSNTask(){
            Cursor cursor = null;
            try {
                InventoryDataBaseHelper dbHelper = InventoryDataBaseHelper.getDb(mActivity);

                cursor = dbHelper.getData("status = 9999", "local_register_date DESC");
                int dataCount = cursor.getCount();
                // With nothing pending, the query preference is cleared and false is returned, so
                // the next ServerRecordTask skips the server query.
                if(dataCount == 0){
                    cursor.close();
                    mPrefQueryAPI.setQueryInventory(false);
                    return false;
                }
                // Pending rows mean the server state may change, so the next load will query it.
                mPrefQueryAPI.setQueryInventory(true);
                if(cursor.moveToFirst()){
                    for(int i = 0 ; i < dataCount; i++) {
                        PSICheckSnApplyItem checkSnItem = new PSICheckSnApplyItem();

                        checkSnItem.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                        checkSnItem.setSn(cursor.getString(cursor.getColumnIndex("sn")));
                        checkSnItem.setCn(cursor.getString(cursor.getColumnIndex("check_number")));
                        checkSnItem.setLocalRegisterDate(cursor.getString(cursor.getColumnIndex("local_register_date")));
                        checkSnItem.setHqRegisterDate(cursor.getString(cursor.getColumnIndex("hq_register_date")));
                        String txid = cursor.getString(cursor.getColumnIndex("tx_id"));
                        checkSnItem.setTxid(txid);

                        List<PSICheckSnApplyItem> list = new ArrayList<PSICheckSnApplyItem>();
                        list.add(checkSnItem);

                        PSICheckSnInput checkSN = new PSICheckSnInput();
                        checkSN.setApplyItems(list);

                        PSICheckSnApi checkSNApi = new PSICheckSnApi();
                        String authToken = mPreference.getSessionToken();
                        checkSNApi.addHeader("api_key", authToken);
                        checkSNApi.setBasePath(Util.getAAUrl());

                        PSICheckSnOutput output = checkSNApi.checkSn(checkSN);
                        if(output != null) {
                            int state = output.getState();
                            if(state != 0){
                                // A listed error state records the code for the dialog and writes
                                // status 9999 back for that tx_id, so the row stays pending for
                                // the next upload.
                                if(state == -6 || state == -9 || state == -8 || state == -7 || state == -5 || state == -2 || state == -1 || state == -4){
                                    mStateCode = String.valueOf(state);
                                    mReturnMsg = RESPONSE_EXCEPTION;

                                    dbHelper.updateStatus(9999, txid);
                                }
                            }
                        }

                        cursor.moveToNext();
                    }
                }
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null)
                    cursor.close();
            }
            return false;
        }

        /**
         * Runs whatever the result: deleteUploaded is called on the database, and the currently
         * shown list is stored as the query cache.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            InventoryDataBaseHelper dbHelper = InventoryDataBaseHelper.getDb(mActivity);
            dbHelper.deleteUploaded();
            dbHelper.addQueryCache(mInventoryProductList);

            // Same error handling as ServerRecordTask: show the dialog and force a server query on
            // the next load.
            if(mReturnMsg.equals(RESPONSE_EXCEPTION)){
                Util.createErrorStateDlg(mActivity, mStateCode);
                mPrefQueryAPI.setQueryInventory(true);
            }
        }
    }
}
