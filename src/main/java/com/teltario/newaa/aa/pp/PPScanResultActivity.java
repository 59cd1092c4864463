/*
 * Collects one device identifier, either a 15-character IMEI or a serial number with an optional
 * check number, stores it in the local PP database and then uploads it to the server. onCreate
 * wires the views, pre-fills them from intent extras in init and only then attaches text watchers,
 * which together with onFocusChange keep the IMEI field and the serial/check-number pair from
 * being filled at once. The save menu item runs isDataValid, then saveData writes the row with a
 * local timestamp, an Asia/Taipei timestamp and a transaction id. sendCheckSN posts the upload two
 * seconds later on a Handler. A rejected response marks the stored row with status 9999, found by
 * that transaction id.
 */
package com.teltario.newaa.aa.pp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltario.newaa.R;
import com.teltario.newaa.aa.database.PPDataBaseHelper;
import com.teltario.newaa.preference.PreferenceQueryAPI;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;

import io.swagger.client.api.PPCheckSnApi;
import io.swagger.client.model.PPCheckSnApplyItem;
import io.swagger.client.model.PPCheckSnInput;
import io.swagger.client.model.PPCheckSnOutput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Registered as the focus listener of all three input fields, so onFocusChange decides which field
 * is editable as the user moves between them.
 */
public class PPScanResultActivity extends AppCompatActivity implements View.OnFocusChangeListener {

    private EditText mIMEI;
    private EditText mCheckNumber, mSeriesNumber;
    private TextView mCNRequired;
    private InputMethodManager mKeyBoard;
    /**
     * Assigned in saveData and read again in the delayed upload callback, so it must be set before
     * sendCheckSN runs.
     */
    private PPDataBaseHelper mPPDBHelper;
    /**
     * Created in saveData on the UI thread, so the posted upload runnable also runs on that
     * thread.
     */
    private Handler mHandler;

    /**
     * Preference file and key read and written only by getSerialNumber.
     */
    private static final String PREFERENCES_SERIES_NUMBER = "pref_sn";
    private static final String KEY_SERIES_NUMBER = "key_sn";

