/*
 * Redeem step 1: the prize list by category with a quantity per prize, the available balance and
 * the running total of the chosen prizes. Checkout opens only when 0 < total <= available points;
 * it passes the chosen prizes and the balance to RedeemCheckoutActivity. Every resume reloads the
 * balance and the prize list (stock and balance change after a redeem), which also clears the
 * chosen quantities.
 */
package com.teltario.newaa.redeem;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.redeem.adapter.CalPrizePoint;
import com.teltario.newaa.redeem.adapter.PrizeListAdapter;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.redeem.Point;
import com.teltario.newaa.webservice.item.redeem.Prize;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * As CalPrizePoint it receives the adapter's quantity changes through checkoutRedeemPrizeList.
 */
public class RedeemActivity extends AppCompatActivity implements CalPrizePoint {
    /**
     * Keys that RedeemCheckoutActivity reads back with getSerializableExtra.
     */
    public static final String EXTRA_PRIZE_LIST = "PRIZE_LIST";
    public static final String EXTRA_POINT = "POINT";

    private RedeemFetcher mRedeemFetcher;
    private PrizeListAdapter mAdapter;
    private TextView mTvAvailablePoint, mTvTotalPoint, mTvOverAlert, mTvNoData;
    private Button mBtnCheckout;
    /**
     * Null until the first balance arrives; updateTotal then counts the balance as 0, so any
     * positive total is over and checkout stays disabled.
     */
    private Point mPoint;
    private List<Prize> mPrizeList = new ArrayList<>();
    /**
     * Sum of quantity times redeem points over all prizes, recomputed from the whole list on each
     * change.
     */
    private int mTotalPoint = 0;
    /**
     * Groups thousands, so 12345 shows as 12,345.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        setupToolbar();
        setupView();
        // Created after the views exist; the first requests go out in onResume, which runs after
        // onCreate.
        mRedeemFetcher = new RedeemFetcher(this);
    }

    private void setupView() {
        mTvAvailablePoint = findViewById(R.id.tv_redeem_available_point);
        mTvTotalPoint = findViewById(R.id.tv_redeem_total_point);
        mTvOverAlert = findViewById(R.id.tv_redeem_over_alert);
        mTvNoData = findViewById(R.id.tv_noData);
        mBtnCheckout = findViewById(R.id.btn_redeem_checkout);
        RecyclerView recyclerView = findViewById(R.id.rc_redeem_prize);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PrizeListAdapter(this, this);
        recyclerView.setAdapter(mAdapter);
        mBtnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCheckout();
            }
        });
        // Starts with a total of 0 and checkout disabled.
        updateTotal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two requests are independent and their callbacks may arrive in either order, so each
        // callback refreshes what depends on the other.
        mRedeemFetcher.fetchAvailablePoint();
        mRedeemFetcher.fetchPrizeList();
    }

    public void onFetchAvailablePointFinish(Point point) {
        mPoint = point;
        mTvAvailablePoint.setText(mDecimalFormat.format(point.getAvailablePoint()));
        updateTotal();
        updateGlobalWarning();
    }

    public void onFetchPrizeListFinish(List<Prize> prizeList) {
        mPrizeList = prizeList;
        mAdapter.setData(mPrizeList);
        mAdapter.notifyDataSetChanged();
        mTvNoData.setVisibility(mPrizeList.size() == 0 ? View.VISIBLE : View.GONE);
        // Recomputes the total from the freshly loaded list, which resets any quantities chosen
        // before the reload.
        checkoutRedeemPrizeList(mPrizeList, false);
        updateGlobalWarning();
    }

    public void onFetchDataFail() {
        updateGlobalWarning();
    }

    /**
     * Called by the adapter after every plus or minus with the whole prize list.
     */
    @Override
    public void checkoutRedeemPrizeList(List<Prize> prizeList, boolean isRedeemed) {
        int total = 0;
        for (Prize prize : prizeList) {
            // Example: 2 of a 1,500-point prize plus 1 of a 300-point prize gives 3,300.
            total += prize.getQty() * prize.getRedeemPoint();
        }
        mTotalPoint = total;
        updateTotal();
    }

    private void updateTotal() {
        // Example: balance 3,000 and total 3,300 shows the over alert and disables checkout; a
        // total of 0 disables checkout without the alert.
        int available = mPoint == null ? 0 : mPoint.getAvailablePoint();
        mTvTotalPoint.setText(mDecimalFormat.format(mTotalPoint));
        // A total above the balance is refused here; the server refuses it too.
        boolean isOver = mTotalPoint > available;
        mTvOverAlert.setVisibility(isOver ? View.VISIBLE : View.GONE);
        mBtnCheckout.setEnabled(mTotalPoint > 0 && !isOver);
    }

    private void goToCheckout() {
        // Only prizes with a quantity above 0 are sent on to checkout, along with the current
        // balance.
        ArrayList<Prize> selectedPrizes = new ArrayList<>();
        for (Prize prize : mPrizeList) {
            if (prize.getQty() > 0) {
                selectedPrizes.add(prize);
            }
        }
        Intent intent = new Intent(this, RedeemCheckoutActivity.class);
        intent.putExtra(EXTRA_PRIZE_LIST, selectedPrizes);
        intent.putExtra(EXTRA_POINT, mPoint);
        startActivity(intent);
    }

    /**
     * Runs after every fetch callback, success or failure, so the warning bar follows the
     * fetcher's latest data type.
     */
    private void updateGlobalWarning() {
        if (mRedeemFetcher.getDataType() == 1) {
            // With a network the server is reported unreachable; without one the missing network
            // is reported.
            if (Util.isNetworkConnected(this)) {
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
            } else {
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
            }
            Util.toggleView(findViewById(R.id.network_warning), true);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_redeem, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.redeem_history:
                startActivity(new Intent(this, RedeemHistoryActivity.class));
                return true;
            case android.R.id.home:
                // Up acts like Back, so the history screen or this one is left through the normal
                // back stack.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.redeem);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
    }
}
