/*
 * Point dashboard screen that shows the available and awaiting-confirmation point totals plus a
 * list of available point details. On create and on every resume it builds a fresh PointFetcher
 * bound to this activity and starts three independent background requests. Each result comes back
 * on the main thread through its own onFetch...Finish callback, in whatever order the requests
 * complete. Tapping the totals or the menu opens the sales information or history screens, and the
 * redeem button is shown only when the user's approved function list allows it.
 */
package com.teltario.newaa.mypoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;
import com.teltario.newaa.mypoint.adapter.PointDashboardAdapter;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.redeem.RedeemActivity;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.redeem.Point;

import java.text.DecimalFormat;
import java.util.List;

public class PointDashboardActivity extends AppCompatActivity implements View.OnClickListener {
    private Button mBtRedeem;
    private ConstraintLayout mPointsAwaitingConfirmation, mAvailablePoints;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PointDashboardAdapter mAdapter;
    private Point mUnconfirmedPoint,mAvailablePoint;
    private PointFetcher mPointFetcher;
    private List<Point> mPointDetail;
    private TextView mTvAvailablePoints, mTvAwaitingConfirmationPoints,mTvNoData;
    /**
     * Groups thousands, so 12345 is shown as "12,345" when the default locale uses commas;
     * fractions are rounded to a whole number because the pattern has no decimals.
     */
    DecimalFormat mDecimalFormat = new DecimalFormat("#,###");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_dashboard);
        setupToolbar();
        setupView();
        // The warning text is chosen once here from the current connectivity; this method does not
        // change the banner's visibility.
        updateGlobalWarning();
        fetchAPI();

    }


    private void setupView() {
        mPointsAwaitingConfirmation = findViewById(R.id.cl_points_awaiting_confirmation);
        mPointsAwaitingConfirmation.setOnClickListener(this);
        mAvailablePoints = findViewById(R.id.cl_available_points);
        mAvailablePoints.setOnClickListener(this);

        mTvNoData = findViewById(R.id.tv_noData);
        mTvAvailablePoints = findViewById(R.id.tv_available_points_value);
        mTvAwaitingConfirmationPoints = findViewById(R.id.tv_points_awaiting_confirmation_value);
        mBtRedeem = findViewById(R.id.bt_redeem);
        // The redeem entry exists only for users whose approved function list contains
        // POINT_SALES_INCENTIVE; otherwise the button is removed from the layout with GONE.
        if (Preference.getApproveFuncList().contains("POINT_SALES_INCENTIVE")) {
            mBtRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PointDashboardActivity.this, RedeemActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            mBtRedeem.setVisibility(View.GONE);
        }
        mRecyclerView = findViewById(R.id.rc_point_record);
        mLayoutManager = new LinearLayoutManager(this);
        // No adapter is set here; onFetchAvailablePointDetailFinish attaches one when the detail
        // list arrives, so the list stays empty until then.
        mRecyclerView.setLayoutManager(mLayoutManager);



    }
    private void fetchAPI() {
        // Each call creates a new fetcher, so a resume drops the reference to the previous one;
        // the three requests run on separate threads and may finish in any order.
        mPointFetcher = new PointFetcher(PointDashboardActivity.this);
        mPointFetcher.fetchPointAvailable();
        mPointFetcher.fetchPointUnconfirmed();
        mPointFetcher.fetchPointAvailableDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_my_point, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.point_history:
                goToMyPointHistory();
                return true;
            case android.R.id.home:
                // back button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void updateGlobalWarning() {
        if(Util.isNetworkConnected(this)) {
            ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
        } else {
            ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchAPI();
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.my_point);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
    }
    public void onFetchAvailablePointFinish(Point availablePoint) {
        mAvailablePoint = availablePoint;
        // The available total comes from getAvailablePoint, while the awaiting-confirmation total
        // below reads getPoint.
        mTvAvailablePoints.setText(mDecimalFormat.format(availablePoint.getAvailablePoint()));
    }
    public void onFetchAwaitingConfirmationPointFinish(Point unconfirmedPoint) {
        mUnconfirmedPoint = unconfirmedPoint;
        mTvAwaitingConfirmationPoints.setText(mDecimalFormat.format(unconfirmedPoint.getPoint()));
    }

    public void onFetchAvailablePointDetailFinish(List<Point> availablePointDetail) {
        mPointDetail = availablePointDetail;
        // A new adapter is built for each result instead of updating an existing one, which resets
        // the list to the new detail data.
        mAdapter = new PointDashboardAdapter(mPointDetail);
        mRecyclerView.setAdapter(mAdapter);
    }
    @Override
    public void onClick(View view) {
        // Both summary blocks share this listener: the awaiting block leads to sales information
        // and the available block to the same history screen as the menu item.
        switch (view.getId()){
            case R.id.cl_points_awaiting_confirmation:
                goToSalesInformation();
                break;
            case R.id.cl_available_points:
                goToMyPointHistory();
                break;
            default:
                break;
        }
    }
    private void goToSalesInformation() {
        Intent intent = new Intent(this, SaleInfoActivity.class);
        startActivity(intent);
    }

    private void goToMyPointHistory() {
        Intent intent = new Intent(this, PointHistoryActivity.class);
        startActivity(intent);
    }
}
