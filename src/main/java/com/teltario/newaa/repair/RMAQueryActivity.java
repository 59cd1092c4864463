/*
 * Lets the user look up repair records by serial number, RMA number or both, and opens
 * RMAResultActivity with the matches. The submit button is enabled while either field has text. A
 * tap checks the network, shows a loading dialog and, on a worker thread, first requests a token
 * and then the RMA list with that token. The worker reports success, no data or an error to a
 * handler on the main thread, which starts the result screen or shows a toast.
 */
package com.teltario.newaa.repair;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.repair.RMAListQueryApi;
import com.teltario.newaa.webservice.api.repair.RMAQueryApi;
import com.teltario.newaa.webservice.api.repair.TokenQueryApi;

import java.util.ArrayList;

public class RMAQueryActivity extends AppCompatActivity  {

    private static final String LOG_TAG = "Repair Status";
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_NO_DATA = 1;
    private static final int MSG_ERROR = 2;
    
    private Button mSubmitBtn;
    private EditText mSN;
    private EditText mRMA;
    private Handler mRMAResultHandler;

    /**
     * Each query on the worker thread replaces this list with its result, which may be null, so
     * the worker checks it before use.
     */
    private ArrayList<RMAItem> mRMAList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rma_query);

        // findView runs first because every later step uses the views it looks up. The handler is
        // created before onCreate returns, so it exists before any tap can start a worker.
        findView();
        setToolbar();
        setInputFields();
        setSubmitBtnListener();
        setResultHandler();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // The network is checked on every resume, and the tap handler checks it again before
        // querying.
        if(!Util.isNetworkConnected(this)) {
            showNoNetworkAlert();
        }
    }

    private void findView() {
        mSubmitBtn = (Button)findViewById(R.id.send_rma_query);
        mSN = (EditText)findViewById(R.id.product_sn);
        mRMA = (EditText)findViewById(R.id.rma_number);

        // This sets the initial state, so the button starts disabled when both fields are empty.
        mSubmitBtn.setEnabled(!isInputNull());
    }

    public void setToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setInputFields() {
        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mSubmitBtn.setEnabled(!isInputNull());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // mutate gives this view its own drawable state, so the tint does not carry
                    // over to other views that share the same background drawable.
                    v.getBackground().mutate().setColorFilter(getResources().getColor(R.color.caldroid_holo_blue_light), PorterDuff.Mode.SRC_ATOP);
                } else {
                    v.getBackground().mutate().setColorFilter(getResources().getColor(R.color.caldroid_darker_gray), PorterDuff.Mode.SRC_ATOP);
                }
            }
        };

        mSN.addTextChangedListener(mTextWatcher);
        mRMA.addTextChangedListener(mTextWatcher);
        
        mSN.getBackground().mutate().setColorFilter(getResources().getColor(R.color.caldroid_darker_gray), PorterDuff.Mode.SRC_ATOP);
        mRMA.getBackground().mutate().setColorFilter(getResources().getColor(R.color.caldroid_darker_gray), PorterDuff.Mode.SRC_ATOP);
        mSN.setOnFocusChangeListener(mFocusChangeListener);
        mRMA.setOnFocusChangeListener(mFocusChangeListener);
    }

    /**
     * Returns true only when both fields are empty, so either field alone is enough to query.
     * Whitespace counts as input.
     */
    private boolean isInputNull() {
        return mSN.getText().toString().equals("")
            && mRMA.getText().toString().equals("");
    }

    private void setSubmitBtnListener() {
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked again at tap time because the connection may have dropped
                // since onResume.
                if(!Util.isNetworkConnected(RMAQueryActivity.this)) {
                    showNoNetworkAlert();
                    return;
                }

                if(isInputNull()) {
                    return;
                }

                final IchannelLoadingDialog loadingDialog = new IchannelLoadingDialog(RMAQueryActivity.this);
                loadingDialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String tokenId = getTokenId();
                            // A null or empty token is treated as an error and reported to the user.
                            if (tokenId != null && tokenId.length() > 0) {
                                // The token must be fetched first, since the list query is built
                                // with it.
                                mRMAList = getRMAList(tokenId);

                                // A null or empty list is reported as no data, not as an error.
                                if (mRMAList != null && mRMAList.size() > 0) {
                                    mRMAResultHandler.obtainMessage(MSG_SUCCESS, mRMAList).sendToTarget();
                                } else {
                                    mRMAResultHandler.sendEmptyMessage(MSG_NO_DATA);
                                }
                            } else {
                                throw new Exception("No token returned");
                            }
                        } catch (Exception e) {
                            // The handler tells the user that the query failed.
                            mRMAResultHandler.obtainMessage(MSG_ERROR, e.toString()).sendToTarget();
                            e.printStackTrace();
                        } finally {
                            // This runs on every path, including after the error message is
                            // posted, so the dialog closes whatever the outcome.
                            loadingDialog.dismiss();
                        }
                    }
                }).start();
            }
        });
    }
    
    private void setResultHandler() {
        // Created in onCreate on the main thread, so it uses the main Looper, and the toasts and
        // startActivity run on the UI thread.
        mRMAResultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        Intent i = new Intent(RMAQueryActivity.this, RMAResultActivity.class);
                        // The flags are recomputed from the fields when the result arrives, so
                        // edits made during the query change them. For example, with only the RMA
                        // field filled, is_query_rma is true and is_query_sn is false.
                        i.putExtra("is_query_rma", !mRMA.getText().toString().equals(""));
                        i.putExtra("is_query_sn", !mSN.getText().toString().equals(""));
                        // RMAItem implements Parcelable, which lets the list travel in the intent
                        // extras.
                        i.putParcelableArrayListExtra("rma_list", (ArrayList) msg.obj);
                        startActivity(i);
                        break;
                    case MSG_NO_DATA:
                        Toast.makeText(RMAQueryActivity.this, R.string.msg_no_result, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_ERROR:
                        // Every failure gets this same server-error toast, whatever the exception
                        // was.
                        Toast.makeText(RMAQueryActivity.this, R.string.cannot_connect_to_server_err, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * Returns the token API's string as is, and the caller treats null or empty as failure.
     */
    private String getTokenId() throws Exception {
        TokenQueryApi api = new TokenQueryApi();
        return ApiUtils.getStringFromApi(api);
    }
    
    private ArrayList<RMAItem> getRMAList(String tokenId) throws Exception {
        Log.d(LOG_TAG, "getting rma list......");
        String sn = mSN.getText().toString();
        String rma = mRMA.getText().toString();
        RMAListQueryApi rmaListQueryApi = new RMAListQueryApi(tokenId);
        // setSN returns an object that accepts setRMANo, and both strings are set even when one is
        // empty.
        ArrayList<RMAItem> rmaList = ApiUtils.getArrayListFromApi(rmaListQueryApi.setSN(sn).setRMANo(rma));
        return rmaList;
    }
    
    /**
     * Queries RMAQueryApi with the same token and the same serial and RMA inputs as getRMAList.
     */
    private ArrayList<RMAItem> getRMAListWithCenterName(String tokenId) throws Exception {
    	Log.d(LOG_TAG, "getting rma list with center name......");
    	String sn = mSN.getText().toString();
    	String rma = mRMA.getText().toString();
    	RMAQueryApi rmaQueryApi = new RMAQueryApi(tokenId);
    	ArrayList<RMAItem> rmaItemsWithCenterName = ApiUtils.getArrayListFromApi(rmaQueryApi.setSN(sn).setRMANo(rma));
    	return rmaItemsWithCenterName;
    }
    
    /**
     * Copies RMA_CENTER into each target item from the first match item that equals it by serial
     * and RMA number. Each used match is removed from a clone, so one match fills at most one
     * target and the caller's matchList keeps all its entries. For example, targets A and A with a
     * single match A carrying center X give the first A center X and leave the second unchanged.
     */
    private void mergeRMALists(final ArrayList<RMAItem> targetList,
    	final ArrayList<RMAItem> matchList) {
    	ArrayList<RMAItem> clonedMatchList = (ArrayList<RMAItem>) matchList.clone();
    	// iterate each rma item in rma list
    	for (int i = 0; i < targetList.size(); i++) {
    		RMAItem item = targetList.get(i);
    		// iterate whole list and set matched item
    		for (int j = 0; j < clonedMatchList.size(); j++){
    			RMAItem matchItem = clonedMatchList.get(j);
    			if (item.equals(matchItem)) {
    				item.setField(RMAItem.RMA_CENTER, matchItem.getField(RMAItem.RMA_CENTER));
    				clonedMatchList.remove(j);
    				break;
    			}
    		}
    		targetList.set(i, item);
    	}
    }
    
    private void showNoNetworkAlert() {
        Toast.makeText(this, getResources().getString(R.string.no_network_toast), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