    /**
     * Delay in milliseconds, 2 * 1000 = 2000, between storing the row locally and sending it to
     * the server.
     */
    private static final int SEND_CHECK_SN_DELAY = 2 * 1000;
    /**
     * Supplies the session token sent as the api_key header of the upload.
     */
    private com.teltario.newaa.preference.Preference mPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa_scan_result);
        mIMEI = (EditText) findViewById(R.id.imei);
        mIMEI.setOnFocusChangeListener(this);
        mSeriesNumber = (EditText) findViewById(R.id.sn);
        mSeriesNumber.setOnFocusChangeListener(this);
        mCheckNumber = (EditText) findViewById(R.id.cn);
        mCheckNumber.setOnFocusChangeListener(this);
        mCNRequired = (TextView) findViewById(R.id.required_cn);
        mKeyBoard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mPreference = new com.teltario.newaa.preference.Preference(this);
        setupToolbar();
        init();
        // Watchers are attached after init, so the text init puts into the fields does not fire
        // them and cannot undo the enabled states init chose.
        setEditTextEnable();
    }

    private void setEditTextEnable(){
        mIMEI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The serial field stays editable only while the IMEI is empty: typing the first
                // IMEI character disables it, and clearing the IMEI enables it again.
                mSeriesNumber.setEnabled(mIMEI.getText().toString().equals(""));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mSeriesNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The IMEI field is editable only while both the serial and the check number are
                // empty.
                mIMEI.setEnabled(mCheckNumber.getText().toString().equals("") && mSeriesNumber.getText().toString().equals(""));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mCheckNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the serial watcher, so text in either field of the pair locks the
                // IMEI field.
                mIMEI.setEnabled(mCheckNumber.getText().toString().equals("") && mSeriesNumber.getText().toString().equals(""));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.setAutomaticTime(this);
    }

    public void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_result, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.save:
                // On invalid input the activity stays open with the field errors set by
                // isDataValid, and the menu event still counts as handled.
                if (isDataValid() == true) {
                    save();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // description : This is for receive data from previous activity.
    private void init() {
        if (getIntent() != null) {
            // The check-number-required hint starts hidden whatever extras arrive.
            mCNRequired.setVisibility(View.GONE);
            String sIMEI = getIntent().getStringExtra("IMEI");
            String sSN = getIntent().getStringExtra("SeriesNumber");
            // An IMEI extra wins over a serial extra: if both are present, only the IMEI is filled
            // and the serial and check-number fields are disabled.
            if (sIMEI != null) {
                mIMEI.setText(sIMEI);
                mIMEI.setSelection(sIMEI.length());
                mCheckNumber.setEnabled(false);
                mSeriesNumber.setEnabled(false);
            } else if (sSN != null) {
                mSeriesNumber.setText(sSN);
                mSeriesNumber.setSelection(sSN.length());
                mIMEI.setEnabled(false);
            }

            // Focus moves to the check number only when a serial extra was given and no IMEI extra
            // disabled the check-number field.
            if (mCheckNumber.isEnabled() && sSN != null) {
                mCheckNumber.requestFocus();
            }
        }
    }

    /**
     * The IMEI is checked first and must be exactly 15 characters. Otherwise the serial must pass
     * Util.isValidSerialNo, and the check number must be empty or at least 4 characters, so "1234"
     * passes and "123" fails. With both IMEI and serial empty it returns false without showing any
     * error.
     */
    private boolean isDataValid() {
        if (mIMEI.length() > 0) {
            mCNRequired.setVisibility(View.GONE);
            if (mIMEI.length() != 15) {
                mIMEI.setError("Invalid input");
                return false;
            } else {
                return true;
            }
        } else if (mSeriesNumber.length() > 0) {
            if (!Util.isValidSerialNo(mSeriesNumber.getText().toString())) {
                mSeriesNumber.setError("Invalid input");
                return false;
            }

            if (mCheckNumber.length() != 0 && mCheckNumber.length() < 4) {
                mCheckNumber.setError("Invalid input");
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private void saveData() {

        // Sets the helper before the upload is scheduled, because the response callback calls
        // updateStatus on it.
        mPPDBHelper = PPDataBaseHelper.getDb(this);

        // save data to local db
        Date now = new Date();
        String imei = mIMEI.getText().toString();
        // The serial and check number are upper-cased before they are stored and sent; the IMEI is
        // kept as typed.
        String sn = mSeriesNumber.getText().toString().toUpperCase();
        String cn = mCheckNumber.getText().toString().toUpperCase();
        String localDate = Util.getDate(now);
        // Both dates come from the same Date instance, so the local and Taipei timestamps describe
        // one instant.
        String hqDate = Util.getDate(now, TimeZone.getTimeZone("Asia/Taipei"));
        // The transaction id links the local row to the server reply; updateStatus finds the row
        // by it.
        String txid = Util.getTxId();

        // The row is written before any network call, so it exists locally even if the upload
        // later fails or is never answered.
        mPPDBHelper.addSNCheck(imei, sn, cn, localDate, hqDate, txid);
        Toast.makeText(this, R.string.data_registered_success, Toast.LENGTH_LONG).show();

        // send sn, cn to hq
        mHandler = new Handler();
        // Sets the PP query flag through PreferenceQueryAPI right after the row is stored.
        new PreferenceQueryAPI(this).setQueryPP(true);
        sendCheckSN(imei, sn, cn, Util.getDate(now), hqDate, txid, SEND_CHECK_SN_DELAY);
    }

    private void sendCheckSN(final String imei, final String sn, final String cn,
                             final String localDate, final String hqDate, final String txId, int delayMillis) {
        // The request is built inside the runnable, so nothing is sent until the delay has passed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                PPCheckSnApplyItem item = new PPCheckSnApplyItem();
                item.setImei(imei);
                item.setSn(sn);
                item.setCn(cn);
                item.setLocalRegisterDate(localDate);
                item.setHqRegisterDate(hqDate);
                item.setTxid(txId);

                // The request carries a list, but each call sends exactly one item.
                ArrayList<PPCheckSnApplyItem> list = new ArrayList<>();
                list.add(item);

                PPCheckSnInput input = new PPCheckSnInput();
                input.setApplyItems(list);

                PPCheckSnApi ppCheckSnApi = new PPCheckSnApi();
                // Each upload creates a new PPCheckSnApi, with the stored session token as api_key
                // and the base URL from Util.getAAUrl.
                ppCheckSnApi.addHeader("api_key", mPreference.getSessionToken());
                ppCheckSnApi.setBasePath(com.teltario.newaa.util.Util.getAAUrl());
                ppCheckSnApi.checkSnPP(input, new Response.Listener<PPCheckSnOutput>() {
                    @Override
                    public void onResponse(PPCheckSnOutput response) {
                        if (response != null) {
                            Log.d(">>>>", "pp check sn response:" + response.getState());
                            // Success needs state 0 and a result list whose first entry is
                            // non-null. Any other reply, for example state 0 with an empty list,
                            // sets status 9999 on the row and shows the server's message.
                            if (response.getState() == 0 && response.getResult() != null && !response.getResult().isEmpty() && response.getResult().get(0) != null) {
                                // do nothing
                            } else {
                                // update data
                                mPPDBHelper.updateStatus(9999, txId);
                                Toast.makeText(PPScanResultActivity.this, response.getMessageDesc(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A null response is only logged and leaves the stored row unchanged.
                            Log.d(">>>>", "pp check sn response: null");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only errors that carry an HTTP response are shown, as the error text
                        // plus the status code. Errors without one, such as no connection, show
                        // nothing and leave the row unchanged.
                        if (error != null && error.networkResponse != null) {
                            Toast.makeText(PPScanResultActivity.this, error.toString() + error.networkResponse.statusCode, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, delayMillis);


    }

    /**
     * finish follows immediately, so the upload fires about two seconds after the screen has been
     * asked to close, using this activity as the Toast context.
     */
    private void save() {
        saveData();
        finish();
    }

    private String getDate() {
        // Current time in the device time zone as "yyyy/MM/dd HH:mm:ss".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));

        return timeStamp;
    }

    private String getTwTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Same format as getDate, but fixed to GMT+08:00.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));

        return timeStamp;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the IMEI disables the check number and hides its hint. Focusing the serial
        // enables the check number again. Losing focus changes nothing.
        if (v == mIMEI && hasFocus == true) {
            mCheckNumber.setEnabled(false);
            mCNRequired.setVisibility(View.GONE);
        } else if (v == mSeriesNumber && hasFocus == true) {
            mCheckNumber.setEnabled(true);
        }
    }

    private int getSerialNumber() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_SERIES_NUMBER, MODE_PRIVATE);
        // The counter defaults to -1, so the first call returns 0, and a stored 4 yields 5. commit
        // writes synchronously before the value is returned.
        int sn = sharedPreferences.getInt(KEY_SERIES_NUMBER, -1);
        ++sn;
        sharedPreferences.edit().putInt(KEY_SERIES_NUMBER, sn).commit();
        return sn;
    }

}
