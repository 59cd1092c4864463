/*
 * Redeem step 2: the chosen prizes, the points they use, the receiver form and the notice, all in
 * one CheckoutAdapter list. Submit validates the receiver form and, when it passes, posts the
 * order (RedeemApi); the server subtracts the points and the order shows in the redeem history.
 */
package com.teltario.newaa.redeem;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.redeem.adapter.CheckoutAdapter;
import com.teltario.newaa.redeem.adapter.DeleteSelectedPrize;
import com.teltario.newaa.register.StateProvinceCityFetcher;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.util.validator.annotation.ByteLength;
import com.teltario.newaa.webservice.item.redeem.Point;
import com.teltario.newaa.webservice.item.redeem.Prize;
import com.teltario.newaa.webservice.item.register.StateProvinceCityItem;
import com.mobsandgeeks.saripaar.Validator;

import java.util.ArrayList;
import java.util.List;

public class RedeemCheckoutActivity extends AppCompatActivity implements DeleteSelectedPrize, StateProvinceCityFetcher.IFetchCallBack {

    private CheckoutAdapter mAdapter;
    private RedeemFetcher mRedeemFetcher;
    private StateProvinceCityFetcher mStateProvinceCityFetcher;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_checkout);
        setupToolbar();
        // The adapter's receiver form uses a plain Validator; the e-mail length rule counts only
        // once its annotation is registered.
        Validator.registerAnnotation(ByteLength.class);

        List<Prize> prizeList = (List<Prize>) getIntent().getSerializableExtra(RedeemActivity.EXTRA_PRIZE_LIST);
        Point point = (Point) getIntent().getSerializableExtra(RedeemActivity.EXTRA_POINT);
        mAdapter = new CheckoutAdapter(this, this);
        // setData must come before setAdapter, because getItemCount reads the list.
        mAdapter.setData(prizeList, point);
        RecyclerView recyclerView = findViewById(R.id.rc_checkout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        mProgressDialog = new ProgressDialog(this);
        mRedeemFetcher = new RedeemFetcher(this);
        // The state list must be set before the state field is tapped.
        mStateProvinceCityFetcher = new StateProvinceCityFetcher(this, Preference.getCountry(), this);
        mStateProvinceCityFetcher.fetchList();

        Button btnSubmit = findViewById(R.id.btn_checkout_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The flag is static, so a pass left from an earlier checkout must not count.
        CheckoutAdapter.RECEIVER_DATA_IS_VALIDATE = false;
        mAdapter.validateData();
        if (CheckoutAdapter.RECEIVER_DATA_IS_VALIDATE) {
            Util.showProgress(mProgressDialog, getString(R.string.progress_dialog_content));
            mRedeemFetcher.submitRedeem(mAdapter.getmRedeemList());
        }
    }

    public void onRedeemFinish() {
        mProgressDialog.dismiss();
        new AlertDialog.Builder(this)
                .setMessage(R.string.redeem_success)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * A null message means the failure was already reported (status dialog) or the server could
     * not be reached.
     */
    public void onRedeemFail(String message) {
        mProgressDialog.dismiss();
        if (message == null) {
            message = getString(Util.isNetworkConnected(this) ? R.string.cannot_connect_to_server_err : R.string.no_network_err);
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, null)
                .show();
    }

    /**
     * The adapter has already removed the prize and refreshed the totals; nothing is left to
     * redeem once the last prize is gone.
     */
    @Override
    public void deletedPrize(List<Prize> prizeList) {
        if (prizeList.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onFetchDataFinish(List<StateProvinceCityItem> items) {
        mAdapter.setStateProvinceData(items);
    }

    /**
     * Without the list the state picker offers no choices instead of failing.
     */
    @Override
    public void onFetchDataFail() {
        mAdapter.setStateProvinceData(new ArrayList<StateProvinceCityItem>());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.redeem_checkout_title);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
    }
}
