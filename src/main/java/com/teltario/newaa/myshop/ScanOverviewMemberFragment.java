/*
 * Shows per-member scan overview data for a chosen date period in a list. When the view is created
 * it loads the current month. Tapping the date label opens a dialog offering this month, this
 * quarter or a custom range, and confirming it calls fetchContent with yyyy/MM/dd strings.
 * fetchContent runs the API request on a background thread and posts the outcome to mHandler,
 * which groups the response rows by user number and installs a new adapter on the RecyclerView.
 * The two calendars are created once in onCreate and outlive each dialog, so they carry the custom
 * range from one opening to the next.
 */
package com.teltario.newaa.myshop;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.R;
import com.teltario.newaa.myshop.adapter.ScanOverviewMemberAdapter;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.myshop.ScanOverviewMemberApi;
import com.teltario.newaa.webservice.item.myshop.ScanOverviewData;
import com.teltario.newaa.webservice.item.myshop.ScanOverviewResponse;
import com.teltario.newaa.webservice.item.myshop.ShopOverviewParameters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScanOverviewMemberFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private View mView;

    TextView tvDataRange;

    /**
     * What codes posted by the fetch thread and switched on in the handler built by setHandler.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERROR = 1;
    /**
     * Custom-range start and end, kept across dialog openings so each date picker opens at the
     * last chosen date.
     */
    Calendar mStartCalendar;
    Calendar mEndCalendar;
    DatePickerDialog mDatePicker;
    /**
     * These views are rebound each time showAlertDialog inflates a fresh dialog layout, and are
     * null before the first dialog.
     */
    EditText etStartDate;
    EditText etEndDate;
    RadioButton rbThisMonth;
    RadioButton rbThisQuarter;
    RadioButton rbDateRange;
    private Preference mPreference;
    private Handler mHandler;

    /**
     * Stores both strings in the fragment's argument bundle under the two keys above.
     */
    public static ScanOverviewMemberFragment newInstance(String param1, String param2) {
        ScanOverviewMemberFragment fragment = new ScanOverviewMemberFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartCalendar = Calendar.getInstance();
        mEndCalendar = Calendar.getInstance();

        mPreference = new Preference(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_scan_overview_member, container, false);
        // The handler must exist before init() starts the first fetch, because that fetch's thread
        // posts to it.
        setHandler();


        tvDataRange = mView.findViewById(R.id.tv_date_range);
        tvDataRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog();
            }
        });

        // The RecyclerView gets its layout manager here, before init requests the data it will
        // show.
        findViews();
        init();

        return mView;
    }

    /**
     * Fetches the current calendar month, from its first day to its last, for the company number
     * held by Preference.
     */
    private void init() {
        ShopOverviewParameters shopOverviewParameters = new ShopOverviewParameters();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");

        //default month data
        Calendar calendar = Calendar.getInstance();

        //From
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.MONTH, 0);
        // Day 1 of the current month.
        cal1.set(Calendar.DAY_OF_MONTH, 1);
        shopOverviewParameters.setStartDate(df.format(cal1.getTime()));

        //To
        Calendar cal2 = Calendar.getInstance();
        // Moving to next month and then setting day 0 lands on the last day of the current month,
        // because Calendar rolls day 0 back one day: on 15 March this gives 15 April, then 31
        // March.
        cal2.add(Calendar.MONTH, 1);
        cal2.set(Calendar.DAY_OF_MONTH, 0);
        shopOverviewParameters.setEndDate(df.format(cal2.getTime()));

        fetchContent(String.valueOf(Preference.getCompanyNo()), shopOverviewParameters.getStartDate(), shopOverviewParameters.getEndDate());

    }

    private void findViews() {
        recyclerView = mView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Builds a new period dialog on every call, with this month preselected.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.shop_scan_date_choose_alert));

        final String[] items = {
                getActivity().getResources().getString(R.string.shop_scan_month),
                getActivity().getResources().getString(R.string.shop_scan_quarter),
                getActivity().getResources().getString(R.string.shop_scan_other_range)
        };
        View layout = getLayoutInflater().inflate(R.layout.dialog_choose_period, null);
        rbThisMonth = layout.findViewById(R.id.rb_this_minth);
        rbThisQuarter = layout.findViewById(R.id.tb_this_quarter);
        rbDateRange = layout.findViewById(R.id.rb_other_date_range);
        etStartDate = layout.findViewById(R.id.et_start_date);
        etEndDate = layout.findViewById(R.id.et_end_date);
        rbThisMonth.setChecked(true);


        etStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date fields react only while the custom-range button is checked.
                if(rbDateRange.isChecked()) {
                    int sDay = mStartCalendar.get(Calendar.DATE);
                    int sMonth = mStartCalendar.get(Calendar.MONTH);
                    int sYear = mStartCalendar.get(Calendar.YEAR);

                    mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePicker months are zero-based, so one is added for display;
                            // checkDateRange and checkStartDateBeforeEndDate later parse this text
                            // back.
                            etStartDate.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                            mStartCalendar.set(year, month, dayOfMonth);
                            // Choosing a start resets the end to exactly one year later, so the
                            // default pair stays within the 366-day limit: a start of 2024/3/5
                            // fills the end with 2025/3/5, 365 days on.
                            mEndCalendar.set(year, month, dayOfMonth);
                            mEndCalendar.add(Calendar.YEAR, 1);
                            int eYear = mEndCalendar.get(Calendar.YEAR);
                            int eMonth = mEndCalendar.get(Calendar.MONTH) + 1;
                            int eDay = mEndCalendar.get(Calendar.DATE);
                            etEndDate.setText(eYear + "/" + eMonth + "/" + eDay);
                        }
                    }, sYear, sMonth, sDay);
                    mDatePicker.show();
                }
            }
        });
        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rbDateRange.isChecked()) {
                    int eDay = mEndCalendar.get(Calendar.DATE);
                    int eMonth = mEndCalendar.get(Calendar.MONTH);
                    int eYear = mEndCalendar.get(Calendar.YEAR);
                    mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            etEndDate.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                            // Only the end changes here; the start keeps its value, so the order
                            // of the two dates is checked when OK is pressed.
                            mEndCalendar.set(year, month, dayOfMonth);
                        }
                    }, eYear, eMonth, eDay);
                    mDatePicker.show();
                }

            }
        });
        builder.setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        Calendar calendar = Calendar.getInstance();
                        // This month reuses init, and this quarter computes its boundaries from
                        // today's date.
                        if(rbThisMonth.isChecked()){
                            tvDataRange.setText(items[0]);
                            init();
                        }else if(rbThisQuarter.isChecked()) {
                            tvDataRange.setText(items[1]);
                            fetchContent(String.valueOf(Preference.getCompanyNo()),
                                         sdf.format(getFirstDayOfQuarter(calendar.getTime())),
                                         sdf.format(getLastDayOfQuarter(calendar.getTime())));
                        }else if(rbDateRange.isChecked()){
                            // The length check runs first, so an empty or unparsable field shows
                            // the maximum-days message rather than the order message.
                            if(checkDateRange()){
                                if(checkStartDateBeforeEndDate()){
                                    tvDataRange.setText(etStartDate.getText() + " - " + etEndDate.getText());
                                    fetchContent(String.valueOf(Preference.getCompanyNo()),
                                            etStartDate.getText().toString(),
                                            etEndDate.getText().toString());
                                }else {
                                    Util.showAlrtDlg(getActivity(), null, getString(R.string.err_date_duration));
                                }
                            } else {
                                Util.showAlrtDlg(getActivity(), null,
                                        getActivity().getResources().getString(R.string.shop_scan_date_maximum_days));
                            }
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Counts whole days between the two fields with integer division and accepts up to 366:
     * 2024/1/1 to 2025/1/1 is 366 days and passes, while 2025/1/2 gives 367 and fails. A start
     * after the end yields a negative count that passes here, which leaves order to
     * checkStartDateBeforeEndDate. A parse failure returns false.
     */
    private boolean checkDateRange() {
        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date sDate = sdf.parse(startDate);
            Date eDate = sdf.parse(endDate);
            long diff = eDate.getTime() - sDate.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            return days <= 366;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true when the start falls on or before the end, so equal dates pass; a parse failure
     * returns false.
     */
    private boolean checkStartDateBeforeEndDate(){
        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date sDate = sdf.parse(startDate);
            Date eDate = sdf.parse(endDate);
            long diff = eDate.getTime() - sDate.getTime();
            diff = eDate.getTime();
            diff = sDate.getTime();
            if(sDate.getTime() <= eDate.getTime() ) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static Date getFirstDayOfQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DATE, 1);
        // Integer division maps the zero-based month to the first month of its quarter: August (7)
        // gives 7 / 3 * 3 = 6, which is July.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
        return cal.getTime();
    }

    private static Date getLastDayOfQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Day 1 is set before the month changes, so a current day such as 31 cannot spill into the
        // following month when the target month is shorter.
        cal.set(Calendar.DATE, 1);
        // From August (7) this gives 6 + 2 = 8, September, and getActualMaximum then picks its
        // last day, 30.
        cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3 * 3 + 2));
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        return cal.getTime();
    }

    /**
     * Shows a loading dialog, then queries on a new thread. A non-null response is posted as
     * MSG_SUCCESS and any exception as MSG_ERROR, while a null response posts nothing. The finally
     * block dismisses the dialog in every case.
     */
    public void fetchContent(final String companyNo, String from, String to) {
        final IchannelLoadingDialog loadingDlg = new IchannelLoadingDialog(getActivity());

        loadingDlg.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ScanOverviewMemberApi api = new ScanOverviewMemberApi(getContext(), companyNo, from, to);
                    ScanOverviewResponse obj = (ScanOverviewResponse) ApiUtils.getObjectFromApi(api);
                    if (null != obj) {
                        mHandler.obtainMessage(MSG_SUCCESS, obj).sendToTarget();
                    }
                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                    e.printStackTrace();
                } finally {
                    loadingDlg.dismiss();
                }
            }
        }).start();
    }

    private void setHandler() {
        // Created on the main thread from onCreateView, so its messages run there and may touch
        // views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A fragment that has left its activity drops the result.
                if (!isAdded()) return;
                switch (msg.what) {
                    case MSG_SUCCESS:
                        ScanOverviewResponse sop = (ScanOverviewResponse) msg.obj;
                        // Each success replaces the adapter with one built from the grouped rows,
                        // which discards the previous list.
                        mAdapter = new ScanOverviewMemberAdapter(getScanOverviewData(sop));
                        recyclerView.setAdapter(mAdapter);
                        break;
                    case MSG_ERROR:
                        // Connectivity decides which message is shown: no network, or no data.
                        if(!Util.isNetworkConnected(getActivity())){
                            Toast.makeText(getActivity(), getResources().getString(R.string.connect_network), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Groups rows by user number, keyed by its string form: rows for users 5, 7 and 5 give {"5":
     * [first, third], "7": [second]}. Rows keep their response order within each group, but
     * HashMap key order is not defined.
     */
    private HashMap<String, List<ScanOverviewData>> getScanOverviewData(ScanOverviewResponse scanOverviewResponse){
        HashMap<String, List<ScanOverviewData>> hashMap = new HashMap<>();
        List<ScanOverviewData> list = scanOverviewResponse.getData();

        // distinct keeps the first occurrence of each user number, and the loop below then scans
        // the whole list once per number.
        List<Integer> userNoList = Stream.of(list).map(data -> data.getUserNo())
                .distinct()
                .collect(Collectors.toList());

        for(Integer userNo : userNoList){
            List<ScanOverviewData> userNoOverviewData = Stream.of(list).filter(data -> data.getUserNo() == userNo)
                    .collect(Collectors.toList());
            hashMap.put(userNo.toString(), userNoOverviewData);
        }
        return hashMap;
    }
}
