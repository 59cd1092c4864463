/*
 * Redeem history: the redemptions of a date range (last 30 days at first), newest first, with a
 * header row per redeem day above that day's prizes. The range is picked with two date fields and
 * a search button.
 */
package com.teltario.newaa.redeem;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.redeem.adapter.HistoryAdapter;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.redeem.RedeemPrize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Built in onCreate with its own RedeemFetcher, it gets onFetchDataFinish or onFetchDataFail back
 * on the main thread. Both paths end in updateGlobalWarning, which reads the fetcher's data type.
 */
public class RedeemHistoryActivity extends AppCompatActivity {

    private RedeemFetcher mRedeemFetcher;
    private HistoryAdapter mAdapter;
    private EditText mEditStartDate, mEditEndDate;
    private TextView mTvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_history);
        setupToolbar();
        setupView();
        mRedeemFetcher = new RedeemFetcher(this);
        // fetchData reads the two date fields, so it must run after setupView has filled them with
        // the default range.
        fetchData();
    }

    private void setupView() {
        mTvNoData = findViewById(R.id.tv_noData);
        mEditStartDate = findViewById(R.id.ed_redeem_start_date);
        mEditEndDate = findViewById(R.id.ed_redeem_end_date);
        RecyclerView recyclerView = findViewById(R.id.rc_redeem_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HistoryAdapter(this);
        recyclerView.setAdapter(mAdapter);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        mEditEndDate.setText(sdf.format(calendar.getTime()));
        // Calendar.add rolls over month and year boundaries, so the start date is always 30
        // calendar days before today.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        mEditStartDate.setText(sdf.format(calendar.getTime()));
        // Dates change only through the picker.
        mEditStartDate.setFocusable(false);
        mEditEndDate.setFocusable(false);
        mEditStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDatePicker(mEditStartDate);
            }
        });
        mEditEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDatePicker(mEditEndDate);
            }
        });
        Button btnSearch = findViewById(R.id.btn_redeem_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must hold text. Otherwise a toast is shown and no request is sent.
                if (!"".equals(mEditStartDate.getText().toString()) && !"".equals(mEditEndDate.getText().toString()))
                    fetchData();
                else
                    Toast.makeText(RedeemHistoryActivity.this, R.string.redeem_search_alert, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupDatePicker(final EditText editText) {
        // The dialog opens on today's date, not on the date already in the field.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.datePickerTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months count from zero, hence the +1. Month and day are written
                // without zero padding, e.g. month 0 and day 5 give ".../1/5".
                editText.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Both picked days are included: the range runs from the first second of the start day to the
     * last second of the end day.
     */
    private void fetchData() {
        // The text is always year/month/day, with the time appended here before conversion.
        long startDate = Util.getTimeStampMillis(mEditStartDate.getText() + " 00:00:00");
        long endDate = Util.getTimeStampMillis(mEditEndDate.getText() + " 23:59:59");
        mRedeemFetcher.fetchRedeemHistory(startDate, endDate);
    }

    /**
     * redeemDate is "yyyy/MM/dd HH:mm:ss", so sorting the text sorts by time, and its first ten
     * characters are the day of the header row.
     */
    public void onFetchDataFinish(List<RedeemPrize> redeemList) {
        Collections.sort(redeemList, new Comparator<RedeemPrize>() {
            @Override
            public int compare(RedeemPrize o1, RedeemPrize o2) {
                // o2 is compared with o1 to reverse the natural order, so the newest redemption
                // comes first.
                return o2.getRedeemDate().compareTo(o1.getRedeemDate());
            }
        });
        List<RedeemPrize> rows = new ArrayList<>();
        // day starts empty, so the first prize always opens a header. Three prizes on two days
        // give five rows: header, prize, prize, header, prize.
        String day = "";
        for (RedeemPrize prize : redeemList) {
            String prizeDay = prize.getRedeemDate().substring(0, 10);
            if (!day.equals(prizeDay)) {
                day = prizeDay;
                // A header row is a bare RedeemPrize flagged as a header whose redeemDate holds
                // only the day.
                RedeemPrize header = new RedeemPrize();
                header.setHeader(true);
                header.setRedeemDate(day);
                rows.add(header);
            }
            rows.add(prize);
        }
        mAdapter.setData(rows);
        mAdapter.notifyDataSetChanged();
        // This tests the sorted source list, not rows. Headers appear only alongside prizes, so
        // both are empty together.
        mTvNoData.setVisibility(redeemList.size() == 0 ? View.VISIBLE : View.GONE);
        updateGlobalWarning();
    }

    public void onFetchDataFail() {
        updateGlobalWarning();
    }

    private void updateGlobalWarning() {
        // The banner shows only when the last request could not reach the server. Its text then
        // says whether the device has no network at all or the server was unreachable.
        if (mRedeemFetcher.getDataType() == 1) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        // Fullscreen mode is set before the toolbar is installed as the action bar.
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.redeem_history_title);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
    }
}
