/*
 * Collects a customer name, a phone number and a start/end date range, and returns them to the
 * caller as intent extras. Both date fields are filled through a DatePickerDialog rather than
 * typed. The search button writes the extras onto this activity's own launching intent and returns
 * that intent with setResult. A date range must have both ends or neither end. If every field is
 * empty the page closes without a result, so the caller keeps its previous filter.
 */
package com.teltario.newaa.pba;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;

import java.util.Calendar;

public class SearchFilterActivity extends AppCompatActivity {

   private EditText mEditCustomerName, mEditCustomerPhone, mEditStartDate, mEditEndDate;
   private Button mBtnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pba_search_filter);
        setupToolbar();
        findViews();
        // The date is taken once, when the page is created, so both pickers always open on that
        // day and not on a date already chosen.
        final Calendar calendar = Calendar.getInstance();

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras are written before validation. If validation fails nothing is
                // returned, and the next click overwrites the extras.
                String CustomerName = mEditCustomerName.getText().toString();
                String phone = mEditCustomerPhone.getText().toString();
                String startTime = mEditStartDate.getText().toString();
                String endTime = mEditEndDate.getText().toString();
                getIntent().putExtra("CUSTOMER_NAME",CustomerName);
                getIntent().putExtra("CUSTOMER_PHONE",phone);
                getIntent().putExtra("START_TIME",startTime);
                getIntent().putExtra("END_TIME",endTime);
                // SEARCH tells the list page to show its tag bar when it resumes.
                getIntent().putExtra("TAG_FILTER_TYPE", Util.PBA_STATUS.SEARCH);

                // The first two branches only set an error and keep the page open: a start date
                // with no end date marks the end field, and an end date with no start date marks
                // the start field. The third branch closes without setResult, so the caller
                // receives RESULT_CANCELED and ignores the extras. Any other input returns
                // RESULT_OK.
                if (!(mEditStartDate.getText().toString().equals("")) && (mEditEndDate.getText().toString().equals("") )){
                    // start time request end time
                    mEditEndDate.setError(getResources().getString(R.string.pba_search_filter_edittext_error_hint_end_date));
                }else if ((mEditStartDate.getText().toString().equals("")) && !(mEditEndDate.getText().toString().equals(""))){
                    // end time request start time
                    mEditStartDate.setError(getResources().getString(R.string.pba_search_filter_edittext_error_hint_start_date));
                }else if (CustomerName.equals("") && phone.equals("") && startTime.equals("") && endTime.equals("")){
                    // All of editText is empty
                    finish();
                }else {
                    // finish search page
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
            }
        });

        mEditStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                        // +1 because january is zero
                        String selectedDate = year + "/" + (month + 1) + "/" + date;
                        mEditStartDate.setText(selectedDate);
                    }
                };

                // The picker opens on the date captured in onCreate.
                DatePickerDialog dialog = new DatePickerDialog(SearchFilterActivity.this, listener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
            }
        });

        // This mirrors the start-date picker, but writes into the end field.
        mEditEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                        // +1 because january is zero
                        String selectedDate = year + "/" + (month + 1) + "/" + date;
                        mEditEndDate.setText(selectedDate);
                    }
                };

                DatePickerDialog dialog = new DatePickerDialog(SearchFilterActivity.this, listener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
            }
        });
    }

    private void findViews(){
        mEditCustomerName = (EditText)findViewById(R.id.ed_customerName);
        mEditCustomerPhone = (EditText)findViewById(R.id.ed_phone);
        mEditStartDate = (EditText)findViewById(R.id.ed_startDate);
        mEditEndDate = (EditText) findViewById(R.id.ed_EndDate);

        mBtnSearch = (Button) findViewById(R.id.btn_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed(); // close this activity and return to preview activity (if there is any)
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        // Only the up button is enabled here; this page inflates no menu.
        UiUtil.setFullscreenMode(this);

        // 1. Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // 2. Enable Back Button on ActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
