/*
 * Shows the user's point history for a chosen date range and source category. onCreate builds the
 * label-to-code map, makes the two date fields read-only so they open date pickers, sets up the
 * category spinner, and fills in a default range covering the last ten days. A search turns the
 * two field texts into millisecond bounds and passes them, with the selected source code, to a new
 * PointFetcher. Results come back through onFetchDataFinish or onFetchDataFail, which update the
 * list, the empty-state label and the network warning banner.
 */
package com.teltario.newaa.mypoint;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.mypoint.adapter.PointHistoryAdapter;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.swagger.codegen.item.Point;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PointHistoryActivity extends AppCompatActivity implements View.OnClickListener{

    private PointFetcher mPointFetcher;
    private RecyclerView mRecyclerView;
    private PointHistoryAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private String mSource = null, mAccount, mType;
    private ProgressBar mProgressBarLoading;
    private TextView mTvNoData;

    private EditText mEditStartDate;
    private EditText mEditEndDate;
    private Spinner mSpinnerSource;
    private Button mBtnSearch;
    private int mSpinnerSelectionPosition = 0;
    HashMap<String, String> sourceMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_history);
        setupToolbar();
        // init must run before setupView, because the spinner listener set up there reads
        // sourceMap whenever a selection is reported.
        init();
        setupView();
        updateGlobalWarning();
    }
    private void setupView() {
        mTvNoData = (TextView) findViewById(R.id.tv_noData);
        mRecyclerView = (RecyclerView) findViewById(R.id.rc_point_history);
        mRecyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter = new PointHistoryAdapter(this));
        mProgressBarLoading = (ProgressBar) findViewById(R.id.progress_point_loading);
        mProgressBarLoading.setVisibility(View.GONE);
        mEditStartDate = (EditText) findViewById(R.id.ed_point_start_date);
        mEditEndDate = (EditText) findViewById(R.id.ed_point_end_date);
        mSpinnerSource = (Spinner) findViewById(R.id.sp_category);
        mBtnSearch =  (Button) findViewById(R.id.btn_point_search);
        // The fields are not focusable, so tapping one opens the date picker instead of the
        // keyboard, and their text comes only from a picker or from the defaults below.
        mEditStartDate.setFocusable(false);
        mEditEndDate.setFocusable(false);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        // The default start is ten days before now. Because fetchData stretches the end to its
        // last second, the default search covers eleven calendar days.
        calendar.add(Calendar.DAY_OF_MONTH, -10);
        mEditStartDate.setText(sdf.format(calendar.getTime()));
        calendar = Calendar.getInstance();
        // Only the date part is formatted, so zeroing the hour does not change the text shown.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        mEditEndDate.setText(sdf.format(calendar.getTime()));

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. Their text is not otherwise checked before it is
                // turned into timestamps.
                if (!"".equals(mEditStartDate.getText().toString()) && !"".equals(mEditEndDate.getText().toString()))
                    fetchData();
                else
                    Toast.makeText(PointHistoryActivity.this, getResources().getString(R.string.redeem_search_alert), Toast.LENGTH_SHORT).show();
            }
        });
        mEditStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence month + 1. No zero padding is
                        // added, so month index 2 and day 5 give year/3/5 rather than year/03/05,
                        // unlike the yyyy/MM/dd defaults.
                        String date = year + "/" + (month + 1) + "/" + dayOfMonth;
                        mEditStartDate.setText(date);
                    }
                };
                setupDatePicker(mDateSetListener);
            }
        });
        mEditEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String date = year + "/" + (month + 1) + "/" + dayOfMonth;
                        mEditEndDate.setText(date);
                    }
                };
                setupDatePicker(mDateSetListener);
            }
        });
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.point_history_source_list, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSource.setAdapter(adapter);
        mSpinnerSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position is stored, but only the source code derived from the label below
                // reaches fetchData.
                mSpinnerSelectionPosition = position;
                String selectedItemText = parent.getItemAtPosition(position).toString();
                // The code is looked up by the displayed label, so the strings in the spinner
                // array must equal the keys put in init. The All entry, and any label that is not
                // found, both yield null.
                mSource = sourceMap.get(selectedItemText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * The dialog always opens on today's date, not on the date already in the field. The listener
     * passed in decides which field receives the picked date.
     */
    private void setupDatePicker(DatePickerDialog.OnDateSetListener mDateSetListener) {
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.datePickerTheme, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
    private void init() {
        mAccount = Preference.getLoginId();
        mType = Preference.getUserType();
        // Maps each spinner label to the source code sent to PointFetcher. All maps to null, which
        // is the same value mSource holds before any selection.
        sourceMap = new HashMap<String, String>();
        sourceMap.put(getString(R.string.all), null);
        sourceMap.put(getString(R.string.sales_record), "SN");
        sourceMap.put(getString(R.string.university), "UI");
        sourceMap.put(getString(R.string.redeem), "RD");
        sourceMap.put(getString(R.string.irregular), "IR");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sorts the points by getCdtInt, largest first, then replaces the adapter's data and shows the
     * no-data label only when the list is empty. The list is sorted in place, so the caller's list
     * is reordered too.
     */
    public void onFetchDataFinish(List<Point> pointHistoryList) {
        mProgressBarLoading.setVisibility(View.GONE);
        Collections.sort(pointHistoryList, new Comparator<Point>() {
            public int compare(Point obj1, Point obj2) {
                return obj2.getCdtInt().compareTo(obj1.getCdtInt());
            }
        });

        mAdapter.setData(pointHistoryList);
        mAdapter.notifyDataSetChanged();
        if(pointHistoryList.size() == 0){
            mTvNoData.setVisibility(View.VISIBLE);
        }else{
            mTvNoData.setVisibility(View.GONE);
        }
        updateGlobalWarning();
    }

    /**
     * Only hides the progress bar and refreshes the banner. The previous results stay in the
     * adapter.
     */
    public void onFetchDataFail() {
        mProgressBarLoading.setVisibility(View.GONE);
        updateGlobalWarning();
    }

    /**
     * Shows the banner with the no-network text when there is no connection and hides it
     * otherwise. It does not reflect whether the last fetch succeeded.
     */
    private void updateGlobalWarning() {
        if (Util.isNetworkConnected(this)) {
            Util.toggleView(findViewById(R.id.network_warning), false);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), true);
            ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void fetchData() {
        // Appending the times makes both ends cover whole days. The start is the beginning of the
        // first day, and the end is the last second of the last day.
        Long startDate = Util.getTimeStampMillis(mEditStartDate.getText() + " 00:00:00");
        Long endDate = Util.getTimeStampMillis(mEditEndDate.getText() + " 23:59:59");
        // A new fetcher is created for every search, carrying that search's range and source. A
        // null mSource is passed on as it is.
        mPointFetcher = new PointFetcher(this, startDate, endDate, mSource);
        mPointFetcher.fetchHistory();
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.points_daily_detail);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.btn_point_search:
                // Shows the progress bar before fetching. onFetchDataFinish and onFetchDataFail
                // hide it again.
                mProgressBarLoading.setVisibility(View.VISIBLE);
                fetchData();
                break;

        }
    }
}
