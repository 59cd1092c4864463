/*
 * Form for registering one device by IMEI, or by serial number with an optional check number,
 * usually pre-filled from the scanner's intent extras. Text watchers and focus handling keep the
 * IMEI exclusive of the serial and check fields. Saving validates the input, stores the record
 * locally with a new transaction ID, raises the inventory-query flag, and posts a server check two
 * seconds later. The activity finishes right after saving, so the server reply is matched to the
 * stored record through that transaction ID.
 */
package com.teltario.newaa.aa.inventory;

import android.content.Context;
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
import com.teltario.newaa.aa.database.InventoryDataBaseHelper;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.preference.PreferenceQueryAPI;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;

import io.swagger.client.api.PSICheckSnApi;
import io.swagger.client.model.PSICheckSnApplyItem;
import io.swagger.client.model.PSICheckSnInput;
import io.swagger.client.model.PSICheckSnOutput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class InventoryScanResultActivity extends AppCompatActivity implements View.OnFocusChangeListener {

    private static final String PREFERENCES_SERIES_NUMBER = "pref_sn";
    private static final String KEY_SERIES_NUMBER = "key_sn";

    /**
     * Delay in milliseconds between the local save and sending the server check.
     */
    private final static int SEND_CHECK_SN_DELAY = 2000;

    private EditText mIMEI;
    private EditText mSeriesNumber;
    private EditText mCheckNumber;
    private TextView mCNRequired;

    private Handler mHandler;

    private InputMethodManager mKeyBoard;

    private Preference mPreference;
    /**
     * Assigned only in saveData; the server response callback reuses it to mark failed records.
     */
    private InventoryDataBaseHelper mInventoryDBHelper;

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

        mKeyBoard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mPreference = new Preference(this);
        setupToolbar();
        init();
        // Must follow init; otherwise the watchers would already react to the text that init
        // pre-fills.
        setEditTextEnable();
    }

    private void setEditTextEnable() {
        mIMEI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The serial field is enabled only while the IMEI box is empty, so typing a single
                // IMEI digit locks it.
                mSeriesNumber.setEnabled(mIMEI.getText().toString().equals(""));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSeriesNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The IMEI stays enabled only when both the serial and the check number are empty;
                // the check-number watcher below applies the same rule.
                mIMEI.setEnabled(mCheckNumber.getText().toString().equals("") && mSeriesNumber.getText().toString().equals(""));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCheckNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIMEI.setEnabled(mCheckNumber.getText().toString().equals("") && mSeriesNumber.getText().toString().equals(""));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Util.setAutomaticTime(this);
    }

    public void setupToolbar() {
        UiUtil.setFullscreenMode(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow closes the form without saving.
                finish();
                break;

            case R.id.save:
                // Invalid input keeps the form open; valid input is stored and the form closes.
                if (isDataValid()) {
                    save();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void init() {
        if (getIntent() == null)
            return;

        mCNRequired.setVisibility(View.GONE);
        String imeiNumber = getIntent().getStringExtra("IMEI");
        String seriesNumber = getIntent().getStringExtra("SeriesNumber");

        // An IMEI extra takes priority over a serial. With an IMEI, the serial and check fields
        // are locked. With only a serial, the IMEI is locked and focus moves to the check number.
        // With neither, the fields keep their layout defaults.
        if (imeiNumber != null) {
            mIMEI.setText(imeiNumber);
            mIMEI.setSelection(imeiNumber.length());
            mCheckNumber.setEnabled(false);
            mSeriesNumber.setEnabled(false);
        } else if (seriesNumber != null) {
            mSeriesNumber.setText(seriesNumber);
            mSeriesNumber.setSelection(seriesNumber.length());
            mIMEI.setEnabled(false);
        }

        if (mCheckNumber.isEnabled() && seriesNumber != null)
            mCheckNumber.requestFocus();
    }

    private boolean isDataValid() {
        // Any IMEI text must be exactly 15 characters, and the serial fields are then not checked.
        // Otherwise a serial must pass Util.isValidSerialNo, and a check number, if given, needs
        // at least 4 characters: "AB" fails, while an empty value passes. If both boxes are empty,
        // the method returns false with no error shown.
        if (mIMEI.length() > 0) {
            mCNRequired.setVisibility(View.GONE);
            if (mIMEI.length() != 15) {
                mIMEI.setError("Invalid input");
                return false;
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

        } else {
            return false;
        }

        return true;
    }

    private void saveData() {
        mInventoryDBHelper = InventoryDataBaseHelper.getDb(this);
        Date systemTime = new Date();
        // Serial and check numbers are stored upper-cased while the IMEI is kept as typed; the
        // same values go to both the database and the server.
        String imei = mIMEI.getText().toString();
        String sn = mSeriesNumber.getText().toString().toUpperCase();
        String cn = mCheckNumber.getText().toString().toUpperCase();
        // Both dates come from the same instant: one in local time, and one in the Asia/Taipei
        // zone for the HQ field.
        String localDate = Util.getDate(systemTime);
        String hqDate = Util.getDate(systemTime, TimeZone.getTimeZone("Asia/Taipei"));
        String txId = Util.getTxId();

        // The record is written locally before any network call, so it exists even if the later
        // check fails; the txId links it to the response.
        mInventoryDBHelper.addSNCheck(imei, sn, cn, localDate, hqDate, txId);
        Toast.makeText(this, R.string.data_registered_success, Toast.LENGTH_LONG).show();

        // A new Handler bound to the main thread's looper is created on every save; sendCheckSN
        // relies on it being set first.
        mHandler = new Handler();
        PreferenceQueryAPI preferenceQueryAPI = new PreferenceQueryAPI(InventoryScanResultActivity.this);
        preferenceQueryAPI.setQueryInventory(true);

        // Util.getDate(systemTime) here gives the same value as localDate computed above.
        sendCheckSN(imei, sn, cn, Util.getDate(systemTime), hqDate, txId, SEND_CHECK_SN_DELAY);
    }

    private void sendCheckSN(final String imei, final String sn, final String cn, final String localDate, final String hqDate, final String txId, int delay) {
        // Runs on the main looper after the delay, even though save() has already called finish();
        // the callbacks still use this activity for toasts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final PSICheckSnApplyItem applyItem = new PSICheckSnApplyItem();
                applyItem.setImei(imei);
                applyItem.setSn(sn);
                applyItem.setCn(cn);
                applyItem.setLocalRegisterDate(localDate);
                applyItem.setHqRegisterDate(hqDate);
                applyItem.setTxid(txId);
                final ArrayList<PSICheckSnApplyItem> applyItems = new ArrayList<PSICheckSnApplyItem>();
                applyItems.add(applyItem);

                PSICheckSnInput psiCheckSnInput = new PSICheckSnInput();
                psiCheckSnInput.setApplyItems(applyItems);

                PSICheckSnApi psiCheckSnApi = new PSICheckSnApi();
                // The session token goes in the api_key header, and the base URL is read from
                // Util.getAAUrl each time the check runs.
                psiCheckSnApi.addHeader("api_key", Preference.getSessionToken());
                psiCheckSnApi.setBasePath(Util.getAAUrl());
                psiCheckSnApi.checkSn(psiCheckSnInput, new Response.Listener<PSICheckSnOutput>() {
                    @Override
                    public void onResponse(PSICheckSnOutput psiCheckSnOutput) {
                        if (psiCheckSnOutput != null) {
                            Log.d(">>>>", "psi check sn response:" + psiCheckSnOutput.getState());
                            // Mark the record as failed when the server rejects it or returns no result
                            if (psiCheckSnOutput.getState().intValue() != 0 || psiCheckSnOutput.getResult() == null || psiCheckSnOutput.getResult().isEmpty() || psiCheckSnOutput.getResult().get(0) == null) {
                                mInventoryDBHelper.updateStatus(9999, txId);
                                Toast.makeText(InventoryScanResultActivity.this, psiCheckSnOutput.getMessageDesc(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.d(">>>>", "psi check sn response: null");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only errors that carry an HTTP response are shown, with the status code
                        // appended; errors without one produce no message.
                        if (error != null && error.networkResponse != null) {
                            Toast.makeText(InventoryScanResultActivity.this, error.toString() + error.networkResponse.statusCode, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, delay);
    }

    private void save() {
        // finish runs straight after saving, so the delayed check completes after the form is
        // gone.
        saveData();
        finish();
    }

    private String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    private String getTwTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focusing the IMEI disables the check number, and focusing the serial re-enables it;
        // losing focus changes nothing.
        if (view == mIMEI && hasFocus) {
            mCheckNumber.setEnabled(false);
            mCNRequired.setVisibility(View.GONE);
        } else if (view == mSeriesNumber && hasFocus) {
            mCheckNumber.setEnabled(true);
        }
    }

    private int getSerialNumber() {
        SharedPreferences sn = getSharedPreferences(PREFERENCES_SERIES_NUMBER, MODE_PRIVATE);
        int newValue = sn.getInt(KEY_SERIES_NUMBER, -1) + 1;
        sn.edit().putInt(KEY_SERIES_NUMBER, newValue).commit();
        return newValue;
    }
}
